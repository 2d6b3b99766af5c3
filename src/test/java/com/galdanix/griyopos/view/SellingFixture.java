/*
 * Writes test data through the app's DAOs and preferences: start prepares a fresh database with
 * the records a sale needs, and addItem and sell add items and sales on top. Ids are read back
 * from each DAO's maxId right after an insert, so calls must run one at a time, and the newest row
 * must be the one just written. sell writes the sale, its lines and the stock moves in one
 * database transaction, then writes the payment and cash row after that transaction ends.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.Context;

import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.User;

import app.dao.CashFlowDao;
import app.dao.CustomerDao;
import app.dao.ItemDao;
import app.dao.PaymentStore;
import app.dao.PaymentTypeDao;
import app.dao.StockDao;
import app.dao.StockStore;
import app.dao.TransactionRepository;
import app.dao.TransaksiDetailDao;
import app.dao.UnitDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.FreshDatabase;
import dao.SettingDao;

/**
 * Data for the selling tests, written through the app's DAOs the way first run, the item screens
 * and VByr write it: the walk-in customer "-" (id 1), cash (payment type 1), the unit "pcs", an
 * admin session, items with stock, and paid or unpaid sales.
 */
final class SellingFixture {

    private SellingFixture() {
    }

    static Context start() {
        Context context = FreshDatabase.context();
        User admin = new User();
        // The session user is saved with id 1 and the admin flag, without inserting a row in the
        // user table.
        admin.setUserId("1");
        admin.setName("Admin");
        admin.setIsAdmin("1");
        AppPreferences.getInstance(context).saveUser(admin);
        new SettingDao(context).setItemUseStock("1");
        // Inserted first on a fresh database, so it gets id 1, the customer id the tests pass to
        // sell.
        addCustomer(context, "-", "");
        PaymentType cash = new PaymentType();
        cash.setName("Tunai");
        cash.setGroupId("1");
        new PaymentTypeDao(context).insert(cash);
        MeasurementUnit unit = new MeasurementUnit();
        unit.setName("Pieces");
        unit.setAbbreviation("pcs");
        unit.setIsDecimal("0");
        new UnitDao(context).addUnit(unit);
        return context;
    }

    /** A cashier without a permission record, so one whose permissions allow nothing, logs in. */
    static void logInCashier(Context context) {
        User cashier = new User();
        cashier.setUsername("kasir");
        cashier.setIsAdmin("0");
        new UserDao(context).insert(cashier);
        // The session needs the stored id, so it is read back as the newest user row before the
        // user is saved to preferences.
        cashier.setUserId(new UserDao(context).maxId());
        AppPreferences.getInstance(context).saveUser(cashier);
    }

    static String addCustomer(Context context, String name, String phone) {
        Pelanggan customer = new Pelanggan();
        customer.setNama(name);
        customer.setAlamat("");
        customer.setNohp(phone);
        CustomerDao customers = new CustomerDao(context);
        customers.insertCustomer(customer);
        // Returns the newest customer id, which is this customer only if no other insert runs in
        // between.
        return customers.maxId();
    }

