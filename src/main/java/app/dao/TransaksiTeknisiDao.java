/*
 * Links technicians to transactions in toko_transaksi_teknisi. assignStaff replaces a
 * transaction's assignment: it deletes all existing rows, inserts one main assignment when a staff
 * id is given, and logs the change under the table name "transaksi". findByTransaksi reads one
 * assignment back together with the technician's name.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.Technician;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.TechnicianAssignment;

import app.util.NumberUtils;

public class TransaksiTeknisiDao extends BaseDao {

    public TransaksiTeknisiDao(Context context) {
        super(context);
        tableName = "toko_transaksi_teknisi";
        idColumn = "id_transaksi_teknisi";
    }

    String lastQuery;
    private TechnicianAssignment toTeknisi(Cursor c){
        TechnicianAssignment info = new TechnicianAssignment();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            info.setByKey(key,value);
        }
        return info;
    }


    /**
     * Removes every assignment of the transaction. A failed delete throws to the caller.
     */
    public void deleteByTransaksi(String transaksiId) {
        String query = "DELETE FROM "+tableName+" WHERE id_transaksi = ?";
        database.execSQL(query, new Object[]{transaksiId});
    }




    public TechnicianAssignment findByTransaksi(String id){
        TechnicianAssignment info = new TechnicianAssignment();
        // The inner JOIN drops assignments whose technician row is missing, and LIMIT 1 keeps a
        // single row. With no match, the empty TechnicianAssignment is returned.
        lastQuery = "SELECT t.*, p.nama as nama_teknisi FROM "+tableName+" t JOIN toko_teknisi p ";
        lastQuery+=" ON t.id_teknisi=p.id_teknisi WHERE id_transaksi =? LIMIT 1";
        Cursor c = database.rawQuery(lastQuery, new String[]{id});
        while (c.moveToNext()) {
            info = toTeknisi(c);
        }
        c.close();
        return info;
    }



    public boolean addTeknisi(TechnicianAssignment d){
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("id_transaksi", d.getTransactionId());
            values.put("id_teknisi", d.getTechnicianId());
            values.put("is_utama", d.getIsMain());

            // A -1 from insert becomes false; any other row id gives true.
            success = database.insert(tableName, null, values) != -1;

        }catch(SQLException e4){

        }
        return success;

    }

    public boolean assignStaff(String trx_id, String staff_id) {
        try {
            // Deleting first leaves at most one assignment afterwards, and an empty or "0" staff
            // id just clears the transaction's staff.
            deleteByTransaksi(trx_id);
            if(!NumberUtils.isEmpty(staff_id)  && !staff_id.equals("0")){
                TechnicianAssignment ts = new TechnicianAssignment();
                ts.setTransactionId(trx_id);
                ts.setTechnicianId(staff_id);
                // The single assignment that remains is marked main with "1".
                ts.setIsMain("1");
                addTeknisi(ts);

                TechnicianDao staffDao = new TechnicianDao(context);
                // The name is looked up only for the log text, such as "update staff: " followed
                // by the technician's name.
                Technician staff = staffDao.findById(staff_id);

                TableChangeLog log = new TableChangeLog();
                log.setPkTable(trx_id);
                log.setTableName("transaksi");
                log.setDescription("update staff: " + staff.getName());
                logActivity(log);
            } else {
                TableChangeLog log2 = new TableChangeLog();
                log2.setPkTable(trx_id);
                log2.setTableName("transaksi");
                // "-" in the log text records that the staff was cleared.
                log2.setDescription("update staff: -");
                logActivity(log2);
            }
        } catch (SQLiteException se){
            // An SQLiteException from the delete or the logging gives false, though the delete may
            // already have run.
            return false;
        }
        return true;
    }


}
