/*
 * Reads and writes technician rows in toko_teknisi, mapping each cursor row onto a Technician by
 * column name. listAll and searchPage skip rows with is_delete set, but findById and findLatest do
 * not. insert and update report SQL failures as false and record a TableChangeLog through
 * logActivity after writing.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.Technician;

import java.util.ArrayList;
import java.util.List;

public class TechnicianDao extends BaseDao {
    /**
     * Receives the SQL of each query method; searchPage appends its ORDER BY and paging clauses to
     * it.
     */
    String lastQuery;

    public TechnicianDao(Context c) {
        super(c);
        tableName = "toko_teknisi";
        idColumn = "id_teknisi";
    }

    /**
     * Drains the cursor from its current position and closes it.
     */
    private List<Technician> readTechnicianList(Cursor cursor) {
        List<Technician> outList = new ArrayList<Technician>();
        while (cursor.moveToNext()) {
            Technician t = this.readTechnician(cursor);
            outList.add(t);
        }
        cursor.close();
        return outList;
    }

    /**
     * Copies each column of the current row into the Technician by column name as a string.
     */
    private Technician readTechnician(Cursor cursor) {
        Technician t = new Technician();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            t.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return t;
    }

    public List<Technician> listAll() {
        String sql = this.lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 ORDER BY nama";
        Cursor cur = database.rawQuery(sql, null);
        return this.readTechnicianList(cur);
    }

    /**
     * Matches key anywhere in nama through a bound LIKE pattern, so % and _ inside key act as
     * wildcards; limit and page are concatenated as numbers into LIMIT and OFFSET.
     */
    public List<Technician> searchPage(String key, int limit, int page) {
        String sql = lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 " +
                "AND (nama LIKE ? ) ";

        sql = lastQuery = lastQuery + " ORDER BY nama limit " + limit + " offset " + page;
        Cursor cur = database.rawQuery(sql, new String[]{"%" + key + "%"});
        return this.readTechnicianList(cur);
    }

    /**
     * Returns an empty Technician when no row matches, and does not filter on is_delete.
     */
    public Technician findById(String id) {
        Technician c = new Technician();
        String sql = this.lastQuery = "SELECT * FROM " + tableName + " WHERE " +
                idColumn + "=?";
        Cursor cur = database.rawQuery(sql, new String[]{id});
        while (cur.moveToNext()) {
            c = this.readTechnician(cur);
        }
        cur.close();
        return c;
    }

    /**
     * Returns the row with the highest id, deleted rows included, or an empty Technician on an
     * empty table.
     */
    public Technician findLatest() {
        Technician c = new Technician();
        String sql = this.lastQuery = "SELECT * FROM " + tableName +
                " ORDER BY " + idColumn + " DESC LIMIT 1";
        Cursor cur = database.rawQuery(sql, null);
        while (cur.moveToNext()) {
            c = this.readTechnician(cur);
        }
        cur.close();

        return c;
    }

    /**
     * Stamps c with the current seconds; the change log's key comes from maxId read right after
     * the insert.
     */
    public boolean insert(Technician c) {
        try {
            ContentValues args = new ContentValues();
            args.put("nama", c.getName());
            args.put("keterangan", c.getNote());
            args.put("c", DateRanges.nowSeconds());
            if (database.insert(tableName, null, args) == -1) {
                return false;
            }

            TableChangeLog log = new TableChangeLog();
            log.setPkTable(this.maxId());
            log.setTableName(tableName);
            log.setDescription("new staff: " + c.getName());
            logActivity(log);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Rewrites nama, keterangan and c for the row with staff's id and sets lu to now and ns to 1.
     * The change is logged even when no row matched, because the update count is not checked.
     */
    public boolean update(Technician staff) {
        try {

            ContentValues args = new ContentValues();
            args.put("nama", staff.getName());
            args.put("keterangan", staff.getNote());
            args.put("c", staff.getExtraValue());
            args.put("lu", DateRanges.nowSeconds());
            args.put("ns", 1);

            database.update(tableName, args, idColumn + " = ?", new String[]{String.valueOf(staff.getId())});
            TableChangeLog log = new TableChangeLog();
            log.setPkTable(staff.getId());
            log.setTableName(tableName);
            log.setDescription("update staff: " + staff.getName());
            logActivity(log);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }


}
