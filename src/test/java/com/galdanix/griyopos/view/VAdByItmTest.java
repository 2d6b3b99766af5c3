/*
 * Runs the expense item form VAdByItm in CREATE mode: it types a name and a unit, saves, then
 * checks ExpenseItemTable and the activity's result. A filled form is expected to store the item,
 * return RESULT_OK with the item as JSON under biaya_item, and finish. An empty name is expected
 * to set an error on the name field and store nothing.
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
import com.galdanix.griyopos.model.ExpenseItem;
import com.google.gson.Gson;

import app.dao.ExpenseItemTable;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J49: an expense item added from the expense item list (ExpenseFragment2's add button). */
@RunWith(RobolectricTestRunner.class)
public class VAdByItmTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
    }

    /**
     * setup() creates, starts and resumes the activity before the fields are filled. The helper
     * then presses save and returns the activity for checks.
     */
    private VAdByItm typeItem(String name, String unit) {
        Intent intent = new Intent(context, VAdByItm.class);
        intent.putExtra("operasi", "CREATE");
        VAdByItm activity = Robolectric.buildActivity(VAdByItm.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNama)).setText(name);
        ((EditText) activity.findViewById(R.id.etSatuan)).setText(unit);
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void aNewItemIsSavedAndHandedBack() {
        VAdByItm activity = typeItem("Listrik", "kWh");

        // getLast is expected to return the item just saved, since the database held no expense
        // items before.
        ExpenseItem saved = new ExpenseItemTable(context).getLast();
        assertEquals("Listrik", saved.getName());
        assertEquals("kWh", saved.getUnit());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned item is parsed with Gson. Its id matching the stored one shows the activity
        // handed back the saved row, not only the typed fields.
        ExpenseItem returned = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("biaya_item"), ExpenseItem.class);
        assertEquals(saved.getId(), returned.getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsMarkedAndNothingIsSaved() {
        VAdByItm activity = typeItem("", "kWh");
        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // An empty getAll shows the save stopped before any insert.
        assertEquals(0, new ExpenseItemTable(context).getAll().size());
    }
}
