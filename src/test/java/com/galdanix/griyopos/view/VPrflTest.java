/*
 * Robolectric tests of the store profile screen, run in native graphics mode so that picked images
 * really decode and scale. setUp inserts one "toko" row named "Toko Lama", which the screen loads
 * into its fields. signIn saves a current user with only an id and an admin flag. The tests check
 * that an admin's edits go to the store table and the printer footer setting, and that a picked
 * print logo goes through the image picker and a confirm dialog. That logo is then stored in
 * MediaStore as LogoPrint.jpg at reduced width. A non-admin is turned away.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.User;

import app.dao.StoreTable;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import app.util.MediaStoreHelper;
import dao.SettingDao;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J07: the admin edits the store profile (drawer header "Edit profile") and its logos; in the
 * launcher's native graphics mode, where images decode (a JVM of its own, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VPrflTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        ContentValues store = new ContentValues();
        store.put("nama_toko", "Toko Lama");
        // The row is written straight through the table's database, so the screen opens with an
        // existing profile to edit.
        new StoreTable(context).getDatabase().insert("toko", null, store);
    }

    /**
     * Only the id and admin flag are set; the screen's access check reads the admin flag.
     */
    private void signIn(String isAdmin) {
        User user = new User();
        user.setUserId("1");
        user.setIsAdmin(isAdmin);
        AppPreferences.getInstance(context).saveUser(user);
    }

    private void type(VPrfl activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void adminSavesTheProfileAndFooter() {
        signIn("1");
        VPrfl activity = Robolectric.buildActivity(VPrfl.class, new Intent(context, VPrfl.class)).setup().get();
        assertEquals("Toko Lama", ((EditText) activity.findViewById(R.id.etNamaToko)).getText().toString());
        // The llWM block is expected to be INVISIBLE, not GONE, on this screen.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llWM).getVisibility());

        type(activity, R.id.etNamaToko, "Toko Baru");
        type(activity, R.id.etAlamat, "Jl. Mawar 5");
        type(activity, R.id.etKota, "Bandung");
        type(activity, R.id.etNoHP, "0812");
        type(activity, R.id.etFooter, "Terima kasih");
        activity.findViewById(R.id.btnSave).performClick();

        StoreProfile profile = new StoreTable(context).getFirst();
        assertEquals("Toko Baru", profile.getStoreName());
        assertEquals("Jl. Mawar 5", profile.getAddress());
        assertEquals("Bandung", profile.getCity());
        assertEquals("0812", profile.getPhone());
        // The footer is not part of the store row; it is saved in the settings read by SettingDao.
        assertEquals("Terima kasih", new SettingDao(context).getPrinterFooter());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedPrintLogoIsSavedScaledDown() throws Exception {
        signIn("1");
        // The media permission is granted before the screen opens, so clicking the logo goes to
        // the picker rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        VPrfl activity = Robolectric.buildActivity(VPrfl.class, new Intent(context, VPrfl.class)).setup().get();
        File picked = new File(context.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 500 by 250 PNG is written to the cache directory to act as the picked image.
            Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.imgLogoPrint).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's result is fed back with the file's URI. This leads to the confirm dialog
        // whose positive button saves the logo, and the looper is then idled to finish the save.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The saved logo is found in MediaStore by its display name, LogoPrint.jpg.
        Cursor saved = context.getContentResolver().query(MediaStoreHelper.getImagesUri(), new String[]{"_id"},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{"LogoPrint.jpg"}, null);
        assertTrue(saved.moveToFirst());
        Uri logo = ContentUris.withAppendedId(MediaStoreHelper.getImagesUri(), saved.getLong(0));
        // The stored width is 250, half of the 500 pixels picked, so the logo was scaled down
        // before saving.
        assertEquals(250, BitmapFactory.decodeStream(context.getContentResolver().openInputStream(logo)).getWidth());
    }

    @Test
    public void aUserWhoIsNotAdminIsTurnedAway() {
        // With admin "0" the screen shows the no-access toast and finishes during setup.
        signIn("0");
        VPrfl activity = Robolectric.buildActivity(VPrfl.class, new Intent(context, VPrfl.class)).setup().get();
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
