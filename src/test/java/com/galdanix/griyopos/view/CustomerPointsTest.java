/*
 * Robolectric tests that take a customer's points through the screens and then check the stored
 * balance and the point log that CustomerDao and PointLogDao read back. Each test starts from a
 * fresh database with the shop's point flag set to "1", a walk-in customer named "-", and a
 * customer "Budi" holding 100 points. Each test opens VAdPlgn in UPDATE mode for Budi. The redeem
 * helper covers the whole round trip: it clicks the exchange button and builds VSlct from the
 * intent VAdPlgn started. It then clicks the matching row, hands VSlct's result back to VAdPlgn by
 * hand and confirms the dialog that follows.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.model.PointLog;

import app.dao.CustomerDao;
import app.dao.PointDao;
import app.dao.PointLogDao;
import app.util.FreshDatabase;
import dao.SettingDao;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J43: a customer redeems points for a reward picked in VSlct (pencarian 11), as the customer
 * screen (VAdPlgn) starts it, and the points history (VLLogPoin) shows the redemption.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPointsTest {

    /**
     * Recreated for every test by FreshDatabase, so no rows carry over between tests.
     */
    private Context context;
    /**
     * Budi's id, taken from the row just inserted; every DAO check and every intent below is keyed
     * on it.
     */
    private String customerId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        new SettingDao(context).setTrxUsePoin("1");
        CustomerDao customers = new CustomerDao(context);
        Pelanggan walkIn = new Pelanggan();
        walkIn.setNama("-");
        // The walk-in is inserted before Budi so that Budi is the latest row when findLatest runs.
        customers.insertCustomer(walkIn);
        Pelanggan budi = new Pelanggan();
        budi.setNama("Budi");
        budi.setUse_poin("1");
        customers.insertCustomer(budi);
        // findLatest has to run right after Budi's insert; any later insert would change which row
        // it returns.
        customerId = customers.findLatest().getId_pelanggan();
        // Points are stored as a string, so the tests compare balances as strings such as "60" and
        // "100".
        customers.setPoin(customerId, "100");
    }

    /**
     * Stores one reward with its name and its cost in points, both as strings; the picker list is
     * expected to contain it.
     */
    private void addReward(String name, String points) {
        Poin reward = new Poin();
        reward.setNama(name);
        reward.setPoin(points);
        new PointDao(context).insertPoint(reward);
    }

    /**
     * Each call builds and resumes a new VAdPlgn with the same UPDATE extras, so a test can open
     * the customer screen a second time after changes are stored.
     */
    private VAdPlgn openCustomer() {
        Intent intent = new Intent(context, VAdPlgn.class);
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_pelanggan", customerId);
        return Robolectric.buildActivity(VAdPlgn.class, intent).setup().get();
    }

    /** Taps "exchange points", picks the named reward in VSlct and hands the choice back. */
    private void redeem(VAdPlgn customer, String reward) {
        customer.findViewById(R.id.tvTukarPoin).performClick();
        Intent pickerIntent = shadowOf(customer).getNextStartedActivity();
        // The picker must be started with the value 11 under "pencarian"; the row search below
        // depends on VSlct listing rewards for that value.
        assertEquals(11, pickerIntent.getIntExtra("pencarian", 0));
        VSlct picker = Robolectric.buildActivity(VSlct.class, pickerIntent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvSelection);
        // The list is measured 480 pixels wide with an unspecified height and laid out at its
        // measured height, so every row gets a view holder; without this,
        // findViewHolderForAdapterPosition could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Matching the reward name followed by a newline means the name must be the whole
            // first line of the row text, so a reward named "Es teh manis" would not match "Es
            // teh".
            if (((TextView) row.findViewById(R.id.tvNama)).getText().toString().startsWith(reward + "\n")) {
                // The click goes to the row container, not the name label. If no row matches,
                // nothing is clicked and the result-code check below fails.
                row.findViewById(R.id.clDataContainer).performClick();
                break;
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Activities built separately do not pass results to each other, so the picker's result
        // intent is delivered to VAdPlgn together with the intent that started the picker.
        shadowOf(customer).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the stored balance and the log row exist
        // before the assertions read them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void redeemedPointsAreTakenOffAndShowInTheHistory() {
        addReward("Es teh", "40");
        VAdPlgn customer = openCustomer();

        redeem(customer, "Es teh");

        // 100 owned minus 40 spent leaves "60". The log row records the change as "-40" and the
        // balance after it as "60".
        assertEquals("60", new CustomerDao(context).getPoin(customerId));
        // Reads at most ten log entries from offset 0; exactly one is expected after one
        // redemption.
        List<PointLog> log = new PointLogDao(context).findPage(customerId, 10, 0);
        assertEquals(1, log.size());
        assertEquals("-40", log.get(0).getPoints());
        assertEquals("60", log.get(0).getFinalPoints());

        // The history is reached from a newly built customer screen. VLLogPoin is built from the
        // intent the log button starts, and it must list the single redemption.
        VAdPlgn reopened = openCustomer();
        reopened.findViewById(R.id.tvLogPoin).performClick();
        Intent historyIntent = shadowOf(reopened).getNextStartedActivity();
        VLLogPoin history = Robolectric.buildActivity(VLLogPoin.class, historyIntent).setup().get();
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rvListItem)).getAdapter().getItemCount());
    }

    @Test
    public void aRewardDearerThanTheOwnedPointsIsRefused() {
        // The 500-point reward costs more than Budi's 100 points.
        addReward("Voucher", "500");
        VAdPlgn customer = openCustomer();

        redeem(customer, "Voucher");

        // The refusal appears as a dialog message. The balance stays "100" and no log row is
        // written.
        assertEquals(context.getString(R.string.not_enough_point),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("100", new CustomerDao(context).getPoin(customerId));
        assertEquals(0, new PointLogDao(context).findPage(customerId, 10, 0).size());
    }

    @Test
    public void clearingThePointsInTheEditDialogSetsThemToZero() {
        VAdPlgn customer = openCustomer();
        // Opens the points edit dialog; its input field is cleared before confirming.
        customer.findViewById(R.id.tvEditPoin).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etKeterangan)).setText("");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // An empty input is stored as "0", and the log records the 100-point drop as "-100".
        assertEquals("0", new CustomerDao(context).getPoin(customerId));
        assertEquals("-100", new PointLogDao(context).findPage(customerId, 10, 0).get(0).getPoints());
    }
}
