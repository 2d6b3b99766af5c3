/*
 * Drives the transaction list fragment inside the VNvg host under Robolectric. setUp saves three
 * sales, opens the list and looks the fragment up by its tag. Each test then works the list
 * through menu items, a faked scanner result, the filter sheet or a reload. The scan helper stands
 * in for the barcode scanner: it takes the activity the barcode item starts for a result and
 * answers it with RESULT_OK and the scanned code. Assertions read the row count of the list's
 * adapter, the activity started, the latest toast and the Excel item's visibility.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord;
import com.google.zxing.client.android.Intents;

import app.dao.TransactionRepository;
import app.util.DatabaseHelper;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J13: the transaction list browsed, one sale found by scanning its receipt code, Excel behind premium. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListFragmentTest {

    private Context context;
    /**
     * The host activity: the list fragment lives in its support fragment manager, and started
     * activities are read from its shadow.
     */
    private VNvg home;
    private TransactionListFragment list;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
        // Set before any list is opened, so every test runs with the receipt QR code setting at
        // "1".
        new SettingDao(context).setReceiptShowQrcode("1");
        TransactionRepository transactions = new TransactionRepository(context);
        // Three fully paid sales. On the fresh database they are expected to get ids 1 to 3, which
        // the scan of TRX_2 and the date update on id 1 rely on.
        for (String total : new String[]{"15000", "27000", "8000"}) {
            TransactionRecord sale = new TransactionRecord();
            sale.setCustomerId("1");
            sale.setTotalPrice(total);
            sale.setPaid(total);
            transactions.insertTransaction(sale);
        }
        // Opening the list commits a fragment transaction, and idling the main looper runs it, so
        // the fragment and its view exist before the lookup by tag.
        home.onOpenTransactionList();
        ShadowLooper.idleMainLooper();
        list = (TransactionListFragment) home.getSupportFragmentManager().findFragmentByTag("ID_TRANSAKSI");
    }

    /**
     * Fakes a barcode scan. Selecting the barcode item starts an activity for result, and that
     * same intent is then answered so the result reaches the caller that asked for it.
     */
    private void scan(String code) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_barcode));
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        // Idle so that work posted by the result handler finishes before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSalesAreListedAndAScannedReceiptCodeOpensItsSale() {
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);
        // One row per sale saved in setUp.
        assertEquals(3, rows.getAdapter().getItemCount());

        // A fresh RoboMenu is inflated through the fragment itself. Without premium, the Excel
        // item is expected to be hidden.
        RoboMenu menu = new RoboMenu(context);
        list.onCreateOptionsMenu(menu, home.getMenuInflater());
        assertFalse(menu.findItem(R.id.action_excel).isVisible());

        scan("TRX_2");
        // The rows view taken before the scan is reused, so the scan must reload the adapter in
        // place, down to the one matching sale.
        assertEquals(1, rows.getAdapter().getItemCount());
        Intent detail = ShellHost.started(home, VDtlTrx.class);
        assertEquals("2", detail.getStringExtra("id_transaksi"));
    }

    @Test
    public void aCashierWithoutAPermissionRecordSeesOnlyTheLast30Days() {
        SQLiteDatabase db = DatabaseHelper.getWritableDb();
        // SQLite's date('now', '-40 day') moves sale 1 forty days back, outside a 30-day window.
        // No other sale is touched.
        db.execSQL("UPDATE toko_transaksi SET c_date = date('now', '-40 day') WHERE id_transaksi = ?", new Object[]{"1"});
        SellingFixture.logInCashier(context);

        // The list from setUp was built before the cashier logged in. It is opened again, and the
        // field is pointed at the new fragment under the same tag.
        home.onOpenTransactionList();
        ShadowLooper.idleMainLooper();
        list = (TransactionListFragment) home.getSupportFragmentManager().findFragmentByTag("ID_TRANSAKSI");
        // 3 sales minus the one dated 40 days back gives 2.
        assertEquals(2, ((RecyclerView) list.requireView().findViewById(R.id.rvListItem)).getAdapter().getItemCount());
    }

    @Test
    public void offlineWithoutPremiumAScanIsRefused() {
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scan("TRX_2");
        assertEquals(context.getString(R.string.tidak_ada_internet_premium), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void aStatusFilterStaysAfterTheSheetIsClosed() {
        new SettingDao(context).setReceiptShowPoin("1234");
        // Sale 2 gets job status "3" while the others keep theirs, so a status filter can single
        // it out.
        new TransactionRepository(context).updateJobStatus("2", "3");
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView chips = sheet.findViewById(R.id.rvFilterStatus);
        // Scrolling to position 2 makes the RecyclerView lay out that row, so ShellHost.row can
        // reach its view.
        chips.scrollToPosition(2);
        ShellHost.row(chips, 2).findViewById(R.id.cItemFilter).performClick();
        sheet.findViewById(R.id.btnApply).performClick();
        // Picking the third chip and applying is expected to leave one sale.
        assertEquals(1, rows.getAdapter().getItemCount());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // sheet still refers to the dialog taken earlier, so the close click goes to that dialog
        // object. Closing without applying must keep the filter, so the reload with 1 still shows
        // one row.
        sheet.findViewById(R.id.btnClose).performClick();
        list.loadTransactions(1);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
