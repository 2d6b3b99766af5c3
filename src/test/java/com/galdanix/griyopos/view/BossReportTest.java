/*
 * Drives the boss-report screen, opened from the dashboard menu of the home activity from
 * ShellHost, with and without a purchase. On a paid install the report gets its text by starting
 * VRcpt for a result. The test plays that round trip by hand: it builds VRcpt from the captured
 * intent and hands the result back to home before looking for the share intent.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J59: the day's report sent to the owner's WhatsApp (the dashboard menu's "report to boss",
 * BossReportFragment), its text built by VRcpt; closed on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class BossReportTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
    }

    /**
     * Opens the report the way the menu does: action_bos is selected on the dashboard, and the
     * looper is idled so the fragment transaction commits before the lookup by tag.
     */
    private BossReportFragment open() {
        DashboardFragment dashboard = (DashboardFragment) home.getSupportFragmentManager().findFragmentByTag("ID_DASHBOARD");
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_bos));
        ShadowLooper.idleMainLooper();
        return (BossReportFragment) home.getSupportFragmentManager().findFragmentByTag("ID_LAPOR_BOS");
    }

    @Test
    public void freshInstallGetsTheVideoOrBuyDialogInstead() {
        // Without a purchase, the send button shows a dialog and starts nothing for a result.
        open().requireView().findViewById(R.id.btnLapor).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void paidShopSendsTodaysSalesToTheOwnersWhatsApp() {
        // markPurchased opens the gate, and a sale of 3 units of a new item gives today's report a
        // line naming it.
        AppPreferences.getInstance(context).markPurchased();
        String tea = SellingFixture.addItem(context, "Teh Botol", "5000", "3000", 50);
        SellingFixture.sell(context, "1", new String[]{tea}, new double[]{3}, 0, 15000);
        BossReportFragment report = open();
        ((EditText) report.requireView().findViewById(R.id.etNoHP)).setText("628123456789");

        report.requireView().findViewById(R.id.btnLapor).performClick();
        // ShellHost.started returns the intent home sent to VRcpt. Its for_result value of "1"
        // marks that start as a request for a result.
        Intent receipt = ShellHost.started(home, VRcpt.class);
        assertEquals("1", receipt.getStringExtra("for_result"));
        VRcpt lines = Robolectric.buildActivity(VRcpt.class, receipt).setup().get();
        // receiveResult hands VRcpt's result intent to home, as the system would when VRcpt
        // returns.
        shadowOf(home).receiveResult(receipt, Activity.RESULT_OK, shadowOf(lines).getResultIntent());
        ShadowLooper.idleMainLooper();

        Intent sent = shadowOf(home).getNextStartedActivity();
        while (!Intent.ACTION_SEND.equals(sent.getAction())) sent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The chat is addressed through the jid extra, built from the typed number.
        assertEquals("628123456789@s.whatsapp.net", sent.getStringExtra("jid"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("Teh Botol"));
        // Sending the report also stores the typed number as the owner's phone in the settings.
        assertEquals("628123456789", new SettingDao(context).getOwnerPhone());
    }
}
