/*
 * Tests the recalculate-profits action of VTrblSht. setUp stores the product "Kopi" with price
 * 5000 and base price 3500, then writes a sold line straight into toko_transaksi_detail with
 * harga_pokok 0. recalculateProfits opens the activity, taps btnHitungProfit, answers the confirm
 * dialog with the given button and drains the main looper. costPrice then reads harga_pokok of
 * line "1" back. Answering yes should fill 3500, show a toast and finish the activity; answering
 * no should leave 0 and the activity open.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.model.Item;

import app.dao.ItemDao;
import app.dao.TransaksiDetailDao;
import app.util.FreshDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.galdanix.griyopos.R;

/** J68: troubleshooting (settings "Troubleshooting") fills missing cost prices of sold lines. */
@RunWith(RobolectricTestRunner.class)
public class VTrblShtTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Item item = new Item();
        item.setNama("Kopi");
        item.setHarga("5000");
        item.setHarga_dasar("3500");
        new ItemDao(context).insertItem(item);
        // The line points at item id 1 and is read back as id 1 in costPrice, so both tests rely
        // on these being the first rows of their tables.
        new TransaksiDetailDao(context).execSql(
                "INSERT INTO toko_transaksi_detail (id_transaksi, id_item, nama_item, jumlah, harga, harga_pokok) VALUES (1, 1, 'Kopi', 2, 5000, 0)");
    }

    private VTrblSht recalculateProfits(int answer) {
        VTrblSht activity = Robolectric.buildActivity(VTrblSht.class, new Intent(context, VTrblSht.class)).setup().get();
        activity.findViewById(R.id.btnHitungProfit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // Runs anything the dialog answer posted to the main thread, so the toast and finish are
        // in place before the asserts.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private double costPrice() {
        return Double.parseDouble(new TransaksiDetailDao(context).findById("1").getHarga_pokok());
    }

    @Test
    public void missingCostPricesAreFilledFromTheProduct() {
        VTrblSht activity = recalculateProfits(DialogInterface.BUTTON_POSITIVE);
        // 3500 is the harga_dasar given to the product in setUp; harga_pokok is stored as text and
        // parsed to a double, hence the 0.001 tolerance.
        assertEquals(3500, costPrice(), 0.001);
        assertEquals("Profits has been recalculated", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringNoChangesNothing() {
        VTrblSht activity = recalculateProfits(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, costPrice(), 0.001);
        assertFalse(activity.isFinishing());
    }
}
