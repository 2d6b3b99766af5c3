/*
 * Robolectric tests of the premium purchase screen on a fresh database. open() builds the activity
 * and idles the main looper so that any queued setup work has run. The tests check three things:
 * that with no billing store present the offer stays shown and buying changes nothing; that a
 * purchase passed directly to onPurchasesUpdated unlocks premium and stores its order id in
 * SecurePrefs; and that buying with no network shows a no-internet toast. Premium state is read
 * back from AppPreferences.canAccessAll.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.FreshDatabase;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J71: the premium screen opened from the drawer's Premium entry (VNvg). */
@RunWith(RobolectricTestRunner.class)
public class VPrcTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    private VPrc open() {
        VPrc activity = Robolectric.buildActivity(VPrc.class, new Intent(context, VPrc.class)).setup().get();
        // Idling here runs posted work from setup before any view visibility is checked.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void withoutAStoreTheOfferStaysUnpaidAndBuyDoesNothing() {
        VPrc activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPremium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llThankyou).getVisibility());
        activity.findViewById(R.id.btnBuy).performClick();
        ShadowLooper.idleMainLooper();

        // Without a billing store nothing is launched, and neither the access flag nor the stored
        // token is set.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance(context).canAccessAll());
        assertFalse(SecurePrefs.getInstance(context).hasTokenSiji());
    }

    @Test
    public void aPurchaseReportedByTheStoreUnlocksPremium() throws Exception {
        VPrc activity = open();
        // A purchase is built from a JSON string and a signature. Its orderId is the value the
        // screen is expected to keep as the token.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0000-1111\",\"packageName\":\"com.galdanix.griyopos\","
                + "\"productId\":\"griyopos_premium\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");

        // The store's callback is invoked by hand. Response code 0 is the Play Billing OK code, so
        // the purchase list is handled as a success.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        ShadowLooper.idleMainLooper();

        assertTrue(AppPreferences.getInstance(context).canAccessAll());
        // The stored token is the purchase's orderId, not its purchaseToken.
        assertEquals("GPA.0000-1111", SecurePrefs.getInstance(context).getTokenSiji());
        assertEquals(View.GONE, activity.findViewById(R.id.llPremium).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llThankyou).getVisibility());
    }

    @Test
    public void buyingOfflineIsRefusedWithAMessage() {
        VPrc activity = open();
        // Clearing the active network makes the device look offline before the buy button is
        // pressed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.findViewById(R.id.btnBuy).performClick();

        assertEquals(context.getString(R.string.tidak_ada_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getInstance(context).canAccessAll());
    }
}
