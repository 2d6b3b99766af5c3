/*
 * Opens each report fragment in the home activity through ShellHost and checks the figures, row
 * counts and visibilities it shows. The database is fresh and holds one coffee item priced 15000,
 * with cost 12000 and stock 10. Sales and expenses are written through SellingFixture and the DAOs
 * before the fragment is shown, so each report loads them when it is created. Only the supplier
 * test changes data after showing the report; it makes the report reload by returning a period
 * result. Clicks that open detail or customer screens are checked through the next activity the
 * home activity started, and premium gates through toasts, hidden buttons or the banner's parent.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Supplier;
import com.google.android.material.tabs.TabLayout;

import app.dao.ExpenseDao;
import app.dao.MaterialDao;
import app.dao.PaymentTypeDao;
import app.dao.StockStore;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;
import report.ExpenseReportFragment;
import report.PaymentReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The reports as the report menu opens them on a fresh install (this month), with two of today's sales: J54 sales, J55 stock
 * (product and material tabs), J56 expenses, J57 receivables and J58 payments.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private Context context;
    private VNvg home;
    private LocaleFormatter formatter;
    /**
     * Id of the Kopi item every test sells; the sales, stock and payment figures below are all
     * derived from its price 15000, cost 12000 and stock 10.
     */
    private String coffee;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline on the calling thread, so a report's load has finished by the
        // time show returns and the assertions read its views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = FreshDatabase.context();
        home = ShellHost.home();
        formatter = new LocaleFormatter(context);
        coffee = SellingFixture.addItem(context, "Kopi", "15000", "12000", 10);
    }

    /** Two of today's sales to the walk-in customer: 2 and 1 coffee, paid as given. */
    private void sellTwice(double firstPaid, double secondPaid) {
        // At 15000 each, the two sales total 30000 and 15000, which is 45000 over three units; a
        // paid amount above a sale's total becomes change.
        SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{2}, 0, firstPaid);
        SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{1}, 0, secondPaid);
    }

    /**
     * Reads a TextView's text under root; an id that is missing or is not a TextView fails the
     * test with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theSalesReportSumsTodaysTwoSales() {
        sellTwice(30000, 15000);
        SalesReportFragment sales = ShellHost.show(home, new SalesReportFragment(), "ID_LAPORAN_SALES");
        View root = sales.requireView();

        // 45000 is 2 x 15000 plus 1 x 15000, compared through the app's own formatter so the
        // expected string follows the locale.
        assertEquals(formatter.formatNumber(45000d), text(root, R.id.tvPemasukan));
        assertEquals("2", text(root, R.id.tvPenjualanNum));
        // Counts units sold, 2 + 1, while the line above counts sale rows.
        assertEquals("3", text(root, R.id.tvPenjualanProductNum));
        assertEquals("Kopi", text(root, R.id.tvTopProductQtyName));
        assertEquals(context.getString(R.string.bulan_ini), text(root, R.id.btnPeriode));

        root.findViewById(R.id.btnDetailSales).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(VLapSalesDtl.class.getName(), detail.getComponent().getClassName());
        assertEquals("penjualan", detail.getStringExtra("tipe"));
    }

    @Test
    public void aPaidShopsSalesReportSumsTodaysTwoSales() {
        // The same figures must hold once the shop is marked as purchased.
        AppPreferences.getInstance(context).markPurchased();
        sellTwice(30000, 15000);
        View root = ShellHost.show(home, new SalesReportFragment(), "ID_LAPORAN_SALES").requireView();

        assertEquals(formatter.formatNumber(45000d), text(root, R.id.tvPemasukan));
        assertEquals("2", text(root, R.id.tvPenjualanNum));
    }

    @Test
    public void theSupplierRankingShowsOnceThePickedPeriodHasSupplierSales() {
        SalesReportFragment sales = ShellHost.show(home, new SalesReportFragment(), "ID_LAPORAN_SALES");
        View root = sales.requireView();
        // The supplier section starts hidden because no sale in this month has a supplier.
        assertEquals(View.GONE, root.findViewById(R.id.llSupplier).getVisibility());

        Supplier farm = new Supplier();
        farm.setName("Tani Jaya");
        new SupplierDao(context).insertSupplier(farm);
        StockPurchase batch = new StockPurchase();
        batch.setItemId(coffee);
        batch.setStock("5");
        batch.setBuyPrice("12000");
        // findLatest gives the supplier just inserted, so the batch carries its id.
        batch.setSupplierId(new SupplierDao(context).findLatest().getIdSupplier());
        new StockStore(context).insertItem(batch);
        // The sale draws on the item's latest batch. That is now the supplier's batch of 5, not
        // the setUp batch of 10, so the sale counts for that supplier.
        SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{1}, 0, 15000);
        root.findViewById(R.id.btnPeriode).performClick();
        // Picking a period starts a picker activity. Handing it back RESULT_OK with an empty
        // intent makes the fragment reload, and idling the looper lets the reload update its
        // views.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, root.findViewById(R.id.llSupplier).getVisibility());
        assertEquals("Tani Jaya", text(root, R.id.tvTopSupplierQtyName));
    }

    @Test
    public void withoutSalesTheSalesDetailStaysHidden() {
        View root = ShellHost.show(home, new SalesReportFragment(), "ID_LAPORAN_SALES").requireView();

        assertEquals("0", text(root, R.id.tvPenjualanNum));
        assertEquals(View.GONE, root.findViewById(R.id.btnDetailSales).getVisibility());
    }

    private Fragment tab(ViewPager pager, int position) {
        // Returns the fragment the pager's adapter gives for a position; callers read its view, so
        // that fragment must already be attached.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    @Test
    public void theStockReportShowsProductsAndMaterialsInTwoTabs() {
        // A second product, Gula, with price 5000, cost 4000 and stock 4, next to the Kopi from
        // setUp.
        SellingFixture.addItem(context, "Gula", "5000", "4000", 4);
        Material milk = new Material();
        milk.setName("Susu");
        new MaterialDao(context).insertMaterial(milk);
        report.StockReportFragment report = ShellHost.show(home, new report.StockReportFragment(), "ID_LAPORAN_STOK");
        ViewPager pager = report.requireView().findViewById(R.id.viewPager);
        TabLayout tabs = report.requireView().findViewById(R.id.tabLayout);

        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.stock_product), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.stock_material), tabs.getTabAt(1).getText().toString());
        View products = tab(pager, 0).requireView();
        assertEquals(2, ((RecyclerView) products.findViewById(R.id.rvListProduk)).getAdapter().getItemCount());
        View summary = products.findViewById(R.id.llSummary);
        // Sell value of all stock is 10 x 15000 + 4 x 5000 = 170000; the buy total is 10 x 12000 +
        // 4 x 4000 = 136000.
        assertEquals(formatter.formatCurrency(170000d), text(summary, R.id.tvJualTotal));
        assertEquals(formatter.formatCurrency(136000d), text(summary, R.id.tvBeliTotal));

        // The material tab's view is read only after the pager moves to it and the looper runs.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View materials = tab(pager, 1).requireView();
        assertEquals(1, ((RecyclerView) materials.findViewById(R.id.rvListProduk)).getAdapter().getItemCount());
    }

    @Test
    public void theStockReportFindsAProductByASizeInInches() {
        SellingFixture.addItem(context, "Pipa 1/2\"", "20000", "15000", 4);
        // The keyword contains a slash and a double quote, and it must match the Pipa item alone,
        // not Kopi.
        AppPreferences.getInstance(context).setStockFilter("keyword", "1/2\"");
        report.StockReportFragment report = ShellHost.show(home, new report.StockReportFragment(), "ID_LAPORAN_STOK");
        View products = tab(report.requireView().findViewById(R.id.viewPager), 0).requireView();

        assertEquals(1, ((RecyclerView) products.findViewById(R.id.rvListProduk)).getAdapter().getItemCount());
        // Only Pipa's stock counts: 4 x 20000 = 80000.
        assertEquals(formatter.formatCurrency(80000d), text(products.findViewById(R.id.llSummary), R.id.tvJualTotal));
    }

    @Test
    public void theStockExcelExportStaysPremium() {
        report.StockReportFragment report = ShellHost.show(home, new report.StockReportFragment(), "ID_LAPORAN_STOK");
        ViewPager pager = report.requireView().findViewById(R.id.viewPager);
        // On a fresh install the Excel button shows the premium toast instead of exporting.
        tab(pager, 0).requireView().findViewById(R.id.tvExcel).performClick();

        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
    }

    private void addExpense(String cost) {
        ExpenseBill expense = new ExpenseBill();
        expense.setCost(cost);
        expense.setQuantity("1");
        // Dated at the start of today's range so the expense falls inside the report's default
        // this-month period.
        expense.setBillDate(DateRanges.getDateRange(context, "hari_ini").get(0));
        expense.setIsCashFund("1");
        expense.setDeduction("0");
        new ExpenseDao(context).insertExpense(expense);
    }

    @Test
    public void theExpenseReportSetsTodaysExpensesAgainstSales() {
        sellTwice(30000, 15000);
        addExpense("20000");
        addExpense("5000");
        View root = ShellHost.show(home, new ExpenseReportFragment(), "ID_LAPORAN_PENGELUARAN").requireView();

        assertEquals(formatter.formatNumber(45000d), text(root, R.id.tvPemasukan));
        assertEquals(formatter.formatNumber(25000d), text(root, R.id.tvPengeluaran));
        // Balance is sales minus expenses: 45000 - 25000 = 20000. The quantity counts the two
        // expense rows.
        assertEquals(formatter.formatNumber(20000d), text(root, R.id.tvBalance));
        assertEquals("2", text(root, R.id.tvPengeluaranQty));

        root.findViewById(R.id.btnDetailPengeluaran).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(VLapExpnsDtl.class.getName(), detail.getComponent().getClassName());
        assertEquals("pengeluaran", detail.getStringExtra("tipe"));
    }

    @Test
    public void withoutExpensesTheExpenseDetailStaysHidden() {
        View root = ShellHost.show(home, new ExpenseReportFragment(), "ID_LAPORAN_PENGELUARAN").requireView();

        assertEquals("0", text(root, R.id.tvPengeluaranQty));
        // With no expenses the count is 0 and the detail button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.btnDetailPengeluaran).getVisibility());
    }

    @Test
    public void theReceivablesReportListsTheUnpaidSales() {
        // The first sale of 30000 leaves 20000 unpaid and the second of 15000 leaves all of it
        // unpaid, so both are listed.
        sellTwice(10000, 0);
        ReceivablesReportFragment receivables = ShellHost.show(home, new ReceivablesReportFragment(), "ID_LAPORAN_PIUTANG");
        RecyclerView rows = receivables.requireView().findViewById(R.id.rvList);

        assertEquals(2, rows.getAdapter().getItemCount());
        // Grouping by user merges both sales of customer 1 into one row owing 20000 + 15000 =
        // 35000.
        receivables.requireView().findViewById(R.id.chkGroupUser).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = ShellHost.row(rows, 0);
        assertEquals(formatter.formatNumber(35000d), text(row, R.id.tvPiutang));
        row.findViewById(R.id.llContainer).performClick();
        Intent customer = shadowOf(home).getNextStartedActivity();
        assertEquals(VAdPlgn.class.getName(), customer.getComponent().getClassName());
        // The row opens the customer screen with the walk-in customer's id.
        assertEquals("1", customer.getStringExtra("id_pelanggan"));
    }

    @Test
    public void offlineReceivablesNeedPremium() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShellHost.show(home, new ReceivablesReportFragment(), "ID_LAPORAN_PIUTANG");

        assertEquals(context.getString(R.string.tidak_ada_internet_premium), ShadowToast.getTextOfLatestToast());
        // Offline, an unpaid shop gets the toast, and the fragment is never added under its tag.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ID_LAPORAN_PIUTANG"));
    }

    @Test
    public void thePaymentReportSumsTodaysTwoPaymentsByMethod() {
        // The first sale of 30000 is paid with 50000, leaving 20000 change. The report's expected
        // 45000 counts the sales' totals, not the 65000 handed over.
        sellTwice(50000, 15000);
        View root = ShellHost.show(home, new PaymentReportFragment(), "ID_LAPORAN_PAYMENT").requireView();
        root.findViewById(R.id.tvJenis).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = root.findViewById(R.id.rvList);

        // Both payments use payment type 1, so one row holds both.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = ShellHost.row(rows, 0);
        // The row is named after the first payment type, the cash type the fixture added.
        assertEquals(new PaymentTypeDao(context).findAll().get(0).getName(), text(row, R.id.tvNama));
        assertEquals("2", text(row, R.id.tvNumTrx));
        assertEquals(formatter.formatNumber(45000d), text(row, R.id.tvPengeluaran));
        assertEquals("2", text(row, R.id.tvNumTrxTotal));
        assertEquals(formatter.formatNumber(45000d), text(row, R.id.tvPengeluaranTotal));
    }

    @Test
    public void thePaymentReportsExcelAndPieStayPremium() {
        View root = ShellHost.show(home, new PaymentReportFragment(), "ID_LAPORAN_PAYMENT").requireView();

        // On a fresh install both buttons are hidden, not shown with a toast.
        assertEquals(View.GONE, root.findViewById(R.id.btnExcel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnPie).getVisibility());
    }

    @Test
    public void anUnpaidShopsReportCarriesTheBanner() {
        ShellHost.show(home, new PaymentReportFragment(), "ID_LAPORAN_PAYMENT");

        // While an unpaid shop shows a report, the shared banner view must be attached to the home
        // screen's banner frame.
        assertSame(home.findViewById(R.id.banner_frame), ((App) home.getApplication()).adView.getParent());
    }
}
