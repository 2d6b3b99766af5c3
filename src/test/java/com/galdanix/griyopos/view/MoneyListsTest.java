/*
 * Opens the debt, expense and cash-flow screens from the shell's home activity and checks their
 * gating, rows, editors and totals. setUp makes paused AsyncTasks run on the calling thread, so
 * background loads finish inside the test. shown(tag) then idles the main looper and looks the
 * fragment up by its tag. Rows are inserted through the DAOs before a screen opens, and the
 * cashier tests log in a cashier first so the rights check is reached.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.ExpenseBill;

import app.dao.CashFlowDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.util.DateRanges;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * J47 supplier debts (behind the premium gate), J48 the expense list and J50 a day of cash flow,
 * opened from the main screen as its drawer and dashboard open them.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyListsTest {

    private Context context;
    private VNvg home;

    @Before
    public void setUp() {
        // This has to run before any screen opens, or a list loaded by an AsyncTask could still be
        // pending when its rows are counted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = FreshDatabase.context();
        home = ShellHost.home();
    }

    private Fragment shown(String tag) {
        ShadowLooper.idleMainLooper();
        // A null result means the screen was never added.
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void debtsStayClosedOnAFreshInstall() {
        // On a fresh install the debt screen is refused: no fragment is added, and the premium
        // toast is shown.
        home.onOpenDebt();

        assertNull(shown("ID_UTANG"));
        assertEquals(context.getString(R.string.feature_premium), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuppliersDebtRowOpensTheSuppliersDebtPage() {
        Debt debt = new Debt();
        debt.setIdSupplier("1");
        debt.setDebt("250000");
        new DebtDao(context).insertDebt(debt);
        // The fragment is shown directly, bypassing the premium gate that onOpenDebt applies in
        // the previous test.
        DebtFragment debts = ShellHost.show(home, new DebtFragment(), "ID_UTANG");

        RecyclerView rows = debts.requireView().findViewById(R.id.rvListItem);
        assertEquals(1, rows.getAdapter().getItemCount());
        ShellHost.row(rows, 0).findViewById(R.id.clDataContainer).performClick();
        // The row tap opens the debt detail page, passing the debt's supplier id "1" as
        // id_pemasok.
        assertEquals("1", ShellHost.started(home, VLDbtDtl.class).getStringExtra("id_pemasok"));
    }

    private void addExpense(String cost) {
        ExpenseBill expense = new ExpenseBill();
        expense.setCost(cost);
        expense.setQuantity("1");
        expense.setBillDate(DateRanges.getDateRange(context, "hari_ini").get(0));
        expense.setIsCashFund("1");
        expense.setDeduction("0");
        new ExpenseDao(context).insertExpense(expense);
    }

    @Test
    public void theExpenseListOpensItsRowsAndTheNewExpenseForm() {
        addExpense("120000");
        addExpense("30000");
        home.onOpenExpense();
        Fragment expenses = shown("ID_PENGELUARAN");

        RecyclerView rows = expenses.requireView().findViewById(R.id.rvListItem);
        // Both inserted expenses are listed.
        assertEquals(2, rows.getAdapter().getItemCount());
        expenses.requireView().findViewById(R.id.fabAdd).performClick();
        assertEquals("CREATE", ShellHost.started(home, VAdExpns.class).getStringExtra("operasi"));
        ShellHost.row(rows, 0).findViewById(R.id.clDataContainer).performClick();
        Intent editor = ShellHost.started(home, VAdExpns.class);
        assertEquals("UPDATE", editor.getStringExtra("operasi"));
        // Row 0 must be the first result of an empty expense search, and its id travels as
        // id_biaya_transaksi.
        assertEquals(new ExpenseDao(context).searchExpenses("", 10, 0).get(0).getExpenseTransactionId(),
                editor.getStringExtra("id_biaya_transaksi"));
    }

    @Test
    public void aSavedExpenseKeepsTheRowsOfTheNextPage() {
        // Bringing row 19 into view and scrolling a little past it lets the list fetch the rows
        // that follow, so all 25 are loaded before the edit.
        for (int i = 0; i < 25; i++) addExpense("1000");
        home.onOpenExpense();
        Fragment expenses = shown("ID_PENGELUARAN");
        RecyclerView rows = expenses.requireView().findViewById(R.id.rvListItem);
        ShellHost.row(rows, 19);
        rows.smoothScrollBy(0, 10);
        ShadowLooper.idleMainLooper();
        assertEquals(25, rows.getAdapter().getItemCount());

        ShellHost.row(rows, 0).findViewById(R.id.clDataContainer).performClick();
        ShellHost.finish(home, ShellHost.started(home, VAdExpns.class), Activity.RESULT_OK);
        // Reloading after a saved edit must keep every loaded row, including those of the next
        // page.
        assertEquals(25, rows.getAdapter().getItemCount());
    }

    @Test
    public void aCashierWithoutExpenseRightsIsTurnedAway() {
        // A cashier without the expense right gets the no-access toast, and no fragment is added.
        SellingFixture.logInCashier(context);
        home.onOpenExpense();

        assertNull(shown("ID_PENGELUARAN"));
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
    }

    private void addCash(String inOut, String amount) {
        CashFlow cash = new CashFlow();
        cash.setInOut(inOut);
        cash.setTunai(amount);
        cash.setNonTunai("0");
        new CashFlowDao(context).insertCashFlow(cash);
    }

    /** A figure of the day's summary (the list rows carry views of the same ids). */
    private static String sum(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(R.id.llSum).findViewById(id)).getText().toString();
    }

    @Test
    public void theCashFlowOfTheDayShowsItsTotals() {
        addCash("in", "150000");
        addCash("out", "40000");
        home.onOpenCashflow();
        Fragment cashFlow = shown("ID_CASHFLOW");
        LocaleFormatter formatter = new LocaleFormatter(context);

        assertEquals(2, ((RecyclerView) cashFlow.requireView().findViewById(R.id.rvListItem)).getAdapter().getItemCount());
        assertEquals(formatter.formatNumber(150000d), sum(cashFlow, R.id.tvTotalIn));
        assertEquals(formatter.formatNumber(40000d), sum(cashFlow, R.id.tvTotalOut));
        // The balance is 150000 in minus 40000 out, which is 110000. It appears as a plain number
        // in the summary and as currency in the cash field.
        assertEquals(formatter.formatNumber(110000d), sum(cashFlow, R.id.tvBalanceIn));
        assertEquals(formatter.formatCurrency(110000d),
                ((TextView) cashFlow.requireView().findViewById(R.id.tvKas)).getText().toString());
    }

    @Test
    public void pickingAnotherDayShowsThatDaysTotals() {
        addCash("in", "150000");
        CashFlow yesterday = new CashFlow();
        yesterday.setInOut("in");
        yesterday.setTunai("70000");
        yesterday.setNonTunai("0");
        // Only this row is given an explicit date, so it belongs to a different day than the row
        // added above.
        yesterday.setCDate("2024-05-10");
        new CashFlowDao(context).insertCashFlow(yesterday);
        home.onOpenCashflow();
        Fragment cashFlow = shown("ID_CASHFLOW");

        // The date action opens a date picker, whose listener is then called directly. The month
        // argument is zero-based, so 4 with day 10 selects the date set on the row above, and the
        // total in then shows 70000 alone.
        cashFlow.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
        ((ShadowDatePickerDialog) Shadow.extract(ShadowDatePickerDialog.getLatestDialog()))
                .getOnDateSetListenerCallback().onDateSet(null, 2024, 4, 10);
        ShadowLooper.idleMainLooper();

        assertEquals(new LocaleFormatter(context).formatNumber(70000d), sum(cashFlow, R.id.tvTotalIn));
    }

    @Test
    public void aCashierWithoutCashFlowRightsIsTurnedAway() {
        // The cashier is logged in before the screen is opened, so the rights check turns the
        // cashier away.
        SellingFixture.logInCashier(context);
        home.onOpenCashflow();

        assertNull(shown("ID_CASHFLOW"));
        assertEquals(context.getString(R.string.no_access_feature), ShadowToast.getTextOfLatestToast());
    }
}
