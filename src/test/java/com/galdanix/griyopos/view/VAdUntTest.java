/*
 * Runs a unit of measure through create, update and delete in VAdUnt, and checks that a missing
 * abbreviation is refused. open() builds the activity with the "operasi" mode and, for updates,
 * the unit id under "id_obj". type() fills the name and abbreviation fields. Results are read back
 * through the UnitDao built in setUp, or from the JSON the activity returns under "unit". The
 * first test depends on order: each later step reopens the activity with the id taken from the
 * created unit.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.google.gson.Gson;

import app.dao.UnitDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J36: a unit of measure added, edited and deleted, as the unit list (and VSlct) start VAdUnt. */
@RunWith(RobolectricTestRunner.class)
public class VAdUntTest {

    private Context context;
    private UnitDao units;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        units = new UnitDao(context);
    }

    /**
     * The id extra is added only when one is given, so CREATE is opened with no "id_obj" at all.
     */
    private VAdUnt open(String operation, String id) {
        Intent intent = new Intent(context, VAdUnt.class);
        intent.putExtra("operasi", operation);
        if (id != null) intent.putExtra("id_obj", id);
        return Robolectric.buildActivity(VAdUnt.class, intent).setup().get();
    }

    private void type(VAdUnt activity, String name, String abbreviation) {
        ((EditText) activity.findViewById(R.id.etNama)).setText(name);
        ((EditText) activity.findViewById(R.id.etSingkatan)).setText(abbreviation);
    }

    @Test
    public void aUnitIsAddedEditedAndDeleted() {
        VAdUnt activity = open("CREATE", null);
        type(activity, "Kilogram", "kg");
        // performClick toggles the box. The assertion below expects "1", which holds only if this
        // click turns it from unchecked to checked.
        activity.findViewById(R.id.cbIsDecimal).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        MeasurementUnit created = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("unit"), MeasurementUnit.class);
        assertEquals("kg", created.getAbbreviation());
        assertEquals("1", created.getIsDecimal());

        // Reopening in UPDATE mode first checks that the stored name is loaded back into etNama.
        // Only after that is it overwritten, so the update is shown to start from saved data.
        activity = open("UPDATE", created.getUnitId());
        assertEquals("Kilogram", ((EditText) activity.findViewById(R.id.etNama)).getText().toString());
        type(activity, "Kilo", "kg");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Kilo", units.findById(created.getUnitId()).getName());

        activity = open("UPDATE", created.getUnitId());
        // Deleting is a two-step path: the menu item opens a confirmation dialog, and only its
        // positive button deletes. idleMainLooper then runs the posted work before finishing is
        // checked.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Zero active units means the one unit created above is no longer listed as active.
        // Whether its row is removed or only flagged is left to UnitDao.
        assertEquals(0, units.listActive().size());
    }

    @Test
    public void aUnitWithoutAbbreviationIsRefused() {
        VAdUnt activity = open("CREATE", null);
        type(activity, "Kilogram", "");
        activity.findViewById(R.id.btnSave).performClick();
        EditText abbreviation = activity.findViewById(R.id.etSingkatan);
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(abbreviation.getError()));
        assertEquals(0, units.listActive().size());
    }
}
