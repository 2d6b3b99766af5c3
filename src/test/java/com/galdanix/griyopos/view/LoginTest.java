/*
 * Robolectric tests of VLgn. Setup runs one first start to seed the shop and admin, turns login
 * on, clears the stored user and launches again, and that launch must open VLgn. signIn fills both
 * fields and clicks the login button. The tests check the started activity, the logged-in flag and
 * general log entries through FirstRunTest.hasLog.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdanix.griyopos.R;

import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J02: with login on, the start opens VLgn; a wrong password is refused, the right one opens VNvg; five wrong ones lock it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Context context;
    private VLgn login;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The first launch seeds the admin; login is switched on and the user cleared only after
        // it.
        FirstRunTest.launch();
        new SettingDao(context).setLoginActive("1");
        AppPreferences.getInstance(context).clearUser();

        // The second launch must lead to VLgn, and the login screen under test is built from that
        // intent.
        Intent next = FirstRunTest.launch();
        assertEquals(VLgn.class.getName(), next.getComponent().getClassName());
        login = Robolectric.buildActivity(VLgn.class, next).setup().get();
    }

    private void signIn(String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void theRightPasswordOpensTheDashboard() {
        // The empty password matches the admin's password stored at first start.
        signIn("admin", "");

        assertEquals(VNvg.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.getInstance(context).isLoggedIn());
        assertEquals("admin", AppPreferences.getInstance(context).loadUser().getUsername());
        assertTrue(FirstRunTest.hasLog(context, "login"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        signIn("admin", "secret");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.password_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance(context).isLoggedIn());
        // A refused attempt is logged as "login fail: admin", and nothing is started.
        assertTrue(FirstRunTest.hasLog(context, "login fail: admin"));
    }

    @Test
    public void fiveWrongPasswordsLockTheLoginWithANotice() {
        // After five wrong attempts, the lock notice is shown in tvNotice.
        for (int i = 0; i < 5; i++) signIn("admin", "secret");
        TextView notice = login.findViewById(R.id.tvNotice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(context.getString(R.string.login_lock_notice), notice.getText().toString());

        // Once locked, even the right password starts nothing and leaves the user signed out.
        signIn("admin", "");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance(context).isLoggedIn());
    }
}
