/*
 * A Robolectric test of the screen that edits one sale line's internal note and status.
 * SellingFixture creates a coffee item and sells two of them. The line id is read back from
 * TransaksiDetailDao. The screen is opened with both the transaction id and the line id. The test
 * types a note, picks the second radio button and saves, then checks the stored line and the
 * RESULT_OK result.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransaksiDetail;

import app.dao.TransaksiDetailDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J17: the internal note and status of one item line, opened from VDtlTrx's item actions. */
@RunWith(RobolectricTestRunner.class)
public class VNoteTrxDtlTest {

    @Test
    public void theNoteAndStatusOfALineAreSaved() {
        Context context = SellingFixture.start();
        String coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        // The sale is for customer "1": 2 coffees at 5000 each, with no discount and 10000 paid.
        String sale = SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{2}, 0, 10000);
        TransaksiDetailDao details = new TransaksiDetailDao(context);
        // A sale with one item has one line, so index 0 is that line.
        String lineId = details.listByTransaksi(sale).get(0).getId_transaksi_detail();

        Intent intent = new Intent(context, VNoteTrxDtl.class);
        intent.putExtra("id_transaksi", sale);
        intent.putExtra("id_transaksi_detail", lineId);
        VNoteTrxDtl activity = Robolectric.buildActivity(VNoteTrxDtl.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText("less sugar");
        ((RadioButton) activity.findViewById(R.id.rb2)).setChecked(true);
        // Saving writes straight to the database; no looper idling is needed before the line is
        // read back.
        activity.findViewById(R.id.btnSave).performClick();

        TransaksiDetail line = details.findById(lineId);
        assertEquals("less sugar", line.getInternal_note());
        // The second radio button is stored as the status string "2".
        assertEquals("2", line.getInternal_stat());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
