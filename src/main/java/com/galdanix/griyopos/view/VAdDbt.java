/*
 * Activity screen for adding or editing a debt owed to a supplier. The supplier comes from the
 * "id_pemasok" extra, from the stored debt in UPDATE mode, or from a selection screen whose JSON
 * result is parsed with Gson. The day is kept twice: dateValue holds yyyy-MM-dd for storage, while
 * dateInput shows d MMM yyyy. Saving runs confirmSave, then onDateValidated, then saveDebt, which
 * validates, builds a fresh Debt and inserts or updates it depending on debtId. The delete menu
 * removes the debt and refreshes cash-flow totals.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.Supplier;

import app.dao.DebtDao;
import app.dao.CashFlowDao;
import app.dao.SupplierDao;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VAdDbt extends AppCompatActivity {

    LinearLayout            debtContainer;
    TextView                labelView, detailView;
    EditText supplierInput, dateInput, amountInput, descriptionInput;
    MaterialButton dateButton, supplierButton;
    DebtDao                 debtStore;
    Debt                    debt;
    Button                  saveButton;
    /**
     * debtId stays empty for new debts; saveDebt and the menu use that emptiness to choose insert
     * over update and to hide delete.
     */
    String debtId = "", operation = "", dateValue = "";
    Supplier supplier;
    LocaleFormatter formatter;

    /**
     * Cleaned amount text, set by saveDebt just before buildDebt reads it.
     */
    private String amountText = "0";

    /**
     * Registered as a field initialiser so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> supplierPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    onSupplierResult(result);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debt_add);

        debtContainer = (LinearLayout)findViewById(R.id.llLabel);
        labelView = (TextView)this.findViewById(R.id.tvLabel);
        detailView = (TextView)this.findViewById(R.id.tvDtl);
        supplierButton = (MaterialButton)this.findViewById(R.id.btnPemasok);
        dateButton = (MaterialButton)this.findViewById(R.id.btnTgl);
        supplierInput = (EditText)this.findViewById(R.id.etPemasok);
        amountInput = (EditText)this.findViewById(R.id.etUtang);
        dateInput = (EditText)this.findViewById(R.id.etTgl);
        descriptionInput = (EditText)this.findViewById(R.id.etKeterangan);
        saveButton = (Button)this.findViewById(R.id.btnSave);

        debtContainer.setVisibility(View.GONE);

        setTitle(getString(R.string.debt_add));

        debtStore = new DebtDao(this);
        formatter = new LocaleFormatter(this);

        operation = getIntent().getStringExtra("operasi");
        String supplierId = getIntent().getStringExtra("id_pemasok");
        // Preselects a supplier when the caller passes its id; the result of findById is used
        // directly for the name.
        if(supplierId != null)
        {
            supplier = new SupplierDao(getApplicationContext()).findById(supplierId);
            supplierInput.setText(supplier.getName());
        }

        final CurrencyTextWatcher watcher = new CurrencyTextWatcher(getApplicationContext(), amountInput, 2);
        amountInput.addTextChangedListener(watcher);

        if (operation != null) {
            if (operation.equals("UPDATE")) {
                debtId = getIntent().getStringExtra("id_utang");
                // Loads the debt being edited and fills every field from it, including the
                // supplier that buildDebt reads later.
                debt = debtStore.getDebt(debtId);
                dateValue = debt.getCreatedDate();
                supplierInput.setText(debt.getSupplierName());
                dateInput.setText(formatter.parseLocalDate(dateValue));
                amountInput.setText(formatter.formatNumberString(debt.getDebt()));
                descriptionInput.setText(debt.getDescription());
                supplier = new SupplierDao(getApplicationContext()).findById(debt.getIdSupplier());
                // A debt tied to a purchase shows a purchase label, hides supplier selection, and
                // lets the detail view open that purchase.
                if (!NumberUtils.isEmpty(debt.getIdPurchase())) {
                    setTitle(getString(R.string.debt));
                    supplierButton.setVisibility(View.GONE);
                    debtContainer.setVisibility(View.VISIBLE);
                    labelView.setText(getString(R.string.pembelian));
                    detailView.setOnClickListener(v -> openPurchase(v));
                }
            } else {
                // New debts default dateValue to today in yyyy-MM-dd, but dateInput stays blank
                // and validateInput checks dateInput, so a date must still be entered before
                // saving.
                SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.US);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                int y = Calendar.getInstance().get(Calendar.YEAR);
                int m = Calendar.getInstance().get(Calendar.MONTH);
                int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                Calendar calendar = Calendar.getInstance();
                calendar.set(y, m, d);
                dateValue = sdf.format(calendar.getTime());
            }
        }

        supplierButton.setOnClickListener(v -> openSupplierPicker(v));

        dateButton.setOnClickListener(v -> onDateButtonClicked(v));

        saveButton.setOnClickListener(v -> confirmSave(v));
    }

    /**
     * Positive-button handler of the save dialog; all checking happens later, inside saveDebt.
     */
    private void onDateValidated(DialogInterface dialog, int which) {
        saveDebt();
    }

    /**
     * Asks for confirmation before any validation, so an invalid form only shows its field errors
     * after OK is pressed.
     */
    private void confirmSave(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setMessage(getString(R.string.data_will_be_saved));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onDateValidated(dialog, which));
        builder.show();
    }

    /**
     * On confirmation, deletes by debtId, refreshes totals through a new CashFlowDao, returns
     * RESULT_OK and closes.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        debtStore.deleteById(debtId);
                        new CashFlowDao(getApplicationContext()).refreshTotals();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        MenuItem delete = (MenuItem) menu.findItem(R.id.action_delete);
        // Delete is hidden for new debts, where debtId is empty.
        if (NumberUtils.isEmpty(debtId)) {
            delete.setVisible(false);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_delete) {
            confirmDelete();
        } else if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only a RESULT_OK return replaces the supplier. The "result" extra carries the supplier as
     * JSON and is decoded with Gson before its name is shown.
     */
    private void onSupplierResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            supplier = new Gson()
                    .fromJson(data.getStringExtra("result"),
                            new TypeToken<Supplier>() {
                            }.getType());
            supplierInput.setText(supplier.getName());
        }
    }

    /**
     * Opens the linked purchase in edit mode, passing its id under "id_pembelian".
     */
    private void openPurchase(View v) {
        Intent i = new Intent(this, VAdPmbli.class);
        i.putExtra("id_pembelian", debt.getIdPurchase());
        i.putExtra("operasi", "UPDATE");
        startActivity(i);
    }

    /**
     * Launches the selection screen with the mode and pencarian extras; the chosen supplier
     * arrives in onSupplierResult.
     */
    private void openSupplierPicker(View v) {
        Intent i = new Intent(this, VSlct.class);
        i.putExtra("mode", 1);
        i.putExtra("pencarian", 3);
        supplierPicker.launch(i);
    }

    private void onDateButtonClicked(View view) {
        showDatePicker();
    }

    /**
     * Starts on today. The chosen day is written as d MMM yyyy into dateInput for display and as
     * yyyy-MM-dd into dateValue for storage. US locale keeps month names and digits the same
     * whatever the device language.
     */
    void showDatePicker() {
        final SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.US);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        int m = Calendar.getInstance().get(Calendar.MONTH);
        int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                dateInput.setText(df.format(calendar.getTime()));
                dateValue = sdf.format(calendar.getTime());
            }
        }, y, m, d);
        mDatePicker.show();
    }

    /**
     * Creates a new Debt from the form on each call, so fields not set here keep their defaults
     * and the caller adds the id for updates. It needs a non-null supplier, which validateInput
     * checks first.
     */
    public Debt buildDebt()
    {
        Debt debt = new Debt();

        debt.setIdSupplier(supplier.getIdSupplier());
        debt.setDebt(amountText);
        debt.setDescription(descriptionInput.getText().toString());
        debt.setCreatedDate(dateValue);

        return debt;
    }

    public void saveDebt()
    {
        // Cleaned first because buildDebt stores amountText as the debt amount.
        amountText = formatter.cleanNumberString(amountInput.getText().toString());
        if (validateInput()) {
            Debt debt;

            // Inserts when debtId is empty and otherwise updates the row with that id; RESULT_OK
            // is set only when the store reports success.
            if (debtId.equals(""))
            {
                debt = buildDebt();
                boolean result = debtStore.insertDebt(debt);
                if(result)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            } else  {
                debt = buildDebt();
                debt.setIdDebt(debtId);
                boolean result = debtStore.updateDebt(debt);
                if(result)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            // Reached after either branch, so the screen also closes when the store call returns
            // false, just without a result.
            finish();
        }
    }

    /**
     * Checks the supplier, then the date text, then the amount, and marks only the first failing
     * field with an error. The amount must parse to more than zero after cleaning, so "0" fails
     * just like an empty field.
     */
    public boolean validateInput() {
        TextView view;
        if (supplier == null) {
            view = supplierInput;
        } else if(NumberUtils.isEmpty(dateInput.getText().toString())){
            view = dateInput;
        } else if (NumberUtils.isEmpty(amountInput.getText().toString())
                || NumberUtils.parseDoubleSafe(formatter.cleanNumberString(amountInput.getText().toString())) <= 0) {
            view = amountInput;
        } else {
            return true;
        }
        view.setError(getString(R.string.fill_this_field));
        return false;
    }
}
