/*
 * Replays the steps the selling screens take, against a fresh database. sell() writes a sale with
 * its point award, one line, a stock deduction and the recap figures in one database transaction.
 * It then writes the payment and its cash-flow row in a second transaction and records the
 * customer's last sale. cancel() reverses the points and the stock inside one transaction. The
 * tests read back sales, lines, payments, points, stock, cash balances and revenue to check each
 * step.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.PointLog;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.DiscountCalculator;
import app.util.DateRanges;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;
import dao.SettingDao;

/** A sale with its lines, payment, points and stock, written and undone the way VByr and VDtlTrx do it. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRepositoryTest {

    private Context context;
    private TransactionRepository transactions;
    private CustomerDao customers;
    private String customerId;
    private String itemId;
    private String batchId;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        SettingDao settings = new SettingDao(context);
        settings.setItemUseStock("1");
        settings.setTrxUsePoin("1");
        // With TrxPoinAmt at "1000", the recalculation test expects a total of 9000 to give 9
        // points.
        settings.setTrxPoinAmt("1000");
        customers = new CustomerDao(context);
        // This customer is inserted first, so it takes id "1", the walk-in that the points test
        // sells to.
        addCustomer("Umum", "1");
        customerId = addCustomer("Ani", "1");
        Item item = new Item();
        item.setNama("Kopi");
        item.setHarga("5000");
        item.setHarga_dasar("3000");
        item.setIs_stok("1");
        item.setUse_poin("1");
        ItemDao items = new ItemDao(context);
        items.insertItem(item);
        itemId = items.maxId();
        StockPurchase batch = new StockPurchase();
        batch.setItemId(itemId);
        // One batch of 10 units backs every sale in these tests.
        batch.setStock("10");
        StockStore stock = new StockStore(context);
        stock.insertItem(batch);
        batchId = stock.maxId();
        transactions = new TransactionRepository(context);
    }

    @Test
    public void aPaidSaleStoresItsLineItsPaymentAndTheCustomersPoints() {
        // 3 × 5000 = 15000 is paid with 20000 in cash, leaving 5000 change. That gives 15 points
        // and stock of 10 - 3 = 7. The cash balance and today's revenue are both 15000, because
        // the cash row records the total, not the amount tendered.
        String id = sell(customerId, 3, "1", "20000", 15);

        TransactionRecord sale = transactions.getTransactionById(id);
        assertEquals("Ani", sale.getCustomerName());
        assertEquals(15000, Double.parseDouble(sale.getTotalPrice()), 0);
        assertEquals("15", sale.getPoints());
        List<TransaksiDetail> lines = new TransaksiDetailDao(context).listByTransaksi(id);
        assertEquals(1, lines.size());
        assertEquals(3, Double.parseDouble(lines.get(0).getJumlah()), 0);
        List<Payment> payments = new PaymentStore(context).listActiveByTransaction(id);
        assertEquals(1, payments.size());
        assertEquals(5000, Double.parseDouble(payments.get(0).getChange()), 0);
        assertEquals(15000, new PaymentStore(context).sumByTransaction(id), 0);
        assertTrue(DiscountCalculator.isFullyPaid(context, sale));
        assertEquals("15", customers.getPoin(customerId));
        assertEquals(id, customers.findById(customerId).getLast_id_t());
        PointLog log = new PointLogDao(context).findPage(customerId, 10, 0).get(0);
        assertEquals(id, log.getTransactionId());
        assertEquals("15", log.getFinalPoints());
        assertEquals(7, new StockStore(context).getTotalStock(itemId), 0);
        assertEquals(15000, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0);
        assertEquals(15000, transactions.getTotalRevenue(today(), today()), 0);
    }

    @Test
    public void cancellingASaleUndoesItsPaymentPointsAndStock() {
        // The sale is paid exactly, so its cash row holds 15000 before the cancel.
        String id = sell(customerId, 3, "1", "15000", 15);

        // cancel() touches only the sale, points and stock. The empty payment list, zero cash
        // balance and zero revenue are therefore expected from cancelTransaction itself.
        cancel(id, "wrong item");

        TransactionRecord sale = transactions.getTransactionDetail(id);
        assertEquals("1", sale.getIsCancel());
        assertEquals("wrong item", sale.getCancelNote());
        assertTrue(new PaymentStore(context).listActiveByTransaction(id).isEmpty());
        assertFalse(new PaymentStore(context).hasActivePayment(id));
        assertEquals("0", customers.getPoin(customerId));
        // The newest point log is the -15 reversal written by cancel(), which leaves the customer
        // at 0.
        assertEquals("-15", new PointLogDao(context).findPage(customerId, 10, 0).get(0).getPoints());
        assertEquals(10, new StockStore(context).getTotalStock(itemId), 0);
        assertEquals(0, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0);
        assertEquals(0, transactions.getTotalRevenue(today(), today()), 0);
    }

    @Test
    public void walkInCustomersAndCustomersWithoutPointsEarnNone() {
        // addPoin is asked for 5 points in both sales. Even so, the walk-in id "1" and a customer
        // with use_poin "0" are expected to keep 0, while the sale still records its 5.
        String walkIn = sell("1", 1, "1", "5000", 5);
        String noPoints = addCustomer("Budi", "0");
        sell(noPoints, 1, "1", "5000", 5);

        assertEquals("0", customers.getPoin("1"));
        assertEquals("0", customers.getPoin(noPoints));
        assertEquals("5", transactions.getTransactionById(walkIn).getPoints());
    }

    @Test
    public void anUnderpaidSaleOwesTheRestAndRecalculatingKeepsWhatWasPaid() {
        // 2 × 5000 = 10000 is met with 4000 by transfer. There is no change, so 4000 is recorded
        // as non-cash and the sale stays unpaid.
        String id = sell(customerId, 2, "2", "4000", 0);
        TransactionRecord sale = transactions.getTransactionById(id);

        assertFalse(DiscountCalculator.isFullyPaid(context, sale));
        assertEquals(1, transactions.countUnpaidForCustomer(customerId));

        // This applies a 1000 extra discount with the note "10%". After recalculation the total is
        // 9000 and the profit is 9000 - 2 × 3000 = 3000. The 4000 paid is kept, and the customer's
        // points become 9 even though the sale first gave 0.
        transactions.updateDiscountPlus(id, "1000", "1", "10%");
        transactions.recalculateTransaction(id);

        TransactionRecord recalculated = transactions.getTransactionById(id);
        assertEquals(10000, Double.parseDouble(recalculated.getInitialTotal()), 0);
        assertEquals(9000, Double.parseDouble(recalculated.getTotalPrice()), 0);
        assertEquals(3000, Double.parseDouble(recalculated.getProfit()), 0);
        assertEquals(4000, Double.parseDouble(recalculated.getPaid()), 0);
        assertEquals("10%", recalculated.getDiscountNote());
        assertEquals("9", customers.getPoin(customerId));
        assertEquals(0, Double.parseDouble(new CashFlowDao(context).getKasBalance()), 0);
        assertEquals(4000, Double.parseDouble(new CashFlowDao(context).getNonKasBalance()), 0);
    }

    private String addCustomer(String name, String usePoints) {
        Pelanggan customer = new Pelanggan();
        customer.setNama(name);
        customer.setUse_poin(usePoints);
        customers.insertCustomer(customer);
        return customers.maxId();
    }

    /** Pay-now sale of one line, as VByr.saveTransaction and savePayment write it. */
    private String sell(String customer, double qty, String paymentType, String tendered, int points) {
        // Every sale is one line of the 5000 item, so the total is qty × 5000. The caller's points
        // are stored as given, not derived from the total.
        double total = qty * 5000;
        TransactionRecord sale = new TransactionRecord();
        sale.setCustomerId(customer);
        sale.setTotalPrice(String.valueOf(total));
        sale.setExtraDiscount("0");
        sale.setTax("0");
        sale.setPaid(tendered);
        sale.setPoints(String.valueOf(points));
        // Sale, points, line, stock and recap figures share one database transaction.
        // endTransaction runs in finally, and only a block that reaches markTransactionSuccessful
        // is marked successful.
        transactions.beginTransaction();
        String id;
        try {
            assertTrue(transactions.insertTransaction(sale));
            // maxId right after the insert gives the new sale's id, which every later row refers
            // to.
            id = transactions.maxId();
            customers.addPoin(customer, points);
            PointLog pointLog = new PointLog();
            pointLog.setCustomerId(customer);
            pointLog.setTransactionId(id);
            pointLog.setPoints(String.valueOf(points));
            pointLog.setFinalPoints(customers.getPoin(customer));
            new PointLogDao(context).insert(pointLog);

            TransaksiDetail line = new TransaksiDetail();
            line.setId_transaksi(id);
            line.setId_pelanggan(customer);
            line.setId_item(itemId);
            line.setNama_item("Kopi");
            line.setHarga("5000");
            line.setHarga_pokok("3000");
            line.setJumlah(String.valueOf(qty));
            line.setDiskon("0");
            line.setRekap_harga_detail(String.valueOf(total));
            line.setId_stok(batchId);
            new TransaksiDetailDao(context).addDetail(line);
            new StockStore(context).deductStock(itemId, batchId, qty, id);
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("rekap_harga_awal", total);
            // Profit is the total less qty × 3000 cost; for example, three units give 15000 - 9000
            // = 6000.
            values.put("laba_rugi", total - qty * 3000);
            transactions.updateRows("toko_transaksi", values, "id_transaksi=" + id);
            transactions.markTransactionSuccessful();
        } finally {
            transactions.endTransaction();
        }

        PaymentStore payments = new PaymentStore(context);
        payments.beginTransaction();
        try {
            // Change is whatever exceeds the total and is never negative: 20000 tendered on 15000
            // gives 5000, and 4000 on 10000 gives 0.
            double change = Math.max(0, Double.parseDouble(tendered) - total);
            Payment payment = new Payment();
            payment.setTransactionId(id);
            payment.setPaid(tendered);
            payment.setPrice(String.valueOf(total));
            payment.setPaymentTypeId(paymentType);
            payment.setChange(String.valueOf(change));
            // The cash-flow row records the total when change was given and the tendered amount
            // otherwise, so overpayment does not inflate the balance.
            String paid = change > 0 ? String.valueOf(total) : tendered;
            payments.addPayment(payment);
            CashFlow cash = new CashFlow();
            cash.setTransactionId(id);
            cash.setPaymentId(payments.maxId());
            cash.setPaymentTypeId(paymentType);
            if (paymentType.equals("1")) cash.setTunai(paid);
            else cash.setNonTunai(paid);
            new CashFlowDao(context).insertCashFlow(cash);
            payments.markTransactionSuccessful();
        } finally {
            payments.endTransaction();
        }
        // The sale is read back after both transactions, so the customer's last-sale fields come
        // from the stored sale.
        TransactionRecord saved = transactions.getTransactionById(id);
        Pelanggan buyer = customers.findById(saved.getCustomerId());
        buyer.setLast_t(saved.getQuantity());
        buyer.setLast_id_t(saved.getTransactionId());
        customers.updateLastTransaction(buyer);
        return id;
    }

    /** As VDtlTrx.cancelTransaction. */
    private void cancel(String id, String reason) {
        // The sale and its lines are read before the transaction opens. Points are reversed by the
        // stored figure, and each line's units go back to the batch it recorded, with its
        // materials restored by line id.
        TransactionRecord sale = transactions.getTransactionById(id);
        List<TransaksiDetail> lines = new TransaksiDetailDao(context).listByTransaksi(id);
        transactions.beginTransaction();
        try {
            transactions.cancelTransaction(id, reason);
            customers.subtractPoin(sale.getCustomerId(), Integer.parseInt(sale.getPoints()));
            PointLog pointLog = new PointLog();
            pointLog.setCustomerId(sale.getCustomerId());
            pointLog.setTransactionId(id);
            pointLog.setPoints("-" + sale.getPoints());
            pointLog.setFinalPoints(customers.getPoin(sale.getCustomerId()));
            new PointLogDao(context).insert(pointLog);
            for (TransaksiDetail line : lines) {
                new StockStore(context).addStockForRecordLogged(line.getId_item(), line.getId_stok(), Double.parseDouble(line.getJumlah()), id);
                new StockDao(context).restoreTransactionStock(id, line.getId_transaksi_detail());
            }
            transactions.markTransactionSuccessful();
        } finally {
            transactions.endTransaction();
        }
    }

    /**
     * Today's ISO date, used as both ends of the revenue range.
     */
    private String today() {
        return new LocaleFormatter(context).formatIsoDate(DateRanges.nowSeconds());
    }
}
