/*
 * Drives the product stock-batch editor VAdStkPrd. setUp turns on item stock in the settings,
 * stores an admin session, inserts the stock-tracked product "Gula" and keeps its id and a
 * StockStore. open() always passes the product id and passes a batch id only when editing. The
 * tests cover a new batch that is then raised, an empty stock that is refused on save, and an
 * empty stock that keeps the form open when saving from the back dialog.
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
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;

import java.util.List;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J26: add and edit a stock batch of a product, started from the product's stock list (VLStkPrd). */
@RunWith(RobolectricTestRunner.class)
public class VAdStkPrdTest {

    private Context context;
    private String itemId;
    private StockStore stocks;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // Item stock is switched on in the settings before any screen opens.
        new SettingDao(context).setItemUseStock("1");
        User admin = new User();
        admin.setIsAdmin("1");
        AppPreferences.getInstance(context).saveUser(admin);
        Item item = new Item();
        item.setNama("Gula");
        item.setHarga("15000");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        itemId = items.maxId();
        stocks = new StockStore(context);
    }

    private VAdStkPrd open(String stockId) {
        Intent intent = new Intent(context, VAdStkPrd.class);
        // Without "id" the screen creates a new batch; with it, the screen edits that batch.
        if (stockId != null) intent.putExtra("id", stockId);
        intent.putExtra("id_item", itemId);
        return Robolectric.buildActivity(VAdStkPrd.class, intent).setup().get();
    }

    @Test
    public void aNewBatchIsAddedAndAnOldOneRaised() {
        VAdStkPrd activity = open(null);
        ((EditText) activity.findViewById(R.id.etHargaBeli)).setText("12000");
        ((EditText) activity.findViewById(R.id.etStock)).setText("10");
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText("first");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The first page of up to 10 batches, which holds every batch made here.
        List<StockPurchase> batches = stocks.getItemsPaged(itemId, 10, 0);
        assertEquals(1, batches.size());
        assertEquals(12000.0, Double.parseDouble(batches.get(0).getBuyPrice()), 0.001);
        assertEquals("first", batches.get(0).getNote());

        activity = open(batches.get(0).getStockId());
        activity.findViewById(R.id.btnStockPlus).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etJumlah)).setText("2.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's posted work before the batch is saved.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        // 10 plus 2.5 gives 12.5.
        assertEquals(12.5, stocks.getTotalStock(itemId), 0.001);
    }

    @Test
    public void anEmptyStockIsRefused() {
        VAdStkPrd activity = open(null);
        EditText stock = activity.findViewById(R.id.etStock);
        // Cleared explicitly, so the check does not depend on any value the form may fill in on
        // its own.
        stock.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(stock.getError()));
        assertEquals(0, stocks.getItemsPaged(itemId, 10, 0).size());
    }

    @Test
    public void savingOnBackWithAnEmptyStockKeepsTheForm() {
        VAdStkPrd activity = open(null);
        EditText stock = activity.findViewById(R.id.etStock);
        // The note field is clicked and the stock cleared before back, and back then brings up a
        // dialog whose positive button the test presses.
        activity.findViewById(R.id.etKeterangan).performClick();
        stock.setText("");
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Saving through that button fails the stock check, so the screen stays open and the field
        // shows the error.
        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.fill_this_field), String.valueOf(stock.getError()));
    }
}
