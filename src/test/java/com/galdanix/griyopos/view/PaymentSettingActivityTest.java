/*
 * Tests the payment settings screen: switches and the nominal choice are written to SettingDao on
 * back, and non-admin users are turned away. open stores the user in AppPreferences before
 * building the activity, because the admin check happens as the activity starts.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J63: payment settings (settings "Payment", or the gear on the payment screen). */
@RunWith(RobolectricTestRunner.class)
public class PaymentSettingActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * isAdmin "1" opens the screen normally. "0" makes it show a toast and finish during setup.
     */
    private PaymentSettingActivity open(String isAdmin) {
        User user = new User();
        user.setUserId("1");
        user.setIsAdmin(isAdmin);
        AppPreferences.getInstance(context).saveUser(user);
        return Robolectric.buildActivity(PaymentSettingActivity.class,
                new Intent(context, PaymentSettingActivity.class)).setup().get();
    }

    @Test
    public void payLaterAndNominalButtonsAreSavedOnBack() {
        PaymentSettingActivity activity = open("1");
        activity.findViewById(R.id.swAllowPayLater).performClick();
        activity.findViewById(R.id.swUseNominal).performClick();
        // The nominal radio group becomes visible only once swUseNominal is on. The rbN3 choice
        // depends on that.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rgNominal).getVisibility());
        ((RadioButton) activity.findViewById(R.id.rbN3)).setChecked(true);
        // Back is what saves the values and closes the screen. There is no separate save button
        // here.
        activity.onBackPressed();

        SettingDao settings = new SettingDao(context);
        assertEquals("1", settings.getPayAllowLater());
        assertEquals("1", settings.getPayUseNominal());
        // Checking rbN3 stores the nominal value "3".
        assertEquals("3", settings.getPayNominalVal());
        // A switch never touched reads back as an empty string, not "0".
        assertEquals("", settings.getPayAllowLess());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserWhoIsNotAdminIsTurnedAway() {
        PaymentSettingActivity activity = open("0");
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The pay_allow_later row was never written, so getSetting returns null. Turning the user
        // away saves nothing.
        assertNull(new SettingDao(context).getSetting("pay_allow_later"));
    }
}
