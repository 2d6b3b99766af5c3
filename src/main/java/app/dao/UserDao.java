/*
 * Stores application users in toko_user with a soft-delete flag is_delete, and checks username
 * uniqueness before saves. isUsernameTaken and isUsernameTakenByOther both reserve the name
 * "admin"; the second allows it only for user id "1". Finders map cursor columns onto User objects
 * with setProperty. insert and update log a TableChangeLog via logActivity after writing, while
 * updatePermission changes only the permission column.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;

import app.util.DateRanges;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends BaseDao {

    String lastQuery;

    public UserDao(Context context) {
        super(context);
        tableName = "toko_user";
        idColumn = "id_user";
    }

    private List<User> readList(Cursor cursor) {
        List<User> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private User readRow(Cursor cursor) {
        User obj = new User();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setProperty(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }

    /**
     * "admin" is always reported taken. Any other name counts as taken if any row has it,
     * including soft-deleted users, because is_delete is not tested here.
     */
    public boolean isUsernameTaken(String uname) {
        if (uname.equals("admin")) {
            return true;
        }
        lastQuery = "SELECT 1 FROM " + tableName + " WHERE username =?";
        boolean hasRow = false;
        Cursor cursor = database.rawQuery(lastQuery, new String[]{uname});
        // The loop only records that at least one row came back; SELECT 1 avoids reading any
        // columns.
        while (cursor.moveToNext()) {
            hasRow = true;
        }
        cursor.close();
        return hasRow;
    }

    /**
     * Excludes the user being edited, so a user may keep their own name, and ignores deleted
     * users. For example, user "5" asking for "admin" is rejected at once, while user "1" falls
     * through to the query.
     */
    public boolean isUsernameTakenByOther(String userId, String uname) {
        if (uname.equals("admin") && !userId.equals("1")) {
            return true;
        }
        lastQuery = "SELECT 1 FROM " + tableName + " WHERE is_delete=0 AND id_user != ? AND username =?";
        boolean hasRow = false;
        Cursor cursor = database.rawQuery(lastQuery, new String[]{userId, uname});
        while (cursor.moveToNext()) {
            hasRow = true;
        }
        cursor.close();
        return hasRow;
    }

    public List<User> findAll() {
        lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }

    /**
     * Does not test is_delete, so soft-deleted users are found too. Returns an empty User when
     * nothing matches.
     */
    public User findById(String id) {
        User obj = new User();
        lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{id});
        while (cursor.moveToNext()) {
            obj = readRow(cursor);
        }
        cursor.close();
        return obj;
    }
    
    /**
     * Deleted users are not matched. Returns an empty User when the name is unknown, and the last
     * row read when several active users share the name.
     */
    public User findByUsername(String username) {
        User obj = new User();
        lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 AND username =?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{username});
        while (cursor.moveToNext()) {
            obj = readRow(cursor);
        }
        cursor.close();
        return obj;
    }

    public boolean insert(User obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("username", obj.getUsername());
            cv.put("password", obj.getPassword());
            cv.put("nama", obj.getName());
            cv.put("permission", obj.getPermission());
            cv.put("is_admin", obj.getIsAdmin());
            cv.put("c", DateRanges.nowSeconds());
            database.insert(tableName, null, cv);

            TableChangeLog changeLog = new TableChangeLog();
            // The change log key is taken from maxId() after the insert, and the insert result
            // itself is not consulted.
            changeLog.setPkTable(maxId());
            changeLog.setTableName(tableName);
            changeLog.setDescription("new user: " + obj.getName());
            logActivity(changeLog);

            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    public boolean update(User obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("username", obj.getUsername());
            cv.put("nama", obj.getName());
            cv.put("permission", obj.getPermission());
            cv.put("is_admin", obj.getIsAdmin());
            // When NumberUtils.isEmpty reports the password empty, the column is left out of the
            // update, so the stored password stays unchanged.
            if (!NumberUtils.isEmpty(obj.getPassword())) {
                cv.put("password", obj.getPassword());
            }
            // c is rewritten on each update from getCreatedBy, while lu gets the current time in
            // seconds.
            cv.put("c", obj.getCreatedBy() );
            cv.put("lu", DateRanges.nowSeconds());
            cv.put("ns", 1);
            
            database.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(obj.getUserId())});

            TableChangeLog changeLog = new TableChangeLog();
            changeLog.setPkTable(obj.getUserId());
            changeLog.setTableName(tableName);
            changeLog.setDescription("update user: " + obj.getName());
            logActivity(changeLog);

            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Writes only permission: no change log entry is made and lu and ns are not touched, unlike
     * update.
     */
    public boolean updatePermission(User obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("permission", obj.getPermission());
            database.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(obj.getUserId())});
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

}
