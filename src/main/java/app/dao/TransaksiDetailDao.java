/*
 * Stores the line items of a transaction in toko_transaksi_detail and undoes their stock effect
 * when one is removed. Reads go through toDetail, which reads the columns the model marks as
 * double as numbers and the rest as strings. The list methods add unit abbreviations from
 * toko_unit and skip rows whose is_delete is not 0. updateStock loads a detail, returns its
 * quantity to stock either per variant or through StockStore and StockDao, and only then deletes
 * the row. The add and update methods rethrow SQLException.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import app.prefs.DiscountCalculator;
import app.util.DateRanges;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TransaksiDetailDao extends BaseDao {

    public TransaksiDetailDao(Context context) {
        super(context);
        tableName = "toko_transaksi_detail";
        idColumn = "id_transaksi_detail";
    }

    /**
     * Holds the SQL text of the latest read; findById and each list method overwrite it.
     */
    String lastQuery;
    private List<TransaksiDetail> readList(Cursor cursor){
        List<TransaksiDetail> detailList = new ArrayList<>();
        while (cursor.moveToNext()){
            detailList.add(toDetail(cursor));
        }
        cursor.close();
        return detailList;
    }



    private TransaksiDetail toDetail(Cursor c){
        TransaksiDetail detail = new TransaksiDetail();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            // Double columns go through getDouble, so a stored 1500 becomes "1500.0". If getDouble
            // throws, the raw string is used instead.
            if(detail.is_typedouble(key)){
                try {
                    Double d = c.getDouble(i);
                    String value = String.valueOf(d);
                    detail.setField(key, value);
                } catch (Exception ex2){
                    String value = c.getString(i);
                    detail.setField(key, value);
                }
            } else {
                String value = c.getString(i);
                detail.setField(key, value);
            }
        }
        return detail;
    }

    /**
     * Must run while the row still exists, since the restore reads its stored quantity, stok_var
     * and id_stok. Any exception is swallowed, including the one a null from findById causes for
     * an unknown id, so the caller gets no signal.
     */
    public void updateStock(String id_transaksi_detail){
        try {
            TransaksiDetail detail = this.findById(id_transaksi_detail);
            // Only the exact string "0" selects the plain stock path; any other value, such as
            // "3", restores per variant.
            boolean mustRestoreVariant = detail.getId_unit_var().equals("0") ? false : true;

            ItemDao itemDao = new ItemDao(context);
            Item item = itemDao.findByIdWithStockInfo(detail.getId_item());

            if(mustRestoreVariant) {
                String jsonStokVar = detail.getStok_var();
                // stok_var holds a JSON array that Gson parses into StockVarian entries, which are
                // passed with the item and both ids to restoreVariantStock.
                List<StockVarian> listVar = new Gson().fromJson(jsonStokVar, new TypeToken<List<StockVarian>>(){}.getType());
                DiscountCalculator.restoreVariantStock(context, listVar, item, detail.getId_transaksi(), id_transaksi_detail);
            } else {
                StockStore stockStore = new StockStore(context);
                StockDao stockDao = new StockDao(context);
                String id_stock = detail.getId_stok();
                // jumlah is parsed by parseDoubleSafe and added back to stock record id_stok under
                // the transaction id, after which restoreTransactionStock runs for the same
                // transaction and detail.
                double jumlah = NumberUtils.parseDoubleSafe(detail.getJumlah());
                stockStore.addStockForRecordLogged(item.getId_item(), id_stock, jumlah, detail.getId_transaksi());
                stockDao.restoreTransactionStock(detail.getId_transaksi(), id_transaksi_detail);
            }

            // Deletion comes last, so a failure in either restore path leaves the detail row in
            // place.
            deleteById(id_transaksi_detail);
        } catch (Exception e) {
            // ignore
        }
    }

    public TransaksiDetail findById(String id_transaksi_detail){
        lastQuery = "SELECT * FROM "+tableName+" WHERE "+idColumn+"=?";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_transaksi_detail});
        TransaksiDetail detail = null;
        // No match returns null here, unlike the findById methods of the other DAOs, which return
        // an empty object.
        while (c.moveToNext()) {
            detail = toDetail(c);
        }
        c.close();
        return detail;
    }


    public List<TransaksiDetail> listByTransaksi(String id_transaksi){
        // satuan is the unit of the item's jenis_item and satuan_var is the variant's unit. Both
        // are null when no unit row matches.
        lastQuery = " SELECT t.*, u.singkatan as satuan, u2.singkatan as satuan_var " +
                " FROM toko_transaksi_detail t " +
                " LEFT JOIN toko_item i on t.id_item=i.id_item " +
                " LEFT JOIN toko_unit u on i.jenis_item=u.id_unit " +
                " LEFT JOIN toko_unit u2 on t.id_unit_var=u2.id_unit " +
                " WHERE t.is_delete=0 AND id_transaksi = ?";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_transaksi});
        return readList(c);
    }


    public List<TransaksiDetail> listByTransaksiIds(String id_transaksi_in){
        // id_transaksi_in goes into the IN list exactly as written, so it must already be
        // comma-separated; for example, "12,15" gives IN (12,15). Each transaction's lines stay
        // together, in detail-id order.
        lastQuery = " SELECT t.*, u.singkatan as satuan, u2.singkatan as satuan_var " +
                " FROM toko_transaksi_detail t " +
                " LEFT JOIN toko_item i on t.id_item=i.id_item " +
                " LEFT JOIN toko_unit u on i.jenis_item=u.id_unit " +
                " LEFT JOIN toko_unit u2 on t.id_unit_var=u2.id_unit " +
                " WHERE t.is_delete=0 AND id_transaksi in ("+id_transaksi_in+")"+
                " ORDER BY id_transaksi, id_transaksi_detail ";
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }



    public List<TransaksiDetail> listSummaryByTransaksi(String id_transaksi){
        // Lines that share item, variant unit, name, unit, price and notes collapse into one row
        // with summed jumlah, diskon and diskon_num. For example, two lines of one item at 5000
        // with jumlah 2 and 3 become one row with jumlah 5. The unit comes from the detail's own
        // jenis_item, and the group keeps its highest id_transaksi_detail.
        lastQuery = " SELECT t.id_item, t.nama_item, u.singkatan as satuan, t.harga, t.item_note, t.diskon_note, t.diskon_num_note, " +
                " sum(t.jumlah) as jumlah, sum(t.diskon) as diskon, sum(t.diskon_num) as diskon_num, " +
                " max(t.id_unit_var) as id_unit_var, max(t.id_transaksi_detail) as id_transaksi_detail " +
                " FROM toko_transaksi_detail t " +
                " LEFT JOIN toko_item i on t.id_item=i.id_item " +
                " LEFT JOIN toko_unit u on t.jenis_item=u.id_unit " +
                " LEFT JOIN toko_unit u2 on t.id_unit_var=u2.id_unit " +
                " WHERE t.is_delete=0 AND id_transaksi = ?" +
                " GROUP BY t.id_item, t.id_unit_var, t.nama_item, u.singkatan, t.harga, t.item_note, t.diskon_note, t.diskon_num_note " +
                " ORDER BY t.id_transaksi_detail ";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_transaksi});
        return readList(c);
    }




    /**
     * Stamps c and lets any SQLException reach the caller.
     */
    public boolean addDetail(TransaksiDetail s){
        try{
            ContentValues values = new ContentValues();
            values.put("id_transaksi", s.getId_transaksi());
            values.put("id_pelanggan", s.getId_pelanggan());
            values.put("id_item", s.getId_item());
            values.put("id_stok", s.getId_stok());

            values.put("nama_item", s.getNama_item());
            values.put("jenis_item", s.getJenis_item());
            values.put("jumlah", s.getJumlah());
            values.put("harga", s.getHarga());
            values.put("harga_pokok", s.getHarga_pokok());
            values.put("rekap_harga_detail", s.getRekap_harga_detail());
            values.put("diskon", s.getDiskon());
            values.put("diskon_num", s.getDiskon_num());
            values.put("diskon_note", s.getDiskon_note());
            values.put("diskon_num_note", s.getDiskon_num_note());
            values.put("jenis_diskon", s.getJenis_diskon());
            values.put("item_note", s.getItem_note());

            values.put("id_unit_var", s.getId_unit_var());
            values.put("jumlah_var", s.getJumlah_var());
            values.put("harga_var", s.getHarga_var());
            values.put("harga_pokok_var", s.getHarga_pokok_var());
            values.put("stok_var", s.getStok_var());

            long tgl= DateRanges.nowSeconds();
            values.put("c", tgl);

            database.insert(tableName, null, values);
        }catch(SQLException e){
            throw e;
        }
        return true;
    }

    /**
     * Rewrites every field addDetail stores for the row with this detail id, and stamps lu instead
     * of c.
     */
    public boolean updateDetail(TransaksiDetail s){
        try{
            ContentValues values = new ContentValues();
            values.put("id_transaksi", s.getId_transaksi());
            values.put("id_pelanggan", s.getId_pelanggan());
            values.put("id_item", s.getId_item());
            values.put("id_stok", s.getId_stok());

            values.put("nama_item", s.getNama_item());
            values.put("jenis_item", s.getJenis_item());
            values.put("jumlah", s.getJumlah());
            values.put("harga", s.getHarga());
            values.put("harga_pokok", s.getHarga_pokok());
            values.put("rekap_harga_detail", s.getRekap_harga_detail());
            values.put("diskon", s.getDiskon());
            values.put("diskon_num", s.getDiskon_num());
            values.put("diskon_note", s.getDiskon_note());
            values.put("diskon_num_note", s.getDiskon_num_note());
            values.put("jenis_diskon", s.getJenis_diskon());
            values.put("item_note", s.getItem_note());

            values.put("id_unit_var", s.getId_unit_var());
            values.put("jumlah_var", s.getJumlah_var());
            values.put("harga_var", s.getHarga_var());
            values.put("harga_pokok_var", s.getHarga_pokok_var());
            values.put("stok_var", s.getStok_var());

            long tgl= DateRanges.nowSeconds();
            values.put("lu", tgl);

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(s.getId_transaksi_detail())});
        }catch(SQLException e){
            throw e;
        }
        return true;
    }

    /**
     * Changes only internal_note and internal_stat; prices and stamps keep their stored values.
     */
    public boolean updateInternalNote(TransaksiDetail s){
        try{
            ContentValues values = new ContentValues();
            values.put("internal_note", s.getInternal_note());
            values.put("internal_stat", s.getInternal_stat());

            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(s.getId_transaksi_detail())});
        }catch(SQLException e){
            throw e;
        }
        return true;
    }


    /**
     * Writes only diskon_num and rekap_harga_detail; diskon and the other discount fields keep
     * their stored values.
     */
    public boolean updateDiskon(TransaksiDetail s){
        try{
            ContentValues values = new ContentValues();
            values.put("diskon_num", s.getDiskon_num());
            values.put("rekap_harga_detail", s.getRekap_harga_detail());
            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(s.getId_transaksi_detail())});
        }catch(SQLException e){
            throw e;
        }
        return true;
    }

}
