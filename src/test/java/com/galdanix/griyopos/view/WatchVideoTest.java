/*
 * Checks the rewarded-video unlock when no ad is ever loaded. One test places WatchVideoFragment
 * in the home shell's frameMenu; the other taps the dashboard's btnNoAds and takes the dialog it
 * shows. In both, btnVideo must be disabled. assertNoReward then confirms that the n_v1d setting
 * is empty and that neither canAccessAd nor canAccessTgl has been granted.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.NumberUtils;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J74: a rewarded video unlocks a feature for a while; the ad never fills here, so nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
    }

    private void assertNoReward() {
        assertTrue(NumberUtils.isEmpty(new SettingDao(context).getSetting("n_v1d")));
        assertFalse(AppPreferences.getInstance(context).canAccessAd());
        assertFalse(AppPreferences.getInstance(context).canAccessTgl());
    }

    @Test
    public void theVideoScreenWaitsForAnAdThatNeverComes() {
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, new WatchVideoFragment(), "ID_TRANSAKSI").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();

        View video = home.findViewById(R.id.btnVideo);
        assertFalse(video.isEnabled());
        // The click is made while the button is disabled; the check that follows confirms it
        // granted nothing.
        video.performClick();
        assertNoReward();
    }

    @Test
    public void theDashboardNoAdsOfferShowsTheVideoDialog() {
        home.findViewById(R.id.btnNoAds).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.btnVideo).isEnabled());
        assertNoReward();
    }
}
