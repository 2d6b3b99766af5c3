/*
 * Manages per-item unit variants in toko_unit_varian. Each row ties an item to a unit, a
 * conversion unit, an amount and a price, keyed by an id_item_unit the caller supplies. findByItem
 * left-joins toko_unit twice to add the names and abbreviations of both units. readRow reads a
 * field as a double whenever ItemUnitDetail reports it numeric. insert and update write the row
 * and then log a TableChangeLog through logActivity; deleteById removes a row outright.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class UnitVariantDao extends BaseDao {

    String lastQuery;

    public UnitVariantDao(Context context) {
        super(context);
        tableName = "toko_unit_varian";
        idColumn = "id_item_unit";
    }

    private List<ItemUnitDetail> readList(Cursor cursor) {
        List<ItemUnitDetail> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Numeric fields reach setProperty in double form. For example, a stored 5 arrives as "5.0",
     * because String.valueOf on a double always includes a decimal part.
     */
    private ItemUnitDetail readRow(Cursor cursor) {
        ItemUnitDetail obj = new ItemUnitDetail();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String key = cursor.getColumnName(i);
            if (obj.isNumericField(key)) {
                // numeric columns are read as double, falling back to the raw string
                try {
                    String val = String.valueOf(cursor.getDouble(i));
                    obj.setProperty(key, val);

                } catch (Exception e) {
                    // Falls back to the text value when getDouble throws for that column, so one
                    // odd value does not abort the whole row.
                    obj.setProperty(key, cursor.getString(i));
                }
            } else {
                obj.setProperty(key, cursor.getString(i));
            }
        }
        return obj;
    }

    /**
     * Hard delete matched on id_item_unit. It returns true whether or not a row matched.
     */
    @Override
    public boolean deleteById(String id) {
        try {
            database.delete(tableName, idColumn + " = ?", new String[]{id});
            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    public List<ItemUnitDetail> findByItem(String itemId) {
        // LEFT JOINs keep variants whose unit ids have no toko_unit row, leaving the joined names
        // null. Soft-deleted units are not filtered out here. The aliases nama_unit,
        // singkatan_unit and the two _konversi names become keys for setProperty.
        lastQuery = "SELECT uk.*, u1.nama as nama_unit, u1.singkatan as singkatan_unit, u2.nama as nama_unit_konversi, u2.singkatan as singkatan_unit_konversi " +
                " FROM " + tableName + " uk" +
                " LEFT JOIN toko_unit u1 ON uk.id_unit=u1.id_unit " +
                " LEFT JOIN toko_unit u2 ON uk.id_unit_konversi=u2.id_unit " +
                " WHERE uk.id_item= ?" +
                " ORDER BY u1.nama, u2.nama ";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{itemId});
        return readList(cursor);
    }

    /**
     * Returns an empty ItemUnitDetail, not null, when no row has that id.
     */
    public ItemUnitDetail findById(String id) {
        ItemUnitDetail obj = new ItemUnitDetail();
        lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{id});
        while (cursor.moveToNext()) {
            obj = readRow(cursor);
        }
        cursor.close();
        return obj;
    }

    public boolean insert(ItemUnitDetail obj) {
        try {
            ContentValues cv = new ContentValues();
            // The key is written from obj, so the caller must supply the id. If the database
            // rejects the row, insert returns -1 and the method returns false without logging.
            cv.put("id_item_unit", obj.getIdItemUnit());
            cv.put("id_item", obj.getIdItem());
            cv.put("id_unit", obj.getIdUnit());
            cv.put("id_unit_konversi", obj.getIdUnitConversion());
            cv.put("jumlah", obj.getAmount());
            cv.put("harga", obj.getPrice());
            if (database.insert(tableName, null, cv) == -1) {
                return false;
            }

            TableChangeLog changeLog = new TableChangeLog();
            // The change log key is the id written for the inserted row.
            changeLog.setPkTable(obj.getIdItemUnit());
            changeLog.setTableName(tableName);
            changeLog.setDescription("new unit conversion: " + obj.getIdItemUnit());
            logActivity(changeLog);

            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    public boolean update(ItemUnitDetail obj) {
        try {

            ContentValues cv = new ContentValues();
            cv.put("id_item", obj.getIdItem());
            cv.put("id_unit", obj.getIdUnit());
            cv.put("id_unit_konversi", obj.getIdUnitConversion());
            cv.put("jumlah", obj.getAmount());
            cv.put("harga", obj.getPrice());
            // The row is located by id_item_unit, and every other column is overwritten from obj,
            // so fields left unset on obj overwrite the stored values too.
            database.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(obj.getIdItemUnit())});

            TableChangeLog changeLog = new TableChangeLog();
            changeLog.setPkTable(obj.getIdItemUnit());
            changeLog.setTableName(tableName);
            changeLog.setDescription("update unit varian: " + obj.getIdItemUnit());
            logActivity(changeLog);

            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }
}
