/*
 * Covers VItmMtrl, which edits the recipe (list of materials) of the product "Es Kopi". A material
 * is chosen by starting a search screen with "pencarian" set to 6, which answers with the chosen
 * Material as Gson JSON in "result". An amount is then typed and added, and the link is stored
 * through ItemMaterialDao under the product's id. The third test seeds two materials with stock
 * batches and recipe links before opening a new screen, deletes the first row, and checks the
 * total shown afterwards.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.google.gson.Gson;

import java.util.List;

import app.dao.ItemDao;
import app.dao.ItemMaterialDao;
import app.dao.MaterialDao;
import app.dao.StockDao;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: the recipe (materials) of a product, started from the product editor with "id_item". */
@RunWith(RobolectricTestRunner.class)
public class VItmMtrlTest {

    private Context context;
    private String itemId;
    /**
     * Replaced in the third test by a screen opened after the recipe has been seeded.
     */
    private VItmMtrl activity;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Es Kopi");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        itemId = items.maxId();
        Intent intent = new Intent(context, VItmMtrl.class);
        intent.putExtra("id_item", itemId);
        // The screen built here reads the recipe once, while it is still empty.
        activity = Robolectric.buildActivity(VItmMtrl.class, intent).setup().get();
    }

    @Test
    public void aPickedMaterialIsAddedToTheRecipe() {
        Material milk = new Material();
        milk.setName("Susu");
        MaterialDao materials = new MaterialDao(context);
        materials.insertMaterial(milk);
        // The material is read back so its JSON carries the id the insert assigned.
        milk = materials.findById(materials.maxId());

        activity.findViewById(R.id.btnMaterial).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Mode 6 is the material search; getIntExtra defaults to 0, so a missing extra fails here.
        assertEquals(6, pick.getIntExtra("pencarian", 0));
        // The result arrives as if the search screen had returned, with the chosen material
        // serialized by Gson.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new Gson().toJson(milk)));
        ((EditText) activity.findViewById(R.id.etNumMaterial)).setText("0.2");
        activity.findViewById(R.id.btnAddMaterial).performClick();

        List<ItemMaterial> recipe = new ItemMaterialDao(context).listByItem(itemId);
        assertEquals(1, recipe.size());
        assertEquals("Susu", recipe.get(0).getMaterialName());
        // The amount is stored as text, so "0.2" is parsed and compared with a small tolerance.
        assertEquals(0.2, Double.parseDouble(recipe.get(0).getAmount()), 0.0001);
    }

    @Test
    public void addingWithoutAMaterialIsRefused() {
        ((EditText) activity.findViewById(R.id.etNumMaterial)).setText("1");
        activity.findViewById(R.id.btnAddMaterial).performClick();
        // Without a chosen material the add is refused with a toast, and no recipe row is written.
        assertEquals(context.getString(R.string.fill_this_field), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ItemMaterialDao(context).listByItem(itemId).size());
    }

    @Test
    public void theRecipeTotalCountsEachMaterialOnceAfterADelete() {
        // Each pair is a material name and its buy price per unit.
        for (String[] m : new String[][]{{"Kopi", "2000"}, {"Susu", "1000"}}) {
            Material material = new Material();
            material.setName(m[0]);
            MaterialDao materials = new MaterialDao(context);
            materials.insertMaterial(material);
            String materialId = materials.maxId();
            MaterialStock stock = new MaterialStock();
            stock.setMaterialId(materialId);
            stock.setBuyPrice(m[1]);
            stock.setStock("10");
            // Each material gets a stock batch of 10 at its buy price, which the recipe cost is
            // calculated from.
            new StockDao(context).insertStock(stock);
            ItemMaterial link = new ItemMaterial();
            link.setItemId(itemId);
            link.setMaterialId(materialId);
            // An amount of 1 makes each material's cost in the recipe equal its buy price: 2000
            // for Kopi and 1000 for Susu.
            link.setAmount("1");
            new ItemMaterialDao(context).addMaterial(link);
        }
        Intent intent = new Intent(context, VItmMtrl.class).putExtra("id_item", itemId);
        // The screen is rebuilt so it loads the two links seeded above.
        activity = Robolectric.buildActivity(VItmMtrl.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMaterial);

        // The first row is deleted; the expected total of 1000 means the row that remains is Susu.
        ShellHost.row(list, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the delete the total is 1000, Susu's 1 × 1000 alone, counting no material twice
        // and none that was removed.
        assertEquals(new LocaleFormatter(context).formatCurrency(1000d),
                ((TextView) ShellHost.row(list, 0).findViewById(R.id.tvTotal)).getText().toString());
    }
}
