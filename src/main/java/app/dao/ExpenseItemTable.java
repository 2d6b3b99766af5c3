/*
 * Reads and writes expense item rows in toko_biaya_item through the database handle, tableName and
 * idColumn inherited from BaseDao, which the constructor sets before any query runs. Each read
 * builds its SQL, keeps it in lastQuery, and turns each result row into an ExpenseItem by copying
 * columns by name. The list reads skip rows flagged is_delete. Writes stamp a time column and,
 * once the write has gone through, record a TableChangeLog entry through logActivity.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.List;

public class ExpenseItemTable extends BaseDao {
	/**
	 * Holds the SQL text of the most recent read; each read method overwrites it.
	 */
	String lastQuery;

	public ExpenseItemTable(Context context) {
		super(context);
		tableName = "toko_biaya_item";
		idColumn = "id_biaya_item";
	}

	private List<ExpenseItem> cursorToList(Cursor cursor) {
		List<ExpenseItem> data = new ArrayList<ExpenseItem>();
		while (cursor.moveToNext()) {
			ExpenseItem t = cursorToExpenseItem(cursor);
			data.add(t);
		}
		cursor.close();
		return data;
	}

	/**
	 * Copies every column as a string under its column name, so the ExpenseItem receives whatever
	 * columns SELECT * returns; a SQL NULL arrives as a null string.
	 */
	private ExpenseItem cursorToExpenseItem(Cursor cursor) {
		ExpenseItem data = new ExpenseItem();
		for (int loop = 0; loop < cursor.getColumnCount(); loop++) {
			data.setByKey(cursor.getColumnName(loop), cursor.getString(loop));
		}
		return data;
	}

	public List<ExpenseItem> getAll() {
		lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 ORDER BY nama";
		Cursor cursor = database.rawQuery(lastQuery, null);
		List<ExpenseItem> data = cursorToList(cursor);
		return data;
	}
	
	public List<ExpenseItem> searchByName(String name) {
		// escape quotes before embedding the name in the LIKE literal
		name = name.replace("'", "''");
		lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 AND nama LIKE '%" + name + "%' ORDER BY nama";
		Cursor cursor = database.rawQuery(lastQuery, null);
		List<ExpenseItem> data = cursorToList(cursor);
		return data;
		
	}
	
	public ExpenseItem getById(String id) {
		// If no row matches, this blank ExpenseItem is returned instead of null; if several rows
		// match, the last one read wins.
		ExpenseItem data = new ExpenseItem();
		lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
		Cursor cursor = database.rawQuery(lastQuery , new String[] { id });
		while (cursor.moveToNext()) {
			data = cursorToExpenseItem(cursor);
		}
		cursor.close();
		return data;
	}
	
	public ExpenseItem getLast() {
		ExpenseItem data = new ExpenseItem();
		// There is no is_delete filter here, so the row with the highest id is returned even when
		// it is flagged deleted.
		lastQuery = "SELECT * FROM " + tableName + " ORDER BY " + idColumn  + " DESC LIMIT 1";
		Cursor cursor = database.rawQuery(lastQuery , null);
		while (cursor.moveToNext()) {
			data = cursorToExpenseItem(cursor);
		}
		cursor.close();
		return data;
	}
	
	public boolean insert(ExpenseItem data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("nama", data.getName());
			cv.put("satuan", data.getUnit());
			cv.put("c", DateRanges.nowSeconds());
			// SQLiteDatabase.insert reports failure as -1 rather than throwing, so the log entry
			// is written only after a successful insert.
			if (database.insert(tableName, null, cv) == -1) {
				return false;
			}
			
			TableChangeLog log = new TableChangeLog();
			// The logged key comes from maxId() after the insert, not from the row id that insert
			// returned.
			log.setPkTable(maxId());
			log.setTableName(tableName);
			log.setDescription("new expense item: " + data.getName());
			logActivity(log);
			
			return true;
		} catch (SQLException ex) {
			return false;
		}
	}
	
	public boolean update(ExpenseItem data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("nama", data.getName());
			cv.put("satuan", data.getUnit());
			// Each update sets ns to 1 and lu to the current time; insert sets c instead.
			cv.put("ns", 1);
			cv.put("lu", DateRanges.nowSeconds());
			// The affected-row count is ignored: true comes back whenever no SQLiteException is
			// thrown, and the log entry is written even if no row had this id.
			database.update(tableName, cv, idColumn + " = ?", new String[] { String.valueOf(data.getId()) });
			
			TableChangeLog log = new TableChangeLog();
			log.setPkTable(data.getId());
			log.setTableName(tableName);
			log.setDescription("update expense item: " + data.getName());
			logActivity(log);
			
			return true;
		} catch (SQLiteException ex) {
			return false;
		}
	}
	
	
}
