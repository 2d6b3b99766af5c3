/*
 * Records returned goods against a transaction in toko_transaksi_retur and writes a change-log
 * entry after each successful insert. findById copies every column of the matching row into a
 * TransaksiRetur by name, and returns an empty object when none matches.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TransaksiRetur;

import app.util.DateRanges;

public class TransaksiReturDao extends BaseDao {

    public TransaksiReturDao(Context context) {
        super(context);
        tableName = "toko_transaksi_retur";
        idColumn = "id_transaksi_retur";
    }

    String lastQuery;

    private TransaksiRetur toRetur(Cursor c){
        TransaksiRetur retur = new TransaksiRetur();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            retur.setField(key, value);
        }
        return retur;
    }

    public TransaksiRetur findById(String id_transaksi_retur){
        TransaksiRetur retur = new TransaksiRetur();
        lastQuery = "SELECT * FROM "+tableName+" WHERE "+idColumn+"=?";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_transaksi_retur});
        while (c.moveToNext()) {
            retur = toRetur(c);
        }
        c.close();
        return retur;
    }


    public boolean addRetur(TransaksiRetur r)
    {
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("id_transaksi", r.getId_transaksi());
            values.put("id_item", r.getId_item());
            values.put("nama_item", r.getNama_item());
            values.put("id_unit", r.getId_unit());

            values.put("retur_jumlah", r.getRetur_jumlah());
            values.put("retur_uang", r.getRetur_uang());
            values.put("keterangan", r.getKeterangan());

            long tgl= DateRanges.nowSeconds();
            values.put("c", tgl);

            // insert reports failure as -1 rather than throwing; in that case no log entry is
            // written and false is returned.
            long rowId = database.insert(tableName, null, values);
            if (rowId == -1) {
                return success;
            }

            TableChangeLog log = new TableChangeLog();
            // The log key comes from maxId() right after the insert, not from rowId.
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("retur: " + r.getNama_item());
            logActivity(log);
            success = true;


        }catch(SQLException e4){

        }
        // An SQLException from the insert or the logging leaves success false, so that is what the
        // caller sees.
        return success;

    }


}
