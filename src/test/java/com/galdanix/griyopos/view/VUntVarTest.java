/*
 * Tests VUntVar, which is opened with the product id in the "id_item" extra. setUp adds the units
 * Box and Pieces, a stock-tracked item "Teh Botol" priced 5000 whose jenis_item is the pcs id, and
 * a stock batch of 48 at buy price 3000 through StockStore. One test picks box in the unit dialog,
 * enters 12 and 55000, and saves. It expects a variant stored under "<itemId>_<boxId>" with those
 * numbers, and the activity finishing. The other test saves without a unit and expects a dialog
 * showing unit_required2, no variant, and no activity started.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.StockPurchase;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.dao.UnitDao;
import app.dao.UnitVariantDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J30: a unit variant of a product ("box of 12" with its own price), as the product screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class VUntVarTest {

    private Context context;
    /**
     * Both are filled in setUp. itemId is sent to the screen, and both are joined to form the
     * variant's key.
     */
    private String itemId;
    private String box;

    /**
     * Same pattern as in the conversion test: the id comes from UnitDao.findLast right after the
     * add.
     */
    private String addUnit(String name, String abbreviation) {
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName(name);
        unit.setAbbreviation(abbreviation);
        unit.setIsDecimal("0");
        UnitDao units = new UnitDao(context);
        units.addUnit(unit);
        return units.findLast().getUnitId();
    }

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        box = addUnit("Box", "box");
        String pcs = addUnit("Pieces", "pcs");
        Item item = new Item();
        item.setNama("Teh Botol");
        item.setHarga("5000");
        item.setIs_stok("1");
        item.setJenis_item(pcs);
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        // maxId is read after the insert, so the new item has to hold the highest id.
        itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        batch.setBuyPrice("3000");
        batch.setStock("48");
        new StockStore(context).insertItem(batch);
    }

    private VUntVar open() {
        Intent intent = new Intent(context, VUntVar.class);
        intent.putExtra("id_item", itemId);
        return Robolectric.buildActivity(VUntVar.class, intent).setup().get();
    }

    @Test
    public void aVariantOfAnotherUnitIsSavedWithItsAmountAndPrice() {
        VUntVar activity = open();
        activity.findViewById(R.id.tvUnitFrom).performClick();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 is expected to be Box; the next line checks that the field then shows its
        // abbreviation "box".
        shadowOf(units.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("box", ((TextView) activity.findViewById(R.id.tvUnitFrom)).getText().toString());

        ((EditText) activity.findViewById(R.id.etNum)).setText("12");
        ((EditText) activity.findViewById(R.id.etHargaJual)).setText("55000");
        activity.findViewById(R.id.btnSave).performClick();

        // The key is the item id, "_" and the unit id; for item 1 and unit 1 it would be "1_1".
        ItemUnitDetail variant = new UnitVariantDao(context).findById(itemId + "_" + box);
        assertEquals(12.0, Double.parseDouble(variant.getAmount()), 0.001);
        assertEquals(55000.0, Double.parseDouble(variant.getPrice()), 0.001);
        // Exactly one variant for the item shows that the save added a single row.
        assertEquals(1, new UnitVariantDao(context).findByItem(itemId).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingWithoutAUnitAsksForOneAndSavesNothing() {
        VUntVar activity = open();
        ((EditText) activity.findViewById(R.id.etNum)).setText("12");
        activity.findViewById(R.id.btnSave).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog shows its message in the android.R.id.message view, so the text is read from
        // there.
        assertEquals(context.getString(R.string.unit_required2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, new UnitVariantDao(context).findByItem(itemId).size());
        // Nothing was started, which shows the failed save stayed on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
