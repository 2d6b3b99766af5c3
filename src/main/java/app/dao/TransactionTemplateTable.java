/*
 * Stores transaction templates, each a name plus content text, in toko_template_transaksi using
 * the database handle and table settings inherited from BaseDao. Reads build their SQL into
 * lastQuery and map rows to Template objects column by column. getAll skips rows flagged
 * is_delete, but getById does not. Unlike the expense item writes, inserts and updates here record
 * no change log entry.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.util.DateRanges;

import com.galdanix.griyopos.model.Template;

import java.util.ArrayList;
import java.util.List;

public class TransactionTemplateTable extends BaseDao {
	String lastQuery;

	public TransactionTemplateTable(Context context) {
		super(context);
		tableName = "toko_template_transaksi";
		idColumn = "id_template";
		
	}

	private List<Template> cursorToList(Cursor cursor) {
		List<Template> data = new ArrayList<Template>();
		while (cursor.moveToNext()) {
			Template t = cursorToTemplate(cursor);
			data.add(t);
		}
		cursor.close();
		return data;
	}

	private Template cursorToTemplate(Cursor cursor) {
		Template data = new Template();
		for (int loop = 0; loop < cursor.getColumnCount(); loop++) {
			data.setByKey(cursor.getColumnName(loop), cursor.getString(loop));
		}
		return data;
	}

	/**
	 * Removes the row outright with a bound parameter, so it is gone from getById as well, not
	 * just hidden by is_delete; an id that matches nothing still returns true.
	 */
	@Override
	public boolean deleteById(String id) {
		try {
			String sql = "DELETE FROM " + tableName + " WHERE " + idColumn
					+ " = ?";
			database.execSQL(sql, new Object[] { id });
			return true;
		} catch (SQLiteException ex) {
			return false;
		}
	}

	public List<Template> getAll() {
		lastQuery = "SELECT * FROM " + tableName + " WHERE is_delete=0 ORDER BY nama";
		Cursor cursor = database.rawQuery(lastQuery, null);
		List<Template> data = cursorToList(cursor);
		return data;
	}
	
	public Template getById(String id) {
		// Returned unchanged, as a blank Template, when no row has this id.
		Template data = new Template();
		lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
		Cursor cursor = database.rawQuery(lastQuery , new String[] { id });
		while (cursor.moveToNext()) {
			data = cursorToTemplate(cursor);
		}
		cursor.close();
		return data;
	}

	public boolean insert(Template data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("nama", data.getName());
			cv.put("isi", data.getContent());
			cv.put("c", DateRanges.nowSeconds());
			// SQLiteDatabase.insert signals failure with -1, which becomes false here; the catch
			// turns any thrown SQLException into false as well.
			return database.insert(tableName, null, cv) != -1;
		} catch (SQLException ex) {
			return false;
		}
	}
	
	public boolean update(Template data) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("nama", data.getName());
			cv.put("isi", data.getContent());
			cv.put("ns", 1);
			cv.put("lu", DateRanges.nowSeconds());
			// Stamps ns=1 and lu on the row; true comes back even when no row has the given id,
			// because the affected count is not checked.
			database.update(tableName, cv, idColumn + " = ?", new String[] { String.valueOf(data.getId()) });
			return true;
		} catch (SQLiteException ex) {
			return false;
		}
	}

}
