/*
 * Opens the product, customer, sales and expense statistics screens directly with Robolectric over
 * a fresh database. It checks their titles, totals, table rows, charts and hidden export buttons.
 * setUp stores an admin user, the item Gula, the customer Bu Sri and two of today's sales of that
 * item to that customer: 2 units for 30000 and 1 unit for 15000. Most expectations therefore come
 * to 3 units, 2 transactions and 45000. The cashier tests swap in another user through
 * SellingFixture and expect a refusal toast and a finishing screen; the range tests store a custom
 * statistics period before the screen is built.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import com.galdanix.griyopos.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.User;

import app.dao.CustomerDao;
import app.dao.ExpenseDao;
import app.dao.ItemDao;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J32 product statistics (VItmStat, from VAdItm), J44 customer statistics (VPlgnStat, from VAdPlgn),
 * J54 sales report detail (VLapSalesDtl, from SalesReportFragment) and J56 expense report detail
 * (VLapExpnsDtl, from ExpenseReportFragment), each over the period of a fresh install with two of today's transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Context context;
    /**
     * Expected amounts are built with the app's own formatter, so they match whatever locale
     * formatting the screens apply.
     */
    private LocaleFormatter formatter;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        formatter = new LocaleFormatter(context);
        User admin = new User();
        admin.setIsAdmin("1");
        // The admin flag "1" is stored on the saved user, and the screens are opened with this
        // user unless a test logs in a cashier.
        AppPreferences.getInstance(context).saveUser(admin);
        Item sugar = new Item();
        sugar.setNama("Gula");
        // The item and customer are the first rows inserted into a fresh database, and the tests
        // address both as id "1".
        new ItemDao(context).insertItem(sugar);
        Pelanggan customer = new Pelanggan();
        customer.setNama("Bu Sri");
        new CustomerDao(context).insertCustomer(customer);
        sellSugarToday("2", "30000");
        sellSugarToday("1", "15000");
    }

    private void sellSugarToday(String quantity, String total) {
        TransactionRepository transactions = new TransactionRepository(context);
        TransactionRecord sale = new TransactionRecord();
        sale.setCustomerId("1");
        sale.setTotalPrice(total);
        // The sale is inserted before its line, so maxId returns this sale's id for the line to
        // point at.
        transactions.insertTransaction(sale);
        TransaksiDetail line = new TransaksiDetail();
        line.setId_transaksi(transactions.maxId());
        line.setId_pelanggan("1");
        line.setId_item("1");
        line.setJumlah(quantity);
        // A unit price of 15000 and a cost of 12000 give 3000 profit per unit: 3 units make the
        // 9000 profit and 45000 sales asserted for the item.
        line.setHarga("15000");
        line.setHarga_pokok("12000");
        // The line total is passed in rather than computed, so callers keep it equal to quantity ×
        // 15000, as in 2 × 15000 = 30000.
        line.setRekap_harga_detail(total);
        new TransaksiDetailDao(context).addDetail(line);
    }

    /** Text of a view in the table's row at the given position. */
    private static String cell(Activity activity, int position, int id) {
        // ShellHost.row measures and lays out the list first, because rows exist as views only
        // after layout.
        return ((TextView) ShellHost.row(activity.findViewById(R.id.rvList), position).findViewById(id)).getText().toString();
    }

    /** Text of a view in the table's last row, which carries the period's totals. */
    private static String footer(Activity activity, int id) {
        // The totals row is the last adapter position, itemCount - 1.
        return cell(activity, ((RecyclerView) activity.findViewById(R.id.rvList)).getAdapter().getItemCount() - 1, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productStatisticsShowTodaysSalesOfTheItem() {
        Intent intent = new Intent(context, VItmStat.class);
        intent.putExtra("id_item", "1");
        VItmStat activity = Robolectric.buildActivity(VItmStat.class, intent).setup().get();

        assertEquals("Gula", activity.getTitle().toString());
        assertEquals(formatter.formatCurrency(45000d), text(activity, R.id.tvItemToday));
        assertEquals(formatter.formatCurrency(45000d), text(activity, R.id.tvItemThisMonth));
        assertEquals("2", footer(activity, R.id.tvNumTrxTotal));
        assertEquals("3", footer(activity, R.id.tvNumItemTotal));
        // 30000 + 15000 from the two sales.
        assertEquals(formatter.formatNumber(45000d), footer(activity, R.id.tvPenjualanKotorTotal));
        assertEquals(formatter.formatNumber(9000d), footer(activity, R.id.tvProfitTotal));
        // One row a day from the first of the month: today's row shows the quantity and amount sold.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // On the 15th of the month this is row 14, the row for today.
        assertEquals("3", cell(activity, today, R.id.tvNumItem));
        assertEquals(formatter.formatNumber(45000d), cell(activity, today, R.id.tvPenjualanKotor));
    }

    @Test
    public void productCustomerReportAddsUpEveryLineOfTheItemInASale() {
        TransaksiDetail line = new TransaksiDetail();
        // The extra line joins the latest sale, so the item appears twice within one transaction.
        line.setId_transaksi(new TransactionRepository(context).maxId());
        line.setId_pelanggan("1");
        line.setId_item("1");
        line.setJumlah("1");
        line.setHarga("15000");
        line.setHarga_pokok("12000");
        line.setRekap_harga_detail("15000");
        new TransaksiDetailDao(context).addDetail(line);

        Intent intent = new Intent(context, VItmStat2.class);
        intent.putExtra("id_item", "1");
        VItmStat2 activity = Robolectric.buildActivity(VItmStat2.class, intent).setup().get();

        // 60000 is the two original lines plus this 15000 one; 12000 is 4 units at 3000 profit
        // each.
        assertEquals(formatter.formatNumber(60000d), footer(activity, R.id.tvSalesTotal));
        assertEquals(formatter.formatNumber(12000d), footer(activity, R.id.tvProfitTotal));
    }

    /** Sum of the bars that the activity's chart shows, after its chart button is tapped. */
    private static long chartTotal(Activity activity) {
        activity.findViewById(R.id.btnChart).performClick();
        long total = 0;
        for (IBarDataSet set : ((BarChart) activity.findViewById(R.id.barChart)).getData().getDataSets()) {
            // Only the first entry of each data set is added, and its float Y is truncated to a
            // long before adding.
            total += (long) set.getEntryForIndex(0).getY();
        }
        return total;
    }

    @Test
    public void theSecondProductAndCustomerStatisticsChartTheSales() {
        Intent intent = new Intent(context, VItmStat2.class);
        intent.putExtra("id_item", "1");
        // Both screens expect 45000 because the two setUp sales are the only ones, and both are of
        // item 1 to customer 1.
        assertEquals(45000, chartTotal(Robolectric.buildActivity(VItmStat2.class, intent).setup().get()));

        intent = new Intent(context, VPlgnStat2.class);
        intent.putExtra("id_pelanggan", "1");
        assertEquals(45000, chartTotal(Robolectric.buildActivity(VPlgnStat2.class, intent).setup().get()));
    }

    @Test
    public void aCashierWithoutReportRightsIsTurnedAwayFromProductStatistics() {
        // Replaces the admin saved in setUp, so the screen opens with a user the test expects to
        // be refused.
        SellingFixture.logInCashier(context);

        Intent intent = new Intent(context, VItmStat.class);
        intent.putExtra("id_item", "1");
        VItmStat activity = Robolectric.buildActivity(VItmStat.class, intent).setup().get();

        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        // A finishing activity shows the screen closed itself after the toast instead of showing
        // statistics.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerStatisticsShowTodaysPurchasesOfTheCustomer() {
        Intent intent = new Intent(context, VPlgnStat.class);
        intent.putExtra("id_pelanggan", "1");
        VPlgnStat activity = Robolectric.buildActivity(VPlgnStat.class, intent).setup().get();

        assertEquals("Bu Sri", activity.getTitle().toString());
        assertEquals(formatter.formatCurrency(45000d), text(activity, R.id.tvItemToday));
        assertEquals("2", footer(activity, R.id.tvNumTrxTotal));
        assertEquals(formatter.formatNumber(45000d), footer(activity, R.id.tvPenjualanKotorTotal));
    }

    @Test
    public void aCashierWithoutReportRightsIsTurnedAwayFromCustomerStatistics() {
        SellingFixture.logInCashier(context);

        Intent intent = new Intent(context, VPlgnStat.class);
        intent.putExtra("id_pelanggan", "1");
        VPlgnStat activity = Robolectric.buildActivity(VPlgnStat.class, intent).setup().get();

        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private VLapSalesDtl openSalesDetail() {
        Intent intent = new Intent(context, VLapSalesDtl.class);
        intent.putExtra("tipe", "penjualan");
        // periode carries the label of the "hari_ini" range, the day on which setUp made its
        // sales.
        intent.putExtra("periode", DateRanges.getRangeLabel(context, "hari_ini"));
        intent.putExtra("filter_range", AppPreferences.getInstance(context).getInitLang());
        intent.putExtra("subtitle", context.getString(R.string.penjualan));
        return Robolectric.buildActivity(VLapSalesDtl.class, intent).setup().get();
    }

    @Test
    public void salesReportDetailTotalsTodaysTwoTransactions() {
        VLapSalesDtl activity = openSalesDetail();

        assertEquals(context.getString(R.string.penjualan), activity.getTitle().toString());
        assertEquals("2", footer(activity, R.id.tvNumTrxTotal));
        assertEquals("3", footer(activity, R.id.tvNumItemTotal));
        assertEquals(formatter.formatNumber(45000d), footer(activity, R.id.tvPenjualanKotorTotal));
    }

    @Test
    public void salesReportExcelExportStaysClosedOnAFreshInstall() {
        VLapSalesDtl activity = openSalesDetail();

        // On a fresh install the Excel button is hidden and the tvExcel text is shown in its
        // place.
        assertEquals(View.GONE, activity.findViewById(R.id.btnExcel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvExcel).getVisibility());
    }

    @Test
    public void salesReportOverChosenMonthsListsEachMonthOnce() {
        // The stored period becomes a custom range before the screen is built.
        AppPreferences.getInstance(context).setPeriodeStat("button", "range");
        AppPreferences.getInstance(context).setPeriodeStat("start_date", "2099-01-01");
        AppPreferences.getInstance(context).setPeriodeStat("end_date", "2099-06-30");

        VLapSalesDtl activity = openSalesDetail();

        // January to June 2099 spans six months, and one row per month gives six.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    private VLapExpnsDtl openExpenseDetail() {
        ExpenseDao expenses = new ExpenseDao(context);
        for (String cost : new String[]{"120000", "30000"}) {
            ExpenseBill expense = new ExpenseBill();
            expense.setCost(cost);
            expense.setQuantity("1");
            // Each expense is dated with the first date of today's range, so both fall inside the
            // report's period.
            expense.setBillDate(DateRanges.getDateRange(context, "hari_ini").get(0));
            expense.setIsCashFund("1");
            expense.setDeduction("0");
            expenses.insertExpense(expense);
        }
        Intent intent = new Intent(context, VLapExpnsDtl.class);
        intent.putExtra("tipe", "pengeluaran");
        intent.putExtra("periode", DateRanges.getRangeLabel(context, "hari_ini"));
        intent.putExtra("subtitle", context.getString(R.string.pengeluaran));
        return Robolectric.buildActivity(VLapExpnsDtl.class, intent).setup().get();
    }

    @Test
    public void expenseReportDetailTotalsTodaysTwoExpenses() {
        VLapExpnsDtl activity = openExpenseDetail();

        assertEquals(context.getString(R.string.pengeluaran), activity.getTitle().toString());
        assertEquals("2", footer(activity, R.id.tvNumTrxTotal));
        // 120000 + 30000 = 150000 across the two expenses, which also gives the count of 2.
        assertEquals(formatter.formatNumber(150000d), footer(activity, R.id.tvPengeluaranTotal));
    }

    @Test
    public void expenseReportFromDecemberToJanuaryTwoYearsOnIsMonthly() {
        AppPreferences.getInstance(context).setPeriodeStat("button", "range");
        AppPreferences.getInstance(context).setPeriodeStat("start_date", "2098-12-01");
        AppPreferences.getInstance(context).setPeriodeStat("end_date", "2100-01-31");

        VLapExpnsDtl activity = openExpenseDetail();

        // December 2098, the twelve months of 2099 and January 2100 make 14 monthly rows.
        assertEquals(14, ((RecyclerView) activity.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void expenseReportExcelAndPieStayClosedOnAFreshInstall() {
        VLapExpnsDtl activity = openExpenseDetail();

        assertEquals(View.GONE, activity.findViewById(R.id.btnExcel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPie).getVisibility());
    }
}
