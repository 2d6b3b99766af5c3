/*
 * Edits a stored transaction template in VDtlTmplt. It picks a new customer through VSlct, changes
 * one line's quantity in a dialog and renames the template, then reads the saved JSON back. setUp
 * inserts two customers and one item, then writes a template whose content is a two-entry JSON
 * array. Index 0 holds the item lines and index 1 holds the customer; the test later reads those
 * same positions. open() always uses UPDATE mode with that template's id. row() lays out a
 * RecyclerView so its view holders exist.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Template;
import com.google.gson.Gson;

import app.dao.CustomerDao;
import app.dao.ItemDao;
import app.dao.TransactionTemplateTable;
import app.util.FreshDatabase;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J12: a quick-add template edited from the template list (TemplateListFragment): its customer
 * picked in VSlct (pencarian 1), a line's quantity changed, the name changed.
 */
@RunWith(RobolectricTestRunner.class)
public class VDtlTmpltTest {

    private Context context;
    private String templateId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        CustomerDao customers = new CustomerDao(context);
        Pelanggan walkIn = new Pelanggan();
        walkIn.setNama("-");
        // This customer is inserted first, and the template below looks its customer up by id "1".
        // That gives the template a different customer from the one the test later picks.
        customers.insertCustomer(walkIn);
        Pelanggan siti = new Pelanggan();
        siti.setNama("Siti");
        siti.setAlamat("Jl. Melati 2");
        customers.insertCustomer(siti);

        Item coffee = new Item();
        coffee.setNama("Kopi");
        coffee.setHarga("5000");
        ItemDao items = new ItemDao(context);
        items.insertItem(coffee);
        // The item id is read back by name and turned into a string, because that is the form the
        // Item constructor takes.
        String itemId = String.valueOf(items.findIdByName("Kopi"));

        Template template = new Template();
        template.setName("Pagi");
        // The content is a list of two entries: a one-line list with quantity 2, and the customer
        // object. It is serialized as a single JSON string.
        template.setContent(new Gson().toJson(Arrays.asList(
                Collections.singletonList(new Item(itemId, "Kopi", "5000", 2, "", "", "")),
                customers.findById("1"))));
        TransactionTemplateTable table = new TransactionTemplateTable(context);
        table.insert(template);
        // Only one template is inserted, so the first row returned is this one.
        templateId = table.getAll().get(0).getId();
    }

    private VDtlTmplt open() {
        Intent intent = new Intent(context, VDtlTmplt.class);
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_obj", templateId);
        return Robolectric.buildActivity(VDtlTmplt.class, intent).setup().get();
    }

    /**
     * Under Robolectric a RecyclerView creates no view holders until it is measured and laid out.
     * An exact width of 480 with an unspecified height lets every row be laid out, including rows
     * past a real screen.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void customerQuantityAndNameAreSavedIntoTheTemplate() throws Exception {
        VDtlTmplt activity = open();

        activity.findViewById(R.id.tvPelanggan).performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        // The picker must be opened with "pencarian" 1. The default of 0 used here would make the
        // check fail if the extra were missing.
        assertEquals(1, pickerIntent.getIntExtra("pencarian", 0));
        VSlct picker = Robolectric.buildActivity(VSlct.class, pickerIntent).setup().get();
        RecyclerView customers = picker.findViewById(R.id.rvSelection);
        // Rows are matched by their shown name rather than by position, so the customer order in
        // VSlct does not matter.
        for (int i = 0; i < customers.getAdapter().getItemCount(); i++) {
            View row = row(customers, i);
            if ("Siti".equals(((TextView) row.findViewById(R.id.tvNamaPelanggan)).getText().toString())) {
                row.findViewById(R.id.clDataContainer).performClick();
                break;
            }
        }
        // Activities built separately do not pass results to each other. receiveResult hands the
        // picker's result intent back to the template screen by hand.
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Siti", ((TextView) activity.findViewById(R.id.tvPelanggan)).getText().toString());

        row(activity.findViewById(R.id.rvListItem), 0).findViewById(R.id.clDataContainer).performClick();
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.etJumlah)).setText("3");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.etNama)).setText("Pagi hari");
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();

        Template saved = new TransactionTemplateTable(context).getById(templateId);
        assertEquals("Pagi hari", saved.getName());
        JSONArray content = new JSONArray(saved.getContent());
        // Item lines sit in the array at index 0 and the customer at index 1. A tolerance of 0.001
        // allows for the quantity being stored as a decimal.
        assertEquals(3, content.getJSONArray(0).getJSONObject(0).getDouble("jumlah"), 0.001);
        assertEquals("Siti", content.getJSONObject(1).getString("nama"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameIsMarkedAndTheTemplateIsKept() {
        VDtlTmplt activity = open();
        ((EditText) activity.findViewById(R.id.etNama)).setText("");
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etNama)).getError().toString());
        // The stored name is still the original one, and the activity stays open. So an empty name
        // blocks both the write and the close.
        assertEquals("Pagi", new TransactionTemplateTable(context).getById(templateId).getName());
        assertFalse(activity.isFinishing());
    }
}
