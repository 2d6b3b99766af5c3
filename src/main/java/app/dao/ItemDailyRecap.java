/*
 * Reads and writes a table of per-day, per-item quantity and price rows, and groups recent rows
 * into one list per date. For non-admin users the constructor loads the stored user through
 * UserDao and parses its JSON permission string with Gson; getGroupedByDate later reads that
 * permission to decide how many days back to look. getGroupedByDate takes the latest stored date,
 * subtracts the allowed day count to get a cut-off, selects rows from the cut-off on, ordered by
 * date and then by price or quantity, and splits them into runs of equal dates. getMaxPrice and
 * getMaxQty return column maxima as text, and insertRecord adds one row.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.prefs.AppPreferences;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.model.ItemPriceRecord;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;

public class ItemDailyRecap extends BaseDao {

    /**
     * Text of the most recent SQL built by getGroupedByDate, overwritten on every call.
     */
    String lastQuery;

    /**
     * Parsed from the user's JSON permission string; stays null for admin users, and
     * getGroupedByDate reads it only on the non-admin path.
     */
    private UserPermission permission;
    private User userPermissionData;
    public ItemDailyRecap(Context context) {
        super(context);
        tableName = "toko_rekap_item_harian";
        idColumn = "tgl_id_item";

        // The empty branch means admins never load a permission object.
        if (AppPreferences.getInstance(this.context).loadUser().getIsAdmin().equals("1")){
        }else{
            UserDao dao=new UserDao(this.context);
            userPermissionData=dao.findById(AppPreferences.getInstance(this.context).loadUser().getUserId());

            Gson gson = new Gson();
            permission = gson.fromJson(userPermissionData.getPermission(), new TypeToken<UserPermission>(){}.getType());
        }
    }

    /**
     * Drains the cursor into records and closes it; a query with no rows yields an empty list.
     */
    private List<ItemPriceRecord> cursorToList(Cursor cursor) {
        List<ItemPriceRecord> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            ItemPriceRecord item = cursorToRecord(cursor);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * Each column is handed over by its own name, so the record receives whatever columns the
     * query selected, all as strings.
     */
    private ItemPriceRecord cursorToRecord(Cursor cursor) {
        ItemPriceRecord item = new ItemPriceRecord();
        for (int i = 0; i < cursor.getColumnCount(); ++i) {
            item.setProperty(cursor.getColumnName(i),cursor.getString(i));
        }
        return item;
    }

    /**
     * A sortBy of "qty" orders rows within a day by jumlah; any other value orders them by harga.
     */
    public List<List<ItemPriceRecord>> getGroupedByDate(String sortBy) {
        String orderBy = "harga";
        if (sortBy.equals("qty")) {
            orderBy = "jumlah";
        }else{
            orderBy = "harga";
        }

        LocaleFormatter lf = new LocaleFormatter(context);
        String tglBack = "";
        // admins see 30 days back; other users as many days as their permission allows, at most 30
        if (AppPreferences.getInstance(context).loadUser().getIsAdmin().equals("1")){
            lastQuery="select max(tgl) from " + tableName;
            // The latest date is parsed, converted from milliseconds to epoch seconds and moved
            // back 30 days of 86400 seconds each before being formatted as an ISO date for the
            // query.
            tglBack = lf.formatIsoDate(lf.parseDate(queryFirstString(lastQuery)).getTime()/1000L - 30 * 86400L);
        }else{
            try{
                // The permitted day count is clamped: 45 becomes 30 and 0 becomes 1, while 7 stays
                // 7.
                int riwayatTrx = NumberUtils.parseIntSafe(permission.getAccess_trx());
                if(riwayatTrx > 30){
                    riwayatTrx = 30;
                }
                if(riwayatTrx == 0){
                    riwayatTrx = 1;
                }
                lastQuery="select max(tgl) from " + tableName;
                tglBack = lf.formatIsoDate(lf.parseDate(queryFirstString(lastQuery)).getTime()/1000L - riwayatTrx * 86400L);

            }catch (Exception e){
                lastQuery="select max(tgl) from " + tableName;
                tglBack = lf.formatIsoDate(lf.parseDate(queryFirstString(lastQuery)).getTime()/1000L - 30 * 86400L);
            }
        }


        // The cut-off is compared as text, so it works as a date filter only while tgl holds ISO
        // dates in the same format.
        lastQuery = "SELECT * FROM " + tableName
                + " WHERE 1=1 and tgl >= '" + tglBack + "'"
                + " ORDER BY tgl, " + orderBy;


        List<ItemPriceRecord> records = cursorToList(database.rawQuery(lastQuery, null));

        // Because rows arrive ordered by tgl, equal dates are contiguous; dates A, A, B become
        // [[A, A], [B]]. prevDate starts empty so the first row never flushes an empty group, and
        // a copy is added because list is cleared and reused.
        List<List<ItemPriceRecord>> groupedRecords = new ArrayList<>();
        List<ItemPriceRecord> list = new ArrayList<ItemPriceRecord>();
        String prevDate = "";
        for(int i = 0; i < records.size(); i++){
            String date =  records.get(i).getDate();
            if(!date.equals(prevDate)){
                if(!prevDate.equals("")) {
                    groupedRecords.add(new ArrayList(list)); //Add copy
                    list.clear();
                }
            }
            list.add(records.get(i));
            prevDate = date;
        }
        // Flushes the last run; with no rows the outer list stays empty.
        if(list.size() > 0){
            groupedRecords.add(new ArrayList(list));
        }

        return groupedRecords;
    }


    /**
     * Returns "0" when max(harga) is NULL, as on an empty table; categoryFilter does not enter the
     * query.
     */
    public String getMaxPrice(String categoryFilter) {
        String harga = "0";
        String sql = "SELECT max(harga) from " + tableName + " WHERE 1=1 ";
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            if (!cursor.isNull(0)) harga = cursor.getString(0);
        }
        cursor.close();
        return harga;
    }

    /**
     * Same as getMaxPrice but over jumlah, returning "0" for a NULL max.
     */
    public String getMaxQty(String categoryFilter) {
        String jumlah = "0";
        String sql = "SELECT max(jumlah) from " + tableName + " WHERE 1=1 ";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            if (!cursor.isNull(0)) jumlah = cursor.getString(0);
        }
        cursor.close();
        return jumlah;
    }

    /**
     * Returns false when the insert fails.
     */
    public boolean insertRecord(ItemPriceRecord item) {
        // The row key tgl_id_item comes from the record itself, and insert reports failure as -1.
        try {
            ContentValues values = new ContentValues();
            values.put("tgl_id_item", item.getDateItemId());
            values.put("tgl", item.getDate());
            values.put("id_item", item.getItemId());
            values.put("jumlah", item.getQuantity());
            values.put("harga", item.getPrice());

            return database.insert(this.tableName, null, values) != -1;
        } catch (SQLException e) {
            return false;
        }
    }

}
