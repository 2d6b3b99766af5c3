/*
 * Covers VImpCust, which imports customers from a CSV file. pickFile puts the CSV text behind a
 * content URI, taps upload, and answers the started file chooser with that URI, so the activity
 * reads and parses the file as if the user had picked it. Saving takes two taps: the screen's
 * btnSave, then the btnSave inside the confirmation dialog. setUp makes AsyncTask work run inline
 * and tearDown restores the executor, so background parsing and saving finish within each click.
 * Customer counts are compared against a "before" baseline taken in each test rather than a fixed
 * number.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;

import app.dao.CustomerDao;
import app.util.FreshDatabase;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J40: customers imported from a CSV file (CustomerListFragment menu "import"). */
@RunWith(RobolectricTestRunner.class)
public class VImpCustTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The permission is granted beforehand so a runtime permission check does not stop the
        // upload flow before the chooser is started.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Runnable::run executes each AsyncTask on the calling thread, so the import has finished
        // when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resetting undoes the overridden executor, which is static state shared across tests.
        ShadowPausedAsyncTask.reset();
    }

    private VImpCust pickFile(String csv) {
        VImpCust activity = Robolectric.buildActivity(VImpCust.class, new Intent(context, VImpCust.class)).setup().get();
        Uri uri = Uri.parse("content://test/customers.csv");
        // The shadow content resolver will serve this stream when the activity opens the URI.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(csv.getBytes()));
        activity.findViewById(R.id.tvUpload).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch the chooser; receiveResult delivers the picked URI straight
        // to the activity's result callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theRowsOfTheFileAreSavedAsCustomers() {
        int before = new CustomerDao(context).searchCustomers("", 100, 0).size();
        // A header row, one semicolon-separated row and one comma-separated row; both data rows
        // are expected to be saved, so either separator is accepted.
        VImpCust activity = pickFile("Name;Address;Phone;Note\nBudi;Surabaya;0888111;-\nSiti,Jakarta,0888222,VIP\n");

        activity.findViewById(R.id.btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog uses a custom layout that has its own view with the id btnSave.
        confirm.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();

        List<Pelanggan> all = new CustomerDao(context).searchCustomers("", 100, 0);
        // Only the two data rows become customers; the header row is not imported.
        assertEquals(before + 2, all.size());
        // getIdByName returns a number, while findById takes a string id.
        Pelanggan siti = new CustomerDao(context).findById(String.valueOf(new CustomerDao(context).getIdByName("Siti")));
        assertEquals("Jakarta", siti.getAlamat());
        assertEquals("0888222", siti.getNohp());
        assertEquals("VIP", siti.getKeterangan());
    }

    @Test
    public void aFileWithoutNamesOffersNothingToSave() {
        int before = new CustomerDao(context).searchCustomers("", 100, 0).size();
        // The only data row has an empty name field.
        VImpCust activity = pickFile("Name;Address;Phone;Note\n;Surabaya;0888111;-\n");

        // With no importable row the save button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
        // performClick runs the click listener even on a GONE view, so this checks that the
        // handler itself saves nothing.
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, new CustomerDao(context).searchCustomers("", 100, 0).size());
        // No dialog was shown at any point, not even the save confirmation.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