    /** A stocked item of unit "pcs" with one stock batch. */
    static String addItem(Context context, String name, String price, String cost, double stock) {
        Item item = new Item();
        item.setNama(name);
        item.setHarga(price);
        item.setHarga_dasar(cost);
        item.setIs_stok("1");
        item.setJenis_item("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        String itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        // The stock is stored as the text of a double, so 10 becomes "10.0".
        batch.setStock(String.valueOf(stock));
        // The batch's buy price is the item's cost, the figure the buy totals in ReportsTest
        // multiply by stock.
        batch.setBuyPrice(cost);
        new StockStore(context).insertItem(batch);
        return itemId;
    }

    /**
     * A sale of the given items and quantities with an extra discount, written as VByr's
     * saveTransaction writes it; a paid amount above zero adds the payment and its cash-flow row as
     * savePayment does.
     */
    static String sell(Context context, String customerId, String[] itemIds, double[] quantities, double discount, double paid) {
        TransactionRepository transactions = new TransactionRepository(context);
        TransaksiDetailDao details = new TransaksiDetailDao(context);
        StockStore stock = new StockStore(context);
        ItemDao items = new ItemDao(context);
        double subtotal = 0;
        for (int i = 0; i < itemIds.length; i++) {
            // Each line's amount is quantity times the item's price, for example 2 x 15000 =
            // 30000; no per-item discount is applied.
            subtotal += quantities[i] * Double.parseDouble(items.findById(itemIds[i]).getHarga());
        }
        double total = subtotal - discount;
        TransactionRecord sale = new TransactionRecord();
        sale.setCustomerId(customerId);
        sale.setTotalPrice(String.valueOf(total));
        sale.setExtraDiscount(String.valueOf(discount));
        sale.setTax("0");
        // The stored paid amount is capped at the total: paying 50000 on 30000 stores 30000, and
        // paying 0 stores 0, which leaves the sale unpaid.
        sale.setPaid(String.valueOf(Math.min(paid, total)));
        sale.setPoints("0");
        // endTransaction in finally closes the transaction even when a step throws; the
        // transaction is marked successful only if the code reaches markTransactionSuccessful.
        transactions.beginTransaction();
        String id;
        try {
            transactions.insertTransaction(sale);
            // The sale's id is taken as the newest one, read inside the same transaction.
            id = transactions.maxId();
            for (int i = 0; i < itemIds.length; i++) {
                Item item = items.findById(itemIds[i]);
                // Each line draws on the item's newest batch, so any batch added after addItem's
                // is the one used.
                String batchId = stock.getLatestByItem(itemIds[i]).getStockId();
                double amount = quantities[i] * Double.parseDouble(item.getHarga());
                TransaksiDetail line = new TransaksiDetail();
                line.setId_transaksi(id);
                line.setId_pelanggan(customerId);
                line.setId_item(itemIds[i]);
                line.setNama_item(item.getNama());
                line.setJenis_item(item.getJenis_item());
                line.setHarga(item.getHarga());
                line.setHarga_pokok(item.getHarga_dasar());
                line.setJumlah(String.valueOf(quantities[i]));
                line.setDiskon("0");
                line.setRekap_harga_detail(String.valueOf(amount));
                line.setId_stok(batchId);
                details.addDetail(line);
                stock.deductStock(itemIds[i], batchId, quantities[i], id);
                // The allocation is tied to the line just added, read back as the newest detail
                // id.
                new StockDao(context).allocateStock(itemIds[i], quantities[i], id, details.maxId());
            }
            ContentValues values = new ContentValues();
            // The code and the undiscounted subtotal are set after the lines, once the sale's id
            // is known.
            values.put("kode_transaksi", "TRX" + id);
            values.put("rekap_harga_awal", subtotal);
            transactions.updateRows("toko_transaksi", values, "id_transaksi=" + id);
            transactions.markTransactionSuccessful();
        } finally {
            transactions.endTransaction();
        }
        // When nothing is paid there is no payment and no cash row, as for a sale paid later.
        if (paid > 0) {
            PaymentStore payments = new PaymentStore(context);
            Payment payment = new Payment();
            payment.setTransactionId(id);
            payment.setPaid(String.valueOf(paid));
            payment.setPrice(String.valueOf(total));
            payment.setPaymentTypeId("1");
            // The payment keeps the full amount handed over and the change above the total: 50000
            // paid on 30000 gives change 20000.
            payment.setChange(String.valueOf(Math.max(0, paid - total)));
            payments.addPayment(payment);
            CashFlow cash = new CashFlow();
            cash.setTransactionId(id);
            // Links the cash row to the payment just added, read back as the newest payment id.
            cash.setPaymentId(payments.maxId());
            cash.setPaymentTypeId("1");
            // The cash row records at most the total, which is 30000 in that example.
            cash.setTunai(String.valueOf(Math.min(paid, total)));
            new CashFlowDao(context).insertCashFlow(cash);
        }
        return id;
    }
}
