/*
 * Runs the discount picker VAdDskn the way the cart starts it, chosen by the mode extra. Mode 1
 * gets one item as JSON under selectedItem, and mode 2 gets the transaction's total and current
 * discount as doubles. Each test presses the percentage or the all-item button, types a value and
 * applies, then reads the result intent. A user without admin rights is expected to be turned away
 * with a toast and a finishing activity.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.User;
import com.google.gson.Gson;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discount picker as the cart (VCrt) opens it: mode 1 for one cart line, mode 2 for the whole transaction. */
@RunWith(RobolectricTestRunner.class)
public class VAdDsknTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * Saves an admin as the current user. It must run before the activity is built, since the
     * rights check is expected when the screen opens.
     */
    private void logInAdmin() {
        User admin = new User();
        admin.setUserId("1");
        admin.setIsAdmin("1");
        AppPreferences.getInstance(context).saveUser(admin);
    }

    private VAdDskn openForLine() {
        Intent intent = new Intent(context, VAdDskn.class);
        intent.putExtra("mode", 1);
        // The 5000 and 4 give a line worth 20000, as the expected 2000 discount at 10% shows. The
        // remaining constructor arguments are empty strings.
        intent.putExtra("selectedItem", new Gson().toJson(new Item("7", "Kopi", "5000", 4, "", "", "")));
        return Robolectric.buildActivity(VAdDskn.class, intent).setup().get();
    }

    @Test
    public void aPercentageOnACartLineIsHandedBackWithItsAmount() {
        logInAdmin();
        VAdDskn activity = openForLine();

        activity.findViewById(R.id.btnPersen).performClick();
        ((EditText) activity.findViewById(R.id.etPersen)).setText("10");
        activity.findViewById(R.id.btnTerapkanDiskon).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Item line = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("item"), Item.class);
        assertEquals("%", line.getJenis_diskon());
        assertEquals(10, Double.parseDouble(line.getDiskon_persen()), 0.001);
        // 10% of 5000 × 4 = 20000 is 2000.
        assertEquals(2000, Double.parseDouble(line.getDiskon()), 0.001);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAmountOffTheWholeTransactionIsHandedBack() {
        logInAdmin();
        Intent intent = new Intent(context, VAdDskn.class);
        // Mode 2 gets total and diskon as double extras, hence 50000d and 0d.
        intent.putExtra("mode", 2);
        intent.putExtra("total", 50000d);
        intent.putExtra("diskon", 0d);
        VAdDskn activity = Robolectric.buildActivity(VAdDskn.class, intent).setup().get();

        activity.findViewById(R.id.btnAllItem).performClick();
        ((EditText) activity.findViewById(R.id.etAllItem)).setText("5000");
        activity.findViewById(R.id.btnTerapkanDiskon).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(5000, result.getDoubleExtra("nominalDiskon", -1), 0.001);
        // 5000 off a 50000 total is 10%, handed back as persenDiskon beside the amount.
        assertEquals(10, result.getDoubleExtra("persenDiskon", -1), 0.001);
        // An amount off comes back with an empty type, unlike the "%" of a percentage.
        assertEquals("", result.getStringExtra("jenisDiskon"));
    }

    @Test
    public void aCashierWithoutTheDiscountRightIsTurnedAway() {
        // No logInAdmin here, so no user is saved and the screen is expected to refuse on opening.
        VAdDskn activity = openForLine();

        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
