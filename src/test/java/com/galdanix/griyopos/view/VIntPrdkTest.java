/*
 * Covers the two-step welcome wizard. VIntPrdk starts VIntPrdk2 for a result with the chosen
 * business type in "jenis". Robolectric only records that start, so the tests build VIntPrdk2 from
 * the recorded intent themselves. confirm taps save and accepts the dialog. The checks then cover
 * the seeded products and their stock, the item-uses-stock setting, the install status, the
 * restart into SplashActivity, and that the first screen finishes once it receives RESULT_OK.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;

import app.dao.ItemDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J08: the welcome wizard picks a business type and seeds sample data. */
@RunWith(RobolectricTestRunner.class)
public class VIntPrdkTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    private Intent chooseStore(VIntPrdk wizard) {
        wizard.findViewById(R.id.tvToko).performClick();
        // The started activity is only recorded, not launched, so its intent is reused to build
        // the second screen.
        Intent next = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(VIntPrdk2.class.getName(), next.getComponent().getClassName());
        assertEquals("toko", next.getStringExtra("jenis"));
        return next;
    }

    private VIntPrdk2 confirm(VIntPrdk2 activity) {
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void storeTypeSeedsTheTickedProductsWithStockAndRestarts() {
        VIntPrdk wizard = Robolectric.buildActivity(VIntPrdk.class, new Intent(context, VIntPrdk.class)).setup().get();
        Intent next = chooseStore(wizard);
        VIntPrdk2 activity = Robolectric.buildActivity(VIntPrdk2.class, next).setup().get();
        // chkAll ticks every sample product offered for the store type.
        activity.findViewById(R.id.chkAll).performClick();
        confirm(activity);

        // With everything ticked, seven products exist afterwards.
        assertEquals(7, new ItemDao(context).count2());
        // The first seeded product starts with a stock of 5.
        assertEquals("5", new ItemDao(context).findByIdWithStock("1").getStok_kulakan());
        // Seeding stocked products also switches on the store-wide setting that items use stock.
        assertEquals("1", new SettingDao(context).getItemUseStock());
        assertEquals("1", AppPreferences.getInstance(context).getStatusInstal());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After finishing, the second screen starts SplashActivity.
        assertEquals("com.galdanix.griyopos.view.SplashActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The result is handed back by hand; the first screen reacts to RESULT_OK by finishing
        // too.
        shadowOf(wizard).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void nothingTickedStillCreatesOnePlaceholderProduct() {
        VIntPrdk wizard = Robolectric.buildActivity(VIntPrdk.class, new Intent(context, VIntPrdk.class)).setup().get();
        confirm(Robolectric.buildActivity(VIntPrdk2.class, chooseStore(wizard)).setup().get());

        // Even with nothing ticked, exactly one product is created, named "Produkku".
        assertEquals(1, new ItemDao(context).count2());
        assertEquals("Produkku", new ItemDao(context).findByIdWithStock("1").getNama());
    }
}
