/*
 * Exercises the clean-data screen reached from settings. setUp opens settings in the VNvg host and
 * clicks btnTrial. Each test checks boxes or clicks, answers AlertDialogs through press, and then
 * counts rows through the DAOs. A confirmed clean is expected to leave one customer and one
 * supplier, start SplashActivity, and leave the sale tables usable. Answering no changes nothing,
 * and deleting the oldest transactions keeps the newest five.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord;

import app.dao.CustomerDao;
import app.dao.SupplierDao;
import app.dao.TransactionRepository;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J67: settings "Clean data" (TrialFragment, offered after the first start) clears shop data or the oldest transactions. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
        // Each click that opens a screen is followed by idling the main looper, so the view exists
        // before the next findViewById.
        home.onOpenSetting();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btnTrial).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog. It then idles the looper
     * so the click's work finishes and any following dialog is shown.
     */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void cleanDataRemovesTheCheckedGroupsAndRestarts() {
        ((CheckBox) home.findViewById(R.id.chkPelanggan)).setChecked(true);
        home.findViewById(R.id.btnClean).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // Five customers at the start, as the no-answer test shows, cleaned down to one.
        assertEquals(1, new CustomerDao(context).count2());
        assertEquals(1, new SupplierDao(context).count2());
        // The restart shows up as SplashActivity being the next started activity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the dropped sale tables stand again: a sale is saved as the payment screen saves it
        TransactionRecord sale = new TransactionRecord();
        sale.setCustomerId("1");
        new TransactionRepository(context).insertTransaction(sale);
        // A count of one means no other sale remains after the clean besides the one just saved.
        assertEquals(1, new TransactionRepository(context).count2());
    }

    @Test
    public void answeringNoCleansNothing() {
        ((CheckBox) home.findViewById(R.id.chkPelanggan)).setChecked(true);
        home.findViewById(R.id.btnClean).performClick();
        // BUTTON_NEGATIVE answers the confirmation with no.
        press(DialogInterface.BUTTON_NEGATIVE);

        // Five is the customer count of the fresh database, so the checked box had no effect.
        assertEquals(5, new CustomerDao(context).count2());
        // No restart: nothing was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theOldestTransactionsAreDeleted() {
        TransactionRepository transactions = new TransactionRepository(context);
        // Twenty-five sales are added. The delete is expected to leave five.
        for (int i = 0; i < 25; i++) {
            TransactionRecord record = new TransactionRecord();
            record.setCustomerId("1");
            transactions.insertTransaction(record);
        }
        // Id of the last sale saved. It is compared after the delete to show that the newest sales
        // are the ones kept.
        String newest = transactions.maxId();

        home.findViewById(R.id.tvHapusTrx).performClick();
        // The delete goes through two dialogs in a row, and each is answered yes.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(5, transactions.count2());
        assertEquals(newest, transactions.maxId());
    }
}
