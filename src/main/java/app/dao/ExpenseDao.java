/*
 * Reads and writes expense transactions in the toko_biaya_transaksi table, joined to expense items
 * (toko_biaya_item) and suppliers (toko_pemasok), and builds the totals, counts and time series
 * used for reporting. Query methods either map each cursor row column by column into an
 * ExpenseBill through cursorToExpense and readExpenses, or read single aggregate values. Writes go
 * further than the table: an update also rewrites the matching cash-flow entry through
 * CashFlowDao, and an insert refreshes cash-flow totals and records a TableChangeLog entry.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.AmountPair;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.TableChangeLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpenseDao extends BaseDao {
    /**
     * Holds the SQL text built by findById and searchExpenses; the other queries do not set it.
     */
    String lastQuery;

    public ExpenseDao(Context c) {
        super(c);
        this.tableName = "toko_biaya_transaksi";
        this.idColumn = "id_biaya_transaksi";
    }

    /**
     * Copies every column of the current row as a string into the bill, keyed by the column name,
     * so aliases such as nama_item and nama_pemasok from the joined queries arrive under those
     * alias names.
     */
    private ExpenseBill cursorToExpense(Cursor cursor) {
        ExpenseBill expense = new ExpenseBill();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);
            String columnValue = cursor.getString(i);
            expense.setProperty(columnName, columnValue);
        }
        return expense;
    }

    /**
     * Closes the cursor once every row has been read, so callers must hand over a fresh cursor and
     * not use it afterwards.
     */
    private List<ExpenseBill> readExpenses(Cursor cursor) {
        List<ExpenseBill> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursorToExpense(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Writes the editable columns back by transaction id and then mirrors the new cost into the
     * linked cash-flow record; true only means no SQLiteException was thrown, since the number of
     * updated rows is not checked.
     */
    public boolean updateExpense(ExpenseBill expense) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_biaya_item", expense.getExpenseItemId());
            values.put("id_pemasok", expense.getSupplierId());
            values.put("biaya", expense.getCost());
            values.put("jumlah", expense.getQuantity());
            values.put("keterangan", expense.getDescription());
            values.put("tgl_tagihan", expense.getBillDate());
            values.put("is_uang_kas", expense.getIsCashFund());
            values.put("pengurang", expense.getDeduction());
            // ns is set to 1 and lu to the current time in seconds on every update.
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());
            this.database.update(this.tableName, values, this.idColumn + " = ?", new String[]{String.valueOf(expense.getExpenseTransactionId())});
            CashFlowDao expenseCfDao = new CashFlowDao(this.context);
            com.galdanix.griyopos.model.CashFlow cf = new CashFlow();
            cf.setExpenseId(expense.getExpenseTransactionId());
            cf.setNote(expense.getItemName());
            cf.setCDate(expense.getBillDate());
            // The cost goes to the tunai amount when is_uang_kas is "1" and to the non-tunai
            // amount otherwise; only one of the two is set on the new CashFlow.
            if (expense.getIsCashFund().equals("1")) {
                cf.setTunai(expense.getCost());
            } else {
                cf.setNonTunai(expense.getCost());
            }
            expenseCfDao.updateExpenseCashFlow(cf);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Returns an empty ExpenseBill when no row has this id; if several rows came back, the last
     * one read would win.
     */
    public ExpenseBill findById(String id) {
        ExpenseBill expense = new ExpenseBill();
        String sql = "SELECT t.*, i.nama as nama_item, i.satuan, p.nama as nama_pemasok " +
                " FROM " + this.tableName + " t " +
                " LEFT JOIN toko_biaya_item i ON t.id_biaya_item=i.id_biaya_item " +
                " LEFT JOIN toko_pemasok p ON p.id_pemasok=t.id_pemasok " +
                " WHERE " + this.idColumn + "=?";
        this.lastQuery = sql;
        Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(id)});
        while (cursor.moveToNext()) {
            expense = cursorToExpense(cursor);
        }
        cursor.close();
        return expense;
    }

    /**
     * ym is matched against the first seven characters of tgl_tagihan, so "2024-05" selects every
     * bill dated in May 2024; deleted rows are left out and the optional text filter is the same
     * as in countByMonth, so the two give a matching total and count.
     */
    public double sumMonthlyCost(String ym, String query) {
        String sql = "SELECT sum(biaya) FROM " + this.tableName + " t " +
                " LEFT JOIN toko_biaya_item i ON t.id_biaya_item=i.id_biaya_item " +
                " LEFT JOIN toko_pemasok p ON p.id_pemasok=t.id_pemasok" +
                " WHERE t.is_delete=0 " +
                "AND substr(tgl_tagihan,1,7)=? ";
        if (!NumberUtils.isEmpty(query)) {
            // Doubling single quotes keeps the search text inside the quoted LIKE literals, e.g.
            // O'Brien becomes O''Brien.
            query = query.replace("'", "''");
            sql += "AND (i.nama LIKE '%" + query + "%' OR t.keterangan LIKE '%" + query + "%' OR p.nama LIKE '%" + query + "%' )";
        }
        Cursor cursor = this.database.rawQuery(sql, new String[]{ym});
        double result = 0.0d;
        while (cursor.moveToNext()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    public List<ExpenseBill> searchExpenses(String query, int limit, int offset) {
        // Single quotes are doubled because the text is placed inside quoted SQL literals.
        query = query.replace("'", "''");
        SettingDao prefs = new SettingDao(this.context);
        this.lastQuery = "SELECT t.*, i.nama as nama_item, i.satuan, p.nama as nama_pemasok" +
                " FROM " + this.tableName + " t " +
                " LEFT JOIN toko_biaya_item i ON t.id_biaya_item=i.id_biaya_item " +
                " LEFT JOIN toko_pemasok p ON p.id_pemasok=t.id_pemasok " +
                " WHERE 1=1 ";
        if (!NumberUtils.isEmpty(query)) {
            this.lastQuery += "AND (i.nama LIKE '%" + query + "%' OR t.keterangan LIKE '%" + query + "%' OR p.nama LIKE '%" + query + "%' )";
        }
        // Deleted rows are hidden only when the setting returns "1"; otherwise cancelled bills are
        // listed too.
        if (prefs.getExpenseHideBatal().equals("1")) {
            this.lastQuery += " AND t.is_delete=0 ";
        }
        // Sorting by bill date and then by id, both descending, gives a fixed order for bills on
        // the same day, so limit/offset pages neither repeat nor skip rows.
        this.lastQuery += " ORDER BY t.tgl_tagihan DESC, t.id_biaya_transaksi DESC " +
                "limit " + limit + " offset " + offset;
        return readExpenses(this.database.rawQuery(this.lastQuery, null));
    }

    /**
     * Builds a chart series of expense totals and counts between two "yyyy-MM-dd" dates, with one
     * entry per day or per month and empty entries for periods with no bills. It queries grouped
     * sums, then walks the calendar and picks the matching query row for each label, so the result
     * runs oldest first even though the query sorts newest first.
     */
    public List<AmountPair> summarizeByPeriod(String startDate, String endDate) {
        String dateFrom = startDate;
        List<AmountPair> result = new ArrayList<>();
        List<AmountPair> records = new ArrayList<>();
        String sqlDate = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String periodeMode = AppPreferences.getInstance(this.context).getPeriodeStat("button");
        // The period mode from preferences decides the default grouping; in "range" mode it can
        // then be switched to daily below.
        boolean monthlyReport = DateRanges.needsDateRange(periodeMode);
        if (periodeMode.equals("range")) {
            int yearStart = Calendar.getInstance().get(Calendar.YEAR);
            int monthStart = Calendar.getInstance().get(Calendar.MONTH);
            String[] dateStart = startDate.split("-");
            try {
                // Year and month come from the "yyyy-MM-dd" text; if parsing fails or a part is
                // missing, the exception is swallowed and the current year or month stays in
                // place.
                yearStart = (dateStart[0] != null) ? Integer.parseInt(dateStart[0]) : yearStart;
                monthStart = (dateStart[1] != null) ? Integer.parseInt(dateStart[1]) : monthStart;
            } catch (Exception e) {}
            int yearEnd = Calendar.getInstance().get(Calendar.YEAR);
            int monthEnd = Calendar.getInstance().get(Calendar.MONTH);
            String[] dateEnd = endDate.split("-");
            try {
                yearEnd = (dateEnd[0] != null) ? Integer.parseInt(dateEnd[0]) : yearEnd;
                monthEnd = (dateEnd[1] != null) ? Integer.parseInt(dateEnd[1]) : monthEnd;
            } catch (Exception e) {}
            // Short ranges are reported per day
            if (yearStart == yearEnd) {
                // E.g. 2024-03-01 to 2024-05-31 gives 5 - 3 = 2, so it is shown per day, while
                // March to June (3) stays monthly.
                if (monthEnd - monthStart <= 2) {
                    monthlyReport = false;
                }
            } else if (yearEnd - yearStart == 1 && monthStart >= 12 && monthEnd <= 1) {
                monthlyReport = false;
            }
        }
        String sql;
        if (monthlyReport) {
            // substr from position 0 with length 8 yields the first seven characters in SQLite,
            // i.e. "yyyy-MM", the same form as the month labels built further down.
            sql = "SELECT substr(t.tgl_tagihan, 0, 8), sum(biaya), count(*) as num " +
                    "FROM " + this.tableName + " t " +
                    " WHERE t.is_delete=0 " + sqlDate + " GROUP BY substr(t.tgl_tagihan, 0, 8) ORDER BY substr(t.tgl_tagihan, 0, 8) DESC limit 100";
        } else {
            sql = "SELECT t.tgl_tagihan, sum(biaya), count(*) as num FROM " + this.tableName + " t " +
                    " WHERE t.is_delete=0 " + sqlDate + " GROUP BY tgl_tagihan ORDER BY tgl_tagihan DESC limit 100";
        }
        // Both branches cap the grouped rows at 100, newest first, and the same two parameters
        // bind the inclusive date bounds.
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate});
        while (cursor.moveToNext()) {
            AmountPair p = new AmountPair();
            p.setLabel(cursor.getString(0));
            p.setValue(String.valueOf(cursor.getDouble(1)));
            p.setTotal(String.valueOf(cursor.getInt(2)));
            records.add(p);
        }
        cursor.close();
        if (!monthlyReport) {
            // One entry per day up to endDate, empty where nothing was recorded
            DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Walks from startDate one day at a time, stopping after the entry for endDate; the
            // 1000-step cap ends the walk when endDate is never hit, for instance when it lies
            // before startDate or has another format.
            for (int i = 0; i < 1000; i++) {
                try {
                    AmountPair p = new AmountPair();
                    p.setLabel(dateFrom);
                    boolean found = false;
                    for (int j = 0; j < records.size(); j++) {
                        AmountPair p2 = records.get(j);
                        // Labels are compared as exact strings, so a stored tgl_tagihan that is
                        // not plain "yyyy-MM-dd" never matches and its day is shown empty.
                        if (p2.getLabel().equals(dateFrom)) {
                            result.add(p2);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        result.add(p);
                    }
                    if (dateFrom.equals(endDate)) {
                        break;
                    }
                    Date d = dfDate.parse(dateFrom);
                    Calendar calPlus = Calendar.getInstance();
                    calPlus.setTime(d);
                    // Calendar rolls an overflowing day into the next month, e.g. 2024-01-31 plus
                    // one becomes 2024-02-01.
                    calPlus.set(calPlus.get(Calendar.YEAR), calPlus.get(Calendar.MONTH), calPlus.get(Calendar.DAY_OF_MONTH) + 1);
                    dateFrom = dfDate.format(calPlus.getTime());
                } catch (Exception e2) {
                    // A date that cannot be parsed ends the series with the entries collected so
                    // far.
                    return result;
                }
            }
        } else {
            // One entry per month of the period, empty where nothing was recorded
            Calendar cal = Calendar.getInstance();
            int curYear = cal.get(Calendar.YEAR);
            int curMonth = cal.get(Calendar.MONTH);
            // tahun_lalu shows the previous calendar year; the other non-range modes show the
            // current one.
            if (periodeMode.equals("tahun_lalu")) {
                curYear--;
            }
            if (periodeMode.equals("range")) {
                String[] dateStart2 = startDate.split("-");
                int yearStart2 = Calendar.getInstance().get(Calendar.YEAR);
                int monthStart2 = Calendar.getInstance().get(Calendar.MONTH);
                try {
                    yearStart2 = (dateStart2[0] != null) ? Integer.parseInt(dateStart2[0]) : yearStart2;
                    monthStart2 = (dateStart2[1] != null) ? Integer.parseInt(dateStart2[1]) : monthStart2;
                } catch (Exception e3) {}
                int yearEnd2 = Calendar.getInstance().get(Calendar.YEAR);
                int monthEnd2 = Calendar.getInstance().get(Calendar.MONTH);
                String[] dateEnd2 = endDate.split("-");
                try {
                    yearEnd2 = (dateEnd2[0] != null) ? Integer.parseInt(dateEnd2[0]) : yearEnd2;
                    monthEnd2 = (dateEnd2[1] != null) ? Integer.parseInt(dateEnd2[1]) : monthEnd2;
                } catch (Exception e5) {}
                boolean end = false;
                // Months are walked from the start month of the start year to the end month of the
                // end year, e.g. 2023-11-05 to 2024-02-10 yields 2023-11, 2023-12, 2024-01 and
                // 2024-02.
                for (int yi = yearStart2; yi <= yearEnd2; yi++) {
                    for (int mi = 1; mi <= 12; mi++) {
                        String yearMonth = yi + "-" + String.format(Locale.US, "%02d", Integer.valueOf(mi));
                        // Months before the start month are skipped only in the first year; later
                        // years begin at January.
                        if (yi != yearStart2 || mi >= monthStart2) {
                            AmountPair p22 = new AmountPair();
                            p22.setLabel(yearMonth);
                            boolean found2 = false;
                            int j = 0;
                            while (true) {
                                if (j >= records.size()) {
                                    break;
                                }
                                AmountPair p23 = records.get(j);
                                if (p23.getLabel().equals(yearMonth)) {
                                    result.add(p23);
                                    found2 = true;
                                    break;
                                }
                                j++;
                            }
                            if (!found2) {
                                result.add(p22);
                            }
                            // This check runs after the entry has been added, so monthEnd2 itself
                            // is included. When monthEnd2 is 12 the loops end after December of
                            // yearEnd2.
                            if (yi == yearEnd2 && mi >= monthEnd2) {
                                end = true;
                                break;
                            }
                        }
                    }
                    if (end) return result;
                }
            } else {
                for (int mi = 1; mi <= 12; mi++) {
                    String yearMonth2 = curYear + "-" + String.format(Locale.US, "%02d", Integer.valueOf(mi));
                    AmountPair p3 = new AmountPair();
                    p3.setLabel(yearMonth2);
                    boolean found3 = false;
                    int j = 0;
                    while (true) {
                        if (j >= records.size()) {
                            break;
                        }
                        AmountPair p24 = records.get(j);
                        if (p24.getLabel().equals(yearMonth2)) {
                            result.add(p24);
                            found3 = true;
                            break;
                        }
                        j++;
                    }
                    if (!found3) {
                        result.add(p3);
                    }
                    // Calendar.MONTH counts from zero while mi counts from one, so in May
                    // (curMonth 4) the loop returns right after adding 2024-05 and the current
                    // month is the last entry; a past year gets all twelve months.
                    if (Calendar.getInstance().get(Calendar.YEAR) == curYear && mi > curMonth) {
                        return result;
                    }
                }
            }
        }
        // Reached when the month loops finish without an early return, e.g. a range whose end year
        // is before its start year returns an empty list.
        return result;
    }

    /**
     * Counts non-deleted bills whose tgl_tagihan lies between the two bounds inclusive; the
     * comparison is on text, so both bounds need the same date format as the stored values.
     */
    public int countInRange(String startDate, String endDate) {
        String sqlDate = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String sql = "SELECT COUNT(*) FROM " + this.tableName + " WHERE is_delete=0 " + sqlDate;
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate});
        int result = 0;
        // COUNT always yields one row, so the loop reads it once; result stays 0 only if no row
        // comes back.
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Uses the same month prefix and text filter as sumMonthlyCost, so a month's count and total
     * agree.
     */
    public int countByMonth(String ym, String query) {
        String sql = "SELECT count(*) as num FROM toko_biaya_transaksi t " +
                "LEFT JOIN toko_biaya_item i ON t.id_biaya_item=i.id_biaya_item " +
                " LEFT JOIN toko_pemasok p ON p.id_pemasok=t.id_pemasok" +
                " WHERE t.is_delete=0 AND substr(tgl_tagihan,1,7)=? ";
        if (!NumberUtils.isEmpty(query)) {
            query = query.replace("'", "''");
            sql += "AND (i.nama LIKE '%" + query + "%' OR t.keterangan LIKE '%" + query + "%' OR p.nama LIKE '%" + query + "%' )";
        }
        Cursor cursor = this.database.rawQuery(sql, new String[]{ym});
        int result = 0;
        while (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Sums the cost of non-deleted bills between the inclusive bounds, with the same date rule as
     * countInRange.
     */
    public double sumInRange(String startDate, String endDate) {
        String dateQuery = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String sql = "SELECT SUM(biaya) FROM " + this.tableName + " WHERE is_delete=0 " + dateQuery;
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate});
        double result = 0.0d;
        while (cursor.moveToNext()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same sum as sumInRange but restricted to rows with pengurang = 2.
     */
    public double sumCreditInRange(String startDate, String endDate) {
        String dateQuery = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String sql = "SELECT SUM(biaya) FROM " + this.tableName + " WHERE is_delete=0 AND pengurang=2 " + dateQuery;
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate});
        double result = 0.0d;
        while (cursor.moveToNext()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Same sum as sumInRange but restricted to rows with pengurang = 1.
     */
    public double sumDebitInRange(String startDate, String endDate) {
        String dateQuery = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String sql = "SELECT SUM(biaya) FROM " + this.tableName + " WHERE is_delete=0 AND pengurang=1 " + dateQuery;
        Cursor cursor = this.database.rawQuery(sql, new String[]{startDate, endDate});
        double result = 0.0d;
        while (cursor.moveToNext()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Ranks expense groups in a date range by total cost when by is "price" and by transaction
     * count for any other value, returning at most limit entries. Each entry's code holds an item
     * id or a supplier id, its label the name, its value the summed cost and its total the count.
     */
    public List<AmountPair> topItemsByRange(String by, String startDate, String endDate, int limit) {
        List<AmountPair> result = new ArrayList<>();
        String orderBy = by.equals("price") ? " t.sum " : by.equals("trx") ? " t.num " : " t.num ";
        String dateQuery = "AND tgl_tagihan>=? AND tgl_tagihan<=? ";
        String sql = "SELECT * FROM ( ";
        // First branch: one group per expense item that exists in toko_biaya_item, labelled with
        // the item name.
        String sub = "SELECT t.id_biaya_item, i.nama, sum(biaya) as sum, count(*) as num " +
                " FROM toko_biaya_transaksi t " +
                " JOIN toko_biaya_item i ON t.id_biaya_item=i.id_biaya_item " +
                " WHERE t.is_delete=0 " + dateQuery + " GROUP BY t.id_biaya_item, i.nama ";
        sql = sql + sub;
        // Second branch: bills with neither a supplier nor an item are pooled under the label '-'.
        sql = ((sql + " UNION ") + "SELECT t.id_biaya_item, '-' as nama, sum(biaya) as sum, count(*) as num " +
                " FROM toko_biaya_transaksi t " +
                " WHERE t.is_delete=0 AND (t.id_pemasok is null or t.id_pemasok=0 or t.id_pemasok='') " +
                " AND (t.id_biaya_item is null or t.id_biaya_item=0  or t.id_biaya_item='') " + dateQuery + " GROUP BY t.id_biaya_item ") + " UNION ";
        // Third branch: one group per supplier, labelled with the supplier name; a bill with both
        // an item and a supplier is counted in the first branch and in this one.
        String sql2 = (sql + " SELECT t.id_pemasok, i.nama, sum(biaya) as sum, count(*) as num " +
                " FROM toko_biaya_transaksi t " +
                " JOIN toko_pemasok i ON t.id_pemasok=i.id_pemasok " +
                " WHERE t.is_delete=0 " + dateQuery + " GROUP BY t.id_pemasok, i.nama ") + " ) t ";
        // The six parameters are the start and end bounds for each of the three branches, in the
        // order their placeholders appear.
        Cursor cursor = this.database.rawQuery((sql2 + "ORDER BY " + orderBy + " DESC limit " + limit),
                new String[]{startDate, endDate, startDate, endDate, startDate, endDate});
        while (cursor.moveToNext()) {
            AmountPair p = new AmountPair();
            p.setCode(cursor.getString(0));
            p.setLabel(cursor.getString(1));
            p.setValue(String.valueOf(cursor.getDouble(2)));
            p.setTotal(String.valueOf(cursor.getInt(3)));
            result.add(p);
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts a new bill with its creation time in column c, then refreshes cash-flow totals and
     * logs the change; false is returned if the insert reports -1 or an SQLException is thrown.
     */
    public boolean insertExpense(ExpenseBill expense) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_biaya_item", expense.getExpenseItemId());
            values.put("id_pemasok", expense.getSupplierId());
            values.put("id_pembelian", expense.getPurchaseId());
            values.put("biaya", expense.getCost());
            values.put("jumlah", expense.getQuantity());
            values.put("keterangan", expense.getDescription());
            values.put("tgl_tagihan", expense.getBillDate());
            values.put("is_uang_kas", expense.getIsCashFund());
            values.put("pengurang", expense.getDeduction());
            values.put("c", DateRanges.nowSeconds());
            if (this.database.insert(this.tableName, null, values) == -1) {
                return false;
            }
            // Totals are refreshed only after the insert succeeded, so a failed insert leaves cash
            // flow untouched.
            new CashFlowDao(this.context).refreshTotals();
            ExpenseItem existing = new ExpenseItemTable(this.context).getById(expense.getExpenseItemId());
            TableChangeLog l = new TableChangeLog();
            // The log key comes from maxId(), read right after the insert, and the description
            // uses the item name fetched by expense item id.
            l.setPkTable(maxId());
            l.setTableName(this.tableName);
            l.setDescription("expense : " + existing.getName());
            logActivity(l);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }
}
