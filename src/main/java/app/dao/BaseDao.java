package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.util.DateRanges;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.TableChangeLog;

/**
 * Base for the table DAOs. Subclasses must set tableName and idColumn in their constructor,
 * because maxId and deleteById build their SQL from those two fields.
 */
public class BaseDao {
    protected DatabaseHelper dbHelper;
    protected SQLiteDatabase database;
    protected Context context;
    protected String tableName, idColumn;

    public BaseDao(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        // One writable handle is opened here and shared by every method of this instance.
        database = dbHelper.getWritableDatabase();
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

    public void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * On an empty table max() still returns one row holding NULL, so the result is null rather
     * than "0". Callers read it right after an insert to reference the row just added.
     */
    public String maxId() {
        String sql = "SELECT max(" + idColumn + ") as id_utama FROM " + tableName;
        Cursor cursor = database.rawQuery(sql, null);
        String id = "0";
        while (cursor.moveToNext()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Returns true even when no row matched the id. It returns false only when the delete throws.
     */
    public boolean deleteById(String id) {
        try {
            database.delete(tableName, idColumn + "=?", new String[]{id});
        } catch (SQLException sqle) {
            return false;
        }
        return true;
    }

    /**
     * Each log row gets a fresh uuid as its key and the current time in seconds in column c.
     */
    public void logActivity(TableChangeLog log) {
        ContentValues values = new ContentValues();
        values.put("pk_change_log", NumberUtils.uuid());
        values.put("table_name", log.getTableName());
        values.put("pk_table", log.getPkTable());
        values.put("pk_detail", log.getPkDetail());
        values.put("description", log.getDescription());
        values.put("c", String.valueOf(DateRanges.nowSeconds()));

        database.insert("toko_change_log", null, values);
    }


}
