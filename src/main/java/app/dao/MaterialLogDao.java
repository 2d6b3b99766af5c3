/*
 * Keeps the stock and price history of materials in toko_log_material. findAll lists every log row
 * and findByMaterial lists only those of one material. Both return rows newest first and join
 * toko_user so each row carries the acting user's nama. readList and readRow map the cursor into
 * MaterialLog objects column by column. insert stores before and after price and stock, the user
 * held in AppPreferences and the current time in seconds.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galdanix.griyopos.model.MaterialLog;
import com.galdanix.griyopos.model.User;

import app.prefs.AppPreferences;
import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class MaterialLogDao extends BaseDao {

    String lastQuery;

    public MaterialLogDao(Context context) {
        super(context);
        tableName = "toko_log_material";
        idColumn = "id_log";
    }

    /**
     * Reads every remaining row, then closes the cursor; an empty cursor yields an empty list.
     */
    private List<MaterialLog> readList(Cursor cursor) {
        List<MaterialLog> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private MaterialLog readRow(Cursor cursor) {
        MaterialLog obj = new MaterialLog();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }
    
    /**
     * No LIMIT is applied, so the whole log table is read into one list in memory.
     */
    public List<MaterialLog> findAll() {
        lastQuery = "SELECT t.*, u.nama FROM " + tableName + " t LEFT JOIN toko_user u on t.id_user=u.id_user";
        lastQuery += " ORDER BY " + idColumn + " desc";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }
    
    public List<MaterialLog> findByMaterial(String materialId) {
        lastQuery = "SELECT t.*, u.nama FROM " + tableName + " t LEFT JOIN toko_user u on t.id_user=u.id_user";
        // materialId is bound as a parameter rather than concatenated into the SQL text.
        lastQuery += " WHERE t.id_material=? ORDER BY " + idColumn + " desc";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{materialId});
        return readList(cursor);
    }
    
    public boolean insert(MaterialLog obj) {
        AppPreferences appPref = AppPreferences.getInstance(context);
        // The logged user is the one saved in preferences at call time, not a field of obj.
        User user = appPref.loadUser();
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_user", user.getUserId());
            cv.put("id_material", obj.getMaterialId());
            cv.put("id_transaksi", obj.getTransactionId());
            cv.put("pre_harga", obj.getPreviousPrice());
            cv.put("post_harga", obj.getNewPrice());
            cv.put("pre_stok", obj.getPreviousStock());
            cv.put("post_stok", obj.getNewStock());
            cv.put("keterangan", obj.getDescription());
            cv.put("c", DateRanges.nowSeconds());
            // Returns false both when insert reports -1 and when an SQLException is thrown.
            return database.insert(tableName, null, cv) != -1;
        } catch (SQLException se) {
            return false;
        }
    }

}
