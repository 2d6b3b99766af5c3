/*
 * Runs the expense form VAdExpns in CREATE mode and fills it as a user would, including the
 * expense item. The pick button must start VSlct, which the test builds from that intent, taps the
 * first row of, and whose result it hands back to the form. The form then gets an amount, quantity
 * 1 and a note, is saved, and is confirmed in an AlertDialog. A valid expense is expected to be
 * stored with its item name and a matching cash out row. An empty amount marks the field and
 * stores neither.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.ExpenseItem;

import app.dao.CashFlowDao;
import app.dao.ExpenseDao;
import app.dao.ExpenseItemTable;
import app.util.FreshDatabase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J48: an expense recorded from the expense list (ExpenseFragment's add button), its item picked in
 * VSlct; in the launcher's native graphics mode (a JVM of its own, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VAdExpnsTest {

    private Context context;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        // One expense item exists, so VSlct's first row is Listrik.
        ExpenseItem electricity = new ExpenseItem();
        electricity.setName("Listrik");
        new ExpenseItemTable(context).insert(electricity);
    }

    private VAdExpns fillExpense(String amount) {
        Intent intent = new Intent(context, VAdExpns.class);
        intent.putExtra("operasi", "CREATE");
        VAdExpns activity = Robolectric.buildActivity(VAdExpns.class, intent).setup().get();
        activity.findViewById(R.id.btnItemBiaya).performClick();
        // The started intent is checked to target VSlct. It is then reused both to build VSlct and
        // to route its result back.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(VSlct.class.getName(), picker.getComponent().getClassName());
        // VSlct is built from the same intent, so it lists what the form asked for.
        VSlct items = Robolectric.buildActivity(VSlct.class, picker).setup().get();
        ShellHost.row(items.findViewById(R.id.rvSelection), 0).findViewById(R.id.clDataContainer).performClick();
        // The row click sets VSlct's result, and that intent is passed to the form as if VSlct had
        // returned.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        ((EditText) activity.findViewById(R.id.etBiaya)).setText(amount);
        ((EditText) activity.findViewById(R.id.etJumlah)).setText("1");
        ((EditText) activity.findViewById(R.id.etKeterangan)).setText("Token Mei");
        activity.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void anExpenseIsSavedWithItsCashOutflow() {
        VAdExpns activity = fillExpense("250000");

        ExpenseDao expenses = new ExpenseDao(context);
        // maxId gives the newest expense, which is the one just saved.
        ExpenseBill expense = expenses.findById(expenses.maxId());
        assertEquals("Listrik", expense.getItemName());
        assertEquals(250000, Double.parseDouble(expense.getCost()), 0.001);
        assertEquals("Token Mei", expense.getDescription());
        // getIsCashFund is expected to be "1", which goes with the out row written to cash flow
        // below.
        assertEquals("1", expense.getIsCashFund());
        List<CashFlow> flows = new CashFlowDao(context).getCashFlows(null, 10, 0);
        assertEquals(1, flows.size());
        assertEquals("out", flows.get(0).getInOut());
        // The cash flow row points back at the expense by its id.
        assertEquals(expenses.maxId(), flows.get(0).getExpenseId());
        assertEquals(250000, Double.parseDouble(flows.get(0).getTunai()), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyAmountIsMarkedAndNothingIsSaved() {
        VAdExpns activity = fillExpense("");

        assertEquals(context.getString(R.string.fill_this_field),
                ((EditText) activity.findViewById(R.id.etBiaya)).getError().toString());
        // Both the empty search over expenses and the cash flow list come back empty.
        assertEquals(0, new ExpenseDao(context).searchExpenses("", 10, 0).size());
        assertEquals(0, new CashFlowDao(context).getCashFlows(null, 10, 0).size());
    }
}
