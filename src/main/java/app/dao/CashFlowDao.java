/*
 * Keeps the cash-flow ledger in toko_cash_flow, where each row holds a cash (tunai) and a non-cash
 * (non_tunai) amount marked in or out and may link to a payment, a transaction or an expense. Each
 * insert or update of amounts or dates finishes with refreshTotals, which recomputes the running
 * cash and non-cash balances and stores them in toko_misc; getKasBalance and getNonKasBalance just
 * read those stored values. The total queries always apply a validity filter that drops rows whose
 * linked payment was cancelled or whose linked expense was deleted; the list query applies it only
 * when a setting asks. Callers narrow both kinds of query by appending raw SQL criteria.
 */
package app.dao;

import dao.SettingDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashFlowDao extends BaseDao {
    /**
     * Holds the most recent SQL built by getCashFlow.
     */
    String lastSql;

    public CashFlowDao(Context context) {
        super(context);
        tableName = "toko_cash_flow";
        idColumn = "id_cash_flow";
    }

    private List<CashFlow> toCashFlowList(Cursor cursor) {
        List<CashFlow> cashFlows = new ArrayList<>();
        while (cursor.moveToNext()) {
            cashFlows.add(toCashFlow(cursor));
        }
        cursor.close();
        return cashFlows;
    }

    /**
     * Each column is passed to setByKey by name as a string, so joined aliases such as
     * nama_pemasok or is_cancel_bayar reach the model alongside the table's own columns.
     */
    private CashFlow toCashFlow(Cursor cursor) {
        CashFlow cashFlow = new CashFlow();

        int numberOfColumns = cursor.getColumnCount();

        for (int i = 0; i < numberOfColumns; i++) {
            String column = cursor.getColumnName(i);
            String value = cursor.getString(i);
            cashFlow.setByKey(column, value);
        }

        return cashFlow;
    }

    /**
     * Ends in WHERE 1=1 so that callers can append criteria starting with " AND" without checking
     * whether a condition already exists.
     */
    private String buildListQuery() {
        String sql = "";
        String sqlRaw = "SELECT t.*, p.nama as nama_pemasok, b.is_cancel as is_cancel_bayar, bt.is_delete as is_delete_biaya, "
                + " bi.nama as nama_pengeluaran, bt.pengurang, j.nama as jenis_bayar FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + " LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + " LEFT JOIN toko_biaya_item bi ON bt.id_biaya_item=bi.id_biaya_item "
                + " LEFT JOIN toko_pemasok p ON bt.id_pemasok=p.id_pemasok "
                + " LEFT JOIN toko_jenis_bayar j ON t.id_jenis_bayar=j.id_jenis_bayar"
                + " WHERE 1=1 ";

        SettingDao settingDao = new SettingDao(context);
        // when enabled, cancelled payments and deleted expenses are left out
        if (settingDao.getCashHideBatal().equals("1")) {
            sql = sqlRaw + " AND ( "
                    + " (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) "
                    + " OR (b.id_pembayaran is not null AND b.is_cancel=0)"
                    + " OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) )"
                    + " ";
        } else {
            sql = sqlRaw;
        }
        return sql;
    }

    /**
     * type is inserted straight into the in_out test, so "in" and "out" are the values used here;
     * the validity filter is applied unconditionally, unlike buildListQuery.
     */
    private String buildSumQuery(String type) {
        String sql = "";
        String sqlRaw = "SELECT sum(t.tunai), sum(t.non_tunai) "
                + " FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + " LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + " LEFT JOIN toko_biaya_item bi ON bt.id_biaya_item=bi.id_biaya_item "
                + " WHERE t.in_out='" + type + "' ";

        sql = sqlRaw + " AND ( "
                + " (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) "
                + " OR (b.id_pembayaran is not null AND b.is_cancel=0)"
                + " OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) )"
                + " ";

        return sql;
    }

    /**
     * Both balances are rebuilt from the full table each time rather than adjusted by the changed
     * amount.
     */
    public void refreshTotals() {
        updateKasBalance();
        updateNonKasBalance();
    }

    public boolean insertCashFlow(CashFlow cashFlow) {
        try {
            ContentValues values = new ContentValues();
            values.put("id_pembayaran", cashFlow.getPaymentId());
            values.put("id_transaksi", cashFlow.getTransactionId());
            values.put("id_pengeluaran", cashFlow.getExpenseId());
            values.put("tunai", cashFlow.getTunai());
            values.put("non_tunai", cashFlow.getNonTunai());
            values.put("in_out", cashFlow.getInOut());
            values.put("keterangan", cashFlow.getNote());
            values.put("id_jenis_bayar", cashFlow.getPaymentTypeId());
            long cdate = DateRanges.nowSeconds();
            // A cash code of "0" means none was given, so the current epoch seconds are used; the
            // same seconds also produce c_date below when the model has none.
            if (cashFlow.getCashCode().equals("0")) {
                values.put("c", cdate);
            } else {
                values.put("c", cashFlow.getCashCode());
            }

            if (cashFlow.getLastUpdate().equals("0")) {
                values.put("lu", DateRanges.nowSeconds());
            } else {
                values.put("lu", cashFlow.getLastUpdate());
            }

            if (cashFlow.getCDate().equals("")) {
                LocaleFormatter ld = new LocaleFormatter(context);
                String dates = ld.formatIsoDate(cdate);
                // The generated date is written back to the model, so the caller sees the stored
                // c_date.
                cashFlow.setCDate(dates);
            }

            values.put("c_date", cashFlow.getCDate());

            database.insert(tableName, null, values);

            // Only manual entries, with no payment, transaction or expense id, get a change-log
            // row; linked rows are logged by their own flows.
            if (cashFlow.getPaymentId().equals("") && cashFlow.getTransactionId().equals("") && cashFlow.getExpenseId().equals("")) {
                TableChangeLog log = new TableChangeLog();
                // Takes the highest id as the new row's id, which holds only when the insert just
                // made the largest id.
                log.setPkTable(maxId());
                log.setTableName(tableName);
                log.setDescription("cashflow : " + cashFlow.getNote());
                logActivity(log);
            }
            refreshTotals();

        } catch (SQLException sqle) {
            // SQLException is rethrown, so the method either returns true or throws.
            throw sqle;
        }
        return true;
    }

    /**
     * Backfills id_jenis_bayar on payment-linked cash-flow rows that lack it by copying the type
     * from the linked payment, then calls SettingDao.initMigNontunaiCashflow; an error in one
     * row's update is skipped so the rest continue.
     */
    public void fixPaymentTypes() {
        try {
            String sql = "select t.id_cash_flow, j.id_jenis_bayar "
                    + " from toko_cash_flow t "
                    + " join toko_pembayaran b on t.id_pembayaran=b.id_pembayaran "
                    + " join toko_jenis_bayar j on b.id_jenis_bayar=j.id_jenis_bayar "
                    + " where t.id_pembayaran>0 and (t.id_jenis_bayar is null or t.id_jenis_bayar=0) "
                    + " order by t.id_cash_flow";
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String idCashFlow = cursor.getString(0);
                String idJenisBayar = cursor.getString(1);

                try {
                    database.execSQL("update toko_cash_flow set id_jenis_bayar=? WHERE id_cash_flow=?", new Object[]{idJenisBayar, idCashFlow});
                } catch (Exception e) {

                }
            }
            cursor.close();

            SettingDao settingDao = new SettingDao(context);
            settingDao.initMigNontunaiCashflow();

        } catch (Exception e) {
            // Any other failure, including the final settings call, is shown as a short Toast
            // instead of being thrown.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Changes only amounts, note and date on the row matched by cashFlowId; the links and in_out
     * direction stay as inserted.
     */
    public boolean updateCashFlow(CashFlow cashFlow) {
        try {
            ContentValues values = new ContentValues();
            values.put("tunai", cashFlow.getTunai());
            values.put("non_tunai", cashFlow.getNonTunai());
            values.put("keterangan", cashFlow.getNote());
            values.put("c_date", cashFlow.getCDate());
            values.put("ns", 1);
            if (cashFlow.getLastUpdate().equals("0")) {
                values.put("lu", DateRanges.nowSeconds());
            } else {
                values.put("lu", cashFlow.getLastUpdate());
            }

            database.update(tableName, values, idColumn + " = ?", new String[]{String.valueOf(cashFlow.getCashFlowId())});
            refreshTotals();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return true;
    }

    /**
     * Matches on id_pengeluaran, so every cash-flow row tied to that expense receives the same
     * values, and lu is always set to now.
     */
    public boolean updateExpenseCashFlow(CashFlow cashFlow) {
        try {
            ContentValues values = new ContentValues();
            values.put("tunai", cashFlow.getTunai());
            values.put("non_tunai", cashFlow.getNonTunai());
            values.put("keterangan", cashFlow.getNote());
            values.put("c_date", cashFlow.getCDate());
            values.put("ns", 1);
            values.put("lu", DateRanges.nowSeconds());

            String where = "id_pengeluaran = ?";
            database.update(tableName, values, where, new String[]{String.valueOf(cashFlow.getExpenseId())});
            refreshTotals();
        } catch (SQLException sqle) {
            throw sqle;
        }
        return true;
    }

    /**
     * c is derived from the parsed date in seconds, e.g. getTime() of 1,500,000 ms is stored as
     * "1500"; rows must match both the transaction and payment ids.
     */
    public boolean updateCashDate(String id_transaksi, String id_pembayaran, String cDate, int month, int year) {
        try {
            LocaleFormatter ld = new LocaleFormatter(context);
            Date date = ld.parseDateTime(cDate, month, year);

            ContentValues values = new ContentValues();
            values.put("c_date", cDate);
            values.put("c", String.valueOf(date.getTime() / 1000));
            values.put("lu", DateRanges.nowSeconds());

            String where = "id_transaksi=? and id_pembayaran=?";
            database.update(tableName, values, where, new String[]{id_transaksi, id_pembayaran});
            refreshTotals();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no row matches.
     */
    public CashFlow getCashFlow(String idCashFlow) {
        CashFlow cashFlow = null;
        lastSql = "SELECT * FROM " + tableName + " WHERE " + idColumn + "=?";
        Cursor cursor = database.rawQuery(lastSql, new String[]{idCashFlow});
        while (cursor.moveToNext()) {
            cashFlow = toCashFlow(cursor);
        }
        cursor.close();
        return cashFlow;
    }

    /**
     * Reads the cash balance that updateKasBalance stored in the nama column of the 'kas' row; "0"
     * when that row is missing.
     */
    public String getKasBalance() {
        String sql = "select nama from toko_misc where id_misc='kas'";
        Cursor cursor = database.rawQuery(sql, null);
        String total = "0";
        while (cursor.moveToNext()) {
            total = cursor.getString(0);
        }
        cursor.close();
        return total;
    }

    /**
     * criteriaSearch is appended as raw SQL after the list query's WHERE, so it must begin with "
     * AND"; limit 20 with offset 40 returns the third page of 20 in c_date then lu order.
     */
    public List<CashFlow> getCashFlows(String criteriaSearch, int limit, int offset) {
        String sql = buildListQuery();

        if (criteriaSearch != null) {
            sql += criteriaSearch;
        }
        sql += " ORDER BY t.c_date, t.lu"
                + " limit " + limit
                + " offset " + offset;
        Cursor cursor = database.rawQuery(sql, null);
        return toCashFlowList(cursor);
    }

    /**
     * Runs caller-built SQL and maps every returned column onto CashFlow by name.
     */
    public List<CashFlow> queryCashFlows(String sql) {
        Cursor cursor = database.rawQuery(sql, null);
        return toCashFlowList(cursor);
    }

    public String getNonKasBalance() {
        String sql = "select nama from toko_misc where id_misc='nonkas'";
        Cursor cursor = database.rawQuery(sql, null);
        String total = "0";
        while (cursor.moveToNext()) {
            total = cursor.getString(0);
        }
        cursor.close();

        return total;
    }

    /**
     * Returns a two-item list, index 0 cash and index 1 non-cash; a sum of no rows comes back NULL
     * and is replaced by "0".
     */
    public List<String> getInTotals(String criteria) {
        List<String> totals = new ArrayList<>();
        String sql = buildSumQuery("in");
        if (!NumberUtils.isEmpty(criteria)) {
            sql += criteria;
        }

        Cursor cursor = database.rawQuery(sql, null);
        String tunai = "0";
        String non_tunai = "0";
        while (cursor.moveToNext()) {
            tunai = cursor.getString(0);
            non_tunai = cursor.getString(1);
        }
        if (NumberUtils.isEmpty(tunai)) {
            tunai = "0";
        }
        if (NumberUtils.isEmpty(non_tunai)) {
            non_tunai = "0";
        }
        totals.add(tunai);
        totals.add(non_tunai);
        cursor.close();
        return totals;
    }

    /**
     * Each entry is "name_:_sum" from columns 1 and 2, e.g. a type named Card with 150000 in
     * non-cash inflow gives "Card_:_150000"; the type id in column 0 is not included.
     */
    public List<String> getPaymentSummary(String criteria) {
        List<String> totals = new ArrayList<>();

        String sql = "SELECT t.id_jenis_bayar, j.nama, sum(t.non_tunai) "
                + " FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + " LEFT JOIN toko_jenis_bayar j on t.id_jenis_bayar=j.id_jenis_bayar "
                + " WHERE t.in_out='in' ";
        // AND binds tighter than OR in SQL, so the j.id_jenis_bayar>1 test is combined only with
        // the payment branch, not with the unlinked-row branch.
        String where = " AND ( (b.id_pembayaran is null AND t.is_delete=0) OR (b.id_pembayaran is not null AND b.is_cancel=0) AND j.id_jenis_bayar>1 ) ";
        sql += where;

        if (!NumberUtils.isEmpty(criteria)) {
            sql += criteria;
        }

        sql += " GROUP BY t.id_jenis_bayar, j.nama ORDER BY t.id_jenis_bayar";
        // A query failure is swallowed and whatever rows were collected, possibly none, are
        // returned.
        try {
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String row = cursor.getString(1) + "_:_" + cursor.getString(2);
                totals.add(row);
            }
            cursor.close();
        } catch (Exception e1) {
        }
        return totals;
    }

    /**
     * Mirror of getInTotals for outflows: index 0 cash, index 1 non-cash, "0" in place of NULL
     * sums.
     */
    public List<String> getOutTotals(String criteria) {
        List<String> totals = new ArrayList<>();
        String sql = buildSumQuery("out");
        if (!NumberUtils.isEmpty(criteria)) {
            sql += criteria;
        }

        Cursor cursor = database.rawQuery(sql, null);
        String tunai = "0";
        String non_tunai = "0";
        while (cursor.moveToNext()) {
            tunai = cursor.getString(0);
            non_tunai = cursor.getString(1);
        }
        if (NumberUtils.isEmpty(tunai)) {
            tunai = "0";
        }
        if (NumberUtils.isEmpty(non_tunai)) {
            non_tunai = "0";
        }
        totals.add(tunai);
        totals.add(non_tunai);
        cursor.close();
        return totals;
    }

    /**
     * Stores cash in minus cash out as a double in toko_misc 'kas', e.g. valid inflows of 500 and
     * outflows of 120 store 380.
     */
    public void updateKasBalance() {
        String sql = "SELECT sum(tunai) FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + " LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + " WHERE t.in_out='in' ";

        sql += " AND ( (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) OR (b.id_pembayaran is not null AND b.is_cancel=0) OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) ) ";

        double totalTunai = 0;
        double totalTunaiOut = 0;
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            totalTunai = cursor.getDouble(0);
        }
        cursor.close();

        sql = "SELECT sum(tunai) FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + "  LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + "  WHERE t.in_out='out' ";
        sql += " AND ( (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) OR (b.id_pembayaran is not null AND b.is_cancel=0) OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) ) ";
        cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            totalTunaiOut = cursor.getDouble(0);
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("nama", totalTunai - totalTunaiOut);
        database.update("toko_misc", values, "id_misc='kas'", null);
    }

    /**
     * Same calculation as updateKasBalance over non_tunai, written to the 'nonkas' row.
     */
    public void updateNonKasBalance() {
        String sql = "SELECT sum(non_tunai) FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + " LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + " WHERE t.in_out='in' ";

        sql += " AND ( (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) OR (b.id_pembayaran is not null AND b.is_cancel=0) OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) ) ";

        double totalTunai = 0;
        double totalTunaiOut = 0;
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            totalTunai = cursor.getDouble(0);
        }
        cursor.close();

        sql = "SELECT sum(non_tunai) FROM " + tableName + " t "
                + " LEFT JOIN toko_pembayaran b ON t.id_pembayaran=b.id_pembayaran "
                + "  LEFT JOIN toko_biaya_transaksi bt ON t.id_pengeluaran=bt.id_biaya_transaksi "
                + "  WHERE t.in_out='out' ";
        sql += " AND ( (b.id_pembayaran is null AND bt.id_biaya_transaksi is null AND t.is_delete=0) OR (b.id_pembayaran is not null AND b.is_cancel=0) OR (bt.id_biaya_transaksi is not null AND bt.is_delete=0) ) ";
        cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            totalTunaiOut = cursor.getDouble(0);
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("nama", totalTunai - totalTunaiOut);
        database.update("toko_misc", values, "id_misc='nonkas'", null);
    }
}
