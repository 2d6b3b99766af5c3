/*
 * Changes the quantity of the single line of a saved sale in VEditTrx and checks the line, the
 * sale total and the item stock. setUp sells 3 units of an item priced at 5000 and stocked at 10,
 * then opens the editor with the sale id and the id of its one detail line. typeQuantity() goes
 * through the quantity dialog and confirms it before save is pressed.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;

import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J15: the quantity of an item line of a saved sale is changed, opened from VDtlTrx's item tap. */
@RunWith(RobolectricTestRunner.class)
public class VEditTrxTest {

    private Context context;
    private String coffee;
    private String sale;
    private String lineId;
    private VEditTrx activity;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        sale = SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{3}, 0, 0);
        // The sale has only one detail line, so index 0 is the line being edited.
        lineId = new TransaksiDetailDao(context).listByTransaksi(sale).get(0).getId_transaksi_detail();
        Intent intent = new Intent(context, VEditTrx.class);
        intent.putExtra("id_transaksi", sale);
        intent.putExtra("id_transaksi_detail", lineId);
        activity = Robolectric.buildActivity(VEditTrx.class, intent).setup().get();
    }

    private void typeQuantity(String quantity) {
        // Tapping the quantity field opens a dialog. The new value is typed there rather than into
        // the field itself.
        activity.findViewById(R.id.etJumlah).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etJumlah)).setText(quantity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loweringTheQuantityRewritesTheLineTheTotalAndTheStock() {
        typeQuantity("2");
        activity.findViewById(R.id.btnSave).performClick();

        // The line drops from 3 to 2. The total becomes 2 × 5000 = 10000, and stock becomes 10 − 2
        // = 8.
        assertEquals(2, Double.parseDouble(new TransaksiDetailDao(context).findById(lineId).getJumlah()), 0);
        assertEquals(10000, Double.parseDouble(new TransactionRepository(context).getTransactionDetail(sale).getTotalPrice()), 0);
        assertEquals(8, new StockStore(context).getTotalStock(coffee), 0);
    }

    @Test
    public void aQuantityOfZeroIsRefused() {
        typeQuantity("0");
        activity.findViewById(R.id.btnSave).performClick();

        // A quantity of 0 is refused with a toast. The line keeps 3, and stock stays at 10 − 3 =
        // 7.
        assertEquals(context.getString(R.string.fill_the_item), ShadowToast.getTextOfLatestToast());
        assertEquals(3, Double.parseDouble(new TransaksiDetailDao(context).findById(lineId).getJumlah()), 0);
        assertEquals(7, new StockStore(context).getTotalStock(coffee), 0);
    }
}
