/*
 * Tests the product list and the product editor it opens. Covered are saving a new product with
 * opening stock, rejecting a nameless one, the price button saving first, toggling a category
 * filter, name search, and the Premium gate on export. openList opens the list in the VNvg shell.
 * openEditor presses add, keeps the CREATE intent in editorIntent, and builds VAdItm from it. That
 * stored intent is what later lets the test deliver the editor's result back to the shell.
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
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.StockStore;
import app.util.FreshDatabase;
import dao.SettingDao;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J21: a product added from the product list through the product screen; J23: the list searched,
 * and its export behind the premium gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {

    private Context context;
    private VNvg home;
    /**
     * Kept so the first test can hand the editor's RESULT_OK back to the shell, matched to the
     * same launch.
     */
    private Intent editorIntent;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        home = ShellHost.home();
    }

    private ProductListFragment openList() {
        home.onOpenItem();
        // Lets the fragment transaction commit before the list is looked up by tag.
        ShadowLooper.idleMainLooper();
        return (ProductListFragment) home.getSupportFragmentManager().findFragmentByTag("ID_LIST_PRODUCT");
    }

    private VAdItm openEditor(ProductListFragment list) {
        list.requireView().findViewById(R.id.fabAdd).performClick();
        editorIntent = ShellHost.started(home, VAdItm.class);
        assertEquals("CREATE", editorIntent.getStringExtra("operasi"));
        return Robolectric.buildActivity(VAdItm.class, editorIntent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Inserts a stocked product priced 8000 and returns its id via maxId.
     */
    private static String addItem(Context context, String name) {
        Item item = new Item();
        item.setNama(name);
        item.setHarga("8000");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        return items.maxId();
    }

    @Test
    public void aProductAddedFromTheListIsSavedWithItsOpeningStock() {
        // Stock tracking is turned on so the editor shows the opening stock field that etStock
        // fills.
        new SettingDao(context).setItemUseStock("1");
        ProductListFragment list = openList();
        VAdItm editor = openEditor(list);
        type(editor, R.id.etNama, "Kopi Susu");
        type(editor, R.id.etHargaJual, "8000");
        type(editor, R.id.etHargaDasar, "5000");
        type(editor, R.id.etStock, "20");
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());

        String id = new ItemDao(context).maxId();
        Item saved = new ItemDao(context).findById(id);
        assertEquals("Kopi Susu", saved.getNama());
        assertEquals(8000.0, Double.parseDouble(saved.getHarga()), 0.001);
        assertEquals("1", saved.getIs_stok());
        // Opening stock 20 is stored as stock, with base price 5000 as that batch's buy price.
        assertEquals(20.0, new StockStore(context).getTotalStock(id), 0.001);
        assertEquals(5000.0, Double.parseDouble(new StockStore(context).getLatestByItem(id).getBuyPrice()), 0.001);

        // Feeding the editor's result back to the shell makes the list reload. Before this, the
        // list still shows the empty state it had when it opened.
        shadowOf(home).receiveResult(editorIntent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aProductWithoutANameIsNotSavedAndItsFormStaysOpen() {
        VAdItm editor = openEditor(openList());
        type(editor, R.id.etHargaJual, "8000");
        editor.findViewById(R.id.btnSave).performClick();

        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) editor.findViewById(R.id.etNama)).getError().toString());
        assertFalse(editor.isFinishing());
        // maxId returns "0" while the item table is empty, so nothing was saved.
        assertEquals("0", new ItemDao(context).maxId());

        // Save-and-stay is also blocked by the missing name and keeps the form open.
        editor.findViewById(R.id.btnSaveStay).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Even after the back dialog is confirmed, the form stays open and still nothing is
        // stored.
        assertFalse(editor.isFinishing());
        assertEquals("0", new ItemDao(context).maxId());
    }

    @Test
    public void aNewProductSavedByThePriceButtonReopensAsItselfWhenItsStockSettingChanges() {
        new SettingDao(context).setItemUseStock("1");
        VAdItm editor = openEditor(openList());
        type(editor, R.id.etNama, "Kopi Susu");
        type(editor, R.id.etHargaJual, "8000");
        // The price button saves the product first, so it has an id before VHrgLain opens.
        editor.findViewById(R.id.btnHarga).performClick();
        String id = new ItemDao(context).maxId();
        assertEquals(VHrgLain.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Changing the stock checkbox reopens the editor. Because the product is already saved, it
        // reopens in UPDATE mode on the same id, not as a second new product.
        editor.findViewById(R.id.cbNotStockItem).performClick();
        Intent reopened = shadowOf(editor).getNextStartedActivity();
        assertEquals("UPDATE", reopened.getStringExtra("operasi"));
        assertEquals(id, reopened.getStringExtra("id_obj"));
    }

    @Test
    public void aCategoryTappedAgainShowsAllProductsAgain() {
        new SettingDao(context).setItemUseGroup("1");
        Item coffee = new Item();
        coffee.setNama("Kopi Susu");
        coffee.setHarga("8000");
        coffee.setIs_stok("1");
        // Puts the coffee in the first group that listWithItems returns.
        coffee.setId_group_item(new GroupItemDao(context).listWithItems().get(0).getId());
        new ItemDao(context).insertItem(coffee);
        addItem(context, "Teh Manis");
        ProductListFragment list = openList();
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);
        RecyclerView groups = list.requireView().findViewById(R.id.rvGroup);

        // Scrolls position 1 into view so its row is laid out before it is fetched.
        groups.scrollToPosition(1);
        ShellHost.row(groups, 1).findViewById(R.id.btnGroup).performClick();
        // One tap filters to that group's single product.
        assertEquals(1, rows.getAdapter().getItemCount());
        ShellHost.row(groups, 1).findViewById(R.id.btnGroup).performClick();
        // A second tap on the same group clears the filter, and both products show again.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void theListIsSearchedByNameAndItsExportIsPremiumOnly() {
        addItem(context, "Kopi Susu");
        addItem(context, "Teh Manis");
        ProductListFragment list = openList();
        RecyclerView rows = list.requireView().findViewById(R.id.rvListItem);
        assertEquals(2, rows.getAdapter().getItemCount());

        EditText search = list.requireView().findViewById(R.id.etSearch);
        search.requestFocus();
        search.setText("kopi");
        // Advances the paused main looper by one second so the search posted by the text change
        // runs. The match ignores case: "kopi" finds "Kopi Susu".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rows.getAdapter().getItemCount());

        // Export is blocked without Premium and shows the premium toast.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_export));
        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
    }
}
