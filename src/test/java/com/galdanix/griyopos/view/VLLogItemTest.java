/*
 * Covers VLLogItem, the stock history of one product. setUp creates the product "Kopi" with two
 * stock log entries: a sale tied to transaction "7" (10 to 8) and a later change with no
 * transaction (8 to 12). The list shows the later entry first, with its change written as a signed
 * difference. Tapping a row opens the sale's transaction in VDtlTrx only when the row has a
 * transaction id; tapping the other row starts nothing.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockLog;

import app.dao.ItemDao;
import app.dao.ItemLogDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: the history log of a product, started from the product editor with "id_item". */
@RunWith(RobolectricTestRunner.class)
public class VLLogItemTest {

    private Context context;
    private VLLogItem activity;
    /**
     * The history list, looked up once in setUp and used by row().
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Kopi");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        String itemId = items.maxId();
        StockLog sale = new StockLog();
        sale.setItemId(itemId);
        // Only this entry is tied to a transaction, so only its row opens one.
        sale.setTransactionId("7");
        sale.setPreviousStock("10");
        sale.setNewStock("8");
        new ItemLogDao(context).insert(sale);
        // Has no transaction id and is inserted last, so it shows as row 0.
        StockLog count = new StockLog();
        count.setItemId(itemId);
        count.setPreviousStock("8");
        count.setNewStock("12");
        new ItemLogDao(context).insert(count);

        Intent intent = new Intent(context, VLLogItem.class);
        intent.putExtra("id_item", itemId);
        activity = Robolectric.buildActivity(VLLogItem.class, intent).setup().get();
        list = activity.findViewById(R.id.rvListItem);
    }

    private android.view.View row(int position) {
        // Reads the bound view of a row; the row must already be laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theLogListsStockChangesAndOpensTheSale() {
        assertEquals(2, list.getAdapter().getItemCount());
        // The difference is worked out from the two stocks: 12 - 8 = 4, shown as "8 + 4  >>  12".
        assertEquals(context.getString(R.string.stock) + ": 8 + 4  >>  12",
                ((TextView) row(0).findViewById(R.id.tvStock)).getText().toString());
        row(1).findViewById(R.id.llDataContainer).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDtlTrx.class.getName(), started.getComponent().getClassName());
        // The transaction id is passed on under "id_transaksi".
        assertEquals("7", started.getStringExtra("id_transaksi"));
    }

    @Test
    public void aRowWithoutSaleOpensNothing() {
        row(0).findViewById(R.id.llDataContainer).performClick();
        // No transaction id means no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
