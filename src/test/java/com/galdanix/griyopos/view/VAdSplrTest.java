/*
 * Drives the supplier editor VAdSplr. open() passes the operation and, for edits, the supplier id
 * under "id_pemasok", and type() fills a text field. The tests cover a new supplier saved and
 * returned, a supplier renamed and then deleted through the options menu, and an empty name that
 * is marked and not saved.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Supplier;
import com.google.gson.Gson;

import app.dao.SupplierDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J45: a supplier added, edited and deleted from the supplier list (SupplierListFragment). */
@RunWith(RobolectricTestRunner.class)
public class VAdSplrTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    private VAdSplr open(String operation, String id) {
        Intent intent = new Intent(context, VAdSplr.class);
        intent.putExtra("operasi", operation);
        // Edits and deletes must name the supplier row; CREATE passes no id.
        if (id != null) intent.putExtra("id_pemasok", id);
        return Robolectric.buildActivity(VAdSplr.class, intent).setup().get();
    }

    private void type(VAdSplr activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aNewSupplierIsSavedAndHandedBack() {
        VAdSplr activity = open("CREATE", null);
        type(activity, R.id.etNama, "CV Sumber Rejeki");
        type(activity, R.id.etAlamat, "Jl. Pasar 3");
        type(activity, R.id.etNoHP, "0812345");
        activity.findViewById(R.id.btnSave).performClick();

        Supplier saved = new SupplierDao(context).findLatest();
        assertEquals("CV Sumber Rejeki", saved.getName());
        assertEquals("Jl. Pasar 3", saved.getAddress());
        assertEquals("0812345", saved.getPhone());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the saved supplier as Gson JSON under "pemasok", with the same
        // id as the stored row.
        Supplier returned = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("pemasok"), Supplier.class);
        assertEquals(saved.getIdSupplier(), returned.getIdSupplier());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSupplierIsEditedAndThenDeleted() {
        SupplierDao dao = new SupplierDao(context);
        Supplier supplier = new Supplier();
        supplier.setName("Toko Lama");
        // Inserted directly through the DAO, so the edit test does not depend on the create flow.
        dao.insertSupplier(supplier);
        String id = dao.findLatest().getIdSupplier();

        VAdSplr edit = open("UPDATE", id);
        assertEquals("Toko Lama", ((EditText) edit.findViewById(R.id.etNama)).getText().toString());
        type(edit, R.id.etNama, "Toko Baru");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Toko Baru", dao.findById(id).getName());
        assertTrue(edit.isFinishing());

        VAdSplr delete = open("UPDATE", id);
        // Deleting goes through the menu item and then a confirmation dialog.
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main-thread work from the dialog button finish before the database is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, dao.findAll().size());
        // The screen reports RESULT_OK after deleting, so the list that opened it can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        VAdSplr activity = open("CREATE", null);
        type(activity, R.id.etAlamat, "Jl. Pasar 3");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // The database starts empty, so zero suppliers means nothing was saved.
        assertEquals(0, new SupplierDao(context).findAll().size());
    }
}
