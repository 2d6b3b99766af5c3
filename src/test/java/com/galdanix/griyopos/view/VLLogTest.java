/*
 * Robolectric tests of the activity-log screen, run against a fresh database. setUp writes two log
 * rows through GeneralLogDao: a login row with no table or key, then a deletion on "transaksi"
 * with key 7. Each test builds the screen, lays out its RecyclerView with row(), and clicks a row.
 * The first test checks that the newest row is listed first and that clicking it opens the
 * transaction detail screen. The second checks that clicking a row with no transaction starts no
 * activity.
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
import com.galdanix.griyopos.model.TableChangeLog;

import app.dao.GeneralLogDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J60: the activity log (settings "Logs") lists the log rows and opens a transaction row. */
@RunWith(RobolectricTestRunner.class)
public class VLLogTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // The insert order sets which row is newest: the login row is written first, so it should
        // end up at position 1 and the deletion at position 0.
        log("", "", "login");
        log("transaksi", "7", "delete");
    }

    private void log(String table, String pk, String description) {
        TableChangeLog entry = new TableChangeLog();
        entry.setTableName(table);
        entry.setPkTable(pk);
        entry.setDescription(description);
        new GeneralLogDao(context).insert(entry);
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. Without these two
     * calls, findViewHolderForAdapterPosition returns null. The height is UNSPECIFIED so every row
     * can bind, and the click target is the row's llDataContainer, not the whole item view.
     */
    private View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llDataContainer);
    }

    @Test
    public void logRowsAreListedNewestFirstAndATransactionRowOpensIt() {
        VLLog activity = Robolectric.buildActivity(VLLog.class, new Intent(context, VLLog.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvListItem);
        // Only the two rows written in setUp exist, so the count is exactly 2.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        // The label is built from the transaction string, "#", the key and the description. The
        // row for key 7 should read "<transaction> #7 : delete".
        assertEquals(context.getString(R.string.transaction) + " #7 : delete",
                ((TextView) newest.findViewById(R.id.tvKeterangan)).getText().toString());

        newest.performClick();
        // The detail screen is started for a result. getNextStartedActivity would not return it
        // here, so the test reads it through getNextStartedActivityForResult.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VDtlTrx.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("id_transaksi"));
    }

    @Test
    public void aRowWithoutATransactionOpensNothing() {
        VLLog activity = Robolectric.buildActivity(VLLog.class, new Intent(context, VLLog.class)).setup().get();
        // Position 1 is the login row, whose empty table name and key should not lead to any
        // screen.
        row(activity.findViewById(R.id.rvListItem), 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
