/*
 * Opens the settings page from the home screen of a fresh install and checks that the
 * remove-premium button is hidden and the install is not premium.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J73: "Remove premium" in settings is offered to premium users only; a fresh install does not see it. */
@RunWith(RobolectricTestRunner.class)
public class RevokePremiumTest {

    @Test
    public void aFreshInstallIsNotOfferedTheRevoke() {
        Context context = FreshDatabase.context();
        VNvg home = ShellHost.home();
        home.onOpenSetting();
        // The looper is idled so that whatever opening settings posts has run before the button is
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, home.findViewById(R.id.btnRemovePremium).getVisibility());
        assertFalse(AppPreferences.getInstance(context).isPremium());
    }
}
