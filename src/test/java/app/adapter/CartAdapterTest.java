/*
 * Renders two cart lines through CartAdapter in a Robolectric activity and checks the quantity,
 * unit price, subtotal and discount text of each row. The list is measured and laid out by hand,
 * and the main looper is drained, so view holders exist before assertRow looks them up by
 * position.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.FreshDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The cart rows show each line's quantity, unit price, subtotal and discount, as VCrt binds them. */
@RunWith(RobolectricTestRunner.class)
public class CartAdapterTest {

    @Test
    public void twoRowsShowTheirFigures() {
        FreshDatabase.context();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompat widgets need an AppCompat theme, and it has to be set before setup() runs
        // onCreate.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        List<Item> cartItems = new ArrayList<>(Arrays.asList(
                cartItem("1", "Kopi", 3, "12500", "0"),
                cartItem("2", "Teh", 2, "4000", "1500")));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CartAdapter(activity, cartItems, null));
        activity.setContentView(list);
        // Forcing measure and layout makes the RecyclerView bind its rows now. The 1000 by 2000
        // box is large enough for both rows, so both view holders can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();

        // Row one is 3 × 12500 = 37500, with thousands grouped by dots, and its "0" discount
        // leaves the field blank. Row two's subtotal is 2 × 4000 = 8000 before discount, and its
        // 1500 discount is shown as "- 1.500".
        assertRow(list, 0, "3", "12.500", "37.500", "");
        assertRow(list, 1, "2", "4.000", "8.000", "- 1.500");
    }

    private static Item cartItem(String id, String name, double quantity, String price, String discount) {
        Item item = new Item();
        item.setId_item(id);
        item.setNama(name);
        item.setJumlah(quantity);
        item.setHarga(price);
        item.setHarga_ori(price);
        item.setDiskon(discount);
        return item;
    }

    /**
     * Finds the bound row by adapter position and compares the text of its four TextViews exactly,
     * so separators and the discount prefix must match character for character.
     */
    private static void assertRow(RecyclerView list, int position, String quantity, String unitPrice,
                                  String subtotal, String discount) {
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(quantity, ((TextView) row.findViewById(R.id.tvJumlah)).getText().toString());
        assertEquals(unitPrice, ((TextView) row.findViewById(R.id.tvHargaSatuan)).getText().toString());
        assertEquals(subtotal, ((TextView) row.findViewById(R.id.tvSubtotal)).getText().toString());
        assertEquals(discount, ((TextView) row.findViewById(R.id.tvDiskon)).getText().toString());
    }
}
