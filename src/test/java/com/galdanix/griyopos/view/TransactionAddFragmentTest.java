/*
 * Opens TransactionAddFragment in the shell with a template id argument and checks whether it
 * hands the template's items to the cart screen VCrt through a result launcher. Each template is
 * stored as JSON of a two-element list holding the items and customer 1, after the shell is built
 * and quick transactions are migrated. One test expects the cart intent to carry the items, the
 * total and the customer. The other two use an empty item list or an item deleted after saving,
 * and expect a toast with no screen started.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Template;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dao.CustomerDao;
import app.dao.ItemDao;
import app.dao.StockStore;
import app.dao.TransactionTemplateTable;
import app.prefs.DataMigration;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J10: a sale started from a quick-add template goes to the cart with the template's items. */
@RunWith(RobolectricTestRunner.class)
public class TransactionAddFragmentTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
        DataMigration.migrateQuickTransactions(context);
    }

    private String addTemplate(List<Item> items) {
        Template template = new Template();
        template.setName("Paket Makan");
        // The content is a JSON array of two elements: the item list first, then the customer.
        template.setContent(new Gson().toJson(Arrays.asList(items, new CustomerDao(context).findById("1"))));
        TransactionTemplateTable templates = new TransactionTemplateTable(context);
        templates.insert(template);
        // Each test stores a single template, so the first one from getAll is the one just
        // inserted.
        return templates.getAll().get(0).getId();
    }

    private void startFromTemplate(String templateId) {
        Bundle args = new Bundle();
        args.putString("id_template", templateId);
        TransactionAddFragment sale = new TransactionAddFragment();
        sale.setArguments(args);
        // ShellHost.show idles the looper, so the fragment has already acted on the template when
        // the assertions run.
        ShellHost.show(home, sale, "ID_TAMBAH_TRANSAKSI");
    }

    @Test
    public void theTemplatesItemsGoToTheCart() {
        Item item = new Item();
        item.setNama("Nasi Goreng");
        item.setHarga("15000");
        // The item is stock-tracked, so a batch is stored for it before it is read back through
        // findByIdFirstStock.
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        String itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        batch.setBuyPrice("9000");
        batch.setStock("10");
        new StockStore(context).insertItem(batch);
        Item line = items.findByIdFirstStock(itemId);
        // Quantity 2 at 15000 gives the 30000 total expected on the cart intent.
        line.setJumlah(2);

        startFromTemplate(addTemplate(Arrays.asList(line)));

        Intent cart = ShellHost.started(home, VCrt.class);
        // The cart receives the lines as a JSON string extra, decoded here with a TypeToken for
        // List<Item>.
        List<Item> lines = new Gson().fromJson(cart.getStringExtra("list_item"), new TypeToken<List<Item>>() {}.getType());
        assertEquals(1, lines.size());
        assertEquals(itemId, lines.get(0).getId_item());
        assertEquals(2.0, lines.get(0).getJumlah(), 0.001);
        assertEquals(30000.0, cart.getDoubleExtra("total", 0), 0.001);
        assertEquals("1", cart.getStringExtra("id_pelanggan"));
    }

    @Test
    public void aTemplateWithoutItemsAsksForItemsAndOpensNoCart() {
        startFromTemplate(addTemplate(new ArrayList<>()));
        assertEquals(context.getString(R.string.fill_the_item), ShadowToast.getTextOfLatestToast());
        // The launcher's queue is empty, so no cart was started.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void aTemplateWhoseItemWasDeletedOpensNoCart() {
        Item item = new Item();
        item.setNama("Es Teh");
        item.setHarga("5000");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        String itemId = items.maxId();
        Item line = items.findByIdFirstStock(itemId);
        line.setJumlah(1);
        String templateId = addTemplate(Arrays.asList(line));
        // Deleted after the template was saved, so the template still names an item that no longer
        // exists.
        items.deleteById(itemId);

        startFromTemplate(templateId);
        assertEquals(context.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }
}
