/*
 * Drives the technician editor in create mode under Robolectric, then checks the outcome both in
 * the database, through TechnicianDao, and in the result the activity sets. Each test starts from
 * the context that FreshDatabase.context() returns in setUp. The typeTechnician helper builds the
 * activity with the "operasi" extra, fills the name and note fields and clicks save before
 * returning it. One test covers a saved row that is handed back as JSON under "teknisi"; the other
 * covers an empty name that is marked with a field error and never stored.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Technician;
import com.google.gson.Gson;

import app.dao.TechnicianDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J52: a technician added from the technician list (TechnicianListFragment's add button). */
@RunWith(RobolectricTestRunner.class)
public class VAdTekTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * setup() takes the activity through its creation, so its views exist before findViewById. The
     * save click happens inside this helper, so callers only ever see the state after the save
     * attempt.
     */
    private VAdTek typeTechnician(String name, String note) {
        Intent intent = new Intent(context, VAdTek.class);
        intent.putExtra("operasi", "CREATE");
        VAdTek activity = Robolectric.buildActivity(VAdTek.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNama)).setText(name);
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText(note);
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void aNewTechnicianIsSavedAndHandedBack() {
        // Comparing the count before and after, rather than expecting exactly one row, keeps the
        // check valid whatever rows the context already holds.
        int before = new TechnicianDao(context).listAll().size();
        VAdTek activity = typeTechnician("Budi", "AC service");

        assertEquals(before + 1, new TechnicianDao(context).listAll().size());
        Technician saved = new TechnicianDao(context).findLatest();
        assertEquals("Budi", saved.getName());
        assertEquals("AC service", saved.getNote());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result extra is a JSON string; decoding it with Gson and comparing ids ties the
        // handed-back technician to the stored row.
        Technician returned = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("teknisi"), Technician.class);
        assertEquals(saved.getId(), returned.getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        int before = new TechnicianDao(context).listAll().size();
        // The note is filled here, so the refusal can only come from the empty name.
        VAdTek activity = typeTechnician("", "AC service");
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        assertEquals(before, new TechnicianDao(context).listAll().size());
    }
}
