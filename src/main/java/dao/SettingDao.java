/*
 * Keeps the app's configuration as key/value rows in the toko_misc table, one row per key with the
 * value in the nama column, and gives each key a getter that supplies a fixed default and a
 * setter. Most writes go through putSetting, which updates the row or inserts one when no row
 * changed, then copies the value into AppPreferences under the same key. Most reads go through
 * getSetting and findById, and getSetting turns a missing row or any read failure into null. The
 * receipt getters and getDashboardStatBy check AppPreferences first and use the database only when
 * the preference equals unsetMarker. A few keys skip this pairing: the owner phone lives only in
 * the database, and the daily queue marker lives only in preferences.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.dao.BaseDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.MiscItem;

import java.util.Calendar;

/**
 * Uses the database and context fields inherited from BaseDao; the constructor must set tableName
 * and idColumn before any query method builds SQL from them.
 */
public class SettingDao extends BaseDao{
	/**
	 * The check uses equals, so only this exact text sends a getter to the database; any other
	 * preference value, including an empty one, is returned in place of the database value.
	 */
	String unsetMarker = "xxx"; // Preference value meaning the database value is read instead
	/**
	 * findById overwrites this with the SQL it ran on every call; nothing else in this class reads
	 * it.
	 */
	String lastQuery;
	/**
	 * Every query in this class targets toko_misc keyed by id_misc; insertRow writes the id column
	 * by the literal name "id_misc", which must stay equal to idColumn.
	 */
	public SettingDao(Context context) {
		super(context);
		tableName = "toko_misc";
		idColumn = "id_misc";
	}
	
	//Masukan Tabel model dengan cursor row
	private MiscItem readRow(Cursor cursor)
	{
		// Builds a new item for each row, so the row data is never mixed with the blank item that
		// findById starts from.
		MiscItem m = new MiscItem();
		
		// Copies every column by its name as text, so the item takes whatever columns the table
		// has, including id_misc and nama, without a fixed column list.
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			m.setProperty(cursor.getColumnName(i), cursor.getString(i));
		}
		
