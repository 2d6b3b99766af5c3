/*
 * Reads and writes the general change log table toko_logumum through the database handle inherited
 * from BaseDao. findPage joins each log row to toko_user so the user's nama column comes along,
 * and readList and readRow turn the cursor into TableChangeLog objects by passing each column name
 * and string value to setByKey. insert writes one log row stamped with the current time in
 * seconds.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.galdanix.griyopos.model.TableChangeLog;

import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class GeneralLogDao extends BaseDao {

    /**
     * Holds the SQL text of the most recent query built here; each finder overwrites it.
     */
    String lastQuery;

    public GeneralLogDao(Context context) {
        super(context);
        tableName = "toko_logumum";
        idColumn = "id_log";
    }

    /**
     * Drains the cursor into a list and closes it. An empty result gives an empty list, not null.
     */
    private List<TableChangeLog> readList(Cursor cursor) {
        List<TableChangeLog> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private TableChangeLog readRow(Cursor cursor) {
        TableChangeLog obj = new TableChangeLog();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }
    
    public List<TableChangeLog> findPage(String filter, int limit, int offset) {
        // LEFT JOIN keeps log rows whose id_user has no match in toko_user; their nama is null.
        lastQuery = "SELECT t.*, u.nama FROM " + tableName + " t LEFT JOIN toko_user u on t.id_user=u.id_user ";
        // Newest first. For example, limit 20 and offset 40 skip the 40 highest id_log rows and
        // return the next 20.
        lastQuery += " ORDER BY " + idColumn + " DESC LIMIT " + limit + " OFFSET " + offset;
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }

    public boolean insert(TableChangeLog obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_user", obj.getUserId());
            cv.put("pk_table", obj.getPkTable());
            cv.put("nama_table", obj.getTableName());
            cv.put("keterangan", obj.getDescription());
            cv.put("c", DateRanges.nowSeconds());
            // Failure is reported as false in two ways: SQLiteDatabase.insert returns -1 on most
            // errors without throwing, and a thrown SQLException is caught below.
            if (database.insert(tableName, null, cv) == -1) {
                return false;
            }
            return true;
        } catch (SQLException se) {
            return false;
        }
    }

}
