/*
 * Opens VCrt with a cart passed as Gson JSON in the list_item extra. The test saves it through the
 * save-template menu and its two dialogs. It then reads TransactionTemplateTable to check for
 * exactly one template, with the typed name and content holding the item as JSON.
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
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Template;
import com.google.gson.Gson;

import app.dao.ItemDao;
import app.dao.TransactionTemplateTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J11: the cart (VCrt, opened by TransactionAddFragment's checkout) is saved as a quick-add template. */
@RunWith(RobolectricTestRunner.class)
public class CartTemplateTest {

    @Test
    public void theCartIsSavedAsANewTemplate() {
        Context context = SellingFixture.start();
        SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        // Lists the stored items, here only the one just added, and gives it a quantity of 2 as a
        // cart line.
        List<Item> cart = new ItemDao(context).listPaged("", 20, 0);
        cart.get(0).setJumlah(2);
        Intent intent = new Intent(context, VCrt.class);
        // The cart is passed as JSON because the activity reads it back from the list_item string
        // extra.
        intent.putExtra("list_item", new Gson().toJson(cart));
        VCrt activity = Robolectric.buildActivity(VCrt.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_save_template);
        // btnNew in the first dialog chooses a new template, which opens a second dialog asking
        // for its name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNew).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.etNama)).setText("Morning coffee");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the positive button finish before the table is read.
        ShadowLooper.idleMainLooper();

        List<Template> templates = new TransactionTemplateTable(context).getAll();
        assertEquals(1, templates.size());
        assertEquals("Morning coffee", templates.get(0).getName());
        // The content is the Item list as JSON, so the item's name appears under its field nama.
        assertTrue(templates.get(0).getContent().contains("\"nama\":\"Kopi\""));
    }
}
