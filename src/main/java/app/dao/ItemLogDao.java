/*
 * Records and pages through item stock and price history in toko_log_item. insert fills one row
 * with before and after values for price, base price and stock. It tags the row with the user
 * loaded from AppPreferences and the current time in seconds. findPage returns one item's rows
 * newest first, joined with toko_user so each row carries the user's nama. Rows are mapped into
 * StockLog objects by handing each column name and string value to setByKey.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galdanix.griyopos.model.StockLog;
import com.galdanix.griyopos.model.User;

import app.prefs.AppPreferences;
import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class ItemLogDao extends BaseDao {

    String lastQuery;

    public ItemLogDao(Context context) {
        super(context);
        tableName = "toko_log_item";
        idColumn = "id_log";
    }

    /**
     * Closes the cursor after reading, so callers get a detached list; no rows yields an empty
     * list.
     */
    private List<StockLog> readList(Cursor cursor) {
        List<StockLog> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private StockLog readRow(Cursor cursor) {
        StockLog obj = new StockLog();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }

    /**
     * itemId is bound as a parameter, while limit and offset are concatenated as integers. For
     * example, limit 10 and offset 0 give the ten highest id_log rows for that item.
     */
    public List<StockLog> findPage(String itemId, int limit, int offset) {
        lastQuery = "SELECT t.*, u.nama FROM " + tableName + " t LEFT JOIN toko_user u on t.id_user=u.id_user ";
        lastQuery += " WHERE id_item=? ORDER BY " + idColumn + " desc ";
        lastQuery += " limit " + limit + " offset " + offset;
        Cursor cursor = database.rawQuery(lastQuery, new String[]{itemId});
        return readList(cursor);
    }

    public boolean insert(StockLog obj) {
        // The acting user comes from stored preferences, not from obj, so the log records
        // whichever user is loaded there at call time.
        AppPreferences appPref = AppPreferences.getInstance(context);
        User user = appPref.loadUser();
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_user", user.getUserId());
            cv.put("id_item", obj.getItemId());
            cv.put("id_transaksi", obj.getTransactionId());
            cv.put("pre_harga", obj.getPreviousPrice());
            cv.put("post_harga", obj.getNewPrice());
            cv.put("pre_harga_dasar", obj.getPreviousBasePrice());
            cv.put("post_harga_dasar", obj.getNewBasePrice());
            cv.put("pre_stok", obj.getPreviousStock());
            cv.put("post_stok", obj.getNewStock());
            cv.put("keterangan", obj.getDescription());
            cv.put("c", DateRanges.nowSeconds());
            // Only a thrown SQLException makes this method return false.
            database.insert(tableName, null, cv);
            return true;
        } catch (SQLException se) {
            return false;
        }
    }

}
