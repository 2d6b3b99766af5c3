/*
 * Runs the cash-flow form VAdCshFlw with operasi PLUS and a fixed tgl, then types a note and an
 * amount and presses save. A valid entry needs a yes in a confirmation AlertDialog before it is
 * written. CashFlowDao then shows one in row with the whole amount as cash, a cash balance equal
 * to it, and a finishing activity. An empty amount is expected to mark the field and show no
 * dialog.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;

import app.dao.CashFlowDao;
import app.util.FreshDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J50: money in added from the cash-flow list (CashFlowFragment's add button). */
@RunWith(RobolectricTestRunner.class)
public class VAdCshFlwTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    private VAdCshFlw typeMoneyIn(String note, String amount) {
        Intent intent = new Intent(context, VAdCshFlw.class);
        intent.putExtra("operasi", "PLUS");
        // A fixed tgl is passed so the entry's date does not depend on when the test runs.
        intent.putExtra("tgl", "2024-05-10");
        VAdCshFlw activity = Robolectric.buildActivity(VAdCshFlw.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText(note);
        ((EditText) activity.findViewById(R.id.etNominal)).setText(amount);
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void moneyInIsSavedAsACashEntryAndRaisesTheCashBalance() {
        VAdCshFlw activity = typeMoneyIn("Modal awal", "150000");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        List<CashFlow> rows = new CashFlowDao(context).getCashFlows(null, 10, 0);
        assertEquals(1, rows.size());
        assertEquals("in", rows.get(0).getInOut());
        assertEquals("Modal awal", rows.get(0).getNote());
        // All 150000 goes to tunai and none to non-tunai, so this form books money in as cash.
        assertEquals(150000, Double.parseDouble(rows.get(0).getTunai()), 0.001);
        assertEquals(0, Double.parseDouble(rows.get(0).getNonTunai()), 0.001);
        // With no other entries, the cash balance is that single 150000.
        assertEquals(150000, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0.001);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyAmountIsMarkedAndNothingIsSaved() {
        VAdCshFlw activity = typeMoneyIn("Modal awal", "");
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNominal)).getError().toString());
        // No dialog was shown, so the empty amount stops the save before the confirmation.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, new CashFlowDao(context).getCashFlows(null, 10, 0).size());
    }
}
