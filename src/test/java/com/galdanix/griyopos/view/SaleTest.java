/*
 * Drives a sale through the cart and payment activities. openPayment builds the cart VCrt expects
 * as JSON, clicks pay, and starts the VByr intent the cart produced, so any extras the cart
 * computes reach the payment screen. Each test then either confirms a payment dialog and reads
 * back what VByr saved through the DAOs, or reads the intent to check what the cart passed on.
 * Cart values stored in AppPreferences before openPayment act as a reopened cart.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.google.gson.Gson;

import app.dao.CashFlowDao;
import app.dao.ItemDao;
import app.dao.PaymentStore;
import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import dao.SettingDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J09: items put in the cart as TransactionAddFragment puts them, the cart (VCrt) opens the
 * payment (VByr), which saves the sale paid now or to be paid later.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {

    private Context context;
    /**
     * Kopi sells at 5000 and Roti at 8000, both with stock 10, so a cart of two Kopi and one Roti
     * totals 18000.
     */
    private String coffee;
    private String bread;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        bread = SellingFixture.addItem(context, "Roti", "8000", "6000", 10);
    }

    /** The cart of two Kopi and one Roti, then the payment screen the cart's pay button opens. */
    private VByr openPayment() {
        List<Item> cart = new ArrayList<>();
        // Lists up to 20 items from offset 0 with an empty filter, which here gives just Kopi and
        // Roti.
        for (Item item : new ItemDao(context).listPaged("", 20, 0)) {
            item.setJumlah(item.getNama().equals("Kopi") ? 2 : 1);
            cart.add(item);
        }
        Intent intent = new Intent(context, VCrt.class);
        // The cart screen gets the items as JSON plus the precomputed total: 2 x 5000 + 8000 =
        // 18000.
        intent.putExtra("list_item", new Gson().toJson(cart));
        intent.putExtra("total", DiscountCalculator.getTotal(cart));
        VCrt cartScreen = Robolectric.buildActivity(VCrt.class, intent).setup().get();
        cartScreen.findViewById(R.id.btnBayar).performClick();
        // The pay button starts VByr; building that intent into an activity carries the cart's
        // extras over.
        Intent payment = shadowOf(cartScreen).getNextStartedActivity();
        assertEquals(VByr.class.getName(), payment.getComponent().getClassName());
        return Robolectric.buildActivity(VByr.class, payment).setup().get();
    }

    private static AlertDialog confirm(VByr activity, int button, String amount) {
        // A null amount leaves the pay field untouched, for the pay-later button that needs no
        // amount.
        if (amount != null) ((EditText) activity.findViewById(R.id.etAmountPay)).setText(amount);
        activity.findViewById(button).performClick();
        // Returns the confirmation dialog the button opened; the caller presses its positive
        // button to save.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSalePaidNowStoresItsLinesTakesTheStockAndRecordsThePaymentAndCash() {
        VByr activity = openPayment();
        // 20000 is handed over on an 18000 sale.
        confirm(activity, R.id.btnBayar, "20000").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String id = new TransactionRepository(context).maxId();
        TransactionRecord sale = new TransactionRepository(context).getTransactionDetail(id);
        assertEquals(18000, Double.parseDouble(sale.getTotalPrice()), 0);
        List<TransaksiDetail> lines = new TransaksiDetailDao(context).listByTransaksi(id);
        assertEquals(2, lines.size());
        // Stock drops from 10 to 8 for Kopi and from 10 to 9 for Roti.
        assertEquals(8, new StockStore(context).getTotalStock(coffee), 0);
        assertEquals(9, new StockStore(context).getTotalStock(bread), 0);
        List<Payment> payments = new PaymentStore(context).listActiveByTransaction(id);
        assertEquals(1, payments.size());
        assertEquals(20000, Double.parseDouble(payments.get(0).getPaid()), 0);
        // Change is 20000 - 18000 = 2000.
        assertEquals(2000, Double.parseDouble(payments.get(0).getChange()), 0);
        List<CashFlow> cash = new CashFlowDao(context).getCashFlows(null, 10, 0);
        assertEquals(1, cash.size());
        assertEquals(id, cash.get(0).getTransactionId());
        assertEquals(payments.get(0).getPaymentId(), cash.get(0).getPaymentId());
        // The cash row records the 18000 the sale cost, not the 20000 handed over, and links to
        // both the sale and its payment.
        assertEquals(18000, Double.parseDouble(cash.get(0).getTunai()), 0);
        assertTrue(DiscountCalculator.isFullyPaid(context, sale));
        // After saving, the payment screen opens the sale's detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDtlTrx.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id_transaksi"));
    }

    @Test
    public void aSaleToPayLaterIsSavedUnpaid() {
        // Turns on the shop setting for paying later before the screen opens.
        new SettingDao(context).setPayAllowLater("1");
        VByr activity = openPayment();
        confirm(activity, R.id.btnBayarNanti, null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String id = new TransactionRepository(context).maxId();
        TransactionRecord sale = new TransactionRepository(context).getTransactionDetail(id);
        assertEquals(18000, Double.parseDouble(sale.getTotalPrice()), 0);
        assertEquals(0, Double.parseDouble(sale.getPaid()), 0);
        assertTrue(new PaymentStore(context).listActiveByTransaction(id).isEmpty());
        assertFalse(DiscountCalculator.isFullyPaid(context, sale));
        // Stock is taken even though nothing was paid.
        assertEquals(8, new StockStore(context).getTotalStock(coffee), 0);
        assertTrue(new CashFlowDao(context).getCashFlows(null, 10, 0).isEmpty());
    }

    @Test
    public void payingLessThanTheTotalIsRefused() {
        VByr activity = openPayment();
        AlertDialog dialog = confirm(activity, R.id.btnBayar, "10000");

        // 10000 is below the 18000 total, so the dialog shows the warning followed by a newline
        // and hides the confirm button.
        assertEquals(context.getString(R.string.pay_amount_is_less) + "\n", ((TextView) dialog.findViewById(R.id.tvKeterangan)).getText().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        // maxId reads 0 because no sale has been saved.
        assertEquals("0", new TransactionRepository(context).maxId());
        assertEquals(10, new StockStore(context).getTotalStock(coffee), 0);
    }

    @Test
    public void aReopenedCartTakesItsDiscountOfTheDeliveryInTheSubtotal() {
        new SettingDao(context).setTrxUseDelivery("1");
        new SettingDao(context).setTrxUseDeliveryDisc("1");
        AppPreferences cart = AppPreferences.getInstance(context);
        cart.setCartValue("is_delivery", "1");
        cart.setCartValue("delivery", "2000");
        // The stored discount of 1800 is 10% of the items alone. The expected 18000 shows the
        // percent is recomputed on 20000; using the stored 1800 would give 18200.
        cart.setCartValue("diskon", "1800");
        cart.setCartValue("diskon_persen", "10");
        cart.setCartValue("diskon_jenis", "%");

        // 18000 of items plus 2000 delivery, less 10%.
        assertEquals(18000, openPayment().getIntent().getDoubleExtra("totalTrans", 0), 0);
    }

    @Test
    public void aReopenedCartHandsItsDeadlineToThePayment() {
        // The cart's deadline must reach VByr unchanged under tglSelesai.
        AppPreferences.getInstance(context).setCartValue("deadline", "2030-01-15 10:00");

        assertEquals("2030-01-15 10:00", openPayment().getIntent().getStringExtra("tglSelesai"));
    }
}