		return m;
	}
	
	public MiscItem findById(String id)
	{
		// Starts from a blank item, so a key with no row yields an empty item rather than null;
		// getOwnerPhone calls getName on the result without a null check and needs this.
		MiscItem m = new MiscItem();
		// The key is bound as a query argument rather than joined into the SQL; a null key becomes
		// the text "null" through String.valueOf and so matches only a row stored under that
		// literal key.
		lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
		Cursor c = database.rawQuery(lastQuery, new String[]{String.valueOf(id)});
		
		// If several rows share the key, each one replaces the last and the final row read wins;
		// with no rows the loop never runs and the blank item is returned.
		while (c.moveToNext()) {
			m = readRow(c);
		}
		
		// Closed before returning, because the item already holds copies of the column values and
		// no longer needs the cursor.
		c.close();
		return m; 
	}
	
	/*
	 * Returns the stored value for the key, or null if there is none
	 */
	public String getSetting(String key)
	{
		// Any exception thrown by findById or by the item becomes the same null as a missing key,
		// so callers cannot tell a failed read from an unset setting.
		try {
			MiscItem m = findById(key);
			//Not set yet
			if (m == null)
				return null;
			// An item whose id is null is treated as a key with no row; this is the path taken
			// when findById matched nothing and returned its blank item.
			if (m.getIdMisc() == null)
				return null;
			
			// The value is held in the nama column, which readRow copied into the item by name.
			return m.getName();
		} catch (Exception e) {
			return null;
		}
		 
	}
	
	/**
	 * Writes the value to toko_misc first and to AppPreferences second, so the preference-first
	 * getters see a new value at once. The preference write runs even when both database steps
	 * fail, because the result of insertRow is not checked.
	 */
	public void putSetting(String key, String value)
	{
		//Update the row, or insert it when none exists
		MiscItem m = new MiscItem();
		m.setIdMisc(key);
		m.setName(value);
		// The update runs first so an existing key keeps a single row. The insert follows only
		// when no row was updated, either because the key is new or because updateRow caught an
		// SQLiteException and returned false.
		if (!updateRow(m))
			insertRow(m);
		
		//Also store it in the preferences
		AppPreferences pref = AppPreferences.getInstance(context);
		// Mirrors every putSetting value into preferences under the same key; this is what lets a
		// later preference-first read skip the database.
		pref.putValue(key, value);
	}
	
	/*
	 * Updates the value of an existing row; false when no row was changed
	 */
	public boolean updateRow(MiscItem m)
	{
		// Starts as false, so both a zero row count and a caught SQLiteException report that
		// nothing was updated.
		boolean retval = false;
		try {
			ContentValues values = new ContentValues();
			// Only the nama column is written; the id stays as the WHERE key and is never changed
			// by an update.
			values.put("nama", m.getName());
			
			// SQLiteDatabase.update returns the number of rows the WHERE clause matched: for
			// example 1 for an existing key and 0 for a new key, and 0 makes putSetting fall back
			// to insertRow.
			int ret = database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(m.getIdMisc())});
			
			if (ret > 0)
				retval = true;
			
		} catch (SQLiteException e) {
			
		}
		
		// A swallowed SQLiteException leaves retval false, so the caller goes on to attempt an
		// insert.
		return retval;
	}
	
	/*
	 * Inserts a new row for the item
	 */
	public boolean insertRow(MiscItem m)
	{
		// SQLiteDatabase.insert signals its own failures by returning -1, and that row id is not
		// read here; true is returned whenever no SQLException escapes the call.
		try {
			ContentValues values = new ContentValues();
			
			// Both the key and the value are written, unlike updateRow, which sets only nama and
			// matches on the key.
			values.put("id_misc", m.getIdMisc());
			values.put("nama", m.getName());
			
			database.insert(tableName, null, values);
			return true;
		} catch (SQLException e) {
			
		}
		
		return false;
	}
	
	/**
	 * Only inserts: it makes no update attempt and writes nothing to AppPreferences, unlike
	 * putSetting. The preference-first getters therefore keep returning whatever the preference
	 * already holds for this key.
	 */
	public void insertSetting(String key, String value)
	{
		MiscItem m = new MiscItem();
		m.setIdMisc(key);
		m.setName(value);
		insertRow(m);
	}
	
	/*
	 * Getter Setter Here
	 */
	
	public String getTrxShowCalculate()
	{
		// Getters in this null-check form return "" when there is no row or the read failed; a
		// stored empty string passes through unchanged because only null is replaced.
		String v = getSetting("trx_show_calculate");
		return v == null ? "" : v;
	}
	public void setTrxShowCalculate(String value)
	{
		// Each setter of this kind delegates to putSetting, so every write reaches both toko_misc
		// and AppPreferences under the same key.
		putSetting("trx_show_calculate", value);
	}
	
	public String getTrxAdminFee1()
	{
		// Falls back to "0" only when getSetting returns null; a row holding "" is returned as "".
		String v = getSetting("trx_admin_fee1");
		return v == null ? "0" : v;
	}
	public void setTrxAdminFee1(String value)
	{
		putSetting("trx_admin_fee1", value);
	}
	
	public String getTrxAdminFee2()
	{
		String v = getSetting("trx_admin_fee2");
		return v == null ? "0" : v;
	}
	public void setTrxAdminFee2(String value)
	{
		putSetting("trx_admin_fee2", value);
	}
	
	public String getTrxAdminFee3()
	{
		String v = getSetting("trx_admin_fee3");
		return v == null ? "0" : v;
	}
	public void setTrxAdminFee3(String value)
	{
		putSetting("trx_admin_fee3", value);
	}
	
	public String getTrxUseAdminFee()
	{
		String v = getSetting("trx_use_admin_fee");
		return v == null ? "" : v;
	}
	public void setTrxUseAdminFee(String value)
	{
		putSetting("trx_use_admin_fee", value);
	}
	
	public String getTrxAdminFeeFix()
	{
		String v = getSetting("trx_admin_fee_fix");
		return v == null ? "0" : v;
	}
	public void setTrxAdminFeeFix(String value)
	{
		putSetting("trx_admin_fee_fix", value);
	}
	
	public String getTrxUseAdminFeeFix()
	{
		String v = getSetting("trx_use_admin_fee_fix");
		return v == null ? "" : v;
	}
	public void setTrxUseAdminFeeFix(String value)
	{
		putSetting("trx_use_admin_fee_fix", value);
	}
	
	
	public String getTrxUseFrontCamera()
	{
		// This getter also passes the value to NumberUtils.isEmpty, so any value that method
		// counts as empty, not only null, produces the "" fallback.
		String v = getSetting("trx_use_front_camera");
		return NumberUtils.isEmpty(v) ? "" : v;
	}
	public void setTrxUseFrontCamera(String value)
	{
		putSetting("trx_use_front_camera", value);
	}
	
	public String getTrxUseTable()
	{
		String v = getSetting("trx_use_table");
		return v == null ? "" : v;
	}
	public void setTrxUseTable(String value)
	{
		putSetting("trx_use_table", value);
	}
	
	public String getTrxStrProgress()
	{
		String v = getSetting("trx_str_progress");
		// The fallback applies when the value is null or NumberUtils.isEmpty counts it as empty;
		// otherwise the stored text is returned unchanged.
		return NumberUtils.isEmpty(v) ? "1234" : v;
	}
	public void setTrxStrProgress(String value)
	{
		putSetting("trx_str_progress", value);
	}
	
	public String getTrxUseExtBarcode()
	{
		String v = getSetting("trx_use_ext_barcode");
		return NumberUtils.isEmpty(v) ? "" : v;
	}
	public void setTrxUseExtBarcode(String value)
	{
		putSetting("trx_use_ext_barcode", value);
	}
	
	public String getTrxShowExpired()
	{
		String v = getSetting("trx_show_expired");
		return v == null ? "" : v;
	}
	public void setTrxShowExpired(String value)
	{
		putSetting("trx_show_expired", value);
	}
	
	public String getTrxShowProfit()
	{
		String v = getSetting("trx_show_profit");
		return v == null ? "" : v;
	}
	public void setTrxShowProfit(String value)
	{
		putSetting("trx_show_profit", value);
	}
	
	public String getTrxUseAddItem()
	{
		String v = getSetting("trx_use_add_item");
		return v == null ? "" : v;
	}
	public void setTrxUseAddItem(String value)
	{
		putSetting("trx_use_add_item", value);
	}
	
	public String getTrxWarnBackHome()
	{
		String v = getSetting("trx_warn_back_home");
		return v == null ? "" : v;
	}
	public void setTrxWarnBackHome(String value)
	{
		putSetting("trx_warn_back_home", value);
	}
	
	public String getTrxGridCol()
	{
		String v = getSetting("trx_grid_col");
		// With no row, or a value NumberUtils.isEmpty counts as empty, the result is "2", the same
		// value resetDefaults writes with setTrxGridCol.
		return NumberUtils.isEmpty(v) ? "2" : v;
	}
	public void setTrxGridCol(String value)
	{
		putSetting("trx_grid_col", value);
	}
	
	public String getTrxDefaultProgress()
	{
		String v = getSetting("trx_default_progress");
		return v == null ? "" : v;
	}
	public void setTrxDefaultProgress(String value)
	{
		putSetting("trx_default_progress", value);
	}
	
	public String getTrxMaxTable()
	{
		String v = getSetting("trx_max_table");
		// Falls back to "20", which matches the value resetDefaults stores, so a reset and an
		// unset key read the same.
		return NumberUtils.isEmpty(v) ? "20" : v;
	}
	public void setTrxMaxTable(String value)
	{
		putSetting("trx_max_table", value);
	}
	
	public String getTrxNextQueue()
	{
		String v = getSetting("trx_next_queue");
		// Falls back to "1", the same value resetQueueIfNewDay writes through setTrxNextQueue when
		// a new day begins.
		return NumberUtils.isEmpty(v) ? "1" : v;
	}
	public void setTrxNextQueue(String value)
	{
		putSetting("trx_next_queue", value);
	}
	
	public String getTrxUseQuickAdd()
	{
		String v = getSetting("trx_use_quick_add");
		return v == null ? "" : v;
	}
	public void setTrxUseQuickAdd(String value)
	{
		putSetting("trx_use_quick_add", value);
	}
	
	public String getTrxPoinAmt()
	{
		String v = getSetting("trx_poin_amt");
		// Uses the NumberUtils.isEmpty fallback, so an empty stored amount reads as "0" instead of
		// "".
		return NumberUtils.isEmpty(v) ? "0" : v;
	}
	public void setTrxPoinAmt(String value)
	{
		putSetting("trx_poin_amt", value);
	}
	
	public String getTrxUseProgress()
	{
		String v = getSetting("trx_use_progress");
		// Uses the NumberUtils.isEmpty fallback, so an empty stored value reads as "0" instead of
		// "".
		return NumberUtils.isEmpty(v) ? "0" : v;
	}
	public void setTrxUseProgress(String value)
	{
		putSetting("trx_use_progress", value);
	}
	
	public String getTrxUseFreeInput()
	{
		String v = getSetting("trx_use_free_input");
		return v == null ? "" : v;
	}
	public void setTrxUseFreeInput(String value)
	{
		putSetting("trx_use_free_input", value);
	}
	
	public String getTrxUseDeadline()
	{
		String v = getSetting("trx_use_deadline");
		return v == null ? "" : v;
	}
	public void setTrxUseDeadline(String value)
	{
		putSetting("trx_use_deadline", value);
	}
		
	public String getTrxUseQueue()
	{
		String v = getSetting("trx_use_queue");
		return NumberUtils.isEmpty(v) ? "" : v;
	}
	public void setTrxUseQueue(String value)
	{
		putSetting("trx_use_queue", value);
	}
	
	public String getTrxUseQueueReset()
	{
		String v = getSetting("trx_use_queue_reset");
		return NumberUtils.isEmpty(v) ? "" : v;
	}
	public void setTrxUseQueueReset(String value)
	{
		putSetting("trx_use_queue_reset", value);
	}
	
	
	public String getTrxUseOption()
	{
		String v = getSetting("trx_use_option");
		return v == null ? "" : v;
	}
	public void setTrxUseOption(String value)
	{
		putSetting("trx_use_option", value);
	}
	
	public String getTrxUseGrid()
	{
		String v = getSetting("trx_use_grid");
		return v == null ? "" : v;
	}
	public void setTrxUseGrid(String value)
	{
		putSetting("trx_use_grid", value);
	}
	
	public String getTrxUseDelivery()
	{
		String v = getSetting("trx_use_delivery");
		return v == null ? "" : v;
	}
	public void setTrxUseDelivery(String value)
	{
		putSetting("trx_use_delivery", value);
	}
	
	public String getTrxUseDeliveryDisc()
	{
		String v = getSetting("trx_use_delivery_disc");
		return v == null ? "" : v;
	}
	public void setTrxUseDeliveryDisc(String value)
	{
		putSetting("trx_use_delivery_disc", value);
	}
	
	public String getTrxUsePoin()
	{
		String v = getSetting("trx_use_poin");
		return v == null ? "" : v;
	}
	public void setTrxUsePoin(String value)
	{
		putSetting("trx_use_poin", value);
	}
	
	public String getTrxUseTeknisi()
	{
		String v = getSetting("trx_use_teknisi");
		return v == null ? "" : v;
	}
	public void setTrxUseTeknisi(String value)
	{
		putSetting("trx_use_teknisi", value);
	}
	

	public String getLang()
	{
		String v = getSetting("lang");
		// Returns "en" only for null; a stored empty language code is returned as "".
		return v == null ? "en" : v;
	}
	public void setLang(String value)
	{
		putSetting("lang", value);
	}
	
	public String getPrinterType()
	{
		String v = getSetting("printer_type");
		// Returns "1" only when getSetting gives null, that is, when there is no row or the read
		// failed.
		return v == null ? "1" : v;
	}
	public void setPrinterType(String value)
	{
		putSetting("printer_type", value);
	}
	
	public String getPrinterFooter()
	{
		String v = getSetting("printer_footer");
		return v == null ? "" : v;
	}
	public void setPrinterFooter(String value)
	{
		putSetting("printer_footer", value);
	}
	
	public String getDbFrequency()
	{
		String v = getSetting("db_frequency");
		// Any value NumberUtils.isEmpty counts as empty reads as "7", so storing "" cannot yield
		// an empty frequency.
		return NumberUtils.isEmpty(v) ? "7" : v;
	}
	public void setDbFrequency(String value)
	{
		putSetting("db_frequency", value);
	}
	
	public String getDbLastBackup()
	{
		String v = getSetting("db_lastbackup");
		return v == null ? "" : v;
	}
	public void setDbLastBackup(String value)
	{
		putSetting("db_lastbackup", value);
	}
	
	public String getDbLastWarning()
	{
		String v = getSetting("db_lastwarning");
		return v == null ? "" : v;
	}
	public void setDbLastWarning(String value)
	{
		putSetting("db_lastwarning", value);
	}
	
	public String getDbPass()
	{
		String v = getSetting("db_pass");
		return v == null ? "" : v;
	}
	public void setDbPass(String value)
	{
		putSetting("db_pass", value);
	}
	
	public String getDarumaSeeYou()
	{
		String v = getSetting("daruma_see_you");
		return NumberUtils.isEmpty(v) ? "1" : v;
	}
	public void setDarumaSeeYou(String value)
	{
		putSetting("daruma_see_you", value);
	}
	
	public String getOwnerPhone()
	{
		// Reads through findById rather than getSetting, so there is no exception guard and no id
		// check; a missing key gives the blank item, and a null name becomes "".
		MiscItem m = findById("nohp_bos");
		return m.getName() == null ? "" : m.getName();
	}
	public void setOwnerPhone(String value)
	{
		MiscItem m = new MiscItem();
		m.setIdMisc("nohp_bos");
		m.setName(value);
		// Uses the same update-then-insert order as putSetting but makes no AppPreferences write,
		// so this key lives only in toko_misc.
		if (!updateRow(m))
			insertRow(m);
	}
	
	public String getCurrencyPendek()
	{
		String v = getSetting("currency_pendek");
		// Returns "Rp" only when getSetting returns null; a stored empty string is returned
		// unchanged.
		return v == null ? "Rp" : v;
	}
	public void setCurrencyPendek(String value)
	{
		putSetting("currency_pendek", value);
	}
	
	public String getCurrencyPanjang()
	{
		String v = getSetting("currency_panjang");
		return v == null ? "" : v;
	}
	public void setCurrencyPanjang(String value)
	{
		putSetting("currency_panjang", value);
	}
	
	public String getCurrencyDecimal()
	{
		String v = getSetting("currency_decimal");
		return v == null ? "0" : v;
	}
	public void setCurrencyDecimal(String value)
	{
		putSetting("currency_decimal", value);
	}
	
	public String getCurrencyDecimalZero()
	{
		String v = getSetting("currency_decimal_zero");
		return v == null ? "0" : v;
	}
	public void setCurrencyDecimalZero(String value)
	{
		putSetting("currency_decimal_zero", value);
	}
	
	public String getCurrencyFormat()
	{
		String v = getSetting("currency_format");
		// Uses the NumberUtils.isEmpty fallback, so an empty stored format reads as "1".
		return NumberUtils.isEmpty(v) ? "1" : v;
	}
	public void setCurrencyFormat(String value)
	{
		putSetting("currency_format", value);
	}
	
	public String getTimeFormat()
	{
		String v = getSetting("time_format");
		// An empty or missing value reads as "24" through the NumberUtils.isEmpty fallback.
		return NumberUtils.isEmpty(v) ? "24" : v;
	}
	public void setTimeFormat(String value)
	{
		putSetting("time_format", value);
	}
	
	public String getDateFormat()
	{
		String v = getSetting("date_format");
		return NumberUtils.isEmpty(v) ? "d" : v;
	}
	public void setDateFormat(String value)
	{
		putSetting("date_format", value);
	}
	
	public String getDateSeparator()
	{
		String v = getSetting("date_separator");
		return NumberUtils.isEmpty(v) ? "1" : v;
	}
	public void setDateSeparator(String value)
	{
		putSetting("date_separator", value);
	}
	
	public String getCashShowMonth()
	{
		String v = getSetting("cash_show_month");
		return v == null ? "" : v;
	}
	public void setCashShowMonth(String value)
	{
		putSetting("cash_show_month", value);
	}
	
	public String getCashHideBatal()
	{
		String v = getSetting("cash_hide_batal");
		return v == null ? "" : v;
	}
	public void setCashHideBatal(String value)
	{
		putSetting("cash_hide_batal", value);
	}
	
	public String getExpenseHideBatal()
	{
		String v = getSetting("expense_hide_batal");
		// Falls back to the fixed text "ori" when getSetting returns null.
		return v == null ? "ori" : v;
	}
	public void setExpenseHideBatal(String value)
	{
		putSetting("expense_hide_batal", value);
	}
	
	public String getListTrxNumRowLoad()
	{
		String v = getSetting("list_trx_num_row_load");
		// Falls back to "20" only for null; a stored "" is returned as "".
		return v == null ? "20" : v;
	}
	public void setListTrxNumRowLoad(String value)
	{
		putSetting("list_trx_num_row_load", value);
	}
	
	public String getListTrxHideBatal()
	{
		String v = getSetting("list_trx_hide_batal");
		return v == null ? "" : v;
	}
	public void setListTrxHideBatal(String value)
	{
		putSetting("list_trx_hide_batal", value);
	}
	
	public String getListTrxShowCode()
	{
		String v = getSetting("list_trx_show_code");
		return v == null ? "" : v;
	}
	public void setListTrxShowCode(String value)
	{
		putSetting("list_trx_show_code", value);
	}
	
	public String getListTrxShowOmset()
	{
		String v = getSetting("list_trx_show_omset");
		return v == null ? "1" : v;
	}
	public void setListTrxShowOmset(String value)
	{
		putSetting("list_trx_show_omset", value);
	}
	
	public String getListTrxShowNoteInt()
	{
		String v = getSetting("list_trx_show_note_int");
		return v == null ? "" : v;
	}
	public void setListTrxShowNoteInt(String value)
	{
		putSetting("list_trx_show_note_int", value);
	}
	
	public String getListTrxShowNoteExt()
	{
		String v = getSetting("list_trx_show_note_ext");
		return v == null ? "" : v;
	}
	public void setListTrxShowNoteExt(String value)
	{
		putSetting("list_trx_show_note_ext", value);
	}
	
	public String getTrxShowImage()
	{
		String v = getSetting("trx_show_image");
		return v == null ? "" : v;
	}
	public void setTrxShowImage(String value)
	{
		putSetting("trx_show_image", value);
	}
	
	public String getTrxShowSupplier()
	{
		String v = getSetting("trx_show_supplier");
		return v == null ? "" : v;
	}
	public void setTrxShowSupplier(String value)
	{
		putSetting("trx_show_supplier", value);
	}
	
	public String getTrxShowUrut()
	{
		String v = getSetting("trx_show_urut");
		return v == null ? "" : v;
	}
	public void setTrxShowUrut(String value)
	{
		putSetting("trx_show_urut", value);
	}
	
	public String getDashboardShowStat()
	{
		String v = getSetting("dashboard_show_stat");
		return v == null ? "1" : v;
	}
	public void setDashboardShowStat(String value)
	{
		putSetting("dashboard_show_stat", value);
	}
	
	public String getDashboardStatBy()
	{
		// The preference is read first and returned unless it equals unsetMarker; only then is
		// toko_misc read, with "amt" as the fallback. getStringOrDefault is called twice, once to
		// compare and once to return.
		if (!AppPreferences.getInstance(context).getStringOrDefault("dashboard_stat_by").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("dashboard_stat_by");
		
		String v = getSetting("dashboard_stat_by");
		return v == null ? "amt" : v;
	}
	public void setDashboardStatBy(String value)
	{
		putSetting("dashboard_stat_by", value);
	}
	
	public String getDashboardImageAdd()
	{
		String v = getSetting("dashboard_image_add");
		return v == null ? "ori" : v;
	}
	public void setDashboardImageAdd(String value)
	{
		putSetting("dashboard_image_add", value);
	}
	
	public String getDashboardDaysBefore()
	{
		String v = getSetting("dashboard_days_before");
		return v == null ? "30" : v;
	}
	public void setDashboardDaysBefore(String value)
	{
		putSetting("dashboard_days_before", value);
	}
	
	public String getDashboardMaxJumlah()
	{
		String v = getSetting("dashboard_max_jumlah");
		return v == null ? "10" : v;
	}
	public void setDashboardMaxJumlah(String value)
	{
		putSetting("dashboard_max_jumlah", value);
	}
	
	public String getLaporbosShowItem()
	{
		String v = getSetting("laporbos_show_item");
		return v == null ? "1" : v;
	}
	public void setLaporbosShowItem(String value)
	{
		putSetting("laporbos_show_item", value);
	}
	
	public String getLaporbosShowPrice()
	{
		String v = getSetting("laporbos_show_price");
		return v == null ? "1" : v;
	}
	public void setLaporbosShowPrice(String value)
	{
		putSetting("laporbos_show_price", value);
	}
	
	public String getLaporbosShowTrx()
	{
		String v = getSetting("laporbos_show_trx");
		return v == null ? "1" : v;
	}
	public void setLaporbosShowTrx(String value)
	{
		putSetting("laporbos_show_trx", value);
	}
	
	public String getReceiptTotalBig()
	{
		// Every receipt getter follows this preference-first order. Because putSetting also writes
		// the preference, a value set through this class is normally served from AppPreferences
		// without a database read.
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_total_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_total_big");
		
		String v = getSetting("receipt_total_big");
		return v == null ? "" : v;
	}
	public void setReceiptTotalBig(String value)
	{
		putSetting("receipt_total_big", value);
	}
	
	public String getReceiptShowAlamat()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_alamat").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_alamat");
		
		String v = getSetting("receipt_show_alamat");
		return v == null ? "" : v;
	}
	public void setReceiptShowAlamat(String value)
	{
		putSetting("receipt_show_alamat", value);
	}
	
	public String getReceiptShowPhone()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_phone").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_phone");
		
		String v = getSetting("receipt_show_phone");
		return v == null ? "" : v;
	}
	public void setReceiptShowPhone(String value)
	{
		putSetting("receipt_show_phone", value);
	}
	
	public String getReceiptShowKasir()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_kasir").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_kasir");
		
		String v = getSetting("receipt_show_kasir");
		return v == null ? "" : v;
	}
	public void setReceiptShowKasir(String value)
	{
		putSetting("receipt_show_kasir", value);
	}
	
	public String getReceiptShowPayTime()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_pay_time").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_pay_time");
		
		String v = getSetting("receipt_show_pay_time");
		// The "1" fallback is reached only when the preference equals unsetMarker and the database
		// read returns null.
		return v == null ? "1" : v;
	}
	public void setReceiptShowPayTime(String value)
	{
		putSetting("receipt_show_pay_time", value);
	}
	
	public String getReceiptShowPrintedDate()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_printed_date").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_printed_date");
		
		String v = getSetting("receipt_show_printed_date");
		return v == null ? "" : v;
	}
	public void setReceiptShowPrintedDate(String value)
	{
		putSetting("receipt_show_printed_date", value);
	}
	
	public String getReceiptShowPrintLabel()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_print_label").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_print_label");
		
		String v = getSetting("receipt_show_print_label");
		return v == null ? "" : v;
	}
	public void setReceiptShowPrintLabel(String value)
	{
		putSetting("receipt_show_print_label", value);
	}
	
	public String getReceiptShowPrintNoTotal()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_print_no_total").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_print_no_total");
		
		String v = getSetting("receipt_show_print_no_total");
		return v == null ? "" : v;
	}
	public void setReceiptShowPrintNoTotal(String value)
	{
		putSetting("receipt_show_print_no_total", value);
	}
	
	public String getReceiptShowTrxCode()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_trx_code").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_trx_code");
		
		String v = getSetting("receipt_show_trx_code");
		// Mixes both fallbacks: the preference wins when it differs from unsetMarker, and only the
		// database value goes through NumberUtils.isEmpty. After resetDefaults stores "", the
		// preference holds "" and is returned as is, so "1" is not reached.
		return NumberUtils.isEmpty(v) ? "1" : v;
	}
	public void setReceiptShowTrxCode(String value)
	{
		putSetting("receipt_show_trx_code", value);
	}
	
	public String getReceiptShowFinishDate()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_finish_date").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_finish_date");
		
		String v = getSetting("receipt_show_finish_date");
		return v == null ? "" : v;
	}
	public void setReceiptShowFinishDate(String value)
	{
		putSetting("receipt_show_finish_date", value);
	}
	
	public String getReceiptShowOpsi()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_opsi").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_opsi");
		
		String v = getSetting("receipt_show_opsi");
		return v == null ? "" : v;
	}
	public void setReceiptShowOpsi(String value)
	{
		putSetting("receipt_show_opsi", value);
	}
	
	public String getReceiptShowPoin()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_poin").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_poin");
		
		String v = getSetting("receipt_show_poin");
		return v == null ? "" : v;
	}
	public void setReceiptShowPoin(String value)
	{
		putSetting("receipt_show_poin", value);
	}
	
	public String getReceiptShowUnit()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_unit").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_unit");
		
		String v = getSetting("receipt_show_unit");
		// The "2" fallback applies only after the preference check sends the read to the database
		// and the database gives null.
		return v == null ? "2" : v;
	}
	public void setReceiptShowUnit(String value)
	{
		putSetting("receipt_show_unit", value);
	}
	
	public String getReceiptShowTeknisi()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_teknisi").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_teknisi");
		
		String v = getSetting("receipt_show_teknisi");
		return v == null ? "" : v;
	}
	public void setReceiptShowTeknisi(String value)
	{
		putSetting("receipt_show_teknisi", value);
	}
	
	public String getReceiptShowRetur()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_retur").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_retur");
		
		String v = getSetting("receipt_show_retur");
		return v == null ? "1" : v;
	}
	public void setReceiptShowRetur(String value)
	{
		putSetting("receipt_show_retur", value);
	}
	
	public String getReceiptShowTable()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_table").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_table");
		
		String v = getSetting("receipt_show_table");
		return v == null ? "" : v;
	}
	public void setReceiptShowTable(String value)
	{
		putSetting("receipt_show_table", value);
	}
	
	public String getReceiptShowQrcode()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_qrcode").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_qrcode");
		
		String v = getSetting("receipt_show_qrcode");
		return v == null ? "" : v;
	}
	public void setReceiptShowQrcode(String value)
	{
		putSetting("receipt_show_qrcode", value);
	}
	
	public String getReceiptShowSignature()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_signature").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_signature");
		
		String v = getSetting("receipt_show_signature");
		return v == null ? "" : v;
	}
	public void setReceiptShowSignature(String value)
	{
		putSetting("receipt_show_signature", value);
	}
	


	public String getReceiptShowTotalItem()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_total_item").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_total_item");

		String v = getSetting("receipt_show_total_item");
		return v == null ? "" : v;
	}
	public void setReceiptShowTotalItem(String value)
	{
		putSetting("receipt_show_total_item", value);
	}


	public String getItemNoteOtherPrice()
	{
		// From here the item settings are read from toko_misc only; AppPreferences is written by
		// their setters but never consulted by these getters.
		String v = getSetting("item_note_other_price");
		return v == null ? "" : v;
	}
	public void setItemNoteOtherPrice(String value)
	{
		putSetting("item_note_other_price", value);
	}
	
	public String getItemUseMaterial()
	{
		String v = getSetting("item_use_material");
		return v == null ? "" : v;
	}
	public void setItemUseMaterial(String value)
	{
		putSetting("item_use_material", value);
	}
	public String getItemUseStock()
	{
		String v = getSetting("item_use_stock");
		return v == null ? "" : v;
	}
	public void setItemUseStock(String value)
	{
		putSetting("item_use_stock", value);
	}
	
	public String getItemUseGroup()
	{
		String v = getSetting("item_use_group");
		return v == null ? "" : v;
	}
	public void setItemUseGroup(String value)
	{
		putSetting("item_use_group", value);
	}
	
	public String getItemUseLabaTetap()
	{
		String v = getSetting("item_use_laba_tetap");
		return v == null ? "" : v;
	}
	public void setItemUseLabaTetap(String value)
	{
		putSetting("item_use_laba_tetap", value);
	}
	
	public String getItemUseUnit()
	{
		String v = getSetting("item_use_unit");
		return v == null ? "" : v;
	}
	public void setItemUseUnit(String value)
	{
		putSetting("item_use_unit", value);
	}
	
	public String getItemUseBuyPrice()
	{
		String v = getSetting("item_use_buy_price");
		return v == null ? "" : v;
	}
	public void setItemUseBuyPrice(String value)
	{
		putSetting("item_use_buy_price", value);
	}
	
	public String getItemUseMaterialSearch()
	{
		String v = getSetting("item_use_material_search");
		return v == null ? "" : v;
	}
	public void setItemUseMaterialSearch(String value)
	{
		putSetting("item_use_material_search", value);
	}
	
	public String getItemUseMaterialShowList()
	{
		String v = getSetting("item_use_material_show_list");
		return v == null ? "" : v;
	}
	public void setItemUseMaterialShowList(String value)
	{
		putSetting("item_use_material_show_list", value);
	}
	
	public String getItemUseStockGabung()
	{
		String v = getSetting("item_use_stock_gabung");
		return v == null ? "" : v;
	}
	public void setItemUseStockGabung(String value)
	{
		putSetting("item_use_stock_gabung", value);
	}
	
	public String getItemUseBarcode()
	{
		String v = getSetting("item_use_barcode");
		return v == null ? "" : v;
	}
	public void setItemUseBarcode(String value)
	{
		putSetting("item_use_barcode", value);
	}

	
	public String getItemUseCode()
	{
		String v = getSetting("item_use_code");
		return v == null ? "" : v;
	}
	public void setItemUseCode(String value)
	{
		putSetting("item_use_code", value);
	}
	
	public String getItemUseNoManualPrice()
	{
		String v = getSetting("item_use_no_manual_price");
		return v == null ? "" : v;
	}
	public void setItemUseNoManualPrice(String value)
	{
		putSetting("item_use_no_manual_price", value);
	}
	
	public String getLoginActive()
	{
		String v = getSetting("login_active");
		// The NumberUtils.isEmpty fallback returns "", so every empty form of the value reads as
		// "".
		return NumberUtils.isEmpty(v) ? "" : v;
	}
	public void setLoginActive(String value)
	{
		putSetting("login_active", value);
	}
	
	public String getPayBackHome()
	{
		String v = getSetting("pay_back_home");
		return v == null ? "" : v;
	}
	public void setPayBackHome(String value)
	{
		putSetting("pay_back_home", value);
	}
	
	public String getPayAllowNonCash()
	{
		String v = getSetting("pay_allow_non_cash");
		return v == null ? "" : v;
	}
	public void setPayAllowNonCash(String value)
	{
		putSetting("pay_allow_non_cash", value);
	}
	
	public String getPayAllowLess()
	{
		String v = getSetting("pay_allow_less");
		return v == null ? "" : v;
	}
	public void setPayAllowLess(String value)
	{
		putSetting("pay_allow_less", value);
	}
	
	public String getPayAllowLater()
	{
		String v = getSetting("pay_allow_later");
		return v == null ? "" : v;
	}
	public void setPayAllowLater(String value)
	{
		putSetting("pay_allow_later", value);
	}
	
	public String getPayUseNominal()
	{
		String v = getSetting("pay_use_nominal");
		return v == null ? "" : v;
	}
	public void setPayUseNominal(String value)
	{
		putSetting("pay_use_nominal", value);
	}
	
	public String getPayNominalVal()
	{
		String v = getSetting("pay_nominal_val");
		// Any value NumberUtils.isEmpty counts as empty reads as "2", so an empty stored value
		// cannot reach the caller.
		return NumberUtils.isEmpty(v) ? "2" : v;
	}
	public void setPayNominalVal(String value)
	{
		putSetting("pay_nominal_val", value);
	}
	
	public String getPayNoConfirm()
	{
		String v = getSetting("pay_no_confirm");
		return v == null ? "" : v;
	}
	public void setPayNoConfirm(String value)
	{
		putSetting("pay_no_confirm", value);
	}
	
	public String getPajakIncluded()
	{
		String v = getSetting("pajak_included");
		return v == null ? "" : v;
	}
	public void setPajakIncluded(String value)
	{
		putSetting("pajak_included", value);
	}
	
	public String getPajakGunakan()
	{
		String v = getSetting("pajak_gunakan");
		return v == null ? "" : v;
	}
	public void setPajakGunakan(String value)
	{
		putSetting("pajak_gunakan", value);
	}
	
	public String getPajakAllowRemove()
	{
		String v = getSetting("pajak_allow_remove");
		return v == null ? "" : v;
	}
	public void setPajakAllowRemove(String value)
	{
		putSetting("pajak_allow_remove", value);
	}
	
	public String getPajakJenis()
	{
		String v = getSetting("pajak_jenis");
		return v == null ? "" : v;
	}
	public void setPajakJenis(String value)
	{
		putSetting("pajak_jenis", value);
	}
	
	public String getPajakJumlah()
	{
		String v = getSetting("pajak_jumlah");
		// Any value NumberUtils.isEmpty counts as empty reads as "0", so an empty stored amount
		// cannot reach the caller.
		return NumberUtils.isEmpty(v) ? "0" : v;
	}
	public void setPajakJumlah(String value)
	{
		putSetting("pajak_jumlah", value);
	}
	
	public String getPajakKeterangan()
	{
		String v = getSetting("pajak_keterangan");
		return v == null ? "" : v;
	}
	public void setPajakKeterangan(String value)
	{
		putSetting("pajak_keterangan", value);
	}
	
	
	public String getNAlt1()
	{
		String v = getSetting("n_alt1");
		return v == null ? "" : v;
	}
	public void setNAlt1(String value)
	{
		putSetting("n_alt1", value);
	}
	
	public String getNAlt2()
	{
		String v = getSetting("n_alt2");
		return v == null ? "" : v;
	}
	public void setNAlt2(String value)
	{
		putSetting("n_alt2", value);
	}
	
	public String getNAlt3()
	{
		String v = getSetting("n_alt3");
		return v == null ? "" : v;
	}
	public void setNAlt3(String value)
	{
		putSetting("n_alt3", value);
	}
	
	public String getWaJenis()
	{
		String v = getSetting("wa_jenis");
		// Any value NumberUtils.isEmpty counts as empty is replaced by a fixed package name.
		return NumberUtils.isEmpty(v) ? "com.whatsapp" : v;
	}
	public void setWaJenis(String value)
	{
		putSetting("wa_jenis", value);
	}
	
	public String getReceiptUnitSpace()
	{
		// Returns to the preference-first order used by the other receipt getters; the database is
		// read only when the preference equals unsetMarker.
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_unit_space").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_unit_space");
		
		String v = getSetting("receipt_unit_space");
		return v == null ? "" : v;
	}
	public void setReceiptUnitSpace(String value)
	{
		putSetting("receipt_unit_space", value);
	}
	
	public String getReceiptUseShortdate()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_use_shortdate").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_use_shortdate");
		
		String v = getSetting("receipt_use_shortdate");
		return v == null ? "" : v;
	}
	public void setReceiptUseShortdate(String value)
	{
		putSetting("receipt_use_shortdate", value);
	}
	
	public String getReceiptSimpleMode()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_simple_mode").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_simple_mode");
		
		String v = getSetting("receipt_simple_mode");
		return v == null ? "" : v;
	}
	public void setReceiptSimpleMode(String value)
	{
		putSetting("receipt_simple_mode", value);
	}
	
	public String getReceiptCurrencyNoSpace()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_currency_no_space").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_currency_no_space");
		
		String v = getSetting("receipt_currency_no_space");
		// "1" is returned only when the preference equals unsetMarker and the database holds no
		// row or the read failed.
		return v == null ? "1" : v;
	}
	public void setReceiptCurrencyNoSpace(String value)
	{
		putSetting("receipt_currency_no_space", value);
	}
	
	public String getReceiptStoreBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_store_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_store_big");
		
		String v = getSetting("receipt_store_big");
		return v == null ? "1" : v;
	}
	public void setReceiptStoreBig(String value)
	{
		putSetting("receipt_store_big", value);
	}
	
	public String getReceiptPaymentBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_payment_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_payment_big");
		
		String v = getSetting("receipt_payment_big");
		return v == null ? "" : v;
	}
	public void setReceiptPaymentBig(String value)
	{
		putSetting("receipt_payment_big", value);
	}
	
	public String getReceiptPaymentStatusBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_payment_status_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_payment_status_big");
		
		String v = getSetting("receipt_payment_status_big");
		return v == null ? "" : v;
	}
	public void setReceiptPaymentStatusBig(String value)
	{
		putSetting("receipt_payment_status_big", value);
	}
	
	public String getReceiptItemNameBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_item_name_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_item_name_big");
		
		String v = getSetting("receipt_item_name_big");
		return v == null ? "" : v;
	}
	public void setReceiptItemNameBig(String value)
	{
		putSetting("receipt_item_name_big", value);
	}
	
	public String getReceiptItemPriceBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_item_price_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_item_price_big");
		
		String v = getSetting("receipt_item_price_big");
		return v == null ? "" : v;
	}
	public void setReceiptItemPriceBig(String value)
	{
		putSetting("receipt_item_price_big", value);
	}
	
	public String getReceiptKembalianBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_kembalian_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_kembalian_big");
		
		String v = getSetting("receipt_kembalian_big");
		return v == null ? "" : v;
	}
	public void setReceiptKembalianBig(String value)
	{
		putSetting("receipt_kembalian_big", value);
	}
	
	public String getReceiptCustomerBig()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_customer_big").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_customer_big");
		
		String v = getSetting("receipt_customer_big");
		return v == null ? "" : v;
	}
	public void setReceiptCustomerBig(String value)
	{
		putSetting("receipt_customer_big", value);
	}
	
	public String getReceiptOneLineAll()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_one_line_all").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_one_line_all");
		
		String v = getSetting("receipt_one_line_all");
		return v == null ? "" : v;
	}
	public void setReceiptOneLineAll(String value)
	{
		putSetting("receipt_one_line_all", value);
	}
	
	public String getReceiptCurrencyRight()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_currency_right").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_currency_right");
		
		String v = getSetting("receipt_currency_right");
		return v == null ? "" : v;
	}
	public void setReceiptCurrencyRight(String value)
	{
		putSetting("receipt_currency_right", value);
	}
	
	public String getReceiptShowListNumber()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_list_number").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_list_number");
		
		String v = getSetting("receipt_show_list_number");
		return v == null ? "" : v;
	}
	public void setReceiptShowListNumber(String value)
	{
		putSetting("receipt_show_list_number", value);
	}
	
	public String getReceiptShowNumberProduct()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_show_number_product").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_show_number_product");
		
		String v = getSetting("receipt_show_number_product");
		return v == null ? "" : v;
	}
	public void setReceiptShowNumberProduct(String value)
	{
		putSetting("receipt_show_number_product", value);
	}
	
	public String getReceiptFooterCenter()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_footer_center").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_footer_center");
		
		String v = getSetting("receipt_footer_center");
		return v == null ? "1" : v;
	}
	public void setReceiptFooterCenter(String value)
	{
		putSetting("receipt_footer_center", value);
	}
	
	public String getReceiptHideCurrency()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_currency").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_currency");
		
		String v = getSetting("receipt_hide_currency");
		return v == null ? "" : v;
	}
	public void setReceiptHideCurrency(String value)
	{
		putSetting("receipt_hide_currency", value);
	}
	
	public String getReceiptHideOneItem()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_one_item").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_one_item");
		
		String v = getSetting("receipt_hide_one_item");
		// resetDefaults stores "" for this key, which puts "" in the preference, and that is what
		// this getter then returns.
		return v == null ? "" : v;
	}
	public void setReceiptHideOneItem(String value)
	{
		putSetting("receipt_hide_one_item", value);
	}
	
	public String getReceiptHidePaid()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_paid").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_paid");
		
		String v = getSetting("receipt_hide_paid");
		return v == null ? "" : v;
	}
	public void setReceiptHidePaid(String value)
	{
		putSetting("receipt_hide_paid", value);
	}
	
	public String getReceiptHideNotPaid()
	{
		if (!AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_not_paid").equals(unsetMarker))
			return AppPreferences.getInstance(context).getStringOrDefault("receipt_hide_not_paid");
		
		String v = getSetting("receipt_hide_not_paid");
		return v == null ? "" : v;
	}
	public void setReceiptHideNotPaid(String value)
	{
		putSetting("receipt_hide_not_paid", value);
	}

	/*
	 * Other names of the settings above
	 */
	
	public void setValue(String key, String value)
	{
		// Accepts any key, including ones with no dedicated getter, and writes it to both
		// toko_misc and AppPreferences exactly as the named setters do.
		putSetting(key, value);
	}
	
	public void update(String table, ContentValues values, String whereClause)
	{
		// Hands a caller-chosen table and where clause to the inherited updateRows, so it can
		// change tables other than toko_misc; no where arguments are passed, so the clause is used
		// exactly as given.
		updateRows(table, values, whereClause);
	}
	
	public String getTrxUseRetur()
	{
		String v = getSetting("trx_use_retur");
		// Has no matching setter here; setValue with the same key is the way to store it, and any
		// null read gives "1".
		return v == null ? "1" : v;
	}
	
	public String getTrxUseTransaction()
	{
		String v = getSetting("trx_use_transaction");
		// Has no matching setter here; setValue with the same key is the way to store it, and any
		// null read gives "".
		return v == null ? "" : v;
	}
	
	public void setSavedUser(String value)
	{
		// Goes through putSetting, so the value is written to AppPreferences as well as toko_misc.
		putSetting("saved_user", value);
	}
	
	public void setSavedPassword(String value)
	{
		putSetting("saved_password", value);
	}
	
	public void setSavedPin(String value)
	{
		putSetting("saved_pin", value);
	}
	
	/*
	 * Migration markers
	 */
	public void initMigNontunaiCashflow()
	{
		// Stores "1" so that isNontunaiMigrated sees a non-empty value from then on; repeated
		// calls update the same row.
		putSetting("mig_nontunai_cashflow", "1");
	}

	public void initMigQ()
	{
		// The mark isMigQDone checks; the value "1" is non-empty, which is all that check needs.
		putSetting("mig_q", "1");
	}

	public void  initMigCdatePay()
	{
		// The mark isMigCdatePayDone checks; the value "1" is non-empty, which is all that check
		// needs.
		putSetting("mig_cdate_pay", "1");
	}
	
	public void resetDefaults()
	{
		// The five setters run in order, and each writes toko_misc and AppPreferences. An
		// exception stops the sequence at that point and is swallowed, so the earlier writes stay
		// in place and no error reaches the caller.
		try {
			setTrxMaxTable("20");
			setTrxGridCol("2");
			// Storing "" rather than leaving the key unset makes getReceiptShowTrxCode return ""
			// from the preference instead of its "1" fallback.
			setReceiptShowTrxCode("");
			setTrxShowExpired("");
			setReceiptHideOneItem("");
		} catch (Exception e) {
			
		}
	}
	
	/*
	 * Tool 
	 */
	public boolean resetQueueIfNewDay()
	{
		// Becomes true only on the call that performs a reset; a second call on the same day finds
		// today's marker stored and returns false.
		boolean result = false;
		//get Calendar Instance
		Calendar cal = Calendar.getInstance();
		// The daily marker is the year and the day of the year as text, for example "2024-5" on
		// 5 January 2024. A reset happens whenever the stored marker differs from today's marker,
		// so any two different days differ. The marker is kept only in AppPreferences, never in
		// toko_misc. A marker stored by older versions holds only the day of the month, for
		// example "5", and still counts as today when it matches today's day of the month.
		String today = cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.DAY_OF_YEAR);
		String stored = AppPreferences.getInstance(context).getStringOrDefault("trx_queue_daily");
		//Is today already stored
		if (!stored.equals(today) && !stored.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) {
			result = true;

			//Save Today Information
			AppPreferences.getInstance(context).putValue("trx_queue_daily", today);

			// Goes through putSetting, so the counter becomes "1" in both toko_misc and
			// AppPreferences, and getTrxNextQueue then returns "1". The day marker is written
			// before this call, which is the order the method follows.
			setTrxNextQueue("1");
		}
		return result;
	}
	
	public boolean isNontunaiMigrated()
	{
		// A null from getSetting, whether there is no row or the read failed, counts as not
		// migrated; any value NumberUtils.isEmpty accepts as non-empty counts as done, not only
		// the "1" written by initMigNontunaiCashflow.
		String val = getSetting("mig_nontunai_cashflow");
		if (NumberUtils.isEmpty(val))
			return false;
		else
			return true;
	}

	public boolean isMigQDone()
	{
		// Same test as isNontunaiMigrated, applied to the mig_q key that initMigQ writes.
		String val = getSetting("mig_q");
		if (NumberUtils.isEmpty(val))
			return false;
		else
			return true;
	}

	public boolean isMigCdatePayDone()
	{
		// Same test, applied to the mig_cdate_pay key that initMigCdatePay writes.
		String val = getSetting("mig_cdate_pay");
		if (NumberUtils.isEmpty(val))
			return false;
		else
			return true;
	}
	
	/**
	 * Handles five fixed codes, each read from the setting of the same name. An empty value is
	 * seeded with "0" and gives "", a stored "0" gives "", and anything else gives a one-letter
	 * prefix plus the value: for example, "7" under n_w1a gives "w7".
	 */
	public String formatRegistrationCode(String code)
	{
		String result = "";
		String setting = "";
		try {
			switch (code) {
				case "n_v1d" :
					setting = getSetting("n_v1d");
					if (NumberUtils.isEmpty(setting)) {
						// Seeding "0" means the next call for this code takes the "0" branch and
						// returns "" without writing again.
						putSetting("n_v1d", "0");
						return result;
					} else if (setting.equals("0")) {
						return "";
					} else {
						result = "v" + setting;
					}
					break;
				case "n_w1a" :
					setting = getSetting("n_w1a");
					if (NumberUtils.isEmpty(setting)) {
						putSetting("n_w1a", "0");
						return result;
					} else if (setting.equals("0")) {
						return "";
					} else {
						result = "w" + setting;
					}
					break;
				case "n_p1t" :
					setting = getSetting("n_p1t");
					if (NumberUtils.isEmpty(setting)) {
						putSetting("n_p1t", "0");
						return result;
					} else if (setting.equals("0")) {
						return "";
					} else {
						result = "p" + setting;
					}
					break;
				case "n_b4k" :
					setting = getSetting("n_b4k");
					if (NumberUtils.isEmpty(setting)) {
						putSetting("n_b4k", "0");
						return result;
					} else if (setting.equals("0")) {
						return "";
					} else {
						result = "b" + setting;
					}
					break;
				case "n_b05" :
					setting = getSetting("n_b05");
					if (NumberUtils.isEmpty(setting)) {
						putSetting("n_b05", "0");
						return result;
					} else if (setting.equals("0")) {
						return "";
					} else {
						// The prefix for this code is "l"; the other four codes use the letter
						// shown in their own branch.
						result = "l" + setting;
					}
					break;
				// Any other code leaves result at its initial "", and no setting is read or
				// written.
				default:
					//Do nothing, not in setting
					break;
			}
		} catch (Exception e) {
			// On an exception, the raw setting read so far is returned without a prefix. A null
			// code makes the String switch throw NullPointerException, and because setting is
			// still "" at that point, the result is "".
			result = setting;
		}
		
		return result;
	}
}
