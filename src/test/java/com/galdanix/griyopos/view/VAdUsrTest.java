/*
 * Tests the user editor VAdUsr: adding a user with a password and a discount permission, editing
 * it, deleting it, and refusing a username that already exists. setUp inserts one admin user. That
 * admin is the single row expected to remain after each test, and its username is the one the
 * second test reuses. open() passes the mode under "operasi" and, for updates, the id under
 * "id_user". fill() types the name, username and password.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.google.gson.Gson;

import app.dao.UserDao;
import app.util.FreshDatabase;
import app.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J69: add, edit and delete a user with permissions (user list -> VAdUsr "operasi"). */
@RunWith(RobolectricTestRunner.class)
public class VAdUsrTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        User admin = new User();
        admin.setUsername("admin");
        admin.setName("Admin");
        admin.setIsAdmin("1");
        // The admin row is inserted before every test. That is why both tests end by expecting
        // exactly one user.
        new UserDao(context).insert(admin);
    }

    private VAdUsr open(String operation, String userId) {
        Intent intent = new Intent(context, VAdUsr.class).putExtra("operasi", operation);
        if (userId != null) intent.putExtra("id_user", userId);
        return Robolectric.buildActivity(VAdUsr.class, intent).setup().get();
    }

    private void fill(VAdUsr activity, String name, String username, String password) {
        ((EditText) activity.findViewById(R.id.etNamaUser)).setText(name);
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etUserPassword)).setText(password);
    }

    @Test
    public void userIsAddedEditedAndDeleted() {
        VAdUsr add = open("CREATE", null);
        fill(add, "Sari", "sari", "1234");
        ((CheckBox) add.findViewById(R.id.cbAllowDiskon)).setChecked(true);
        add.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the activity, so isFinishing is the first sign the insert
        // went through.
        assertTrue(add.isFinishing());

        User sari = new UserDao(context).findByUsername("sari");
        assertEquals("Sari", sari.getName());
        // The stored password is compared with Security.md5 of the typed text, so the plain
        // password is never what is kept.
        assertEquals(Security.md5("1234"), sari.getPassword());
        // Permissions are stored as one JSON string. The discount flag reads "1" because the
        // checkbox was set before saving.
        assertEquals("1", new Gson().fromJson(sari.getPermission(), UserPermission.class).getAllow_diskon());

        VAdUsr edit = open("UPDATE", sari.getUserId());
        // The edit screen is expected to restore the checkbox from the stored permission JSON.
        assertTrue(((CheckBox) edit.findViewById(R.id.cbAllowDiskon)).isChecked());
        ((EditText) edit.findViewById(R.id.etNamaUser)).setText("Sari Dewi");
        ((CheckBox) edit.findViewById(R.id.cbAllowDiskon)).setChecked(false);
        edit.findViewById(R.id.btnSave).performClick();
        User edited = new UserDao(context).findById(sari.getUserId());
        assertEquals("Sari Dewi", edited.getName());
        // The password field is left untouched while editing, and the stored hash is still md5 of
        // "1234". So an edit without a new password keeps the old one.
        assertEquals(Security.md5("1234"), edited.getPassword());
        assertEquals("0", new Gson().fromJson(edited.getPermission(), UserPermission.class).getAllow_diskon());

        VAdUsr delete = open("UPDATE", sari.getUserId());
        // Here the menu handler is called directly with a RoboMenuItem, rather than through the
        // shadow's clickMenuItem.
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new UserDao(context).findAll().size());
        assertTrue(delete.isFinishing());
    }

    @Test
    public void aTakenUsernameIsRefused() {
        VAdUsr add = open("CREATE", null);
        fill(add, "Tiruan", "admin", "1234");
        add.findViewById(R.id.btnSave).performClick();
        // The duplicate username is reported by a toast. The user count stays at one, so no second
        // row is written.
        assertEquals(context.getString(R.string.username_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new UserDao(context).findAll().size());
    }
}
