/*
 * Tests paying all of one customer's unpaid sales in one go through VByrAll, and the Premium gate
 * on VPlgnTrx that leads there. Setup sells coffee at 5000 twice to one customer: three cups with
 * nothing paid, then two cups with 4000 paid. That leaves 21000 owed. Each test opens its screen
 * with the customer's id and then checks the stored payments, debt and cash balance.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.galdanix.griyopos.R;

import app.dao.CashFlowDao;
import app.dao.PaymentStore;
import app.dao.TransactionRepository;
import dao.SettingDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: a customer's unpaid sales, listed by VPlgnTrx (opened by the customer editor), paid in one
 * go by VByrAll, which VPlgnTrx opens only with Premium.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAllTest {

    private Context context;
    /**
     * The customer id returned by SellingFixture.addCustomer. forCustomer passes it as
     * id_pelanggan.
     */
    private String customer;
    private String first;
    private String second;

    @Before
    public void setUp() {
        context = SellingFixture.start();
        String coffee = SellingFixture.addItem(context, "Kopi", "5000", "3000", 10);
        customer = SellingFixture.addCustomer(context, "Budi", "0812");
        // Three cups at 5000 make 15000, all unpaid.
        first = SellingFixture.sell(context, customer, new String[]{coffee}, new double[]{3}, 0, 0);
        // Two cups make 10000. The final 4000 is recorded as a payment already made, leaving 6000
        // owed on this sale.
        second = SellingFixture.sell(context, customer, new String[]{coffee}, new double[]{2}, 0, 4000);
    }

    private Intent forCustomer(Class<?> screen) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("id_pelanggan", customer);
        return intent;
    }

    @Test
    public void withoutPremiumTheListDoesNotOpenPayAll() {
        VPlgnTrx list = Robolectric.buildActivity(VPlgnTrx.class, forCustomer(VPlgnTrx.class)).setup().get();

        list.findViewById(R.id.tvBayarSemua).performClick();

        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the gate stopped the click before VByrAll could open.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void payAllPaysEachUnpaidSaleInCash() {
        VByrAll activity = Robolectric.buildActivity(VByrAll.class, forCustomer(VByrAll.class)).setup().get();
        ((EditText) activity.findViewById(R.id.etAmountPay)).setText("21000");
        activity.findViewById(R.id.btnBayar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        TransactionRepository transactions = new TransactionRepository(context);
        assertEquals(15000, Double.parseDouble(transactions.getTransactionDetail(first).getPaid()), 0);
        // The 21000 covers the first sale's 15000 and the second sale's remaining 6000, so both
        // end fully paid.
        assertEquals(10000, Double.parseDouble(transactions.getTransactionDetail(second).getPaid()), 0);
        assertEquals(0, transactions.getCustomerDebt(customer), 0);
        assertEquals(1, new PaymentStore(context).listActiveByTransaction(first).size());
        // The second sale now has two active payments: the earlier 4000 and the new 6000. The
        // first sale has only the new one.
        assertEquals(2, new PaymentStore(context).listActiveByTransaction(second).size());
        // Cash balance 25000 = the 4000 taken at the sale plus the 21000 paid now.
        assertEquals(25000, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payingNonCashWithoutChoosingTheMethodIsRefused() {
        // Allowing non-cash payment makes the non-cash switch usable on VByrAll.
        new SettingDao(context).setPayAllowNonCash("1");
        VByrAll activity = Robolectric.buildActivity(VByrAll.class, forCustomer(VByrAll.class)).setup().get();
        ((SwitchCompat) activity.findViewById(R.id.swBayarNonTunai)).setChecked(true);
        // Checking the switch opens a dialog. It is dismissed without choosing a method, so the
        // later pay press has no method to use.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btnBayar).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.choose_payment_method), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, Double.parseDouble(new TransactionRepository(context).getTransactionDetail(first).getPaid()), 0);
        // The refusal stores nothing: the first sale stays unpaid and has no payment rows.
        assertTrue(new PaymentStore(context).listActiveByTransaction(first).isEmpty());
    }
}
