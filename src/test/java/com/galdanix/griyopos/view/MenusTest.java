/*
 * Checks that the shell's menus send each entry to the screen it names. Every test works on one
 * home activity. shown() idles the main looper so pending fragment transactions finish, then
 * returns the fragment in the menu frame. Entries that open fragments are checked by the
 * fragment's class, and entries that start activities are checked by the component of the next
 * started intent.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import app.util.FreshDatabase;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shell's menus: the drawer's and the settings' entries open their screens; MenuAdapter hands a tap to the master menu's
 * long-click handler, which opens the list (a long press reaches the empty click handler), and each
 * card of the report menu opens its report.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private VNvg home;

    @Before
    public void setUp() {
        // Only the fresh database is needed; its context is not kept.
        FreshDatabase.context();
        home = ShellHost.home();
    }

    private Fragment shown() {
        ShadowLooper.idleMainLooper();
        // Every screen in these tests lands in the same frame, so its current fragment is the one
        // opened last.
        return home.getSupportFragmentManager().findFragmentById(R.id.frameMenu);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // A LinkedHashMap keeps the expected entries in insertion order, though the check itself
        // only needs the keys.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put(home.getString(R.string.home), DashboardFragment.class);
        screens.put(home.getString(R.string.add_transaction), TransactionAddFragment.class);
        screens.put(home.getString(R.string.list_transaksi), TransactionListFragment.class);
        screens.put(home.getString(R.string.item), ProductListFragment.class);
        screens.put(home.getString(R.string.pengeluaran), ExpenseFragment.class);
        screens.put(home.getString(R.string.cash_flow), CashFlowFragment.class);
        screens.put(home.getString(R.string.master), MasterMenuFragment.class);
        screens.put(home.getString(R.string.report), ReportMenuFragment.class);
        screens.put(home.getString(R.string.setting), RStg.class);
        RecyclerView drawer = home.findViewById(R.id.rvNavMenu);
        Set<String> opened = new HashSet<>();
        // Every drawer row is clicked. Rows whose label is not in the map are not checked for a
        // fragment; the activity check after the loop covers them.
        for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
            View row = ShellHost.row(drawer, i);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            row.findViewById(R.id.llDataContainer).performClick();
            if (screens.containsKey(name)) {
                // The entry's label is the failure message, so a wrong screen names its entry.
                assertEquals(name, screens.get(name), shown().getClass());
                opened.add(name);
            }
        }
        // Every expected label must have been found and opened.
        assertEquals(screens.keySet(), opened);
        // A drawer entry starts the VPrc activity instead of showing a fragment.
        assertEquals(VPrc.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        Object[][] entries = {{R.id.btnBahasa, LanguageSettingActivity.class}, {R.id.btnDateTime, VStgDt.class},
                {R.id.btnMataUang, VStgCur.class}, {R.id.btnPajak, VStgPjk.class}, {R.id.btnProduk, VStgPrd.class},
                {R.id.btnTransaksi, VStgTrx.class}, {R.id.btnPembayaran, PaymentSettingActivity.class},
                {R.id.btnPrinter, VStgPrt.class}, {R.id.btnLogs, VLLog.class}, {R.id.btnFaq, VFaqWeb.class},
                {R.id.btnTroubleshooting, VTrblSht.class}, {R.id.btnDatabase, DatabaseFragment.class},
                {R.id.btnLogin, UserFragment.class}};
        for (Object[] entry : entries) {
            // The settings screen is reopened for each entry, because the previous click may have
            // replaced it.
            home.onOpenSetting();
            shown().requireView().findViewById((Integer) entry[0]).performClick();
            Fragment now = shown();
            // If the settings fragment is still shown, the entry started an activity, so the
            // started intent's class is compared; otherwise the new fragment's class is compared.
            if (now instanceof RStg) {
                assertEquals(((Class<?>) entry[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(entry[1], now.getClass());
            }
        }
    }

    @Test
    public void masterEntriesOpenTheirListsOnATap() {
        Class<?>[] lists = {ProductListFragment.class, CustomerListFragment.class, SupplierListFragment.class,
                GroupItemFragment.class, MaterialListFragment.class, UnitListFragment.class, ExpenseFragment2.class,
                PaymentTypeFragment.class, TemplateListFragment.class, CatalogListFragment.class,
                TechnicianListFragment.class, PoinListFragment.class};
        // Tile i of the master menu must match lists[i], so the array follows the menu's order.
        for (int i = 0; i < lists.length; i++) {
            // The master menu is reopened on each pass, because the tap below replaces it.
            home.onOpenMaster();
            RecyclerView menu = shown().requireView().findViewById(R.id.rvMenuMaster);
            // A long press must leave the master menu in place; only the plain tap below opens the
            // list.
            ShellHost.row(menu, i).findViewById(R.id.llMain).performLongClick();
            assertEquals(MasterMenuFragment.class, shown().getClass());

            ShellHost.row(menu, i).findViewById(R.id.llMain).performClick();
            assertEquals(lists[i], shown().getClass());
        }
    }

    @Test
    public void masterTilesShowOnceAfterReturningFromAList() {
        home.onOpenMaster();
        RecyclerView menu = shown().requireView().findViewById(R.id.rvMenuMaster);
        int tiles = menu.getAdapter().getItemCount();
        ShellHost.row(menu, 0).findViewById(R.id.llMain).performClick();
        assertEquals(ProductListFragment.class, shown().getClass());

        // Popping the back stack returns to the master menu; an unchanged tile count shows that
        // the tiles were not added a second time.
        home.getSupportFragmentManager().popBackStack();
        menu = shown().requireView().findViewById(R.id.rvMenuMaster);
        assertEquals(tiles, menu.getAdapter().getItemCount());
    }

    @Test
    public void reportCardsOpenTheirReports() {
        Object[][] cards = {{R.id.imgStock, report.StockReportFragment.class},
                {R.id.imgExpense, report.ExpenseReportFragment.class},
                {R.id.imgPiutang, ReceivablesReportFragment.class},
                {R.id.imgPayment, report.PaymentReportFragment.class}};
        for (Object[] card : cards) {
            home.onOpenReport();
            // Tapping each report card's image must replace the report menu with that card's
            // report.
            shown().requireView().findViewById((Integer) card[0]).performClick();
            assertEquals(card[1], shown().getClass());
        }
    }
}
