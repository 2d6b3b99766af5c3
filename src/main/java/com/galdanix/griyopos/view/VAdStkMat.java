/*
 * Edits one material stock batch. onCreate shows the material's name, and then either shows a
 * plain amount field when there is no "id" extra, or loads the batch and shows the +/- controls.
 * Dates are kept twice: as readable text in the fields, and as yyyy-MM-dd in buyDate and
 * expiryDate, which saveStock writes. The supplier is picked through VSlct, which returns it as
 * JSON; its name goes into the field and its id into supplierId. saveStock builds a MaterialStock
 * from these fields and inserts it when stockId is empty, or updates it otherwise.
 */
package com.galdanix.griyopos.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.Supplier;
import com.google.gson.Gson;

import app.dao.MaterialDao;
import app.dao.StockDao;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds ("id_material") or edits ("id" as well) one stock batch of a material in toko_stok_material;
 * the material counterpart of VAdStkPrd. Closes with RESULT_OK after a save.
 */
public class VAdStkMat extends AppCompatActivity {

    TextView materialNameView;
    EditText buyDateField;
    EditText expiryDateField;
    EditText buyPriceField;
    EditText stockField;
    EditText noteField;
    EditText supplierField;
    TextInputEditText currentStockField;
    Button stockMinusButton;
    Button stockPlusButton;
    TextInputLayout stockInputLayout;
    LinearLayout stockItemLayout;
    Button saveButton;

    StockDao stockRepo;
    LocaleFormatter formatter;

    /**
     * These hold the stored forms of the chosen values. saveStock reads them instead of the
     * displayed text, so a field that shows something never picked through its dialog saves as "".
     */
    String materialId = "";
    String stockId = "";
    String buyDate = "";
    String expiryDate = "";
    String supplierId = "";

