/*
 * Manages conversions between units in toko_unit_konversi, where each row links id_unit to
 * id_unit_konversi with an amount jumlah. findAllWithUnits joins toko_unit twice to attach both
 * unit names and hides conversions in which either unit is soft-deleted; findById reads a bare
 * row. insert and update each add a TableChangeLog entry via logActivity after writing, and
 * deleteById removes a row outright. Rows are mapped onto UnitConversion with setProperty.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.UnitConversion;

import java.util.ArrayList;
import java.util.List;

public class UnitConversionDao extends BaseDao {

    String lastQuery;

    public UnitConversionDao(Context context) {
        super(context);
        tableName = "toko_unit_konversi";
        idColumn = "id_unit";
    }

    private List<UnitConversion> readList(Cursor cursor) {
        List<UnitConversion> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(readRow(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Each column name is handed to setProperty as its key, so joined aliases such as nama_unit
     * arrive the same way as table columns.
     */
    private UnitConversion readRow(Cursor cursor) {
        UnitConversion unit = new UnitConversion();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            unit.setProperty(cursor.getColumnName(i), cursor.getString(i));
        }
        return unit;
    }

    /**
     * Overrides the BaseDao version with a hard delete matched on id_unit. It returns true even
     * when no row matched, because delete reports zero rows without throwing.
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

    /**
     * Inner joins drop any conversion whose unit ids have no toko_unit row. For example, a row
     * linking units A and B is hidden if A is marked is_delete=1.
     */
    public List<UnitConversion> findAllWithUnits() {
        lastQuery = "SELECT uk.*, u1.nama as nama_unit, u2.nama as nama_unit_konversi " +
                " FROM " + tableName + " uk" +
                " JOIN toko_unit u1 ON uk.id_unit=u1.id_unit " +
                " JOIN toko_unit u2 ON uk.id_unit_konversi=u2.id_unit " +
                " WHERE u1.is_delete=0 AND u2.is_delete=0 ORDER BY u1.nama, u2.nama ";
        Cursor cursor = database.rawQuery(lastQuery, null);
        return readList(cursor);
    }

    /**
     * Looks up by id_unit, the idColumn here. An empty UnitConversion comes back when nothing
     * matches, and the last row read wins if several match.
     */
    public UnitConversion findById(String id) {
        UnitConversion obj = new UnitConversion();
        lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastQuery, new String[]{id});
        while (cursor.moveToNext()) {
            obj = readRow(cursor);
        }
        cursor.close();
        return obj;
    }

    public boolean insert(UnitConversion obj) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_unit", obj.getIdUnit());
            cv.put("id_unit_konversi", obj.getIdUnitConversion());
            cv.put("jumlah", obj.getAmount());
            // A -1 result means the insert failed without throwing; in that case no change log is
            // written.
            if (database.insert(tableName, null, cv) == -1) {
                return false;
            }

            TableChangeLog changeLog = new TableChangeLog();
            // The log is keyed to the id_unit of the row just inserted.
            changeLog.setPkTable(obj.getIdUnit());
            changeLog.setTableName(tableName);
            changeLog.setDescription("new unit conversion: " + obj.getIdUnit());
            logActivity(changeLog);

            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    /**
     * id_unit is the where key, so it cannot itself be changed here; only the target unit and
     * amount are rewritten.
     */
    public boolean update(UnitConversion obj) {
        try {

            ContentValues cv = new ContentValues();
            cv.put("id_unit_konversi", obj.getIdUnitConversion());
            cv.put("jumlah", obj.getAmount());
            // Every row whose id_unit equals the given value receives the new target and amount.
            database.update(tableName, cv, idColumn + " = ?", new String[]{String.valueOf(obj.getIdUnit())});

            TableChangeLog changeLog = new TableChangeLog();
            changeLog.setPkTable(obj.getIdUnit());
            changeLog.setTableName(tableName);
            changeLog.setDescription("update unit conversion: " + obj.getIdUnit());
            logActivity(changeLog);

            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

}
