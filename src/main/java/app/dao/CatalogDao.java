/*
 * Stores catalog entries, each a name and content text, in toko_catalog with plain create, read,
 * update and delete on the shared handle. Unlike the base class, deletion removes the row
 * outright, although searches still skip rows whose is_delete flag is set. Lookups map every
 * result column onto the model by name.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CatalogDao extends BaseDao {
    String lastSql;

    public CatalogDao(Context context) {
        super(context);
        tableName = "toko_catalog";
        idColumn = "id_catalog";
    }

    private List<Catalog> toCatalogList(Cursor cursor) {
        List<Catalog> catalogs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Catalog catalog = toCatalog(cursor);
            catalogs.add(catalog);
        }
        cursor.close();
        return catalogs;
    }

    private Catalog toCatalog(Cursor cursor) {
        Catalog catalog = new Catalog();
        int c = cursor.getColumnCount();
        for (int i = 0; i < c; i++) {
            String col = cursor.getColumnName(i);
            catalog.setField(col, cursor.getString(i));
        }
        return catalog;
    }

    /**
     * Hard delete with a bound id; no change-log row is written, and an SQLiteException gives
     * false.
     */
    @Override
    public boolean deleteById(String id) {
        try {
            String sql = "DELETE FROM " + tableName + " WHERE " + idColumn + " = ?";
            database.execSQL(sql, new Object[]{id});
            return true;
        } catch (SQLiteException sqle) {
        }
        return false;
    }

    /**
     * The term is wrapped as %term%, so it matches anywhere in nama, and any % or _ it contains
     * also act as LIKE wildcards; limit and offset page through results sorted by name.
     */
    public List<Catalog> searchCatalogs(String criteriaSearch, int limit, int offset) {
        lastSql = "SELECT * FROM " + tableName + " WHERE is_delete=0 AND nama LIKE ? ";
        lastSql += " ORDER BY nama"
                + " limit " + limit
                + " offset " + offset;
        Cursor cursor = database.rawQuery(lastSql, new String[]{"%" + criteriaSearch + "%"});
        return toCatalogList(cursor);
    }

    /**
     * Returns an empty Catalog, never null, when the id does not match.
     */
    public Catalog findCatalog(String id) {
        Catalog catalog = new Catalog();
        lastSql = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastSql, new String[]{id});
        while (cursor.moveToNext()) {
            catalog = toCatalog(cursor);
        }
        cursor.close();
        return catalog;
    }

    /**
     * Only c is stamped on insert; ns and lu are set first by updateCatalog.
     */
    public boolean insertCatalog(Catalog catalog) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", catalog.getNama());
            values.put("isi", catalog.getIsi());
            values.put("c", DateRanges.nowSeconds());
            database.insert(tableName, null, values);
            return true;
        } catch (SQLException sqle) {
        }
        return false;
    }

    /**
     * Marks ns as 1 and refreshes lu on the row whose id comes from the model.
     */
    public boolean updateCatalog(Catalog catalog) {
        try {
            ContentValues values = new ContentValues();
            values.put("nama", catalog.getNama());
            values.put("isi", catalog.getIsi());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());
            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(catalog.getId_catalog())});
            return true;
        } catch (SQLiteException sqle) {
        }
        return false;
    }

}
