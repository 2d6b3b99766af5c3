/*
 * Manages payment types stored in toko_jenis_bayar, using the soft-delete flag is_delete so the
 * list finders skip rows marked deleted. Each insert and update is followed by a TableChangeLog
 * entry sent through logActivity, naming this table, the affected key and a short description.
 * Reads map each cursor column onto a PaymentType via setByKey. resetDeleteFlags clears the flag
 * on the row whose id is '1'.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.TableChangeLog;

import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeDao extends BaseDao {

    String lastQuery;

    public PaymentTypeDao(Context context) {
        super(context);
        tableName = "toko_jenis_bayar";
        idColumn = "id_jenis_bayar";
    }

    private List<PaymentType> readList(Cursor cursor) {
        List<PaymentType> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private PaymentType readRow(Cursor cursor) {
        PaymentType obj = new PaymentType();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }

    /**
     * Unordered, and includes every group, unlike findAllForSale.
     */
    public List<PaymentType> findAll() {
        lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }

    public List<PaymentType> findAllForSale() {
        // Only types whose id_group_bayar is above 1 are returned; a group id of 1 is excluded and
        // 2 is included. Results are sorted by nama.
        lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 AND id_group_bayar>1 ORDER BY nama ";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }

    /**
     * Returns an empty PaymentType, not null, when no row matches. findById does not check
     * is_delete, so deleted rows are found too.
     */
    public PaymentType findById(String id) {
        PaymentType obj = new PaymentType();
        lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{id});
        while (cursor.moveToNext()) {
            obj = readRow(cursor);
        }
        cursor.close();
        return obj;
    }

    public boolean insert(PaymentType obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("nama", obj.getName());
            cv.put("id_group_bayar", obj.getGroupId());
            cv.put("c", DateRanges.nowSeconds());
            database.insert(tableName, null, cv);

            TableChangeLog changeLog = new TableChangeLog();
            // The change log key comes from maxId() after the insert, not from the row id that
            // insert returns.
            changeLog.setPkTable(maxId());
            changeLog.setTableName(tableName);
            changeLog.setDescription("new payment type: " + obj.getName());
            logActivity(changeLog);

            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    public boolean update(PaymentType obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("nama", obj.getName());
            cv.put("id_group_bayar", obj.getGroupId());
            cv.put("ns", 1);
            // lu receives the update time in seconds; insert writes only c, and update writes lu
            // and ns.
            cv.put("lu", DateRanges.nowSeconds());
            // The numeric id is turned into a string for the bound where argument; an unknown id
            // updates zero rows without an error and is still logged.
            database.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(obj.getId())});

            TableChangeLog changeLog = new TableChangeLog();
            changeLog.setPkTable(obj.getId());
            changeLog.setTableName(tableName);
            changeLog.setDescription("update payment type: " + obj.getName());
            logActivity(changeLog);

            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    // Un-deletes the payment type with id 1
    public void resetDeleteFlags() {
        lastQuery = "UPDATE " + tableName + " set is_delete=0 WHERE " + idColumn + "='1'";
        database.execSQL(lastQuery);
    }
}
