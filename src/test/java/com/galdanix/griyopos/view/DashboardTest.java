/*
 * Robolectric tests of DashboardFragment hosted in a VNvg from ShellHost.home(). Each check first
 * shows a new DashboardFragment under the tag ID_DASHBOARD, so it works on a freshly created view.
 * For every test, paused AsyncTasks run inline on the calling thread, and the executor is reset
 * afterwards. The tests cover the tiles, the chart of the day's best sellers built from
 * SellingFixture sales, and the cash-drawer button that writes a drawer pulse through the app's
 * billing helper.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;

import com.galdanix.griyopos.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.EscPosCommands;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The dashboard (DashboardFragment in VNvg): its tiles, J53 its chart of the day's best-selling items, and J20
 * the cash-drawer button that a paid shop with the drawer switched on gets.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        // The database is fresh for each test; the chart test adds its own items and sale.
        context = FreshDatabase.context();
        home = ShellHost.home();
        // With Runnable::run as the executor, any AsyncTask started during a test completes before
        // the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor so that the inline override does not reach other test
        // classes.
        ShadowPausedAsyncTask.reset();
    }

    private DashboardFragment reopen() {
        // Replaces whatever is shown with a new DashboardFragment. A tile click navigates away, so
        // the dashboard has to be shown again before each click.
        return ShellHost.show(home, new DashboardFragment(), "ID_DASHBOARD");
    }

    @Test
    public void eachTileOpensItsScreen() {
        // Each pair holds a tile's view id and the fragment class expected in frameMenu after that
        // tile is clicked.
        Object[][] tiles = {
                {R.id.btnAddTransaksi, TransactionAddFragment.class}, {R.id.btnListTransaksi, TransactionListFragment.class},
                {R.id.btnItem, ProductListFragment.class}, {R.id.btnPelanggan, CustomerListFragment.class},
                {R.id.btnCatalog, CatalogListFragment.class}, {R.id.btnMaster, MasterMenuFragment.class},
                {R.id.btnLaporan, ReportMenuFragment.class}, {R.id.btnAliranKas, CashFlowFragment.class},
                {R.id.btnPengeluaran, ExpenseFragment.class}, {R.id.btnSetting, RStg.class}};
        for (Object[] tile : tiles) {
            reopen().requireView().findViewById((Integer) tile[0]).performClick();
            // Lets the fragment transaction commit before frameMenu is inspected.
            ShadowLooper.idleMainLooper();
            assertEquals(tile[1], home.getSupportFragmentManager().findFragmentById(R.id.frameMenu).getClass());
        }
    }

    @Test
    public void chartShowsTheDaysItemsLargestSalesFirst() {
        String tea = SellingFixture.addItem(context, "Teh Botol", "5000", "3000", 50);
        String rice = SellingFixture.addItem(context, "Beras Premium 5kg", "65000", "60000", 10);
        // Four Teh Botol at 5000 make 20000 and one Beras at 65000 makes 65000, which together
        // match the 85000 passed as the last argument.
        SellingFixture.sell(context, "1", new String[]{tea, rice}, new double[]{4, 1}, 0, 85000);
        // As VByr does after a payment.
        new TransactionRepository(context).rebuildDailyItemRecap(new LocaleFormatter(context).formatIsoDate(DateRanges.nowSeconds()));
        AppPreferences.getInstance(context).clearArrDs();

        DashboardFragment dashboard = reopen();
        // Advances the main looper by three seconds of simulated time, so any delayed posts that
        // fill the chart run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        HorizontalBarChart chart = dashboard.requireView().findViewById(R.id.barChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<String> bars = new ArrayList<>();
        for (IBarDataSet set : chart.getData().getDataSets()) {
            // Datasets with an empty label are skipped. Each remaining bar becomes label=value
            // with the Y value cut to a whole number.
            if (!set.getLabel().isEmpty()) bars.add(set.getLabel() + "=" + (long) set.getEntryForIndex(0).getY());
        }
        // Largest sale first: 65000 comes before 20000. The label for "Beras Premium 5kg" reads
        // "Beras Prem", ten characters, while "Teh Botol" is nine characters and stays whole.
        assertEquals(List.of("Beras Prem=65000", "Teh Botol=20000"), bars);
    }

    @Test
    public void cashDrawerButtonIsOnlyForPaidShopsAndKicksTheDrawer() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.setCashDrawer("1");
        // With the drawer switched on but the app not purchased, the button is GONE.
        assertEquals(View.GONE, reopen().requireView().findViewById(R.id.btnCashDrawer).getVisibility());

        preferences.markPurchased();
        preferences.setPrintNameAddress("RPP02N", "00:11:22:33:AA:BB");
        // Purchase, a printer name and address, the Bluetooth connect permission and an enabled
        // adapter are all set before the dashboard is reopened and the button is expected to be
        // VISIBLE.
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        View button = reopen().requireView().findViewById(R.id.btnCashDrawer);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();

        // ISO-8859-1 maps each byte to exactly one character, so comparing the strings compares
        // the written bytes with the pulse command byte for byte.
        assertEquals(new String(EscPosCommands.CASH_DRAWER_PULSE, StandardCharsets.ISO_8859_1),
                VStgPrtTest.written(((App) home.getApplication()).billingHelper));
        // After the kick, the pending open-drawer preference is empty.
        assertTrue(preferences.getNeedOpenDrawer().isEmpty());
    }
}
