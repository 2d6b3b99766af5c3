/*
 * Covers VLLogMaterial, the stock log of one material chosen by "id_material". setUp creates the
 * materials Tepung and Ragi, gives each an opening log entry, and gives Tepung a further entry
 * tied to transaction "7" (10 to 8). The screen is opened for Tepung, so only its two entries are
 * listed, the newest first. A row tied to a transaction is titled "#" plus its id and opens
 * VDtlTrx when tapped. A row with no transaction is shown as a stock update and opens nothing.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialLog;

import app.dao.MaterialDao;
import app.dao.MaterialLogDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J34: a material's log, opened from the material screen (VAdMtrl's log button). */
@RunWith(RobolectricTestRunner.class)
public class VLLogMaterialTest {

    private Context context;
    private VLLogMaterial activity;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // In the fresh database Tepung gets id "1" and Ragi id "2", the ids the log entries below
        // use.
        for (String name : new String[]{"Tepung", "Ragi"}) {
            Material material = new Material();
            material.setName(name);
            material.setStock("0");
            new MaterialDao(context).insertMaterial(material);
        }
        log("1", "", "0", "10", "stok awal");
        // Ragi's entry must not appear on Tepung's screen.
        log("2", "", "0", "5", "stok awal");
        // Inserted last, so it is the newest entry and comes first in the list.
        log("1", "7", "10", "8", "");
        Intent intent = new Intent(context, VLLogMaterial.class);
        intent.putExtra("id_material", "1");
        activity = Robolectric.buildActivity(VLLogMaterial.class, intent).setup().get();
        // Idling lets any posted loading of the list finish before the tests read rows.
        ShadowLooper.idleMainLooper();
    }

    private void log(String materialId, String transactionId, String before, String after, String note) {
        MaterialLog entry = new MaterialLog();
        entry.setMaterialId(materialId);
        entry.setTransactionId(transactionId);
        entry.setPreviousStock(before);
        entry.setNewStock(after);
        entry.setDescription(note);
        new MaterialLogDao(context).insert(entry);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        // Uses the layout manager, which returns the row's view only if it is currently laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void theMaterialsOwnLogsAreListedNewestFirstAndASaleOpensItsTransaction() {
        // The title is the logs label followed by the material's name.
        assertEquals(context.getString(R.string.logs) + " - Tepung", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        assertEquals(2, list.getAdapter().getItemCount());
        // The empty-list message is hidden when there is at least one entry.
        assertEquals(View.GONE, activity.findViewById(R.id.tvHasNoItem).getVisibility());
        assertEquals(context.getString(R.string.transaction) + " #7",
                ((TextView) row(0).findViewById(R.id.tvNama)).getText().toString());
        // An entry without a transaction is titled as a stock update; its own note ("stok awal")
        // is not used for the title.
        assertEquals(context.getString(R.string.update_stock),
                ((TextView) row(1).findViewById(R.id.tvNama)).getText().toString());

        row(0).findViewById(R.id.llDataContainer).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDtlTrx.class.getName(), opened.getComponent().getClassName());
        // The transaction id is passed on under "id_transaksi".
        assertEquals("7", opened.getStringExtra("id_transaksi"));
    }

    @Test
    public void aStockUpdateRowWithoutTransactionOpensNothing() {
        // The stock-update row has an empty transaction id, so tapping it starts no activity.
        row(1).findViewById(R.id.llDataContainer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
