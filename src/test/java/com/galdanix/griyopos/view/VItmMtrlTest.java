package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemMaterial;
import com.galdanix.griyopos.model.Material;
import com.google.gson.Gson;

import java.util.List;

import app.dao.ItemDao;
import app.dao.ItemMaterialDao;
import app.dao.MaterialDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J31: the recipe (materials) of a product, started from the product editor with "id_item". */
@RunWith(RobolectricTestRunner.class)
public class VItmMtrlTest {

    private Context context;
    private String itemId;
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
        activity = Robolectric.buildActivity(VItmMtrl.class, intent).setup().get();
    }

    @Test
    public void aPickedMaterialIsAddedToTheRecipe() {
        Material milk = new Material();
        milk.setName("Susu");
        MaterialDao materials = new MaterialDao(context);
        materials.insertMaterial(milk);
        milk = materials.findById(materials.maxId());

        activity.findViewById(R.id.btnMaterial).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, pick.getIntExtra("pencarian", 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new Gson().toJson(milk)));
        ((EditText) activity.findViewById(R.id.etNumMaterial)).setText("0.2");
        activity.findViewById(R.id.btnAddMaterial).performClick();

        List<ItemMaterial> recipe = new ItemMaterialDao(context).listByItem(itemId);
        assertEquals(1, recipe.size());
        assertEquals("Susu", recipe.get(0).getMaterialName());
        assertEquals(0.2, Double.parseDouble(recipe.get(0).getAmount()), 0.0001);
    }

    @Test
    public void addingWithoutAMaterialIsRefused() {
        ((EditText) activity.findViewById(R.id.etNumMaterial)).setText("1");
        activity.findViewById(R.id.btnAddMaterial).performClick();
        assertEquals(context.getString(R.string.fill_this_field), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ItemMaterialDao(context).listByItem(itemId).size());
    }
}
