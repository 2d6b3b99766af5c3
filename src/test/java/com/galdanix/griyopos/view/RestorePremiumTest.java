/*
 * Starts the two restore activities, VRcptK and VDtlR, with no billing store reachable under
 * Robolectric, and checks that neither leaves any premium access behind. The first test seeds a
 * stale cached token on the App to show that a failed revalidation clears it. The second feeds a
 * billing error straight to VDtlR's purchase listener and expects a toast, a finishing activity
 * and no access.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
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

/**
 * J72: re-validating premium, VRcptK as the settings screen (RStg) starts it and VDtlR as the
 * customer list starts it when its cached tokens are missing.
 */
@RunWith(RobolectricTestRunner.class)
public class RestorePremiumTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    @Test
    public void withoutAStoreRevalidationLeavesTheAppUnpaid() {
        // FreshDatabase's context is the App itself, which holds the cached token.
        App app = (App) context;
        app.cachedToken = "stale";
        VRcptK settingsRestore = Robolectric.buildActivity(VRcptK.class, new Intent(context, VRcptK.class)).setup().get();
        VDtlR listRestore = Robolectric.buildActivity(VDtlR.class, new Intent(context, VDtlR.class)).setup().get();
        // Lets both activities finish the store connection attempt they make during setup.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(android.R.string.ok), ((TextView) settingsRestore.findViewById(R.id.tvNote)).getText().toString());
        assertEquals(context.getString(android.R.string.ok), ((TextView) listRestore.findViewById(R.id.tvNote)).getText().toString());
        // The stale token is wiped rather than kept.
        assertEquals("", app.cachedToken);
        assertFalse(AppPreferences.getInstance(context).canAccessAll());
        assertFalse(SecurePrefs.getInstance(context).hasTokenSiji());
    }

    @Test
    public void aStoreErrorIsShownAndGrantsNothing() {
        VDtlR activity = Robolectric.buildActivity(VDtlR.class, new Intent(context, VDtlR.class)).setup().get();

        // Response code 6 arrives with an empty purchase list; the activity shows it as Error
        // followed by the code and finishes.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), Collections.emptyList());

        assertEquals("Error6", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getInstance(context).canAccessAll());
    }
}
