/*
 * Drives the customer editor VAdPlgn in create and update modes. setUp inserts a customer named
 * "-", so every test starts with one customer already stored. open() passes the operation and, for
 * edits, the customer id under "id_pelanggan", and type() fills a text field. The tests cover
 * saving and handing back a new customer, refusing an empty name, and which edits make the back
 * button stop the screen from closing.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.google.gson.Gson;

import app.dao.CustomerDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J39: a customer added and edited from the customer list (CustomerListFragment). */
@RunWith(RobolectricTestRunner.class)
public class VAdPlgnTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Pelanggan walkIn = new Pelanggan();
        walkIn.setNama("-");
        // Present before each test, so row counts start from one, not zero.
        new CustomerDao(context).insertCustomer(walkIn);
    }

    private VAdPlgn open(String operation, String id) {
        Intent intent = new Intent(context, VAdPlgn.class);
        intent.putExtra("operasi", operation);
        if (id != null) intent.putExtra("id_pelanggan", id);
        return Robolectric.buildActivity(VAdPlgn.class, intent).setup().get();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aNewCustomerIsSavedHandedBackAndCanBeEdited() {
        VAdPlgn create = open("CREATE", null);
        type(create, R.id.etNama, "Budi Santoso");
        type(create, R.id.etAlamat, "Jl. Mawar 5");
        type(create, R.id.etNoHP, "0812000111");
        type(create, R.id.etBarcode, "MBR001");
        create.findViewById(R.id.btnSave).performClick();

        Pelanggan saved = new CustomerDao(context).findLatest();
        assertEquals("Budi Santoso", saved.getNama());
        assertEquals("Jl. Mawar 5", saved.getAlamat());
        assertEquals("MBR001", saved.getBarcode());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result intent carries the saved customer as Gson JSON under "pelanggan". Its id must
        // equal the stored row's id.
        Pelanggan returned = new Gson().fromJson(shadowOf(create).getResultIntent().getStringExtra("pelanggan"), Pelanggan.class);
        assertEquals(saved.getId_pelanggan(), returned.getId_pelanggan());
        assertTrue(create.isFinishing());

        VAdPlgn edit = open("UPDATE", saved.getId_pelanggan());
        // Update mode loads the stored fields into the form.
        assertEquals("Budi Santoso", ((EditText) edit.findViewById(R.id.etNama)).getText().toString());
        type(edit, R.id.etNoHP, "0899999");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("0899999", new CustomerDao(context).findById(saved.getId_pelanggan()).getNohp());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        // An empty query returns up to 100 customers from offset 0, enough to count every row
        // here.
        int before = new CustomerDao(context).searchCustomers("", 100, 0).size();
        VAdPlgn activity = open("CREATE", null);
        type(activity, R.id.etAlamat, "Jl. Mawar 5");
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // Same count as before, so the refused form wrote no row.
        assertEquals(before, new CustomerDao(context).searchCustomers("", 100, 0).size());
    }

    @Test
    public void editingOnlyTheBarcodeOrThePointsSettingAsksToSaveOnBack() {
        VAdPlgn create = open("CREATE", null);
        type(create, R.id.etNama, "Budi Santoso");
        create.findViewById(R.id.btnSave).performClick();
        String id = new CustomerDao(context).findLatest().getId_pelanggan();

        VAdPlgn unchanged = open("UPDATE", id);
        unchanged.onBackPressed();
        // With no change, back closes the screen straight away.
        assertTrue(unchanged.isFinishing());

        VAdPlgn barcode = open("UPDATE", id);
        type(barcode, R.id.etBarcode, "MBR002");
        barcode.onBackPressed();
        // A changed barcode alone keeps the screen open on back.
        assertFalse(barcode.isFinishing());

        VAdPlgn points = open("UPDATE", id);
        // Clicking toggles the points checkbox, a change on its own.
        points.findViewById(R.id.cbIsPoin).performClick();
        points.onBackPressed();
        assertFalse(points.isFinishing());
    }
}
