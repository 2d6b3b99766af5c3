/*
 * Reads store profile rows from the toko table and turns each row into a StoreProfile by copying
 * every column as a string under its column name; both lookups fetch at most one row.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;

import com.galdanix.griyopos.model.StoreProfile;

import java.util.ArrayList;
import java.util.List;

public class StoreTable extends BaseDao {

	public StoreTable(Context context) {
		super(context);
		tableName = "toko";
		idColumn = "id_toko";
	}

	private List<StoreProfile> cursorToList(Cursor cursor) {
		List<StoreProfile> data = new ArrayList<StoreProfile>();
		while (cursor.moveToNext()) {
			StoreProfile t = cursorToStore(cursor);
			data.add(t);
		}
		cursor.close();
		return data;
	}

	private StoreProfile cursorToStore(Cursor cursor) {
		StoreProfile data = new StoreProfile();
		for (int loop = 0; loop < cursor.getColumnCount(); loop++) {
			data.setByKey(cursor.getColumnName(loop), cursor.getString(loop));
		}
		return data;
	}
	
	public List<StoreProfile> getActive() {
		// LIMIT 1 means the list holds zero or one store: the one with the lowest id among rows
		// whose ns is 1.
		String query = "SELECT * FROM " + tableName + " WHERE ns = 1 order by " + idColumn + " limit 1";
		Cursor cursor = database.rawQuery(query , null);
		List<StoreProfile> data = cursorToList(cursor);
		return data;
	}
	
	public StoreProfile getFirst() {
		// Without ORDER BY, SQLite decides which row comes first; an empty table yields the blank
		// StoreProfile created below.
		String query = "SELECT * FROM " + tableName + "  limit 1";
		Cursor cursor = database.rawQuery(query , null);
		StoreProfile s = new StoreProfile();
		while (cursor.moveToNext()) {
			s = cursorToStore(cursor);
		}
		cursor.close();
		return s;
	}

}
