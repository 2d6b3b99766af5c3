/*
 * Drives the supplier debt page VLDbtDtl for one stored supplier. Each step clicks a control on
 * the page, checks which screen it started, builds that screen from the started intent, fills and
 * saves it inside a callback, and feeds the screen's result code back to the page. The first test
 * records a 500000 debt and pays 200000 of it, then checks the balance, the page's text, the
 * history and the cash flow. The second tries to pay 150000 against a 100000 debt and expects a
 * refusal message with nothing saved.
 */
package com.galdanix.griyopos.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Supplier;

import app.dao.CashFlowDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.dao.SupplierDao;
import app.util.FreshDatabase;
import app.util.LocaleFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J47: a supplier's debt recorded and paid from the supplier's debt page (VLDbtDtl, opened by DebtFragment). */
@RunWith(RobolectricTestRunner.class)
public class SupplierDebtTest {

    private Context context;
    private VLDbtDtl debtPage;

    @Before
    public void setUp() {
        context = FreshDatabase.context();
        Supplier supplier = new Supplier();
        supplier.setName("CV Tani");
        new SupplierDao(context).insertSupplier(supplier);
        Intent intent = new Intent(context, VLDbtDtl.class);
        // The supplier is the first row of a fresh database and is addressed as id "1". The page
        // is fully built for every test.
        intent.putExtra("id_pemasok", "1");
        debtPage = Robolectric.buildActivity(VLDbtDtl.class, intent).setup().get();
    }

    /**
     * Taps the positive button of the latest AlertDialog, then idles the looper so the save it
     * triggers completes before any assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen the debt page starts from the given view, lets the test fill it, and hands its result back. */
    private <T extends Activity> T openFromDebtPage(int viewId, Class<T> screen, java.util.function.Consumer<T> fill) {
        debtPage.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the screen this click started.
        Intent started = shadowOf(debtPage).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        fill.accept(controller.get());
        // Hands back the screen's own result code with null data, as the page would receive it
        // when the screen finishes.
        shadowOf(debtPage).receiveResult(started, shadowOf(controller.get()).getResultCode(), null);
        return controller.get();
    }

    @Test
    public void aDebtIsRecordedAndPartlyPaid() {
        VAdDbt debtScreen = openFromDebtPage(R.id.fabAdd, VAdDbt.class, screen -> {
            // The date picker is accepted with its preset date, so the debt has a date before it
            // is saved.
            screen.findViewById(R.id.btnTgl).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((EditText) screen.findViewById(R.id.etUtang)).setText("500000");
            ((EditText) screen.findViewById(R.id.etKeterangan)).setText("Pupuk");
            screen.findViewById(R.id.btnSave).performClick();
            confirm();
        });
        assertTrue(debtScreen.isFinishing());
        assertEquals(500000, new DebtDao(context).getSupplierBalance("1"), 0.001);
        LocaleFormatter formatter = new LocaleFormatter(context);
        assertEquals(formatter.formatCurrency(500000d), ((TextView) debtPage.findViewById(R.id.tvDebt)).getText().toString());

        openFromDebtPage(R.id.tvBayarUtang, VAdExpns.class, screen -> {
            ((EditText) screen.findViewById(R.id.etBiaya)).setText("200000");
            screen.findViewById(R.id.btnSave).performClick();
            confirm();
        });
        // The 500000 debt less the 200000 payment leaves 300000.
        assertEquals(300000, new DebtDao(context).getSupplierBalance("1"), 0.001);
        assertEquals(formatter.formatCurrency(300000d), ((TextView) debtPage.findViewById(R.id.tvDebt)).getText().toString());
        // Two history entries: the debt and the payment.
        assertEquals(2, new DebtDao(context).getDebtHistory("1").size());
        // The first cash flow in the list carries the 200000 payment as tunai.
        assertEquals(200000, Double.parseDouble(new CashFlowDao(context).getCashFlows(null, 10, 0).get(0).getTunai()), 0.001);
    }

    @Test
    public void payingMoreThanTheDebtIsRefusedAndNothingIsSaved() {
        openFromDebtPage(R.id.fabAdd, VAdDbt.class, screen -> {
            screen.findViewById(R.id.btnTgl).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ((EditText) screen.findViewById(R.id.etUtang)).setText("100000");
            screen.findViewById(R.id.btnSave).performClick();
            confirm();
        });

        VAdExpns payScreen = openFromDebtPage(R.id.tvBayarUtang, VAdExpns.class, screen -> {
            ((EditText) screen.findViewById(R.id.etBiaya)).setText("150000");
            // No confirm() here, because the save is refused with a message dialog instead of a
            // confirmation.
            screen.findViewById(R.id.btnSave).performClick();
        });
        // 150000 against a 100000 debt is more than is owed.
        assertEquals(context.getString(R.string.pay_amount_is_more_debt),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(100000, new DebtDao(context).getSupplierBalance("1"), 0.001);
        // An empty search returns no rows, so no expense was written for the refused payment.
        assertEquals(0, new ExpenseDao(context).searchExpenses("", 10, 0).size());
        assertTrue(!payScreen.isFinishing());
    }
}
