/*
 * Covers the VGntPwd screen, where the signed-in user changes their own password. setUp inserts
 * one user "kasir" whose password is stored as Security.md5("lama") and saves that user into
 * AppPreferences as the current user. typeAndSave fills the old, new and confirmation fields, taps
 * set and idles the looper, and dialogMessage reads the text of whichever dialog appeared. On the
 * success path the new hash is written only after the confirmation dialog's positive button is
 * pressed, and the change is also recorded in the general log.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.dao.GeneralLogDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J05: the signed-in user changes their own password (drawer header "Password"). */
@RunWith(RobolectricTestRunner.class)
public class VGntPwdTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // In the fresh database this is the only user, so it receives id "1", which every
        // findById("1") below relies on.
        User user = new User();
        user.setUsername("kasir");
        // Passwords are kept as MD5 hashes, so every later comparison hashes the expected plain
        // text with the same Security.md5.
        user.setPassword(Security.md5("lama"));
        new UserDao(context).insert(user);
        // The user is read back from the DAO before saving it as signed in, so the stored copy
        // carries the id assigned by the insert.
        AppPreferences.getInstance(context).saveUser(new UserDao(context).findById("1"));
    }

    private VGntPwd typeAndSave(String oldPassword, String newPassword, String confirm) {
        VGntPwd activity = Robolectric.buildActivity(VGntPwd.class, new Intent(context, VGntPwd.class)).setup().get();
        // The username label is filled from the signed-in user, which checks that setUp's saveUser
        // was picked up.
        assertEquals("kasir", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
        ((EditText) activity.findViewById(R.id.etOldPassword)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.etPasswordConfirm)).setText(confirm);
        activity.findViewById(R.id.btnSet).performClick();
        // The click posts the dialog; idling makes it the latest dialog before the caller reads
        // it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private String dialogMessage() {
        // android.R.id.message is the platform id of an alert dialog's message view, which works
        // for both the confirmation and the error dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newPasswordIsSavedAfterConfirming() {
        VGntPwd activity = typeAndSave("lama", "baru", "baru");
        // Matching inputs first bring up a warning dialog; the password is unchanged until it is
        // confirmed.
        assertEquals(context.getString(R.string.password_will_be_change), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Security.md5("baru"), new UserDao(context).findById("1").getPassword());
        // The first entry returned by findPage for the fresh database must be the password-change
        // record written by the save.
        assertEquals("change password", new GeneralLogDao(context).findPage("", 1, 0).get(0).getDescription());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        typeAndSave("salah", "baru", "baru");
        assertEquals(context.getString(R.string.password_old_error), dialogMessage());
        // After the refusal the stored hash still matches "lama", so nothing was written.
        assertEquals(Security.md5("lama"), new UserDao(context).findById("1").getPassword());
    }
}
