/*
 * Stores and pages through customer point movements in toko_log_poin. insert records the customer,
 * transaction, point entry, points changed, resulting balance and a description. It adds the user
 * held in AppPreferences and the current time in seconds. findPage returns one customer's rows
 * newest first, mapped onto PointLog objects by column name through setByKey.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.galdanix.griyopos.model.PointLog;
import com.galdanix.griyopos.model.User;

import app.prefs.AppPreferences;
import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class PointLogDao extends BaseDao {

    String lastQuery;

    public PointLogDao(Context context) {
        super(context);
        tableName = "toko_log_poin";
        idColumn = "id_log";
    }

    /**
     * Closes the cursor once all rows are read; no rows gives an empty list.
     */
    private List<PointLog> readList(Cursor cursor) {
        List<PointLog> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    private PointLog readRow(Cursor cursor) {
        PointLog obj = new PointLog();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            obj.setByKey(cursor.getColumnName(i), cursor.getString(i));
        }
        return obj;
    }
    
    /**
     * currentPage goes straight into OFFSET as a row count. For example, itemPerPage 10 and
     * currentPage 20 skip the 20 newest rows and return the next 10. No join to toko_user is made
     * here, so no nama column is read.
     */
    public List<PointLog> findPage(String customerId, int itemPerPage, int currentPage) {
        lastQuery = "SELECT * FROM " + tableName + " WHERE id_pelanggan=? ";
        lastQuery += " ORDER BY " + idColumn + " DESC LIMIT " + itemPerPage + " OFFSET " + currentPage;
        Cursor cursor = database.rawQuery(lastQuery, new String[]{customerId});
        return readList(cursor);
    }

    public boolean insert(PointLog obj) {
        try {
            AppPreferences appPref = AppPreferences.getInstance(context);
            User user = appPref.loadUser();

            ContentValues cv = new ContentValues();
            cv.put("id_pelanggan", obj.getCustomerId());
            cv.put("id_transaksi", obj.getTransactionId());
            // The user id comes from preferences at call time rather than from obj.
            cv.put("id_user", user.getUserId());
            cv.put("id_poin", obj.getPointId());
            cv.put("poin", obj.getPoints());
            cv.put("poin_akhir", obj.getFinalPoints());
            cv.put("keterangan", obj.getDescription());
            cv.put("c", DateRanges.nowSeconds());
            database.insert(tableName, null, cv);
            return true;
        } catch (SQLException se) {
            // A thrown SQLException is written to the Android log under the tag "query error"
            // before returning false.
            Log.e("query error", se.getMessage());
            return false;
        }
    }
    
}
