/*
 * Robolectric tests of the sales-return screen for one line of a sale. setUp makes a coffee item
 * at 5000 with stock 10. Each test records its own sale, then opens the screen on the first line
 * of that sale. The first test returns one of three coffees and checks the return row, the
 * negative refund payment, the cash balance, the stock, the transaction's return flag and total,
 * and the line quantity. The second test enters a refund above what was paid and checks that it is
 * refused before any dialog, with nothing written.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiRetur;

import app.dao.CashFlowDao;
import app.dao.PaymentStore;
import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.dao.TransaksiReturDao;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J16: a sales return of one item line, opened from VDtlTrx's item actions. */
@RunWith(RobolectricTestRunner.class)
public class VRetTrxDtlTest {

    private Context context;
    private String coffee;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
    }

    private VRetTrxDtl open(String sale) {
        Intent intent = new Intent(context, VRetTrxDtl.class);
        intent.putExtra("id_transaksi", sale);
        // The line id comes from the sale's only line, so the sale must be recorded before open is
        // called.
        intent.putExtra("id_transaksi_detail", new TransaksiDetailDao(context).listByTransaksi(sale).get(0).getId_transaksi_detail());
        return Robolectric.buildActivity(VRetTrxDtl.class, intent).setup().get();
    }

    @Test
    public void returningOneOfThreeRefundsItInCashAndPutsItBackInStock() {
        // Three coffees are sold for 15000, fully paid, leaving stock 10 - 3 = 7.
        String sale = SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{3}, 0, 15000);
        VRetTrxDtl activity = open(sale);

        // Choosing the quantity option and saving asks for confirmation. The positive button
        // confirms it, and the looper is then idled so the return is written.
        activity.findViewById(R.id.rbQty).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        TransaksiReturDao returns = new TransaksiReturDao(context);
        TransaksiRetur retur = returns.findById(returns.maxId());
        assertEquals("Kopi", retur.getNama_item());
        // One unit is returned, refunding its 5000 price.
        assertEquals(1, Double.parseDouble(retur.getRetur_jumlah()), 0);
        assertEquals(5000, Double.parseDouble(retur.getRetur_uang()), 0);
        List<Payment> refunds = new PaymentStore(context).listReturnsByTransaction(sale);
        assertEquals(1, refunds.size());
        assertEquals(-5000, Double.parseDouble(refunds.get(0).getPaid()), 0);
        // The cash balance is 15000 received minus the 5000 refund.
        assertEquals(10000, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0);
        // The returned unit goes back to stock: 7 + 1 = 8.
        assertEquals(8, new StockStore(context).getTotalStock(coffee), 0);
        TransactionRecord trx = new TransactionRepository(context).getTransactionDetail(sale);
        assertEquals("1", trx.getIsReturn());
        // The transaction total falls from 15000 to 10000, and the line's quantity from 3 to 2.
        assertEquals(10000, Double.parseDouble(trx.getTotalPrice()), 0);
        assertEquals(2, Double.parseDouble(new TransaksiDetailDao(context).listByTransaksi(sale).get(0).getJumlah()), 0);
    }

    @Test
    public void aRefundAboveWhatWasPaidIsRefused() {
        // This sale of 15000 has only 10000 paid, which sets the refund ceiling for the test.
        String sale = SellingFixture.sell(context, "1", new String[]{coffee}, new double[]{3}, 0, 10000);
        VRetTrxDtl activity = open(sale);

        // tvEdit opens the amount for manual entry. 12000 is above the 10000 paid.
        activity.findViewById(R.id.tvEdit).performClick();
        ((EditText) activity.findViewById(R.id.etAmount)).setText("12000");
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(context.getString(R.string.sales_return_amt_exceeded_pay), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // maxId returns "0" when no return row exists, so nothing was saved.
        assertEquals("0", new TransaksiReturDao(context).maxId());
        assertTrue(new PaymentStore(context).listReturnsByTransaction(sale).isEmpty());
        // Stock stays at 10 - 3 = 7 because nothing was returned.
        assertEquals(7, new StockStore(context).getTotalStock(coffee), 0);
    }
}
