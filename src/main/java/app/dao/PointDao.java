/*
 * Reads and writes point records in the toko_poin table, turning each cursor row into a Poin by
 * copying every column as a string through setField. Lists and searches skip rows with is_delete
 * set and sort by nama, findById and findLatest return one record or an empty Poin, and each
 * insert or update also records a TableChangeLog entry through logActivity.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class PointDao extends BaseDao {
    /**
     * Holds the SQL text of the most recent query built by the read methods.
     */
    String lastQuery;

    public PointDao(Context c) {
        super(c);
        this.tableName = "toko_poin";
        this.idColumn = "id_poin";
    }

    /**
     * Closes the cursor after reading every row, so it cannot be used again by the caller.
     */
    private List<Poin> readPoints(Cursor cursor) {
        List<Poin> pointList = new ArrayList<>();
        while (cursor.moveToNext()) {
            pointList.add(cursorToPoint(cursor));
        }
        cursor.close();
        return pointList;
    }

    private Poin cursorToPoint(Cursor cursor) {
        Poin point = new Poin();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);
            String columnValue = cursor.getString(i);
            point.setField(columnName, columnValue);
        }
        return point;
    }

    public List<Poin> listAll() {
        this.lastQuery = "SELECT * FROM " + this.tableName + " WHERE is_delete=0 ORDER BY nama";
        return readPoints(this.database.rawQuery(this.lastQuery, null));
    }

    public List<Poin> searchPoints(String query, int limit, int offset) {
        // Single quotes are doubled because the text is placed inside a single-quoted LIKE literal.
        query = query.replace("'", "''");
        // Matches the doubled-quote text anywhere in nama; limit and offset page through the
        // name-sorted results.
        this.lastQuery = "SELECT * FROM " + this.tableName + " WHERE is_delete=0 AND (nama LIKE '%" + query + "%' ) ";
        this.lastQuery += " ORDER BY nama limit " + limit + " offset " + offset;
        return readPoints(this.database.rawQuery(this.lastQuery, null));
    }

    /**
     * Returns an empty Poin when no row has this id.
     */
    public Poin findById(String id) {
        Poin point = new Poin();
        this.lastQuery = "SELECT * FROM " + this.tableName + " WHERE " + this.idColumn + "=?";
        Cursor cursor = this.database.rawQuery(this.lastQuery, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            point = cursorToPoint(cursor);
        }
        cursor.close();
        return point;
    }

    /**
     * Takes the row with the highest id, including rows marked as deleted; an empty table gives an
     * empty Poin.
     */
    public Poin findLatest() {
        Poin point = new Poin();
        this.lastQuery = "SELECT * FROM " + this.tableName + " ORDER BY " + this.idColumn + " DESC LIMIT 1";
        Cursor cursor = this.database.rawQuery(this.lastQuery, null);
        while (cursor.moveToNext()) {
            point = cursorToPoint(cursor);
        }
        cursor.close();
        return point;
    }

    /**
     * Inserts with the creation time in c; on success the log key comes from maxId(), read right
     * after the insert.
     */
    public boolean insertPoint(Poin point) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", point.getNama());
            values.put("poin", point.getPoin());
            values.put("keterangan", point.getKeterangan());
            values.put("c", DateRanges.nowSeconds());
            long rowId = this.database.insert(this.tableName, null, values);
            if (rowId == -1) {
                return false;
            }
            TableChangeLog l = new TableChangeLog();
            l.setPkTable(maxId());
            l.setTableName(this.tableName);
            l.setDescription("new poin: " + point.getNama());
            logActivity(l);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Rewrites c from the record's own created value and sets lu to now and ns to 1. The update's
     * row count is not checked, so true means only that no SQLiteException was thrown, and the log
     * entry is written either way.
     */
    public boolean updatePoint(Poin point) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", point.getNama());
            values.put("poin", point.getPoin());
            values.put("keterangan", point.getKeterangan());
            values.put("c", point.getCreated());
            values.put("lu", DateRanges.nowSeconds());
            values.put("ns", 1);
            this.database.update(this.tableName, values, this.idColumn + " = ?", new String[]{String.valueOf(point.getId_poin())});
            TableChangeLog l = new TableChangeLog();
            l.setPkTable(point.getId_poin());
            l.setTableName(this.tableName);
            l.setDescription("update poin: " + point.getNama());
            logActivity(l);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }
}
