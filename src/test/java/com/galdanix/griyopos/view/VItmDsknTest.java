/*
 * Covers VItmDskn, the quantity-price screen of one product. setUp inserts the product "Teh",
 * priced at 10000 with stock tracking on, and a stock batch of 20 bought at 7000, so the screen
 * has a cost to work profits out from. type() focuses a field before setting its text, and shown()
 * reads any text view, so the tests watch the live profit fields update as values are typed. The
 * first test turns the quantity price on and saves it. The second enters a zero quantity and
 * checks that both profits show "0" and that nothing is stored.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J28: a quantity price (buy N for X) of a product, started from the product editor with "id_item". */
@RunWith(RobolectricTestRunner.class)
public class VItmDsknTest {

    private Context context;
    private String itemId;
    private VItmDskn activity;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Teh");
        item.setHarga("10000");
        // Stock tracking is on, so the buy price of the batch below is used as the unit cost.
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        batch.setBuyPrice("7000");
        batch.setStock("20");
        new StockStore(context).insertItem(batch);
        Intent intent = new Intent(context, VItmDskn.class);
        intent.putExtra("id_item", itemId);
        activity = Robolectric.buildActivity(VItmDskn.class, intent).setup().get();
    }

    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus moves to the field before its text changes, as it would when a user types into it.
        field.requestFocus();
        field.setText(text);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aQuantityPriceIsSavedWithItsProfit() {
        // The switch turns the quantity price on; its state is saved as is_use_num.
        activity.findViewById(R.id.swUseDiskon).performClick();
        type(R.id.etJumlah, "3");
        type(R.id.etHargaJualNum, "25000");
        // Worked example: 25000 for 3 is 8333.33 each, minus the 7000 cost gives a profit of about
        // 1333.33 per item, formatted the same way the screen formats it.
        assertEquals(new LocaleFormatter(context).formatNumber(25000.0 / 3 - 7000), shown(R.id.etProfitItem));
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        Item saved = new ItemDao(context).findById(itemId);
        // The values are stored as text, so they are parsed and compared with a tolerance,
        // allowing forms such as "3.0".
        assertEquals(3.0, Double.parseDouble(saved.getJumlah_num()), 0.001);
        assertEquals(25000.0, Double.parseDouble(saved.getHarga_jual_num()), 0.001);
        assertEquals("1", saved.getIs_use_num());
    }

    @Test
    public void aZeroQuantityShowsNoProfit() {
        type(R.id.etHargaJualNum, "25000");
        // The quantity is entered after the price, so the profit is recomputed with a divisor of
        // zero; both profit fields show "0" instead of a division result.
        type(R.id.etJumlah, "0");
        assertEquals("0", shown(R.id.etProfitItem));
        assertEquals("0", shown(R.id.etProfitNum));
        // Without pressing save, the product's quantity price stays at its default of 0.
        assertEquals(0.0, Double.parseDouble(new ItemDao(context).findById(itemId).getHarga_jual_num()), 0.001);
    }
}
