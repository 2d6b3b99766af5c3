/*
 * Runs the screen that records a new expense, or a payment toward a supplier's debt, and edits or
 * deletes a saved one. onCreate reads the "operasi" extra: in UPDATE mode it loads the record by
 * id and fills the form; otherwise an optional "id_pemasok" extra preselects a supplier. The user
 * either picks an expense item through the result launcher or picks an indebted supplier from a
 * dialog. Those choices, the supplier's balance, the ISO bill date and the cleaned amount live in
 * fields that onSaveClick and buildExpense read later. Saving checks the payment against the
 * balance, asks for confirmation, then inserts the expense plus an outgoing cash-flow row, or
 * updates the existing record.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.ExpenseItem;
import com.galdanix.griyopos.model.Supplier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.dao.CashFlowDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.dao.ExpenseItemTable;
import dao.SettingDao;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

/**
 * The form activity; one instance handles both create and update, chosen by the "operasi" intent
 * extra.
 */
public class VAdExpns extends AppCompatActivity {

    LinearLayout radioLayout;
    LinearLayout paymentTypeLayout;
    TextView noteView;
    TextView labelView;
    TextView detailView;
    TextView paymentTypeView;
    MaterialButton itemButton;
    MaterialButton debtButton;
    MaterialButton dueDateButton;
    EditText itemField;
    EditText dueDateField;
    EditText amountField;
    EditText quantityField;
    EditText descriptionField;
    Button saveButton;
    RadioButton cashRadio;
    RadioButton nonCashRadio;
    RadioButton zeroRadio;
    RadioButton oneRadio;
    RadioButton twoRadio;
    /**
     * Opened in onCreate and used for lookup, insert, update and delete of expense records.
     */
    ExpenseDao expenseRepo;
    SupplierDao supplierRepo;
    SettingDao settingRepo;
    Supplier selectedSupplier;
    /**
     * The loaded record in UPDATE mode and null in create mode; onSaveClick uses this null check
     * to pick which debt-limit rule applies.
     */
    ExpenseBill expense;
    ExpenseItem selectedPurchase;
    LocaleFormatter formatter;
    /**
     * Empty unless onCreate runs in UPDATE mode; onCreateOptionsMenu hides the delete action while
     * it is empty, and confirmDelete and the update path use it as the record key.
     */
    String expenseId = "";
    /**
     * Value of the "operasi" extra; onCreate treats only "UPDATE" as edit mode, while saveExpense
     * inserts only for "CREATE" and updates for anything else.
     */
    String operation = "";
    /**
     * Bill date in yyyy-MM-dd form, saved on both the expense and its cash-flow row; it starts as
     * today and is replaced by the loaded record or the date picker.
     */
    String dateValue = "";
    @SuppressLint("NewApi")
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
    final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
    /**
     * Set to today in onCreate before todayDate runs, because todayDate formats this field.
     */
    private Calendar calendar;
    /**
     * Cleaned amount string written by onSaveClick just before saveExpense; buildExpense reads
     * this, not the amount field.
     */
    private String amountValue="0";
    /**
     * Outstanding balance of the chosen supplier from DebtDao; it stays 0 until a supplier is
     * chosen and is the upper limit in the payment check.
     */
    double debtAmount = 0;
    /**
     * Returns the calendar field formatted as yyyy-MM-dd, so onCreate must assign calendar before
     * calling it.
     */
    private String todayDate(){
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Calendar.getInstance().set(year, month, day);
        return isoDateFormat.format(calendar.getTime());
    }
    /**
     * On yes, deletes the record by expenseId, recalculates cash-flow totals so the removal shows
     * there, reports RESULT_OK so the caller can reload, and closes; no just dismisses.
     */
    private void confirmDelete(){
        String dataRemoveConf = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(this)
                .setMessage(dataRemoveConf)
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
                        expenseRepo.deleteById(expenseId);
                        CashFlowDao cfdao = new CashFlowDao(getApplicationContext());
                        cfdao.refreshTotals();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .show();
    }
    /**
     * Registered in a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    ActivityResultLauncher<android.content.Intent> pickerLauncher =
        registerForActivityResult(new StartActivityForResult(), this::onExpensePicked);

    /**
     * Handles the answer from openItemPicker: the "result" extra holds an ExpenseItem as JSON,
     * which Gson turns back into an object whose name fills the item field.
     */
    private void onExpensePicked(ActivityResult r) {
        if (r.getResultCode() == RESULT_OK) {
            String pickResult = r.getData().getStringExtra("result");
            Gson ser = new Gson();
            ExpenseItem result = ser.fromJson(pickResult, new TypeToken<ExpenseItem>(){}.getType());
            selectedPurchase = result;
            itemField.setText(selectedPurchase.getName());
            // Clearing the supplier and hiding the balance label turns the entry into a plain
            // expense, so onSaveClick skips the debt check and buildExpense stores no supplier id.
            selectedSupplier = null;
            labelView.setVisibility(View.GONE);
        }
    }
    /**
     * Wired only for records linked to a purchase; opens VAdPmbli on that purchase id in UPDATE
     * mode and does not wait for a result.
     */
    private void openPurchase(View view) {
        Intent intent = new Intent(this, VAdPmbli.class);
        intent.putExtra("id_pembelian",expense.getPurchaseId());
        intent.putExtra("operasi","UPDATE");
        startActivity(intent);
    }
    private void onDebtClick(View view) {
        showSupplierDialog();
    }
    /**
     * Launches VSlct through pickerLauncher with mode 1 and pencarian 2; the choice arrives in
     * onExpensePicked.
     */
    private void openItemPicker(View view) {
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("mode", 1);
        intent.putExtra("pencarian", 2);
        pickerLauncher.launch(intent);
    }
    private void onDueDateClick(View view) {
        showDatePicker();
    }
    /**
     * Entry point of saving: rejects an empty item field, stores the cleaned amount, applies the
     * debt limit when a supplier is chosen, then asks for confirmation before saveExpense runs.
     */
    private void onSaveClick(View view) {
        if (NumberUtils.isEmpty(itemField.getText().toString())) {
            itemField.setError(getString(R.string.fill_this_field));
        } else {
            // Stored in the field because saveExpense, run later from the dialog, builds the
            // record from amountValue.
            amountValue = formatter.cleanNumberString(amountField.getText().toString());
            // A chosen supplier with a non-empty id marks this entry as a debt payment, so the
            // payment may not exceed the remaining balance.
            if (selectedSupplier != null && !NumberUtils.isEmpty(selectedSupplier.getIdSupplier())) {
                double debt = NumberUtils.parseDoubleSafe(amountValue);
                if (expense == null) {
                    // New payment: the full amount is compared with the balance, e.g. a balance of
                    // 300 allows 300 and rejects 301.
                    if (debt > debtAmount) {
                        AlertDialog.Builder payMoreDialog = new AlertDialog.Builder(this);
                        payMoreDialog.setMessage(getString(R.string.pay_amount_is_more_debt) );
                        payMoreDialog.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            dialog.dismiss();
                        });
                        payMoreDialog.show();
                        return;
                    }
                } else {
                    // Edit: only the increase over the stored cost is compared, e.g. balance 300
                    // and stored cost 200 accept a new 450 (450-200=250) and reject 550 (350).
                    double payBackup = NumberUtils.parseDoubleSafe(expense.getCost());
                    if (debt - payBackup > debtAmount) {
                        AlertDialog.Builder payMoreDialog = new AlertDialog.Builder(this);
                        payMoreDialog.setMessage(getString(R.string.pay_amount_is_more_debt) );
                        payMoreDialog.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                            dialog.dismiss();
                        });
                        payMoreDialog.show();
                        return;
                    }
                }
            }

            // Cancel closes the dialog without saving; OK runs saveExpense, which validates the
            // amount field again.
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
            saveDialog.setNegativeButton(android.R.string.cancel, null);
            saveDialog.setMessage(getString(R.string.data_will_be_saved) );
            saveDialog.setPositiveButton(android.R.string.ok, (dialog, id) -> {
                saveExpense();
            });
            saveDialog.show();
        }
    }
    /**
     * Reloads the tapped supplier by id rather than using the list object, shows its name, and
     * loads its balance into debtAmount and the label. Any exception is swallowed and the dialog
     * is still dismissed. selectedPurchase is left as it was.
     */
    private void onSupplierSelected(ArrayAdapter<Supplier> arrayAdapterSuplier, DialogInterface dialog, int index){
        try {
            Supplier selSupn = arrayAdapterSuplier.getItem(index);
            String id = selSupn.getIdSupplier();
            SupplierDao repoSupn = new SupplierDao(getApplicationContext());
            selectedSupplier = repoSupn.findById(id);
            itemField.setText(selectedSupplier.getName());
            if (selectedSupplier != null && !NumberUtils.isEmpty(selectedSupplier.getIdSupplier())) {
                DebtDao debtDao = new DebtDao(getApplicationContext());
                debtAmount = debtDao.getSupplierBalance(selectedSupplier.getIdSupplier());
                String labelText = getString(R.string.debt_remaining) + ": " + formatter.formatCurrency(debtAmount);
                labelView.setText(labelText);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            dialog.dismiss();
        } catch (Exception e) { }
        dialog.dismiss();
    }
    /**
     * Lists only suppliers returned by findWithDebt, each row showing name and debt through
     * SupplierAdapter; a tap goes to onSupplierSelected.
     */
    private void showSupplierDialog(){
        AlertDialog.Builder selDialog = new AlertDialog.Builder(this);
        selDialog.setTitle(R.string.supplier);
        selDialog.setIcon(R.drawable.dump_truck_black);
        selDialog.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
        });
        ArrayList<Supplier> data = new ArrayList<>();
        SupplierDao supnDao = new SupplierDao(this);

        data.addAll(supnDao.findWithDebt());
        ArrayAdapter<Supplier> arrayAdapterSuplier = new SupplierAdapter(this, data);
        selDialog.setAdapter(arrayAdapterSuplier,(dialog, index)  -> {
            onSupplierSelected(arrayAdapterSuplier, dialog, index);
        });
        // With no indebted suppliers the dialog shows the no_debt text instead of rows; the
        // leading newline adds space under the title.
        if (data.size() == 0) {
            selDialog.setMessage("\n"+getString(R.string.no_debt));
        }
        selDialog.show();
    }
    /**
     * Opens on today's date, not on the current dateValue. The chosen date goes to the field as "d
     * MMM yyyy" and to dateValue as yyyy-MM-dd; the picker's month is 0-based, so index 2 is shown
     * as "Mar" and stored as "-03-".
     */
    void showDatePicker(){
        @SuppressLint("NewApi") SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                dueDateField.setText(displayDateFormat.format(calendar.getTime()));
                dateValue = dateFormat.format(calendar.getTime());
            }
        }, year, month, day);
        datePicker.show();
    }
    /**
     * Builds a new ExpenseBill from the form each time it is called. Item and supplier ids are set
     * only when chosen, and both can be set if an item was picked before a supplier. Cost comes
     * from amountValue.
     */
    public ExpenseBill buildExpense(){
        ExpenseBill expense = new ExpenseBill();
        if (selectedPurchase!=null) expense.setExpenseItemId(selectedPurchase.getId());
        if (selectedSupplier!=null && !NumberUtils.isEmpty(selectedSupplier.getIdSupplier())) expense.setSupplierId(selectedSupplier.getIdSupplier());
        expense.setCost(amountValue);
        expense.setQuantity(quantityField.getText().toString());
        expense.setDescription(descriptionField.getText().toString());
        expense.setBillDate(dateValue);

        // IsCashFund is set only for cash; otherwise ExpenseBill keeps whatever default it has.
        if(cashRadio.isChecked()) expense.setIsCashFund("1");
        // Deduction defaults to "0" and becomes "1" or "2" from the matching radio button;
        // twoRadio may be hidden by the delivery setting.
        expense.setDeduction("0");
        if(oneRadio.isChecked()){
            expense.setDeduction("1");
        } else if (twoRadio.isChecked()) {
            expense.setDeduction("2");
        }
        return expense;
    };
    /**
     * Works only when the amount field is filled. In CREATE mode it inserts the expense, then an
     * outgoing cash-flow row with the same cost and date. Otherwise it updates the record under
     * expenseId and leaves cash-flow rows untouched. A successful save returns RESULT_OK.
     */
    public void saveExpense(){
        if (this.validateForm()) {
            if(operation.equals("CREATE")){
                ExpenseBill model = buildExpense();
                boolean saveResult = expenseRepo.insertExpense(model);
                if (saveResult) {
                    // The highest id after the insert is taken as the new row's id and links the
                    // cash-flow row to it.
                    String expenseId = expenseRepo.maxId();

                    CashFlowDao flowDAO = new CashFlowDao(getApplicationContext());
                    CashFlow flow = new CashFlow();
                    flow.setExpenseId(expenseId);
                    flow.setInOut("out");
                    // The whole cost goes into one column, tunai for cash and nonTunai otherwise,
                    // with "0" in the other; buildExpense is called again only to read the cost.
                    if (cashRadio.isChecked()){
                        flow.setTunai(buildExpense().getCost());
                        flow.setNonTunai("0");
                    } else {
                        flow.setTunai("0");
                        flow.setNonTunai(buildExpense().getCost());
                    }
                    flow.setCDate(dateValue);
                    flowDAO.insertCashFlow(flow);

                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }else{
                ExpenseBill currentModel = buildExpense();
                currentModel.setExpenseTransactionId(expenseId);
                boolean updateRes = expenseRepo.updateExpense(currentModel);
                if(updateRes){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
            finish();
        }
    };
    /**
     * Checks only the amount field; the item field is already checked in onSaveClick.
     */
    public boolean validateForm(){
        if(NumberUtils.isEmpty(amountField.getText().toString())) {
            amountField.setError(getString(R.string.fill_this_field));
            return false;
        }
        return true;
    };
    /**
     * Applies the language saved in AppPreferences to the default locale and to both the activity
     * and application resources, so later string lookups and inflated layouts use it.
     */
    private void applyLocale() {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        String lang = appPreferences.getLang();
        Resources res = getResources();
        Configuration cfgFrom = res.getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        cfgFrom.locale = locale;
        res.updateConfiguration(cfgFrom, res.getDisplayMetrics());

        Context appCtx = getApplicationContext();
        Resources resApp = appCtx.getResources();
        resApp.updateConfiguration(cfgFrom, resApp.getDisplayMetrics());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the chosen language.
        applyLocale();
        setContentView(R.layout.expense_add);

        radioLayout = findViewById(R.id.llRadio);
        paymentTypeLayout = findViewById(R.id.llJenisBayar);
        noteView = findViewById(R.id.tvNote);
        labelView = findViewById(R.id.tvLabel);
        detailView = findViewById(R.id.tvDtl);
        paymentTypeView = findViewById(R.id.tvJenisBayar);
        itemButton = findViewById(R.id.btnItemBiaya);
        debtButton = findViewById(R.id.btnDebt);
        itemField = findViewById(R.id.etItemBiaya);
        dueDateButton = findViewById(R.id.btnTglTagihan);
        dueDateField = findViewById(R.id.etTglTagihan);
        amountField = findViewById(R.id.etBiaya);
        quantityField = findViewById(R.id.etJumlah);
        descriptionField = findViewById(R.id.etKeterangan);
        cashRadio = findViewById(R.id.rdCash);
        nonCashRadio = findViewById(R.id.rdNonCash);
        zeroRadio = findViewById(R.id.rd0);
        oneRadio = findViewById(R.id.rd1);
        twoRadio = findViewById(R.id.rd2);
        saveButton = findViewById(R.id.btnSave);

        // Starting state: labels, detail link, debt button and payment-type row are hidden; later
        // branches show only what each mode needs.
        noteView.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        setTitle(getString(R.string.pengeluaran));
        debtButton.setVisibility(View.GONE);
        paymentTypeLayout.setVisibility(View.GONE);

        // cek, jika localGepa on
        AppPreferences appPrf = AppPreferences.getInstance(getApplicationContext());
        // The debt button appears only when isLocalGepaEnabled is on; UPDATE or
        // preselected-supplier modes may hide it again below.
        if( appPrf.isLocalGepaEnabled() ){
            debtButton.setVisibility(View.VISIBLE);
        }

        expenseRepo = new ExpenseDao(this);
        supplierRepo = new SupplierDao(this);
        settingRepo = new SettingDao(this);
        formatter = new LocaleFormatter(this);

        operation = getIntent().getStringExtra("operasi");

        int _year = Calendar.getInstance().get(Calendar.YEAR);
        int _month = Calendar.getInstance().get(Calendar.MONTH);
        int _day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // calendar must hold today before todayDate is called on the next line.
        calendar = Calendar.getInstance();
        calendar.set(_year, _month, _day);
        dateValue = todayDate();
        dueDateField.setText( formatter.parseLocalDate( dateValue ) );

        // item
        List<ExpenseItem> vendors = new ArrayList<>();
        ExpenseItem defaultItem = new ExpenseItem();
        vendors.add(defaultItem);
        ExpenseItemTable tblItem = new ExpenseItemTable(getApplicationContext());
        List<ExpenseItem> vendorDB = tblItem.getAll();
        vendors.addAll(vendorDB);
        ArrayAdapter<ExpenseItem> adapterVendor = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, vendors);

        // Formats the amount as the user types; onSaveClick strips this formatting with
        // cleanNumberString.
        CurrencyTextWatcher currencyTextWatcherBiaya = new CurrencyTextWatcher(getApplicationContext(), amountField , 2);
        amountField.addTextChangedListener(currencyTextWatcherBiaya);

        // delivery service
        if(!settingRepo.getTrxUseDelivery().equals("1")) twoRadio.setVisibility(View.GONE);

        // update, create
        if( operation.equals("UPDATE") ){
            // Loads the record and then its item and supplier by the stored ids; the form below is
            // filled from this record.
            expenseId = getIntent().getStringExtra("id_biaya_transaksi");

            expense = expenseRepo.findById(expenseId);
            selectedPurchase = new ExpenseItemTable(getApplicationContext()).getById(expense.getExpenseItemId());
            selectedSupplier = new SupplierDao(getApplicationContext()).findById(expense.getSupplierId());

            // A found supplier with an id makes this a debt payment: the balance is loaded for the
            // save-time check and the title changes to debt_pay.
            if (selectedSupplier != null && !NumberUtils.isEmpty(selectedSupplier.getIdSupplier())) {
                DebtDao debtDao = new DebtDao(getApplicationContext());
                debtAmount = debtDao.getSupplierBalance(selectedSupplier.getIdSupplier());
                String labelText = getString(R.string.debt_remaining) + ": " + formatter.formatCurrency(debtAmount);
                labelView.setText(labelText);
                labelView.setVisibility(View.VISIBLE);
                setTitle(getString(R.string.debt_pay));
            }

            dateValue = expense.getBillDate();
            dueDateField.setText( formatter.parseLocalDate( expense.getBillDate()) );
            
            itemField.setText( expense.getItemName() );
            // A non-empty supplier name replaces the item name, so debt payments show the
            // supplier.
            if(!expense.getSupplierName().equals("")) {
                itemField.setText( expense.getSupplierName() );
            }

            amountField.setText( formatter.formatNumberString(expense.getCost()) );
            quantityField.setText( NumberUtils.toPlainString( NumberUtils.parseDoubleSafe(expense.getQuantity()) ) );
            descriptionField.setText( expense.getDescription() );

            // "1" checks cash; any other value checks non-cash.
            if(expense.getIsCashFund().equals("1")){
                cashRadio.setChecked(true);
            } else {
                nonCashRadio.setChecked(true);
            }

            // zeroRadio is checked first as the default, and "1" or "2" then checks the matching
            // option.
            zeroRadio.setChecked(true);
            if(expense.getDeduction().equals("1")){
                oneRadio.setChecked(true);
            } else if (expense.getDeduction().equals("2")) {
                twoRadio.setChecked(true);
            }

            // A record tied to a purchase (id non-empty and not "0") cannot change its item or
            // supplier; the label reads pembelian and the detail view opens that purchase.
            if (!NumberUtils.isEmpty(expense.getPurchaseId()) && !expense.getPurchaseId().equals("0")) {
                setTitle(getString(R.string.pengeluaran));
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(getString(R.string.pembelian));
                itemButton.setVisibility(View.GONE);
                debtButton.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
                detailView.setOnClickListener(this::openPurchase);
            }
        }else{
            // Create mode sets dateValue to today again in yyyy-MM-dd form, the same value
            // todayDate gave above.
            @SuppressLint("NewApi") SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            dateValue = dateFormat.format(calendar.getTime());

            // An "id_pemasok" extra fixes the entry to that supplier: both pickers are hidden and
            // the balance label and debt_pay title are shown.
            String supplierId = getIntent().getStringExtra("id_pemasok");
            if (supplierId != null) {
                selectedSupplier = new SupplierDao(getApplicationContext()).findById(supplierId);
                itemField.setText(selectedSupplier.getName());
                itemButton.setVisibility(View.GONE);
                debtButton.setVisibility(View.GONE);

                if (selectedSupplier != null && !NumberUtils.isEmpty(selectedSupplier.getIdSupplier())) {
                    DebtDao debtDao = new DebtDao(getApplicationContext());
                    debtAmount = debtDao.getSupplierBalance(selectedSupplier.getIdSupplier());
                    String labelText = getString(R.string.debt_remaining) + ": " + formatter.formatCurrency(debtAmount);
                    labelView.setText(labelText);
                    labelView.setVisibility(View.VISIBLE);
                    setTitle(getString(R.string.debt_pay));
                }
            }
        }

        // Listeners are attached last, after the mode-specific state is ready.
        debtButton.setOnClickListener(this::onDebtClick);
        itemButton.setOnClickListener(this::openItemPicker);
        dueDateButton.setOnClickListener(this::onDueDateClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }
    /**
     * Delete starts visible. It is hidden for a record flagged deleted "1", which also makes the
     * form read-only and shows the note, and in create mode where expenseId is empty. It relies on
     * onCreate having already loaded expense; exceptions here are swallowed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
        MenuItem remove = menu.findItem(R.id.action_delete);
        remove.setVisible(true);
        MenuItem setting = menu.findItem(R.id.action_setting);
        setting.setVisible(false);

        // is Deleted
        try {
            if(expense != null && expense.getIsDeleted().equals("1")){
                // non aktifkan data
                remove.setVisible(false);
                saveButton.setVisibility(View.GONE);
                noteView.setVisibility(View.VISIBLE);
                debtButton.setVisibility(View.GONE);
                dueDateButton.setVisibility(View.GONE);
                itemButton.setVisibility(View.GONE);
                amountField.setEnabled(false);
                descriptionField.setEnabled(false);
                nonCashRadio.setEnabled(false);
                cashRadio.setEnabled(false);
                zeroRadio.setEnabled(false);
                oneRadio.setEnabled(false);   
                twoRadio.setEnabled(false);   
            }
            if (expenseId.equals("")) remove.setVisible(false);
        } catch (Exception e) { }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
    /**
     * Home acts as back and delete asks for confirmation; every item is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog adapter showing each supplier's name and formatted debt in item_dialog_utang rows; a
     * ViewHolder kept in the row tag lets recycled rows skip findViewById.
     */
    public static class SupplierAdapter extends ArrayAdapter<Supplier> {

        private final Context c;
        private final ArrayList<Supplier> suppliers;
        private LocaleFormatter formatter;

        SupplierAdapter(Context context, ArrayList<Supplier> customers) {
            super(context, R.layout.item_dialog_utang, customers);
            this.c = context;
            this.suppliers = customers;
            this.formatter = new LocaleFormatter(context);
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            try {
                ViewHolder holder;
                Supplier s = getItem(position);
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.item_dialog_utang, parent, false);

                    holder = new ViewHolder();
                    holder.atas = rowView.findViewById(R.id.tvText1);
                    holder.bawah = rowView.findViewById(R.id.tvText2);

                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }

                String item1 = "";
                String item2 = "";

                try {
                    item1 = suppliers.get(position).getName();
                    // The stored debt string is parsed with parseDoubleSafe and then shown in the
                    // locale's currency format.
                    item2 = formatter.formatCurrency(NumberUtils.parseDoubleSafe(suppliers.get(position).getDebt()));
                } catch (Exception e) { }

                holder.atas.setText(item1);
                holder.bawah.setText(item2);

            } catch (Exception e) { }
            return rowView;
        }

        public static class ViewHolder {
            TextView atas;
            TextView bawah;
        }
    }
}
