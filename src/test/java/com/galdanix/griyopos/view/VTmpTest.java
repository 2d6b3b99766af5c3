/*
 * Checks the VTmp debug viewer against one user that setUp inserts with the username "kasir". One
 * test opens the activity with a "debug_text" extra and expects that text to be visible. It then
 * taps the user-list button and reads the second row of the list. The other test opens the
 * activity without the extra and expects the debug line to be GONE.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;

import app.dao.UserDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J75: the debug viewer dumps raw rows of a table. */
@RunWith(RobolectricTestRunner.class)
public class VTmpTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        User user = new User();
        user.setUsername("kasir");
        new UserDao(context).insert(user);
    }

    @Test
    public void userRowsAreDumpedUnderTheDebugText() {
        VTmp activity = Robolectric.buildActivity(VTmp.class,
                new Intent(context, VTmp.class).putExtra("debug_text", "sync 3 rows")).setup().get();
        TextView debug = activity.findViewById(R.id.tvDebugData);
        assertEquals(View.VISIBLE, debug.getVisibility());
        assertEquals("sync 3 rows", debug.getText().toString());

        activity.findViewById(R.id.btnDaftarUser).performClick();
        RecyclerView list = activity.findViewById(R.id.rvListTemporary);
        // The list holds two rows although setUp inserted one user; the row holding the inserted
        // user is the one at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition would give null without them. The exact width of 480
        // and the unspecified height let every row be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        TextView row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTemporary1);
        // The row text is passed as the failure message, so a failed match prints what the row
        // really held.
        assertTrue(row.getText().toString(), row.getText().toString().contains("username:kasir"));
    }

    @Test
    public void withoutDebugTextTheDebugLineStaysHidden() {
        VTmp activity = Robolectric.buildActivity(VTmp.class, new Intent(context, VTmp.class)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tvDebugData).getVisibility());
    }
}