    /**
     * Registered while the field is initialised, before the activity is created, as the Activity
     * Result API requires.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSupplierPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_item_edit);
        materialNameView = findViewById(R.id.tvProduk);
        buyDateField = findViewById(R.id.etTglBeli);
        expiryDateField = findViewById(R.id.etTglExp);
        buyPriceField = findViewById(R.id.etHargaBeli);
        stockField = findViewById(R.id.etStock);
        currentStockField = findViewById(R.id.tvStock);
        noteField = findViewById(R.id.etKeterangan);
        supplierField = findViewById(R.id.etPemasok);
        stockInputLayout = findViewById(R.id.tilStock);
        stockItemLayout = findViewById(R.id.llStockItem);
        stockMinusButton = findViewById(R.id.btnStockMinus);
        stockPlusButton = findViewById(R.id.btnStockPlus);
        saveButton = findViewById(R.id.btnSave);
        setTitle(getString(R.string.stock_material));

        stockRepo = new StockDao(getApplicationContext());
        formatter = new LocaleFormatter(getApplicationContext());
        // The material must exist, because its name is read from the lookup result without a
        // check.
        materialId = getIntent().getStringExtra("id_material");
        stockId = getIntent().getStringExtra("id");

        Material material = new MaterialDao(getApplicationContext()).findById(materialId);
        materialNameView.setText(material.getName());

        // Formats the buy price as it is typed; saveStock strips that formatting again with
        // cleanNumberString.
        buyPriceField.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), buyPriceField, 2));
        saveButton.setOnClickListener(v -> saveStock());
        buyDateField.setOnClickListener(v -> showDatePicker("beli"));
        expiryDateField.setOnClickListener(v -> showDatePicker("exp"));
        supplierField.setOnClickListener(this::onSupplierClicked);
        stockPlusButton.setOnClickListener(v -> showStockDialog("plus"));
        stockMinusButton.setOnClickListener(v -> showStockDialog("minus"));

        // A new batch takes its amount directly; an existing one is changed with the +/- buttons.
        if (NumberUtils.isEmpty(stockId)) {
            stockInputLayout.setVisibility(View.VISIBLE);
            stockItemLayout.setVisibility(View.GONE);
        } else {
            stockInputLayout.setVisibility(View.GONE);
            stockItemLayout.setVisibility(View.VISIBLE);
            loadStock();
        }
    }

    private void loadStock() {
        MaterialStock entity = stockRepo.findStock(stockId);
        // The raw stored dates and the supplier id are kept, so a save without changes writes back
        // the same values.
        buyDate = entity.getPurchaseDate();
        expiryDate = entity.getExpiryDate();
        supplierId = entity.getSupplierId();

        // The stored dates are converted only for display; buyDate and expiryDate keep the stored
        // form.
        buyDateField.setText(formatter.parseLocalDate(buyDate));
        expiryDateField.setText(formatter.parseLocalDate(expiryDate));
        // Both fields get the stored amount. stockField is what saveStock writes, and
        // currentStockField is what the +/- layout shows while the plain input is hidden.
        stockField.setText(entity.getStock());
        currentStockField.setText(entity.getStock());
        buyPriceField.setText(formatter.formatNumberString(entity.getBuyPrice()));
        supplierField.setText(entity.getSupplierName());
        noteField.setText(entity.getNote());
    }

    private void onSupplierClicked(View view) {
        Intent pickIntent = new Intent(this, VSlct.class);
        // The picker's options are passed as extras, and its answer comes back through
        // pickerLauncher to onSupplierPicked.
        pickIntent.putExtra("mode", 1);
        pickIntent.putExtra("pencarian", 3);
        pickerLauncher.launch(pickIntent);
    }

    private void onSupplierPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The picked supplier arrives as JSON under "result". Its name is shown, and its id is
            // what the save uses.
            Supplier pickedSupplier = new Gson().fromJson(result.getData().getStringExtra("result"), Supplier.class);
            supplierField.setText(pickedSupplier.getName());
            supplierId = pickedSupplier.getIdSupplier();
        }
    }

    private void showDatePicker(final String mode) {
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.US);
        // The second format is the stored form that saveStock writes; the first is only what the
        // field shows.
        SimpleDateFormat machineFormatFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar today = Calendar.getInstance();
        // The dialog always opens on today's date, not on the date already in the field.
        new DatePickerDialog(VAdStkMat.this, (view, tahun, bulan, hari) -> {
            Calendar myCalendar = Calendar.getInstance();
            // The picker's month is zero-based, like Calendar's, so it is passed through
            // unchanged.
            myCalendar.set(tahun, bulan, hari);
            if (mode.equals("beli")) {
                buyDateField.setText(sdf.format(myCalendar.getTime()));
                buyDate = machineFormatFormatter.format(myCalendar.getTime());
            } else {
                expiryDateField.setText(sdf.format(myCalendar.getTime()));
                expiryDate = machineFormatFormatter.format(myCalendar.getTime());
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)).show();
    }

    /**
     * Opens a dialog for the amount to add or remove. While typing, it previews the new total as
     * the current stock plus or minus the amount, never below 0, rounded to 3 decimals. For
     * example, a current stock of 10 with minus 4 shows 6, and with minus 15 shows 0.
     */
    public void showStockDialog(String mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_input_stock, null);
        final EditText input = view.findViewById(R.id.etJumlah);
        final TextView totalStock = view.findViewById(R.id.tvTotalStock);
        input.setText("0");
        // The preview starts at the current stock, shown as at least 0.
        totalStock.setText(NumberUtils.roundToString(Math.max(0, NumberUtils.parseDoubleSafe(currentStockField.getText().toString())), 3));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                double stockValue = NumberUtils.parseDoubleSafe(currentStockField.getText().toString());
                double change = NumberUtils.parseDoubleSafe(input.getText().toString());
                stockValue = mode.equals("plus") ? stockValue + change : stockValue - change;
                totalStock.setText(NumberUtils.roundToString(Math.max(0, stockValue), 3));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        builder.setView(view);
        builder.setTitle(getString(mode.equals("plus") ? R.string.increase_stock : R.string.decrease_stock))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // The keyboard is hidden on both buttons, because the dialog's input keeps
                    // focus until it closes.
                    KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                    dialog.dismiss();
                })
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
                    // The new amount is worked out from stockField; only a decrease is floored at
                    // 0. For example, 2.5 plus 1.25 gives 3.75, and 2 minus 5 gives 0.
                    double actualStock = NumberUtils.parseDoubleSafe(stockField.getText().toString());
                    double change = NumberUtils.parseDoubleSafe(input.getText().toString());
                    actualStock = mode.equals("plus") ? actualStock + change : Math.max(0, actualStock - change);
                    // Both fields are updated, so the next dialog starts from the new amount and
                    // saveStock writes the same number that is shown.
                    currentStockField.setText(NumberUtils.roundToString(actualStock, 3));
                    stockField.setText(NumberUtils.roundToString(actualStock, 3));
                    KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                    dialog.dismiss();
                })
                .show();
    }

    private void saveStock() {
        // Only the amount is required; the dates, price, supplier and note may be left empty.
        if (NumberUtils.isEmpty(stockField.getText().toString())) {
            stockField.setError(getString(R.string.fill_this_field));
            return;
        }
        MaterialStock entity = new MaterialStock();
        entity.setStockId(stockId);
        entity.setMaterialId(materialId);
        entity.setPurchaseDate(buyDate);
        entity.setExpiryDate(expiryDate);
        // The price is saved without the display formatting added by CurrencyTextWatcher.
        entity.setBuyPrice(formatter.cleanNumberString(buyPriceField.getText().toString()));
        entity.setStock(stockField.getText().toString());
        entity.setSupplierId(supplierId);
        entity.setNote(noteField.getText().toString());
        // An empty stockId means the screen was opened without an "id" extra, so a new batch is
        // inserted.
        if (NumberUtils.isEmpty(stockId)) {
            stockRepo.insertStock(entity);
        } else {
            stockRepo.updateStock(entity);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
