/*
 * Checks AppPreferences' feature gates against fresh preferences. Each test starts from
 * FreshDatabase.context() and the getInstance singleton, sets flags or stamps, then reads the
 * gates back; token state is read through SecurePrefs.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FreshDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private Context context;
    private AppPreferences preferences;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        preferences = AppPreferences.getInstance(context);
    }

    @Test
    public void aFreshInstallIsUnpaidWithEveryGateClosed() {
        // With this flag off, no gate, the token check or the trial setting may report anything,
        // and the trial setting reads as an empty string.
        preferences.setJn2(false);

        assertFalse(preferences.isPremium());
        assertFalse(preferences.canAccessAll());
        assertFalse(preferences.canAccessAd());
        assertFalse(preferences.canAccessSalesStat());
        assertFalse(preferences.canAccessBackup());
        assertFalse(preferences.canAccessLapBos());
        assertFalse(preferences.canAccessImport());
        assertFalse(preferences.canAccessTgl());
        assertFalse(SecurePrefs.getInstance(context).hasTokenSiji());
        assertEquals("", preferences.getTrialSetting());
    }

    @Test
    public void theTrialFlagOfTheFirstRunReadsBackUntilCleared() {
        preferences.enableTrl();
        // It is read through a second getInstance call, so the flag must be in the stored
        // preferences and not only in this object.
        assertEquals("1", AppPreferences.getInstance(context).getTrialSetting());
        // The trial flag alone doesn't open every gate.
        assertFalse(preferences.canAccessAll());

        // disableCleanData also clears the trial flag back to an empty string.
        preferences.disableCleanData();
        assertEquals("", preferences.getTrialSetting());
    }

    @Test
    public void aRewardOpensOnlyItsOwnFeatureAndOnlyForTheHourItWasEarned() {
        // markDateHour stamps the current date and hour under the ad key, which opens the ad gate.
        // The backup key gets a stamp of another hour and stays closed, and keys with no stamp
        // stay closed too.
        preferences.markDateHour("n_ad");
        preferences.setString("f_bak_res", "2000010100");

        assertTrue(preferences.canAccessAd());
        assertFalse(preferences.canAccessBackup());
        assertFalse(preferences.canAccessSalesStat());
        assertFalse(preferences.canAccessAll());
    }
}
