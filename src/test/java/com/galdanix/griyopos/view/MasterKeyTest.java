/*
 * Covers the master key with two screens: the key screen creates a key and can replace it, and the
 * password-recovery screen checks a typed key against it. setUp seeds one store row and an admin
 * account. The key is read back by decrypting the first store row's printer field with a cipher
 * built from the secure preferences. Each outcome is also checked through the newest general-log
 * entry. The recovery tests first write a known encrypted key into the store row.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.dao.GeneralLogDao;
import app.dao.StoreTable;
import app.dao.UserDao;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.FreshDatabase;
import app.util.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J03 (reset the admin login with the master key) and J04 (view or regenerate the master key). */
@RunWith(RobolectricTestRunner.class)
public class MasterKeyTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        ContentValues store = new ContentValues();
        store.put("nama_toko", "Toko Maju");
        // storedKey() reads the key from the first store row, so that row has to exist before any
        // screen opens.
        new StoreTable(context).getDatabase().insert("toko", null, store);
        User admin = new User();
        admin.setUsername("boss");
        // Passwords are stored as MD5 hashes, which is how the reset test later recognises the
        // emptied password.
        admin.setPassword(Security.md5("secret"));
        admin.setIsAdmin("1");
        new UserDao(context).insert(admin);
    }

    private AesCipher keyCipher() {
        SecurePrefs prefs = SecurePrefs.getInstance(context);
        // The cipher is rebuilt from the two secure-preference fields; it has to match the one
        // that wrote the key, or decrypting the stored value would not return it.
        return AesCipher.create(prefs.getFieldP(), prefs.getFieldS(), new byte[16]);
    }

    private String storedKey() {
        return keyCipher().decrypt(new StoreTable(context).getFirst().getPrinter());
    }

    private String latestLog() {
        // The first entry of the first page is taken as the latest log entry.
        return new GeneralLogDao(context).findPage("", 1, 0).get(0).getDescription();
    }

    private VLpPwd submitKey(String typed) {
        // Opening the recovery screen, typing the key, pressing set and idling the looper leaves
        // any result dialog as the latest dialog for the caller to inspect.
        VLpPwd activity = Robolectric.buildActivity(VLpPwd.class, new Intent(context, VLpPwd.class)).setup().get();
        ((EditText) activity.findViewById(R.id.etKey)).setText(typed);
        activity.findViewById(R.id.btnSet).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void masterKeyIsMadeOnFirstOpenAndChangedOnConfirm() {
        VMstrKy activity = Robolectric.buildActivity(VMstrKy.class, new Intent(context, VMstrKy.class)).setup().get();
        TextView keyText = activity.findViewById(R.id.tvKey);
        String firstKey = storedKey();
        // Opening the key screen alone is enough to create a key of six capital letters.
        assertTrue(firstKey.matches("[A-Z]{6}"));

        activity.findViewById(R.id.btnShow).performClick();
        // Pressing show puts the decrypted key into the text view.
        assertEquals(firstKey, keyText.getText().toString());

        activity.findViewById(R.id.btnChangeKey).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the change replaces the stored key, refreshes the shown text and logs the
        // change.
        assertNotEquals(firstKey, storedKey());
        assertEquals(storedKey(), keyText.getText().toString());
        assertEquals("change key", latestLog());
    }

    @Test
    public void answeringNoKeepsTheMasterKey() {
        VMstrKy activity = Robolectric.buildActivity(VMstrKy.class, new Intent(context, VMstrKy.class)).setup().get();
        String firstKey = storedKey();
        activity.findViewById(R.id.btnShow).performClick();
        // Show is pressed here as well, so this test follows the same path as the change test up
        // to the dialog.
        activity.findViewById(R.id.btnChangeKey).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(firstKey, storedKey());
    }

    @Test
    public void theRightKeyResetsTheAdminLogin() {
        ContentValues key = new ContentValues();
        // The stored key is replaced with a known one, encrypted by the same cipher that
        // storedKey() decrypts with.
        key.put("a_prt", keyCipher().encrypt("BAKUTO"));
        new StoreTable(context).getDatabase().update("toko", key, null, null);

        // The key is typed in lower case while the stored one is in upper case, so a match here
        // shows that the comparison ignores case.
        VLpPwd activity = submitKey("bakuto");
        User admin = new UserDao(context).findById("1");
        // A right key turns user record 1 back into "admin" with the hash of an empty password.
        assertEquals("admin", admin.getUsername());
        assertEquals(Security.md5(""), admin.getPassword());
        assertEquals("forgot password success", latestLog());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the success dialog and idling the looper closes the recovery screen.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongKeyIsRefusedAndChangesNothing() {
        ContentValues key = new ContentValues();
        key.put("a_prt", keyCipher().encrypt("BAKUTO"));
        new StoreTable(context).getDatabase().update("toko", key, null, null);

        // This differs from the stored key only in its last letter, so it is refused: the admin
        // keeps its name, and the failure is logged.
        submitKey("BAKUTA");
        assertEquals(context.getString(R.string.key_error), latestDialogMessage());
        User admin = new UserDao(context).findById("1");
        assertEquals("boss", admin.getUsername());
        assertEquals("forgot password fail", latestLog());
    }

    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
