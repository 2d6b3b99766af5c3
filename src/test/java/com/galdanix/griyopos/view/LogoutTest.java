/*
 * Drives the dashboard's logout button through its confirmation dialog and checks both answers.
 * setUp builds a fresh database, runs the first-run launch and switches login on, and only then
 * opens the shell's home screen. answer() presses the button and one dialog button. Each test then
 * checks the logged-in flag, the logout log entry and the next started activity.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J06: the dashboard's logout button (shown with login on) logs out and restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        FirstRunTest.launch();
        // Login is switched on before home() builds the screen, because answer() asserts that the
        // logout button is visible.
        new SettingDao(context).setLoginActive("1");
        home = ShellHost.home();
    }

    private void answer(int button) {
        View logout = home.findViewById(R.id.btnLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the dialog's handler posted, so the preference, the
        // log and any started activity are settled before the assertions read them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void logoutClearsTheUserAndRestarts() {
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(AppPreferences.getInstance(context).isLoggedIn());
        assertTrue(FirstRunTest.hasLog(context, "logout"));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answeringNoKeepsTheUser() {
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(AppPreferences.getInstance(context).isLoggedIn());
        assertFalse(FirstRunTest.hasLog(context, "logout"));
        // No activity is started, so a "No" answer leaves the app where it is.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
