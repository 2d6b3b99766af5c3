/*
 * Drives the receipt settings activity VStgRcpt under Robolectric after open() has stored a user
 * whose admin flag is either set or not. The admin test first checks that two premium-only
 * controls start disabled. It then toggles the cashier switch, the QR code radio button and the WA
 * text, presses back, and reads the saved values through SettingDao. The other test expects a
 * no-access toast and the activity finishing. The user is saved before the activity is built
 * because the activity's setup decides access from that stored user.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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

/** J65: receipt layout settings; the premium-only receipt options stay locked on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class VStgRcptTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * isAdmin is the string flag on the stored user: "1" for the admin test and "0" for the
     * turned-away one. setup() carries the activity through create, start and resume, so its
     * access check has already run when this returns.
     */
    private VStgRcpt open(String isAdmin) {
        User user = new User();
        user.setUserId("1");
        user.setIsAdmin(isAdmin);
        AppPreferences.getInstance(context).saveUser(user);
        return Robolectric.buildActivity(VStgRcpt.class, new Intent(context, VStgRcpt.class)).setup().get();
    }

    @Test
    public void receiptChoicesAreSavedOnBackAndPremiumOptionsStayLocked() {
        VStgRcpt activity = open("1");
        assertFalse(activity.findViewById(R.id.rbKodeTrx).isEnabled());
        assertFalse(activity.findViewById(R.id.swHideOneItem).isEnabled());

        activity.findViewById(R.id.swShowKasir).performClick();
        ((RadioButton) activity.findViewById(R.id.rbQRcode)).setChecked(true);
        activity.findViewById(R.id.tvWA).performClick();
        // Values are asserted only after back is pressed, so the test expects the choices to be
        // written on back.
        activity.onBackPressed();

        SettingDao settings = new SettingDao(context);
        assertEquals("1", settings.getReceiptShowKasir());
        assertEquals("1", settings.getReceiptShowQrcode());
        // Expected to read "1" even though the test never touches the disabled rbKodeTrx.
        assertEquals("1", settings.getReceiptShowTrxCode());
        // Clicking tvWA is the only step in this test that can account for this package name being
        // stored.
        assertEquals("com.whatsapp.w4b", settings.getWaJenis());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserWhoIsNotAdminIsTurnedAway() {
        VStgRcpt activity = open("0");
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
