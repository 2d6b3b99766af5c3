/*
 * Provides the data-access base that each table DAO extends: a subclass sets tableName and
 * idColumn in its constructor, and the inherited helpers build their SQL from those two fields
 * against one shared writable SQLiteDatabase. Soft deletion, counting, max-id lookup and
 * single-value queries all run on that handle. deleteById calls logActivity, so a soft delete that
 * completes also writes a change-log row. Transactions use the same handle, so callers pair
 * beginTransaction with endTransaction and call markTransactionSuccessful in between to keep the
 * changes.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DatabaseHelper;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

public class BaseDao {
    protected DatabaseHelper dbHelper;
    protected SQLiteDatabase database = null;
    protected Context context;
    /**
     * Every SQL builder here concatenates these, so a subclass must assign both in its constructor
     * before calling any helper.
     */
    protected String tableName, idColumn;
    /**
     * Created on first use by the encrypted-value readers and then reused for the rest of this
     * DAO's life.
     */
    protected AesCipher cipher;
    protected String defaultCount = "100";

    public BaseDao(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // One writable handle is opened once and shared by every DAO instance.
        database = DatabaseHelper.getWritableDbFor(context);
    }

    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Android transaction order: beginTransaction, then markTransactionSuccessful, then
     * endTransaction; ending without the success mark rolls the work back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Returns true once the flag update and the log write both finish; an SQLiteException from
     * either gives false.
     */
    public boolean deleteById(String id) {
        try {
            // The row is kept and only flagged, which countActive and the subclass queries filter
            // out through is_delete=0.
            String sql = "UPDATE " + this.tableName + " SET is_delete = '1' WHERE " + this.idColumn + " = '" + id + "'";
            this.database.execSQL(sql);

            // insert change log
            TableChangeLog tcl = new TableChangeLog();
            tcl.setPkTable(id);
            tcl.setTableName(this.tableName);
            tcl.setDescription("delete");

            // For these tables the record is loaded again after flagging so its name goes into the
            // log; any other table keeps the plain "delete" description.
            if (tableName.equals("toko_item")) {
                Item item = new ItemDao(context).findByIdWithStockInfo(id);
                tcl.setDescription("delete product: " + item.getNama());
            } else if (tableName.equals("toko_pelanggan")) {
                Pelanggan pelanggan = new CustomerDao(context).findById(id);
                tcl.setDescription("delete customer: " + pelanggan.getNama());
            } else if (tableName.equals("toko_user")) {
                User user = new UserDao(context).findById(id);
                tcl.setDescription("delete user: " + user.getName());
            } else if (tableName.equals("toko_group_item")) {
                ItemGroup itemGroup = new GroupItemDao(context).findById(id);
                tcl.setDescription("delete product group: " + itemGroup.getName());
            } else if (tableName.equals("toko_unit")) {
                MeasurementUnit unit = new UnitDao(context).findById(id);
                tcl.setDescription("delete product unit: " + unit.getName());
            } else if (tableName.equals("toko_biaya_item")) {
                ExpenseItem item = new ExpenseItemTable(context).getById(id);
                tcl.setDescription("delete expense item: " + item.getName());
            } else if (tableName.equals("toko_jenis_bayar")) {
                PaymentType pay = new PaymentTypeDao(context).findById(id);
                tcl.setDescription("delete payment type: " + pay.getName());
            }
            this.logActivity(tcl);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * Swallows SQLiteException and reports it as false, while execute below lets it propagate.
     */
    public boolean execSql(String sql) {
        try {
            this.database.execSQL(sql);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public void execute(String sql) {
        this.database.execSQL(sql);
    }

    public int count2() {
        String sql = "SELECT count(*) from " + this.tableName;
        Cursor cursor = this.database.rawQuery(sql, (String[])null);
        int count = 0;
        // The loop body is empty: each successful moveToNext runs the update clause, so count ends
        // as the last row's value, which for count(*) is the single result row.
        for(; cursor.moveToNext(); count = cursor.getInt(0)) {
        }

        cursor.close();
        return count;
    }

    /**
     * Counts rows not soft-deleted; any exception, such as a table without is_delete, yields "0".
     */
    public String countActive() {
        String sql = "SELECT count(*) from " + this.tableName + " WHERE is_delete=0 ";

        try {
            Cursor cursor = this.database.rawQuery(sql, (String[])null);
            String count = "0";

            while(cursor.moveToNext()) {
                count = cursor.getString(0);
            }

            cursor.close();
            return NumberUtils.isEmpty(count) ? "0" : count;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Comes from DatabaseHelper.getWritableDb() rather than from the database field used by the
     * other helpers.
     */
    public SQLiteDatabase getDatabase() {
        return DatabaseHelper.getWritableDb();
    }

    /**
     * Falls back to "0" when NumberUtils.isEmpty judges the result empty, as max() over an empty
     * table returns NULL.
     */
    public String maxId() {
        String sql = "SELECT max(" + this.idColumn + ") from " + this.tableName;
        Cursor cursor = this.database.rawQuery(sql, (String[])null);
        String maxId = "0";

        while(cursor.moveToNext()) {
            maxId = cursor.getString(0);
        }

        cursor.close();
        return NumberUtils.isEmpty(maxId) ? "0" : maxId;
    }

    /**
     * Decrypts a stored query with a cipher built from two SecurePrefs fields, runs it, and
     * returns the first column of the last row, or "" when no row comes back.
     */
    public String getEncryptedFirstValue() {
        if (this.cipher == null) {
            this.cipher = AesCipher.create(SecurePrefs.getInstance(context).getFieldP(), SecurePrefs.getInstance(context).getFieldS(),
                    new byte[16]);
        }

        String sql = this.cipher.decrypt("ZrxIRcs02l9hMoXcXasFXh0orAeW+WvTIuZ2e5FpmAxUeeUZl1iTNeabxdgSw+msGBew7VD/rRt8\n    BI+USsYv1A==");
        Cursor cursor = this.database.rawQuery(sql, (String[])null);
        String value = "";

        while(cursor.moveToNext()) {
            value = cursor.getString(0);
        }

        cursor.close();
        return value;
    }

    /**
     * Same steps as getEncryptedFirstValue with a different stored query; both share the lazily
     * built cipher.
     */
    public String getEncryptedSecondValue() {
        if (this.cipher == null) {
            this.cipher = AesCipher.create(SecurePrefs.getInstance(context).getFieldP(), SecurePrefs.getInstance(context).getFieldS(),
                    new byte[16]);
        }

        String sql = this.cipher.decrypt("ZrxIRcs02l9hMoXcXasFXh0orAeW+WvTIuZ2e5FpmAwmNpkpPsBWbhRyzGrq7/9sz6Jyw2xmku6y\n    PVrCOrtXEg==");
        Cursor cursor = this.database.rawQuery(sql, (String[])null);
        String value = "";

        while(cursor.moveToNext()) {
            value = cursor.getString(0);
        }

        cursor.close();
        return value;
    }

    /**
     * The loop overwrites value on every row, so it returns the first column of the last row: rows
     * a, b, c give "c", and no rows give "".
     */
    public String queryFirstString(String sql) {
        Cursor cursor = this.database.rawQuery(sql, (String[])null);
        String value = "";

        while(cursor.moveToNext()) {
            value = cursor.getString(0);
        }

        cursor.close();
        return value;
    }

    public String queryString(String sql) {
        return queryFirstString(sql);
    }

    /**
     * Copies key, table and description into a new log and stamps it with the user id from the
     * stored login, so the caller's object is left untouched.
     */
    public void logActivity(TableChangeLog changeLog) {
        User user = AppPreferences.getInstance(context).loadUser();
        GeneralLogDao generalLogDao = new GeneralLogDao(context);

        TableChangeLog tcl = new TableChangeLog();
        tcl.setUserId(user.getUserId());
        tcl.setPkTable(changeLog.getPkTable());
        tcl.setTableName(changeLog.getTableName());
        tcl.setDescription(changeLog.getDescription());
        generalLogDao.insert(tcl);
    }

    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * whereClause is used exactly as given with no bound arguments.
     */
    public void updateRows(String table, ContentValues values, String whereClause) {
        this.database.update(table, values, whereClause, (String[])null);
    }
}
