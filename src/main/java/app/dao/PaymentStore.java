/*
 * Records and reads sales payments in the toko_pembayaran table, using the database, tableName and
 * idColumn that BaseDao provides. Writes (add, cancel, date change) are followed by a CashFlowDao
 * refresh or date update, and some also recompute the transaction's paid total and write a
 * TableChangeLog entry. Reads turn rows into Payment objects through readPayment, or add up net
 * amounts (dibayar minus kembalian) by day, month or payment method. Ordinary payments have
 * id_retur 0 and return payments have id_retur above 0, and active rows have is_cancel and
 * is_delete at 0. Each payment's time is stored twice, as epoch seconds in c and as yyyy-MM-dd
 * text in c_date, and range queries compare c_date as text.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.PaymentSummary;
import com.galdanix.griyopos.model.TableChangeLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentStore extends BaseDao {
	/**
	 * Holds the SQL text most recently built by the query methods that assign it; the date-range
	 * count and sum methods build local strings instead.
	 */
	String lastQuery;
	
	/**
	 * Points the inherited id-based helpers at toko_pembayaran, keyed by id_pembayaran.
	 */
	public PaymentStore(Context applicationContext) {
		super(applicationContext);
		tableName = "toko_pembayaran";
		idColumn = "id_pembayaran";
	}
	
	/**
	 * Drains and closes the cursor, so callers must not use it afterwards; an empty cursor yields
	 * an empty list.
	 */
	private List<Payment> readPayments(Cursor c){
		List<Payment> data = new ArrayList<Payment>();
		while(c.moveToNext()){
			data.add(readPayment(c));
		}
		c.close();
		return data;
	}
	
	/**
	 * Copies every column by name. Fields that Payment reports as numeric are read with getDouble
	 * and stored as text, so an amount like 15000 arrives as "15000.0". If getDouble throws, the
	 * loop falls through and stores the raw string.
	 */
	private Payment readPayment(Cursor c){
		Payment e = new Payment();
		for(int a = 0; a < c.getColumnCount(); a++){
			String name = c.getColumnName(a);
			if(e.isNumericField(name)){
				try{
					e.setProperty(name, String.valueOf(c.getDouble(a)));
					continue;
				}catch(Exception d){}
			}
			e.setProperty(name, c.getString(a));
		}
		
		return e;
	}
	
	
	
	/**
	 * hanya bisa membatalkan pembayaran untuk table toko_pembayaran
	 */
	public boolean cancelPayment(String id, String reason){
		// Ordered steps: flag the row, recompute the transaction's dibayar, refresh cash-flow
		// totals, then log. Only SQLException is caught, and it is rethrown, so any return is
		// true.
		try{			
			ContentValues data = new ContentValues();
			data.put("is_cancel", "1");
			data.put("cancel_note", reason);
			data.put("lu", DateRanges.nowSeconds());
			database.update(tableName, data, idColumn + "=?", new String[]{ id });
			
			//update dibayar di transaksi
			Payment pmt = findPayment(id);
			NumberUtils.parseDoubleSafe(pmt.getChange());
			// Runs after the cancel update, so the cancelled payment is already left out of this
			// list.
			List<Payment> l = listActiveByTransaction(pmt.getTransactionId());
			double paid = 0;
			// Sums dibayar without subtracting kembalian, over non-return payments. For example,
			// remaining payments of 50000 and 30000 set the transaction's dibayar to 80000.
			for(Payment e: l){
				if(e.getReturnId().equals("0"))
					paid += NumberUtils.parseDoubleSafe(e.getPaid());
			}
			
			String sql= "update toko_transaksi set dibayar = " + paid + " where id_transaksi=" + pmt.getTransactionId();
			execSql(sql);
			
			//update cashfow
			CashFlowDao cd = new CashFlowDao(context);
			cd.refreshTotals();
			
			//log
			TableChangeLog tcl = new TableChangeLog();
			tcl.setPkTable(pmt.getTransactionId());
			tcl.setTableName("transaksi");
			tcl.setDescription("cancel payment");
			logActivity(tcl);
			
			
			return true;
		}
		catch(SQLException e){
			throw e;
		}
	}
	
	/**
	 * Flags every payment row of the transaction, including returns. Unlike cancelPayment, it
	 * leaves toko_transaksi.dibayar unchanged and writes no change log.
	 */
	public boolean cancelByTransaction(String txId, String reason){
		try{
			ContentValues data = new ContentValues();
			data.put("is_cancel", "1");
			data.put("cancel_note", reason);
			data.put("lu", DateRanges.nowSeconds());
			database.update(tableName, data, "id_transaksi=?", new String[]{ txId });
			
			//update cashfow
			CashFlowDao cd = new CashFlowDao(context);
			cd.refreshTotals();
			
			return true;
		}
		catch(SQLException e){
			throw e;
		}
	}
	
	/**
	 * c gets the parsed date as epoch seconds and c_date gets it as yyyy-MM-dd. Both must
	 * describe the same moment for the date-range queries to agree with c.
	 */
	public void changePaymentDate(String transactionId, String paymentId, String newDate, int startFrom, int spacer){
		// The payment row is updated before the cash-flow row. Any exception, including one from
		// the cash-flow step, is shown as a Toast and not rethrown, so the payment may keep its
		// new date even when the later steps fail.
		try{
			LocaleFormatter lf = new LocaleFormatter(context);
			Date date = lf.parseDateTime(newDate, startFrom, spacer);
			ContentValues data = new ContentValues();
			// Both values come from the same parsed Date. For example, a parsed time of
			// 1700000000000 ms is stored as c "1700000000", and c_date is formatted from those
			// same seconds.
			data.put("c", String.valueOf(date.getTime()/1000));
			data.put("lu", DateRanges.nowSeconds());
			data.put("c_date", lf.formatIsoDate(date.getTime()/1000));
			String			wherePayment;
			wherePayment = idColumn + "=?";
			
			database.update(tableName, data, wherePayment, new String[]{ paymentId });
			
			//update c_date di cashflow
			CashFlowDao cd = new CashFlowDao(context);
			// Gets the raw input string and the same parse arguments, so the cash-flow row is
			// dated by its own parse of newDate.
			cd.updateCashDate(transactionId,paymentId, newDate, startFrom,  spacer);
			
			//log
			TableChangeLog tcl = new TableChangeLog();
			tcl.setPkTable(transactionId);
			tcl.setTableName("transaksi");
			tcl.setDescription("change payment date");
			logActivity(tcl);
		}
		catch(Exception e){
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true as soon as one matching row exists; it applies the same filter as
	 * sumByTransaction.
	 */
	public boolean hasActivePayment(String txId){
		lastQuery = "SELECT 1 " +
				" FROM toko_pembayaran " +
				"  WHERE is_cancel=0 AND is_delete=0 AND id_retur=0 AND id_transaksi=?";
		Cursor c = database.rawQuery(lastQuery, new String[]{ txId });
		
		boolean result = c.moveToNext();
		c.close();
		
		return result;		
	}
	
	
	/**
	 * Returns null when no row matches. If several rows matched, the loop would keep the last one.
	 */
	public Payment findPayment(String payId){
		lastQuery = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
		Payment result = null;
		Cursor c = database.rawQuery(lastQuery, new String[]{ payId });
		
		while(c.moveToNext()){
			result = readPayment(c);
		}
		c.close();
		
		return result;		
	}
	
	/**
	 * The inner join drops payments whose transaction row is missing. The left join keeps payments
	 * with no matching payment type, and for those jenis_bayar is null.
	 */
	public List<Payment> listByTransaction(String txId){
		lastQuery = " SELECT t.*, j.nama as jenis_bayar " +
				" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " + 
				" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
				" WHERE t.id_transaksi = ?";
		Cursor c = database.rawQuery(lastQuery, new String[]{ txId });
		
		
		return readPayments(c);
	}
	
	public List<Payment> listActiveByTransaction(String txId){
		lastQuery = " SELECT t.*, j.nama as jenis_bayar " +
				" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " + 
				" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
				" WHERE t.is_cancel=0 AND t.is_delete=0 AND t.id_retur=0 AND t.id_transaksi = ?";
		Cursor c = database.rawQuery(lastQuery, new String[]{ txId });
		
		
		return readPayments(c);
	}
	
	
	/**
	 * Returns one entry per day or per month across the requested span. Periods with no payments
	 * get a summary with only the date set.
	 */
	public List<PaymentSummary> listSummaryByDate(String startDate, String endDate){
		List<PaymentSummary> data = new ArrayList<PaymentSummary>();
		
		List<PaymentSummary> list = new ArrayList<PaymentSummary>();
		
		String dateRange = "AND t.c_date>=? AND t.c_date<=? ";
		
		//apakah group by date atau month?
		String statMenu = AppPreferences.getInstance(context).getPeriodeStat("button");
		// groupDate true selects the monthly query; the "range" branch below can switch it back to
		// per-day.
		boolean groupDate = DateRanges.needsDateRange(statMenu);
		
		if(statMenu.equals("range")){
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
			
			String[] pm = startDate.split("-");
			int startYear = currentYear;
			int startMonth = currentMonth;
			try{
				startYear = pm[0] != null ? Integer.parseInt(pm[0]) : currentYear;
				startMonth = pm[1] != null ? Integer.parseInt(pm[1]) : currentMonth;
			}catch(Exception e){}
			
			String[] pn = endDate.split("-");
			int endYear = currentYear;
			int endMonth = currentMonth;
			try{
				endYear = pn[0] != null ? Integer.parseInt(pn[0]) : endYear;
				endMonth = pn[1] != null ? Integer.parseInt(pn[1]) : endMonth;
			}catch(Exception e){}
			
			
			// short ranges keep the per-day query
			if(startYear == endYear){
				// For example, 2023-03 to 2023-05 gives 5 - 3 = 2, which is still grouped by day.
				// The branch below keeps December-to-next-January spans per day as well.
				if((endMonth - startMonth) <= 2) {
					groupDate = false;
				}
			}else if(endYear - startYear == 1 && startMonth >= 12 && endMonth <= 1){
				groupDate = false;
			}
			
		}
		
		String query = "";
		
		if(groupDate){
			// In SQLite, substr with start 0 and length 8 returns the first 7 characters, so
			// "2023-05-17" groups under "2023-05". This matches the month keys built later in this
			// method.
			query = " SELECT substr(t.c_date, 0, 8), sum(t.dibayar-t.kembalian), count(*) as num" + 
			" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " + 
			" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
			" WHERE t.is_cancel=0 AND t.is_delete=0 AND i.is_cancel=0 AND i.is_delete=0 " + dateRange +
			" GROUP BY substr(t.c_date, 0, 8) ORDER BY substr(t.c_date, 0, 8) ";
		}else{
			query = "SELECT t.c_date, sum(t.dibayar-t.kembalian), count(*) as num " + 
			" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " +
			" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
			" WHERE t.is_cancel=0 AND t.is_delete=0 AND i.is_cancel=0 AND i.is_delete=0 " + 
			dateRange + " GROUP BY t.c_date ORDER BY t.c_date DESC ";
		}
		
		// Bound as text, so the comparison relies on yyyy-MM-dd sorting the same way as the dates
		// themselves.
		Cursor c = database.rawQuery(query, new String[]{ startDate, endDate });
		
		
		
		while(c.moveToNext()){
			PaymentSummary s = new PaymentSummary();
			s.setDate(c.getString(0));
			s.setTotal(String.valueOf(c.getDouble(1)));
			s.setCount(String.valueOf(c.getInt(2)));
			list.add(s);
		}
		c.close();
		
		if(!groupDate){
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US); //harus yyyy-MM-dd
			String counter = startDate;
			// Walks the calendar from startDate to endDate, capped at 1000 days. Output is
			// therefore in ascending date order even though the query sorts descending. The walk
			// stops at an exact string match with endDate or on the first parse failure.
			for(int a = 0; a < 1000; a++){
				try{
					PaymentSummary x = new PaymentSummary();
					x.setDate(counter);
					boolean found = false;
					for(int b = 0; b < list.size(); b++){
						PaymentSummary e = list.get(b);
						if(e.getDate().equals(counter)){
							data.add(e);
							found = true;
							break;
						}
					}
					if(!found){
						data.add(x);
					}
					if(counter.equals(endDate)) break;
					Date endD = df.parse(counter);
					Calendar end = Calendar.getInstance();
					end.setTime(endD);
					// Calendar is lenient by default, so day+1 rolls over month ends, for example
					// 2024-01-31 becomes 2024-02-01.
					end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE) + 1);
					counter = df.format(end.getTime());
				}catch(Exception e){ break; }
			}
		}else{
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
			if(statMenu.equals("tahun_lalu")) currentYear--;
			
			if(!statMenu.equals("range")){
				// Builds months 01 to 12 of the current year, or of last year for "tahun_lalu".
				// When that year is the current one, it stops once a exceeds the Calendar MONTH
				// field.
				for(int a = 1; a<=12; a++){
					String monthStr = currentYear + "-" + String.format(Locale.US, "%02d", a);
					PaymentSummary p = new PaymentSummary();
					p.setDate(monthStr);
					boolean found = false;
					for(int b = 0; b < list.size(); b++){
						PaymentSummary s = list.get(b);
						if(s.getDate().equals(monthStr)){
							data.add(s);
							found = true;
							break;
						}
					}
					if(!found){
						data.add(p);
					}
					
					if(Calendar.getInstance().get(Calendar.YEAR) == currentYear){
						if(a > currentMonth) break;
					}
				}
			}else{
				String[] pm = startDate.split("-");
				int startYear = currentYear;
				int startMonth = currentMonth;
				try{
					startYear = pm[0] != null ? Integer.parseInt(pm[0]) : currentYear;
					startMonth = pm[1] != null ? Integer.parseInt(pm[1]) : currentMonth;
				}catch(Exception e){}
				
				String[] pn = endDate.split("-");
				int endYear = currentYear;
				int endMonth = currentMonth;
				try{
					endYear = pn[0] != null ? Integer.parseInt(pn[0]) : endYear;
					endMonth = pn[1] != null ? Integer.parseInt(pn[1]) : endMonth;
				}catch(Exception e){}
				
				// Month keys run from startYear/startMonth through endYear/endMonth inclusive. For
				// example, 2023-11 to 2024-02 yields 2023-11, 2023-12, 2024-01 and 2024-02.
				for(int b=startYear; b<=endYear; b++){
					for(int a = 1; a<=12; a++){
						String monthStr = b + "-" + String.format(Locale.US, "%02d", a);
						if(b == startYear){
							if(a < startMonth) continue;
						}
						PaymentSummary p = new PaymentSummary();
						p.setDate(monthStr);
						boolean found = false;
						for(int k = 0; k < list.size(); k++){
							PaymentSummary s = list.get(k);
							if(s.getDate().equals(monthStr)){
								data.add(s);
								found = true;
								break;
							}
						}
						if(!found){
							data.add(p);
						}
						
						if(b == endYear){
							if(a >= endMonth) break;
						}
						
						
					}
				}
			}
			
		}
		
		
		
		
		
		
		
		return data;
	}
	
	public List<Payment> listReturnsByTransaction(String txId){
		lastQuery = " SELECT t.*, j.nama as jenis_bayar " +
				" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " + 
				" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
				" WHERE t.is_cancel=0 AND t.is_delete=0 AND t.id_retur>0 AND t.id_transaksi = ?";
		Cursor c = database.rawQuery(lastQuery, new String[]{ txId });
		
		
		return readPayments(c);
	}
	
	/**
	 * Unlike listSummaryByDate, this has no join, so it ignores the transaction's flags and also
	 * counts return payments.
	 */
	public int countByDateRange(String startDate, String endDate){
		String dateRange = "AND c_date>=? AND c_date<=? ";
		String query = "SELECT count(*) FROM " + tableName + " WHERE is_delete=0 AND is_cancel=0 " + dateRange;
	
		Cursor c = database.rawQuery(query, new String[]{ startDate, endDate });
		
		int result = 0;
		while(c.moveToNext()){
			result = c.getInt(0);
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * Applies the same filters as countByDateRange and returns net amounts, paid minus change.
	 */
	public double sumByDateRange(String startDate, String endDate){
		String dateRange = "AND c_date>=? AND c_date<=? ";
		String query = "SELECT SUM(dibayar-kembalian) FROM " + tableName + " WHERE is_delete=0 AND is_cancel=0 " + dateRange;
		Cursor c = database.rawQuery(query, new String[]{ startDate, endDate });
		
		double result = 0;
		while(c.moveToNext()){
			result = c.getDouble(0);
		}
		
		c.close();
		
		return result;
	}
	
	/**
	 * Each summary's date field holds the payment type name. Payments with no type fall into one
	 * group with a null name. A sort of "price" orders by total; any other value orders by count.
	 */
	public List<PaymentSummary> listSummaryByMethod(String sort, String startDate, String endDate){
		List<PaymentSummary> list = new ArrayList<PaymentSummary>();
		
		String dateRange = "AND t.c_date>=? AND t.c_date<=? ";
		
		lastQuery = "SELECT j.nama, sum(t.dibayar-t.kembalian), count(*) as num " +
		" FROM toko_pembayaran t JOIN toko_transaksi i on t.id_transaksi=i.id_transaksi " +
		" LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar " +
		" WHERE t.is_cancel=0 AND t.is_delete=0 AND i.is_cancel=0 AND i.is_delete=0 " +
		dateRange + " GROUP BY j.nama ";
		
		if(sort.equals("price"))
			lastQuery +=  " ORDER BY sum(t.dibayar-t.kembalian) DESC ";
		else
			lastQuery +=  " ORDER BY count(*) DESC ";
		Cursor c = database.rawQuery(lastQuery, new String[]{ startDate, endDate });
		
		while(c.moveToNext()){
			PaymentSummary s = new PaymentSummary();
			s.setDate(c.getString(0));
			s.setTotal(String.valueOf(c.getDouble(1)));
			s.setCount(String.valueOf(c.getInt(2)));
			list.add(s);
		}
		c.close();
		
		return list;
	}
	
	/**
	 * Net amount of the transaction's active non-return payments. For example, paid 100000 with
	 * change 20000 gives 80000.
	 */
	public double sumByTransaction(String txId){
		lastQuery = "SELECT sum(dibayar-kembalian) " +
				" FROM toko_pembayaran " +
				"  WHERE is_cancel=0 AND is_delete=0 AND id_retur=0 AND id_transaksi=?";
		Cursor c = database.rawQuery(lastQuery, new String[]{ txId });
		
		double result = 0;
		while(c.moveToNext()){
			result += c.getDouble(0);
		}
		c.close();
		
		return result;		
	}

	/**
	 * c and c_date come from one nowSeconds reading, so both describe the same moment. A failed
	 * insert returns false before the cash-flow refresh, and SQLException is rethrown.
	 */
	public boolean addPayment(Payment data){
		try{			
			ContentValues cv = new ContentValues();
			cv.put("id_transaksi", data.getTransactionId());
			cv.put("harga", data.getPrice());
			cv.put("dibayar", data.getPaid());
			cv.put("id_jenis_bayar", data.getPaymentTypeId());
			cv.put("keterangan", data.getNote());
			cv.put("kembalian", data.getChange());
			cv.put("id_retur", data.getReturnId());
			
			long nowSeconds = DateRanges.nowSeconds();
			cv.put("c", nowSeconds);
			LocaleFormatter lf = new LocaleFormatter(context);
			cv.put("c_date", lf.formatIsoDate(nowSeconds));
			
			if (database.insert(tableName, null, cv) == -1) {
				return false;
			}
			
			//update cashfow
			CashFlowDao cd = new CashFlowDao(context);
			cd.refreshTotals();
			
			return true;
		}
		catch(SQLException e){
			throw e;
		}
	}
	
	/**
	 * Rebuilds c_date from c for every row. A failed update on one row is ignored, but a c value
	 * that does not parse as a number ends the loop, shows a Toast and skips the SettingDao call.
	 */
	public void normalizeDates(){
		try{
			LocaleFormatter lf = new LocaleFormatter(context);
			String qSearch = "SELECT id_pembayaran, c FROM " + tableName + " ORDER BY id_pembayaran";
			Cursor c = database.rawQuery(qSearch, null);
			while(c.moveToNext()){
				String categId = c.getString(0);
				String cDate = c.getString(1);
				cDate = lf.formatIsoDate(Long.parseLong(cDate));
				try{
					execSql("update " + tableName + " set c_date='" + cDate + "' WHERE " + "id_pembayaran='" + categId + "'");
				}catch(Exception e){}
			}
			c.close();
			// Reached only after every row has been processed.
			SettingDao mg = new SettingDao(context);
			mg.initMigCdatePay();
		}catch(Exception e){
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		
	}

}
