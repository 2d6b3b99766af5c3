/*
 * Builds one sale paid partly in cash and partly by transfer, one manual cash-out, one manual
 * non-cash-in and one cash expense. It then checks the CashFlowDao balances, in/out totals and
 * per-type summary that follow from them. The other tests cancel, delete or edit those rows and
 * check that the figures move with them. pay() refers to the payment types by the ids "1" and "2",
 * matching the order in which they are inserted.
 */
package app.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.PaymentType;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.FreshDatabase;
import dao.SettingDao;

/** Cash and non-cash balances and totals from sale payments, manual entries and expenses. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowDaoTest {

    private Context context;
    private CashFlowDao cashFlows;
    private String transactionId;
    /**
     * These ids are kept so the tests can later cancel the cash payment and delete the manual
     * cash-out and the expense.
     */
    private String cashPayment;
    private String manualOut;
    private String expense;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        cashFlows = new CashFlowDao(context);
        PaymentType cash = new PaymentType();
        cash.setName("Tunai");
        new PaymentTypeDao(context).insert(cash);
        PaymentType transfer = new PaymentType();
        transfer.setName("Transfer");
        new PaymentTypeDao(context).insert(transfer);
        Pelanggan walkIn = new Pelanggan();
        walkIn.setNama("Umum");
        new CustomerDao(context).insertCustomer(walkIn);
        TransactionRecord sale = new TransactionRecord();
        sale.setCustomerId("1");
        sale.setTotalPrice("35000");
        sale.setPaid("35000");
        TransactionRepository transactions = new TransactionRepository(context);
        transactions.insertTransaction(sale);
        transactionId = transactions.maxId();

        cashPayment = pay("1", "15000");
        pay("2", "20000");
        manualOut = manual("out", "5000", "0");
        manual("in", "0", "1000");
        ExpenseDao expenses = new ExpenseDao(context);
        ExpenseBill bill = new ExpenseBill();
        bill.setCost("2000");
        expenses.insertExpense(bill);
        expense = expenses.maxId();
        CashFlow flow = new CashFlow();
        flow.setExpenseId(expense);
        flow.setInOut("out");
        flow.setTunai("2000");
        flow.setNonTunai("0");
        cashFlows.insertCashFlow(flow);
    }

    @Test
    public void cashAndNonCashAreTotalledApartInAndOut() {
        // Cash is 15000 paid in, less the 5000 manual out and the 2000 expense, which gives 8000.
        // Non-cash is 20000 by transfer plus the 1000 manual in, which gives 21000, with nothing
        // going out.
        assertEquals(8000, Double.parseDouble(cashFlows.getKasBalance()), 0);
        assertEquals(21000, Double.parseDouble(cashFlows.getNonKasBalance()), 0);
        assertAmounts(cashFlows.getInTotals(null), 15000, 21000);
        assertAmounts(cashFlows.getOutTotals(null), 7000, 0);
        List<String> nonCashByType = cashFlows.getPaymentSummary(null);
        assertEquals(2, nonCashByType.size());
        // Summary entries are "type_:_amount" strings. The manual entry has no payment type, so
        // its 1000 is listed under the name "null", ahead of Transfer.
        assertTypeAmount(nonCashByType.get(0), "null", 1000);
        assertTypeAmount(nonCashByType.get(1), "Transfer", 20000);
    }

    @Test
    public void cancelledPaymentsAndDeletedEntriesOrExpensesDropOutOfTheTotals() {
        new PaymentStore(context).cancelPayment(cashPayment, "mistake");
        cashFlows.deleteById(manualOut);
        new ExpenseDao(context).deleteById(expense);
        // Balances are read only after refreshTotals, once the cancel and both deletions are done.
        cashFlows.refreshTotals();

        // With the 15000 payment cancelled and the 5000 and 2000 outflows removed, cash is 0 in
        // and 0 out, while the non-cash 21000 stays.
        assertEquals(0, Double.parseDouble(cashFlows.getKasBalance()), 0);
        assertEquals(21000, Double.parseDouble(cashFlows.getNonKasBalance()), 0);
        assertAmounts(cashFlows.getInTotals(null), 0, 21000);
        assertAmounts(cashFlows.getOutTotals(null), 0, 0);
        // Cancelling the payment also lowers the sale's paid amount from 35000 to 20000.
        assertEquals(20000, Double.parseDouble(new TransactionRepository(context).getTransactionDetail(transactionId).getPaid()), 0);
        // All five rows are still listed after the cancel and the deletions. Only with the
        // cash-hide-cancelled setting at "1" does the list shrink to the two live rows, the
        // transfer and the manual in.
        assertEquals(5, cashFlows.getCashFlows(null, 100, 0).size());
        new SettingDao(context).setCashHideBatal("1");
        assertEquals(2, cashFlows.getCashFlows(null, 100, 0).size());
    }

    @Test
    public void editingAnEntryMovesTheBalanceByTheDifference() {
        CashFlow entry = cashFlows.getCashFlow(manualOut);
        entry.setTunai("1000");
        entry.setLastUpdate("0");

        cashFlows.updateCashFlow(entry);

        // The edit moves the outflow from 5000 to 1000, so cash rises by the 4000 difference: 8000
        // + 4000 = 12000.
        assertEquals(12000, Double.parseDouble(cashFlows.getKasBalance()), 0);
    }

    /** A sale payment and its cash-flow row, as VByr.savePayment writes them. */
    private String pay(String paymentType, String amount) {
        Payment payment = new Payment();
        payment.setTransactionId(transactionId);
        payment.setPaid(amount);
        payment.setPrice(amount);
        payment.setPaymentTypeId(paymentType);
        PaymentStore payments = new PaymentStore(context);
        payments.addPayment(payment);
        String paymentId = payments.maxId();
        CashFlow flow = new CashFlow();
        flow.setTransactionId(transactionId);
        flow.setPaymentId(paymentId);
        flow.setPaymentTypeId(paymentType);
        // No in/out is set on a payment's row, yet the totals above count it as money in. A type
        // "1" amount goes to the cash column and any other type to non-cash.
        if (paymentType.equals("1")) flow.setTunai(amount);
        else flow.setNonTunai(amount);
        cashFlows.insertCashFlow(flow);
        return paymentId;
    }

    /** A hand-made entry, as VAdCshFlw saves one. */
    private String manual(String inOut, String cash, String nonCash) {
        CashFlow flow = new CashFlow();
        flow.setInOut(inOut);
        flow.setNote("entry");
        flow.setTunai(cash);
        flow.setNonTunai(nonCash);
        cashFlows.insertCashFlow(flow);
        // maxId gives the newest row's id, which is the entry just inserted.
        return cashFlows.maxId();
    }

    private static void assertTypeAmount(String entry, String type, double amount) {
        String[] parts = entry.split("_:_");
        assertEquals(type, parts[0]);
        assertEquals(amount, Double.parseDouble(parts[1]), 0);
    }

    /**
     * Each totals list holds cash at index 0 and non-cash at index 1.
     */
    private static void assertAmounts(List<String> totals, double cash, double nonCash) {
        assertEquals(cash, Double.parseDouble(totals.get(0)), 0);
        assertEquals(nonCash, Double.parseDouble(totals.get(1)), 0);
    }
}
