/*
 * Follows the premium path to the unit conversion screen. The test adds the units Box and Pieces,
 * marks the app purchased, shows UnitListFragment in the home shell and fires the action_swap menu
 * item. It takes the intent the home activity started and builds VUntConv from it. On that screen
 * it picks the from and to units in their list dialogs, enters 12 and saves. Through
 * UnitConversionDao it then checks for one conversion, keyed by box, pointing at pcs with amount
 * 12, and that the screen's list shows one row.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;

import app.dao.UnitConversionDao;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J37: a unit conversion ("1 box = 12 pcs") saved on the conversion screen that the unit list's menu opens for premium. */
@RunWith(RobolectricTestRunner.class)
public class VUntConvTest {

    /**
     * Takes the id from UnitDao.findLast right after the add, so it relies on findLast returning
     * the unit just added.
     */
    private static String addUnit(Context context, String name, String abbreviation) {
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName(name);
        unit.setAbbreviation(abbreviation);
        unit.setIsDecimal("0");
        UnitDao units = new UnitDao(context);
        units.addUnit(unit);
        return units.findLast().getUnitId();
    }

    /**
     * Taps the field, clicks list row `row` of the dialog that opened, and idles the main looper
     * so the choice reaches the screen. Rows 0 and 1 are expected to be Box and Pieces, the order
     * in which the units were added.
     */
    private static void pick(TextView field, int row) {
        field.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aConversionBetweenTwoUnitsIsSavedAndListed() {
        Context context = FreshDatabase.context();
        String box = addUnit(context, "Box", "box");
        String pcs = addUnit(context, "Pieces", "pcs");
        VNvg home = ShellHost.home();
        // Set before the fragment is shown, because the screen this menu item opens is meant for
        // premium.
        AppPreferences.getInstance(context).markPurchased();
        ShellHost.show(home, new UnitListFragment(), "ID_UNIT");
        home.toolbar.getMenu().performIdentifierAction(R.id.action_swap, 0);
        // Robolectric only records the started intent and does not launch it, so the activity is
        // built by hand from the same intent.
        Intent screen = shadowOf(home).getNextStartedActivity();
        assertEquals(VUntConv.class.getName(), screen.getComponent().getClassName());
        VUntConv activity = Robolectric.buildActivity(VUntConv.class, screen).setup().get();

        pick(activity.findViewById(R.id.tvUnitFrom), 0);
        pick(activity.findViewById(R.id.tvUnitTo), 1);
        ((EditText) activity.findViewById(R.id.etNum)).setText("12");
        activity.findViewById(R.id.btnSave).performClick();

        UnitConversionDao conversions = new UnitConversionDao(context);
        // findById is given the from unit's id (box), and the conversion it returns must point at
        // pcs.
        assertEquals(pcs, conversions.findById(box).getIdUnitConversion());
        assertEquals(12.0, Double.parseDouble(conversions.findById(box).getAmount()), 0.001);
        assertEquals(1, conversions.findAllWithUnits().size());
        assertEquals(1, activity.listView.getAdapter().getItemCount());
    }
}
