/*
 * Covers VHrgLain, which edits the extra named prices of one product. setUp inserts the product
 * "Beras", opens the screen with its id in "id_item", and adds one other price, "Grosir" at 11000,
 * through the add dialog, so every test starts with exactly one stored entry. The prices are read
 * back from the item's harga_lain value, which holds a JSON list that Gson decodes into HargaLain
 * objects. deleteFirstRow taps delete on the first list row and answers the confirmation dialog
 * with the given button.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.dao.ItemDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J29: other prices (wholesale, member...) of a product, started from the product editor with "id_item". */
@RunWith(RobolectricTestRunner.class)
public class VHrgLainTest {

    private Context context;
    /**
     * The new product's id as a string, passed both to the activity and to every findById lookup.
     */
    private String itemId;
    private VHrgLain activity;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Beras");
        item.setHarga("12000");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        // maxId gives the id of the row just inserted, since the database started empty.
        itemId = items.maxId();
        Intent intent = new Intent(context, VHrgLain.class);
        intent.putExtra("id_item", itemId);
        activity = Robolectric.buildActivity(VHrgLain.class, intent).setup().get();

        activity.findViewById(R.id.btnAdd).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etNama)).setText("Grosir");
        ((EditText) dialog.findViewById(R.id.etPrice)).setText("11000");
        // Pressing the positive button saves the entry straight into the product's record; the
        // tests read it from the DAO, not from the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog dismissal and the list refresh finish before a test looks at
        // rows.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<HargaLain> storedPrices() {
        // The anonymous TypeToken subclass keeps the generic List<HargaLain> type, which a plain
        // List.class would lose.
        return new Gson().fromJson(new ItemDao(context).findById(itemId).getHarga_lain(),
                new TypeToken<List<HargaLain>>() {}.getType());
    }

    private void deleteFirstRow(int answer) {
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        // findViewHolderForAdapterPosition only finds rows that are already bound, which the
        // earlier setup and looper idle ensure.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        // The answer is a DialogInterface button constant, so one helper serves both the confirm
        // and the cancel path.
        latestDialog().getButton(answer).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anOtherPriceIsAddedAndDeleted() {
        List<HargaLain> prices = storedPrices();
        assertEquals(1, prices.size());
        assertEquals("Grosir", prices.get(0).getNama());
        // The price is stored as text, so it is parsed and compared with a tolerance, allowing
        // forms such as "11000.0".
        assertEquals(11000.0, Double.parseDouble(prices.get(0).getHarga()), 0.001);

        deleteFirstRow(DialogInterface.BUTTON_POSITIVE);
        // A size of 0 rather than a failure shows that deleting the last entry leaves an empty
        // JSON list, not a missing value.
        assertEquals(0, storedPrices().size());
    }

    @Test
    public void answeringNoKeepsThePrice() {
        deleteFirstRow(DialogInterface.BUTTON_NEGATIVE);
        // Answering no leaves the stored list exactly as setUp created it.
        assertEquals(1, storedPrices().size());
    }
}
