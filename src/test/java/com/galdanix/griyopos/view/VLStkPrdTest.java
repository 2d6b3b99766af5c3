/*
 * Robolectric tests of the screen listing one product's stock batches. setUp creates a
 * stock-tracked item and adds two purchase batches through StockStore, with stock 10 at 14000 and
 * stock 5 at 14500. The tests then open the screen with the item id under the "id" extra. logIn
 * stores a user in the database and saves it as the current user in AppPreferences, so the
 * screen's access check runs against that user. The tests cover the listed total, the add button,
 * deleting a batch through a confirm dialog, and turning away a user who is not admin.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J26: the stock batches of a product, listed as the product screen's "stock detail" opens them. */
@RunWith(RobolectricTestRunner.class)
public class VLStkPrdTest {

    private Context context;
    private String itemId;

    /**
     * The user is inserted before being saved to preferences. Its id is read back with maxId, so
     * the saved user matches the database row. Permission is set to the empty string, which leaves
     * isAdmin as the only right under test.
     */
    private void logIn(String isAdmin) {
        User user = new User();
        user.setUsername("kasir");
        user.setIsAdmin(isAdmin);
        user.setPermission("");
        new UserDao(context).insert(user);
        user.setUserId(new UserDao(context).maxId());
        AppPreferences.getInstance(context).saveUser(user);
    }

    /**
     * Each call adds one batch for the item created in setUp, so itemId must be set before any
     * call.
     */
    private void addBatch(String stock, String buyPrice) {
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        batch.setBuyPrice(buyPrice);
        batch.setStock(stock);
        new StockStore(context).insertItem(batch);
    }

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Gula 1kg");
        item.setHarga("16000");
        item.setIs_stok("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        itemId = items.maxId();
        // Together the two batches give 10 + 5 = 15 units, the total that the first test expects.
        addBatch("10", "14000");
        addBatch("5", "14500");
    }

    private VLStkPrd open() {
        Intent intent = new Intent(context, VLStkPrd.class);
        intent.putExtra("id", itemId);
        return Robolectric.buildActivity(VLStkPrd.class, intent).setup().get();
    }

    @Test
    public void theBatchesAreListedWithTheirTotalAndAddOpensTheBatchEditor() {
        logIn("1");
        VLStkPrd activity = open();
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        assertEquals(2, list.getAdapter().getItemCount());
        // startsWith is used because the shown text can carry more after the number, such as a
        // unit or decimals.
        assertTrue(((TextView) activity.findViewById(R.id.tvStock)).getText().toString().startsWith("15"));

        activity.findViewById(R.id.btnAdd).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VAdStkPrd.class.getName(), editor.getComponent().getClassName());
        assertEquals(itemId, editor.getStringExtra("id_item"));
    }

    @Test
    public void deletingABatchTakesItOffTheShownTotal() {
        logIn("1");
        VLStkPrd activity = open();
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        // The delete button asks for confirmation first. The positive button of the latest dialog
        // confirms it, and the main looper is then idled so the deletion and list refresh finish.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, list.getAdapter().getItemCount());
        // The total drops from 15 to 10, so the batch at position 0 is the one with stock 5, the
        // batch added last.
        assertTrue(((TextView) activity.findViewById(R.id.tvStock)).getText().toString().startsWith("10"));
    }

    @Test
    public void aCashierWithoutProductRightsIsTurnedAway() {
        // A non-admin with no permission string gets the no-access toast and the activity finishes
        // during setup.
        logIn("0");
        VLStkPrd activity = open();
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The add button is hidden as well, so nothing on the screen offers to add a batch.
        assertEquals(View.GONE, activity.findViewById(R.id.btnAdd).getVisibility());
    }
}
