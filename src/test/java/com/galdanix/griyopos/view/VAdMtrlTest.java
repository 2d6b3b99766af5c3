/*
 * Drives the material editor VAdMtrl and the quick material form VAdMtrlSmpl. setUp adds the unit
 * "Liter" and keeps its id, which the tests compare with the unit of each saved material. open()
 * starts either screen with an operation and an optional id, and checkUnit() ticks the last button
 * in the unit radio group before saving. The tests cover a material created with opening stock and
 * then raised, a material added through the quick form, and a material with no name that is
 * refused.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.google.gson.Gson;

import java.util.List;

import app.dao.MaterialDao;
import app.dao.MaterialLogDao;
import app.dao.StockDao;
import app.dao.UnitDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J33: raw materials, added with an opening stock and edited from the material list (and the quick form of VSlct). */
@RunWith(RobolectricTestRunner.class)
public class VAdMtrlTest {

    private Context context;
    private String litre;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName("Liter");
        unit.setAbbreviation("l");
        UnitDao units = new UnitDao(context);
        units.addUnit(unit);
        // The unit just added is the last one, so its id is what a correct unit pick must store.
        litre = units.findLast().getUnitId();
    }

    private <T extends Activity> T open(Class<T> screen, String operation, String id) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("operasi", operation);
        // Only UPDATE passes an id; CREATE leaves the extra out.
        if (id != null) intent.putExtra("id_obj", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void checkUnit(Activity activity) {
        RadioGroup group = activity.findViewById(R.id.rgUnit);
        ((RadioButton) group.getChildAt(group.getChildCount() - 1)).setChecked(true);
    }

    @Test
    public void aMaterialIsAddedWithStockAndRaisedLater() {
        VAdMtrl activity = open(VAdMtrl.class, "CREATE", null);
        ((EditText) activity.findViewById(R.id.etNama)).setText("Susu");
        ((EditText) activity.findViewById(R.id.etHarga)).setText("18000");
        ((EditText) activity.findViewById(R.id.etStock)).setText("5");
        checkUnit(activity);
        activity.findViewById(R.id.btnSave).performClick();

        // The created material comes back as Gson JSON under "material" in the result intent.
        Material returned = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("material"), Material.class);
        assertEquals("Susu", returned.getName());
        assertEquals(litre, returned.getUnitId());
        String id = returned.getMaterialId();
        List<MaterialStock> batches = new StockDao(context).listByMaterial(id);
        assertEquals(1, batches.size());
        // The opening batch takes its buy price from the price field, 18000.
        assertEquals(18000.0, Double.parseDouble(batches.get(0).getBuyPrice()), 0.001);
        // A create with opening stock leaves two log entries for this material.
        assertEquals(2, new MaterialLogDao(context).findByMaterial(id).size());

        activity = open(VAdMtrl.class, "UPDATE", id);
        activity.findViewById(R.id.btnStockPlus).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etJumlah)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog posts to the main thread before the form is saved.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        // Opening stock 5 plus 3 added gives 8.
        assertEquals(8.0, new StockDao(context).sumStock(id), 0.001);
    }

    @Test
    public void theQuickFormAddsAMaterialWithItsUnit() {
        VAdMtrlSmpl activity = open(VAdMtrlSmpl.class, "CREATE", null);
        ((EditText) activity.findViewById(R.id.etNama)).setText("Gula aren");
        checkUnit(activity);
        activity.findViewById(R.id.btnSave).performClick();
        // The quick form reports RESULT_OK to its caller after saving.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Material saved = new MaterialDao(context).findLast();
        assertEquals("Gula aren", saved.getName());
        assertEquals(litre, saved.getUnitId());
    }

    @Test
    public void aMaterialWithoutNameIsRefused() {
        VAdMtrl activity = open(VAdMtrl.class, "CREATE", null);
        ((EditText) activity.findViewById(R.id.etStock)).setText("5");
        activity.findViewById(R.id.btnSave).performClick();
        EditText name = activity.findViewById(R.id.etNama);
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(name.getError()));
        // findLast gives a material with an empty name, so no named row was written.
        assertEquals("", new MaterialDao(context).findLast().getName());
    }
}
