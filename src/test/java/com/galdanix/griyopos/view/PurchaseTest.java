/*
 * Tests purchases: processing a saved purchase into stock, expense, cash flow and supplier debt;
 * the purchase list showing and reopening a row; and refusing a new purchase with no supplier.
 * Setup logs in an admin and inserts supplier 1 and item 1, Gula at 15000. savePurchaseOfTenBags
 * stores one purchase of ten bags at 12000 each, 120000 in total, unpaid. Its lines are held as
 * Gson JSON in the reference field.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.User;
import com.google.gson.Gson;

import app.dao.CashFlowDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.dao.ItemDao;
import app.dao.PurchaseStore;
import app.dao.StockStore;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J46: a saved purchase is processed (VAdPmbliPrs, opened by VAdPmbli with the purchase id); a new
 * purchase (VAdPmbli, opened by PurchaseListFragment) needs a supplier before it is saved; the list
 * shows a saved purchase and opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        User admin = new User();
        admin.setIsAdmin("1");
        // An admin user is saved before any screen opens.
        AppPreferences.getInstance(context).saveUser(admin);
        Supplier supplier = new Supplier();
        supplier.setName("PT Sumber");
        new SupplierDao(context).insertSupplier(supplier);
        Item item = new Item();
        item.setNama("Gula");
        item.setHarga("15000");
        new ItemDao(context).insertItem(item);
    }

    private String savePurchaseOfTenBags() {
        ItemBeli line = new ItemBeli();
        line.setId_item("1");
        line.setJenis("1");
        line.setJumlah("10");
        line.setHarga_beli_total("120000");
        line.setHarga_beli("12000");
        line.setHarga_jual("16000");
        line.setKedaluwarsa("");
        Purchase2 purchase = new Purchase2();
        purchase.setIdSupplier("1");
        purchase.setCreatedDate("2024-05-10");
        purchase.setDescription("Gula");
        // The purchase lines live in the reference field as a JSON list. Here that list holds a
        // single line.
        purchase.setReference(new Gson().toJson(Collections.singletonList(line)));
        purchase.setTotal("120000");
        purchase.setPaid("0");
        purchase.setExtraCost("0");
        PurchaseStore store = new PurchaseStore(context);
        store.insert(purchase);
        // The new purchase's id is read back from findLast, since the store assigns it.
        return store.findLast().getIdPurchase();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPartlyPaidPurchaseBecomesStockExpenseCashFlowAndDebt() {
        String purchaseId = savePurchaseOfTenBags();
        Intent intent = new Intent(context, VAdPmbliPrs.class);
        intent.putExtra("id_pembelian", purchaseId);
        VAdPmbliPrs activity = Robolectric.buildActivity(VAdPmbliPrs.class, intent).setup().get();

        activity.findViewById(R.id.btnBayar).performClick();
        ((EditText) latestDialog().findViewById(R.id.etPrice)).setText("100000");
        // The payment dialog starts with cash checked, so the 100000 is paid in cash.
        assertTrue(((CheckBox) latestDialog().findViewById(R.id.chkTunai)).isChecked());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnProses).performClick();
        // Processing asks for confirmation. The stock, expense and cash rows are written only
        // after the positive button.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        StockPurchase batch = new StockStore(context).getLatestByItem("1");
        assertEquals(10, Double.parseDouble(batch.getStock()), 0.001);
        assertEquals(12000, Double.parseDouble(batch.getBuyPrice()), 0.001);
        assertEquals(purchaseId, batch.getPurchaseId());
        Item item = new ItemDao(context).findById("1");
        // Processing moves the item's price from 15000 to the line's sell price of 16000, and its
        // base price to the buy price of 12000.
        assertEquals(16000, Double.parseDouble(item.getHarga()), 0.001);
        assertEquals(12000, Double.parseDouble(item.getHarga_dasar()), 0.001);

        ExpenseDao expenses = new ExpenseDao(context);
        ExpenseBill expense = expenses.findById(expenses.maxId());
        assertEquals(100000, Double.parseDouble(expense.getCost()), 0.001);
        // The 100000 paid becomes one expense linked to the purchase.
        assertEquals(purchaseId, expense.getPurchaseId());
        List<CashFlow> flows = new CashFlowDao(context).getCashFlows(null, 10, 0);
        assertEquals(1, flows.size());
        assertEquals("out", flows.get(0).getInOut());
        assertEquals(100000, Double.parseDouble(flows.get(0).getTunai()), 0.001);
        // The cash outflow is the only flow, so the cash balance is -100000.
        assertEquals(-100000, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0.001);

        // Supplier debt 20000 = total 120000 minus 100000 paid.
        assertEquals(20000, new DebtDao(context).getSupplierBalance("1"), 0.001);
        assertEquals("1", new PurchaseStore(context).findById(purchaseId).getIsProcessed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListShowsASavedPurchaseAndOpensItAgain() {
        String purchaseId = savePurchaseOfTenBags();
        VNvg home = ShellHost.home();
        PurchaseListFragment list = ShellHost.show(home, new PurchaseListFragment(), "ID_PEMBELIAN");
        View row = ShellHost.row(list.requireView().findViewById(R.id.rvListItem), 0);

        assertEquals("PT Sumber", ((TextView) row.findViewById(R.id.tvPemasok)).getText().toString());
        // The row shows the purchase id prefixed with "#".
        assertEquals("#" + purchaseId, ((TextView) row.findViewById(R.id.tvID)).getText().toString());
        row.findViewById(R.id.clDataContainer).performClick();
        // Tapping a row opens VAdPmbli with that purchase's id.
        assertEquals(purchaseId, ShellHost.started(home, VAdPmbli.class).getStringExtra("id_pembelian"));
    }

    @Test
    public void aPurchaseWithoutSupplierIsMarkedAndNotSaved() {
        Intent intent = new Intent(context, VAdPmbli.class);
        intent.putExtra("operasi", "CREATE");
        VAdPmbli activity = Robolectric.buildActivity(VAdPmbli.class, intent).setup().get();
        activity.findViewById(R.id.btnSave).performClick();
        // Confirming the save dialog does not bypass the supplier check.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etPemasok)).getError().toString());
        // An empty search over the first page of ten finds no purchase, so nothing was saved.
        assertEquals(0, new PurchaseStore(context).findPage("", 10, 0).size());
    }
}
