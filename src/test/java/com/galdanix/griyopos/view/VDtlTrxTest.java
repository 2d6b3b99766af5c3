/*
 * Exercises VDtlTrx on one sale of three units of an item stocked at 10 and priced at 5000. The
 * tests cover cancelling the sale, paying an already-paid sale, confirming the status and date
 * dialogs without a choice, a long sale's layout, and that the drawer and "more" sheet entries
 * show text. setUp creates the data through SellingFixture and opens the sale by its id under
 * "id_transaksi". tap() selects a bottom-navigation action, and answerYes() presses the positive
 * button of the latest dialog. Both idle the main looper so dialogs and posted work have run
 * before the next step.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.dao.PaymentStore;
import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J14: one sale shown and managed in VDtlTrx, opened with its id as the transaction list opens it. */
@RunWith(RobolectricTestRunner.class)
public class VDtlTrxTest {

    private Context context;
    private String coffee;
    private String sale;
    private VDtlTrx activity;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        // Three units at 5000 give the total of 15000 that the first test expects on screen. The
        // payment test expects this sale to hold one active payment.
        sale = SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{3}, 0, 15000);
        Intent intent = new Intent(context, VDtlTrx.class);
        intent.putExtra("id_transaksi", sale);
        activity = Robolectric.buildActivity(VDtlTrx.class, intent).setup().get();
    }

    private void tap(int action) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(action);
        ShadowLooper.idleMainLooper();
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cancellingTheSaleMarksItCancelledAndPutsTheStockBack() {
        assertEquals("#" + sale, ((TextView) activity.findViewById(R.id.tvIdTransaksi)).getText().toString());
        assertEquals(new LocaleFormatter(context).formatCurrency(15000.0), ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString());

        // Cancelling needs two confirmations: the first dialog takes the reason, and a second
        // dialog confirms it. Hence the two answerYes calls.
        tap(R.id.action_delete);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etAlasan)).setText("wrong order");
        answerYes();
        answerYes();

        TransactionRecord trx = new TransactionRepository(context).getTransactionDetail(sale);
        assertEquals("1", trx.getIsCancel());
        assertEquals("wrong order", trx.getCancelNote());
        // Stock goes back to 10: 10 minus the 3 sold, plus the 3 returned on cancel.
        assertEquals(10, new StockStore(context).getTotalStock(coffee), 0);
        // After cancelling, no active payment is left on the sale.
        assertTrue(new PaymentStore(context).listActiveByTransaction(sale).isEmpty());
    }

    /** The drawer's ways in to J07, the plan screen and J05, and the sale's more options, show their words. */
    @Test
    public void drawerEntriesAndMoreOptionsShowTheirWords() {
        // The drawer entries are checked on the home screen from ShellHost. The sale's options are
        // checked on the sheet that the "more" action opens.
        VNvg home = ShellHost.home();
        tap(R.id.action_more);
        // The root view of one known row gives the whole sheet, so every other row can be found
        // from it.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.trGantiPelanggan).getRootView();
        for (int id : new int[]{R.id.tvEditProfile, R.id.tvPlan, R.id.tvPassword}) assertShowsWord(home.findViewById(id));
        for (int id : new int[]{R.id.imgClose, R.id.trGantiPelanggan, R.id.trGantiStatus, R.id.trBatal, R.id.trGantiTgl,
                R.id.trGantiTglSelesai, R.id.trCatatan, R.id.trCatatanStruk, R.id.trGantiMeja, R.id.trGantiKodeTrx,
                R.id.trGantiTeknisi}) {
            assertShowsWord(sheet.findViewById(id));
        }
    }

    /**
     * The view is measured at a fixed width of 1080 with an open height. Non-empty text and a
     * height above zero show that its words take up space. A view that is not a TextView fails the
     * cast.
     */
    private static void assertShowsWord(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(((TextView) view).getText().length() > 0 && view.getMeasuredHeight() > 0);
    }

    /** A sale of 30 lines keeps its bottom navigation (others, receipt, cancel, pay) on the screen. */
    @Test
    public void aSaleOfThirtyLinesKeepsItsBottomNavigation() {
        String[] items = new String[30];
        double[] quantities = new double[30];
        for (int i = 0; i < items.length; i++) {
            // Thirty items, each stocked at 5 and sold once, make a long list of lines.
            items[i] = SellingFixture.addItem(context, "Item " + i, "1000", "500", 5);
            quantities[i] = 1;
        }
        Intent intent = new Intent(context, VDtlTrx.class);
        intent.putExtra("id_transaksi", SellingFixture.sell(context, "1", items, quantities, 0, 0));
        // visible() attaches the activity to a window so a real layout pass runs. Without it
        // getHeight would stay zero and prove nothing.
        VDtlTrx longSale = Robolectric.buildActivity(VDtlTrx.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        assertTrue(longSale.findViewById(R.id.bottom_navigation).getHeight() > 0);
    }

    @Test
    public void payingASaleThatIsAlreadyPaidIsRefused() {
        tap(R.id.action_bayar);

        // The sale is already paid, so the pay action shows a toast, starts no screen and adds no
        // payment.
        assertEquals(context.getString(R.string.transaksi_lunas), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, new PaymentStore(context).listActiveByTransaction(sale).size());
    }

    @Test
    public void theStatusAndDateDialogsChangeNothingWhenConfirmedWithoutAChoice() {
        TransactionRepository transactions = new TransactionRepository(context);
        String status = transactions.getTransactionDetail(sale).getJobStatus();
        tap(R.id.action_more);
        // The status dialog is confirmed without choosing a new status, and the stored status must
        // stay as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.trGantiStatus).performClick();
        answerYes();
        assertEquals(status, transactions.getTransactionDetail(sale).getJobStatus());

        String date = transactions.getTransactionDetail(sale).getCreatedDate();
        AppPreferences.getInstance(context).setPremium(true); // a paid shop, set by this test alone
        tap(R.id.action_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.trGantiTgl).performClick();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        change.findViewById(R.id.etTgl).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 5);
        // A date is chosen in the picker, but the change dialog is then dismissed with its
        // negative button, so the choice must be dropped.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        change.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        tap(R.id.action_more);
        // The date dialog is reopened and confirmed twice with no date chosen. The created date
        // must still equal the value read before.
        ShadowDialog.getLatestDialog().findViewById(R.id.trGantiTgl).performClick();
        answerYes();
        answerYes();
        assertEquals(date, transactions.getTransactionDetail(sale).getCreatedDate());
    }
}
