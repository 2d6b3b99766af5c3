/*
 * Robolectric tests of the Database settings screen, reached from VNvg. Setup grants
 * READ_MEDIA_IMAGES, opens settings and then the Database button, idling the main looper after
 * each step. On a fresh install, backup and restore each show the reward dialog with its video
 * button disabled; backup leaves its setting empty and restore starts no activity. The reminder
 * frequency is checked after pressing back.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.NumberUtils;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J66: settings "Database" (DatabaseFragment). Backup and restore are gated by reward/premium
 * (closed on a fresh install: the free-video dialog shows instead); the reminder frequency is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The media permission is granted before the screen opens, so the clicks below run with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES);
        home = ShellHost.home();
        home.onOpenSetting();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.btnDatabase).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertVideoDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The video button is disabled, and AppPreferences still refuses backup access.
        assertFalse(dialog.findViewById(R.id.btnVideo).isEnabled());
        assertFalse(AppPreferences.getInstance(context).canAccessBackup());
    }

    @Test
    public void backupStaysBehindTheVideoGate() {
        home.findViewById(R.id.btnBackup).performClick();

        assertVideoDialogShown();
        // The n_b4k setting stays empty, so the backup click stored nothing under that key.
        assertTrue(NumberUtils.isEmpty(new SettingDao(context).getSetting("n_b4k")));
    }

    @Test
    public void restoreStaysBehindTheVideoGate() {
        home.findViewById(R.id.btnRestore).performClick();

        assertVideoDialogShown();
        // Nothing was started from the restore click.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theReminderFrequencyIsSavedOnBack() {
        ((RadioButton) home.findViewById(R.id.rb30)).setChecked(true);

        // Back saves the 30-day choice as "30" and returns to RStg under the tag ID_SETTING.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals("30", new SettingDao(context).getDbFrequency());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("ID_SETTING") instanceof RStg);
    }
}
