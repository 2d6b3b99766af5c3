/*
 * Manages measurement units in toko_unit and writes a change-log entry for each add or update.
 * Reads copy each column into a MeasurementUnit by name through toUnit. listActive skips rows
 * whose is_delete is not 0 and sorts by nama, and the single-row lookups return an empty
 * MeasurementUnit when nothing matches. addUnit and updateUnit return false rather than throwing
 * when a caught exception occurs.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.TableChangeLog;

import app.util.DateRanges;

import java.util.ArrayList;
import java.util.List;

public class UnitDao extends BaseDao {

    public UnitDao(Context context) {
        super(context);
        tableName = "toko_unit";
        idColumn = "id_unit";
    }

    /**
     * Holds the SQL text of the latest read; each query method overwrites it.
     */
    String lastQuery;
    /**
     * Drains the cursor and closes it, so the cursor is spent once this returns.
     */
    private List<MeasurementUnit> readList(Cursor cursor){
        List<MeasurementUnit> unitList = new ArrayList<>();
        while (cursor.moveToNext()){
            unitList.add(toUnit(cursor));
        }
        cursor.close();
        return unitList;
    }


    private MeasurementUnit toUnit(Cursor c){
        MeasurementUnit unit = new MeasurementUnit();
        for(int i=0;i<c.getColumnCount();i++){
            String key = c.getColumnName(i);
            String value = c.getString(i);
            unit.setByKey(key,value);
        }

        return unit;
    }


    public List<MeasurementUnit> listActive(){
        lastQuery = "SELECT * FROM "+tableName+" WHERE is_delete=0 ORDER BY nama";
        Cursor c = database.rawQuery(lastQuery, null);
        return readList(c);
    }


    public MeasurementUnit findById(String id_unit){
        MeasurementUnit unit = new MeasurementUnit();
        lastQuery = "SELECT * FROM "+tableName+" WHERE "+idColumn+"=?";
        Cursor c = database.rawQuery(lastQuery, new String[]{id_unit});
        // With several rows the last one read wins; with none, the empty unit above is returned.
        while (c.moveToNext()) {
            unit = toUnit(c);
        }
        c.close();
        return unit;
    }


    public MeasurementUnit findLast(){
        MeasurementUnit unit = new MeasurementUnit();
        // Reads only the row with the highest id_unit; an empty table gives an empty
        // MeasurementUnit.
        lastQuery = "SELECT * FROM "+tableName+" ORDER BY "+idColumn+" DESC LIMIT 1";
        Cursor c = database.rawQuery(lastQuery, null);
        while (c.moveToNext()) {
            unit = toUnit(c);
        }
        c.close();
        return unit;
    }


    public boolean addUnit(MeasurementUnit u)
    {
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("nama", u.getName());
            values.put("singkatan", u.getAbbreviation());
            values.put("is_decimal", u.getIsDecimal());
            long tgl= DateRanges.nowSeconds();
            values.put("c", tgl);
            // A failed insert returns -1, so the method returns before any log entry is written.
            if (database.insert(tableName, null, values) == -1) {
                return false;
            }

            // Catat Table
            TableChangeLog log = new TableChangeLog();
            // The log key comes from maxId() rather than from the row id that insert returns.
            log.setPkTable(maxId());
            log.setTableName(tableName);
            log.setDescription("new unit: " + u.getName());
            logActivity(log);
            success = true;

        }catch(SQLException e4){

        }
        return success;
    }


    public boolean updateUnit(MeasurementUnit i)
    {
        boolean success = false;
        try{
            ContentValues values = new ContentValues();
            values.put("nama", i.getName());
            values.put("singkatan", i.getAbbreviation());
            values.put("is_decimal", i.getIsDecimal());
            // ns is written as 1 on every update, and lu gets the value from
            // DateRanges.nowSeconds().
            values.put("ns", 1);
            long tgl= DateRanges.nowSeconds();
            values.put("lu", tgl);
            database.update(tableName, values, idColumn+" = ?", new String[]{String.valueOf(i.getUnitId())});

            // Catat Table
            TableChangeLog log = new TableChangeLog();
            // The entry is written after update whatever number of rows it changed.
            log.setPkTable(i.getUnitId());
            log.setTableName(tableName);
            log.setDescription("update unit: " + i.getName());
            logActivity(log);
            success = true;

        }catch(SQLiteException e4){

        }
        // An SQLiteException from the update or the logging skips setting success, so false comes
        // back.
        return success;
    }



}
