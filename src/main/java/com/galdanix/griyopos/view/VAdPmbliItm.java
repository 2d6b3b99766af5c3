/*
 * Builds one purchase line. The user picks a product through a picker screen, a camera scan or a
 * hardware barcode reader, or picks a material, then enters quantity, total purchase price and
 * optionally a sell price and expiry date. Text watchers on quantity, total and sell price call
 * updateProfit, which writes the derived unit purchase price and profit back into the form. Saving
 * copies the cleaned field values into an ItemBeli, serializes it with Gson into the "result"
 * extra of the launching intent, and finishes with RESULT_OK; delete returns the record the same
 * way with its delete flag set. When started with operasi "UPDATE", onCreate first loads an
 * existing ItemBeli from the "item_beli" extra and fills the form from it and from the item or
 * material tables.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Material;

import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VAdPmbliItm extends AppCompatActivity {
    LinearLayout topLayout;
    MaterialButton itemButton;
    MaterialButton materialButton;
    MaterialButton barcodeButton;
    EditText quantityField;
    EditText totalPurchasePriceField;
    EditText purchasePriceField;
    EditText sellPriceField;
    EditText unitField;
    EditText itemNameField;
    EditText profitField;
    EditText expiryDateField;
    Button saveButton;
    LinearLayout sellPriceLayout;
    /**
     * Record being edited: created empty in onCreate, replaced by the deserialized one in UPDATE
     * mode, then updated by the pickers, barcode search and saveResult.
     */
    ItemBeli itemBeli;
    /**
     * The id and jenis of the record as loaded in UPDATE mode, empty for a new line; saveResult
     * returns them as separate extras, so the caller still gets them after the user switches to
     * another product.
     */
    String itemId = "";
    String itemType = "";
    String operation = "";
    /**
     * Expiry in yyyy-MM-dd form for storage, while expiryDateField shows the display form; empty
     * means no expiry.
     */
    String expiryDate = "";
    LocaleFormatter formatter;
    /**
     * Set by the touch listener when the clear icon is tapped, so the click that the same touch
     * produces does not also open the date picker.
     */
    boolean skipNextClick = false;
    /**
     * Set by every profit recalculation, date pick and date clear; onBackPressed offers to save
     * only when true. The setText calls in onCreate fire the profit watchers, so after an UPDATE
     * load it is already true.
     */
    boolean dataChanged = false;
    private String sellPriceText = "0";
    private String purchasePriceText = "0";
    private String totalPurchasePriceText = "0";
    /**
     * Characters typed by a hardware barcode reader, collected until Enter, or the contents of a
     * camera scan just before searchByBarcode reads them.
     */
    private String barcodeBuffer = "";

    SettingDao settings;

    /**
     * Unit purchase price is total divided by quantity, and profit is sell price minus that unit
     * price. For example, quantity 4, total 10000 and sell price 3000 give a unit price of 2500
     * and a profit of 500. With quantity 0 or empty the unit price stays "0" and the profit equals
     * the sell price. Any other exception leaves profit at "0".
     */
    private void updateProfit() {
        try {

            dataChanged = true;

            // Membersihkan format angka dari input menggunakan LocaleFormatter
            sellPriceText = formatter.cleanNumberString(sellPriceField.getText().toString());
            totalPurchasePriceText = formatter.cleanNumberString(totalPurchasePriceField.getText().toString());

            // Mengonversi string menjadi tipe data double dengan validasi
            double sellPrice = 0;
            double totalPurchasePrice = 0;

            try {
                sellPrice = NumberUtils.parseDoubleSafe(sellPriceText);
                totalPurchasePrice = NumberUtils.parseDoubleSafe(totalPurchasePriceText);
            } catch (Exception e) {
                // Tangani kesalahan parsing
            }

            // Quantity is cleaned and parsed the same way as the prices, so grouping separators
            // added by CurrencyTextWatcher don't break parsing.
            double qty = NumberUtils.parseDoubleSafe(formatter.cleanNumberString(quantityField.getText().toString()));

            // Calculate purchasePrice
            double purchasePrice = 0;
            purchasePriceText = "0";

            // Dividing a double by zero would give Infinity or NaN rather than throw, so this
            // guard is what keeps the shown unit price at "0".
            if (qty > 0) {

                purchasePrice = totalPurchasePrice / qty;

                purchasePriceText = formatter.formatDecimal(purchasePrice);
            }

            // purchasePriceField has only a CurrencyTextWatcher and no profit watcher, so this
            // write does not call updateProfit again.
            purchasePriceField.setText((purchasePriceText));

            // Calculate profit
            double profit = sellPrice - purchasePrice;

            profitField.setText(formatter.formatNumber(profit));

        } catch (Exception e) {
            // Tangani kesalahan lainnya
            profitField.setText("0");
        }
    }

    /**
     * Besides hiding the keyboard focus, this matters to dispatchKeyEvent: while any of these
     * fields is focused, key events go to the field instead of the barcode buffer.
     */
    private void clearAllFocus() {
        quantityField.clearFocus();
        totalPurchasePriceField.clearFocus();
        sellPriceField.clearFocus();
        expiryDateField.clearFocus();
        purchasePriceField.clearFocus();
        profitField.clearFocus();
        unitField.clearFocus();
    }

    /**
     * On confirmation the full record is returned with is_delete set, so the caller decides how to
     * remove it; "No" only closes the dialog.
     */
    private void showDeleteConfirmation() {
        String deleteMsg = getResources().getString(R.string.are_you_sure_delete);

        new AlertDialog.Builder(this).setMessage(deleteMsg).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Handle "No" button click
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Handle "Yes" button click
                itemBeli.setIs_delete(true);
                Intent intent = getIntent();
                intent.putExtra("result", new Gson().toJson(itemBeli));

                setResult(RESULT_OK, intent);
                finish();
                setResult(RESULT_OK);
                finish();
            }
        }).show();
    }

    /**
     * Picker results arrive as Item JSON under "result". The record gets the item id and jenis
     * "1", and the sell price row is shown. Setting the sell price fires updateProfit. A missing
     * intent or bad JSON is swallowed and leaves the form unchanged.
     */
    ActivityResultLauncher<Intent> itemPickerLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {

            try {

                Intent data = result.getData();

                String json = data.getStringExtra("result");

                Item item = (Item) new Gson().fromJson(json, new TypeToken<Item>() {
                }.getType());

                itemBeli.setId_item(item.getId_item());
                itemBeli.setJenis("1");

                itemNameField.setText(item.getNama());
                unitField.setText(item.getUnit_singkatan());
                sellPriceField.setText(formatter.formatNumberString(item.getHarga()));
                sellPriceLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {

            }

        }
    });

    /**
     * Same flow for materials, but jenis becomes "2" and the sell price row is hidden; the hidden
     * field keeps whatever value it had and saveResult still stores it.
     */
    ActivityResultLauncher<Intent> materialPickerLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {

            try {

                Intent data = result.getData();

                String json = data.getStringExtra("result");

                Material item = (Material) new Gson().fromJson(json, new TypeToken<Material>() {
                }.getType());

                itemBeli.setId_item(item.getMaterialId());
                itemBeli.setJenis("2");

                itemNameField.setText(item.getName());
                unitField.setText(item.getUnitAbbreviation());
                sellPriceLayout.setVisibility(View.GONE);

            } catch (Exception e) {

            }

        }
    });

    /**
     * Null contents means the scan was canceled or failed; only a missing camera permission
     * produces a message. A successful scan goes through the same search as the hardware reader.
     */
    ActivityResultLauncher<ScanOptions> barcodeScanLauncher = registerForActivityResult(new ScanContract(), scanResult -> {
        if (scanResult.getContents() == null) {
            // Handle cancel/error (permission denied, user canceled, etc.)
            Intent originalIntent = scanResult.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(this, "Missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            barcodeBuffer = scanResult.getContents();
            searchByBarcode();
        }
    });

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Results come back through itemPickerLauncher; only this picker passes allow_add.
     */
    private void openItemPicker(View view) {
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("mode", 1);
        intent.putExtra("pencarian", 9);
        intent.putExtra("allow_add", true);
        itemPickerLauncher.launch(intent);
    }

    private void openMaterialPicker(View view) {
        Intent intent = new Intent(this, VSlct.class);
        intent.putExtra("mode", 1);
        intent.putExtra("pencarian", 8);
        materialPickerLauncher.launch(intent);
    }

    private void onTopLayoutClicked(View view) {
        clearAllFocus();
    }

    private void onSaveClicked(View view) {
        saveResult();
    }

    /**
     * Returns early once when the preceding touch was on the clear icon, consuming the flag.
     */
    private void onExpiryDateClicked(View view) {
        if (skipNextClick) {
            skipNextClick = false; // Reset skipNextClick
            return; // Skip processing for this click
        }
        showDatePicker();
    }

    /**
     * Focus is cleared first so a hardware reader, if used later, feeds the buffer instead of a
     * field. The torch follows the stored preference, and the setting value "1" selects camera id
     * 1.
     */
    private void startBarcodeScan(View view) {
        clearAllFocus();

        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(getApplicationContext()).isTrchOn());

        if (settings.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(1); // Use a specific camera of the device
        }

        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setOrientationLocked(true);

        options.setBarcodeImageEnabled(true);

        barcodeScanLauncher.launch(options);

    }

    /**
     * Toggles the stored torch preference, then starts a scan with the new value. Returning true
     * consumes the long press, so no ordinary click follows.
     */
    private boolean onBarcodeLongClick(View view) {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        appPreferences.toggleTrch();
        barcodeButton.callOnClick();
        return true;
    }

    /**
     * Does nothing for an empty buffer. Otherwise matches the barcode anywhere inside the stored
     * barcode and uses the first item returned, filling the form as the item picker does; no match
     * shows a "not found" dialog.
     */
    private void searchByBarcode() {
        if (!NumberUtils.isEmpty(barcodeBuffer)) {

            List<Item> listItem;
            ItemDao itemDao = new ItemDao(VAdPmbliItm.this);
            // Escape single quotes so the barcode stays inside the SQL literal
            String safeBarcode = barcodeBuffer.replace("'", "''");
            String query = " AND (lower(i.barcode) like '%" + safeBarcode + "%' ) ";
            listItem = itemDao.listPaged(query, 1, 0);

            if (listItem.size() > 0) {

                Item item = listItem.get(0);

                itemBeli.setId_item(item.getId_item());
                itemBeli.setJenis("1");

                itemNameField.setText(item.getNama());
                unitField.setText(item.getUnit_singkatan());
                sellPriceField.setText(formatter.formatNumberString(item.getHarga()));
                sellPriceLayout.setVisibility(View.VISIBLE);
            } else {
                new AlertDialog.Builder(VAdPmbliItm.this)
                        .setMessage(getString(R.string.no_product_found))
                        .setNegativeButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which)).show();
            }
        }
    }

    /**
     * Opens on today's date, not on the current expiry. DatePicker months are zero-based, as
     * Calendar.set expects, so selectedMonth is passed through unchanged. The chosen day is kept
     * in two forms: "d MMM yyyy" for display and "yyyy-MM-dd" in expiryDate.
     */
    private void showDatePicker() {
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(VAdPmbliItm.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(selectedYear, selectedMonth, selectedDay);
                expiryDateField.setText(displayDateFormat.format(selectedDate.getTime()));
                expiryDate = dbDateFormat.format(selectedDate.getTime());
                dataChanged = true;
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Applies the saved language to the default locale and to both the activity and application
     * resources. onCreate calls it before setContentView so the layout's strings load in that
     * language.
     */
    private void applyLocale() {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        String languageToLoad = appPreferences.getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Values are re-read from the fields instead of trusting the cached strings. The unit purchase
     * price is taken as displayed, that is, as formatDecimal produced it. Nothing is returned if
     * validation fails.
     */
    public void saveResult() {

        if (validateInput()) {

            totalPurchasePriceText = formatter.cleanNumberString(totalPurchasePriceField.getText().toString());
            purchasePriceText = formatter.cleanNumberString(purchasePriceField.getText().toString());

            sellPriceText = formatter.cleanNumberString(sellPriceField.getText().toString());

            itemBeli.setJumlah(formatter.cleanNumberString(quantityField.getText().toString()));
            itemBeli.setHarga_beli_total((totalPurchasePriceText));
            itemBeli.setHarga_beli((purchasePriceText));
            itemBeli.setHarga_jual((sellPriceText));
            itemBeli.setKedaluwarsa((expiryDate));

            Intent intent = getIntent();
            intent.putExtra("result", new Gson().toJson(itemBeli));
            // These are the values from the UPDATE load, empty for a new line, while the "result"
            // JSON carries the current id and jenis.
            intent.putExtra("jenis", itemType);
            intent.putExtra("id_item", itemId);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Checks name, quantity and total in that order; only the first empty field gets the error,
     * and sell price and expiry are not required.
     */
    public boolean validateInput() {

        TextView view = null;

        if (NumberUtils.isEmpty(itemNameField.getText().toString())) {
            view = itemNameField;
        } else if (NumberUtils.isEmpty(quantityField.getText().toString())) {
            view = quantityField;

        } else if (NumberUtils.isEmpty(totalPurchasePriceField.getText().toString())) {
            view = totalPurchasePriceField;

        } else {
            return true;
        }

        String msgString = getString(R.string.fill_this_field);
        view.setError(msgString);

        return false;
    }

    /**
     * When the external barcode preference is "1", keystrokes outside the edit fields are
     * collected into barcodeBuffer instead of being typed anywhere. Enter runs the search; other
     * events still reach super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (!AppPreferences.getInstance(this.getApplicationContext()).getExtBarcode().equals("1")) {
            return super.dispatchKeyEvent(event);
        } else {
            // jika sedang di edit
            if (quantityField.isFocused() || totalPurchasePriceField.isFocused() || sellPriceField.isFocused() || expiryDateField.isFocused() || purchasePriceField.isFocused() || profitField.isFocused() || unitField.isFocused()) {
                barcodeBuffer = "";
                return super.dispatchKeyEvent(event);
            }

            //buat buffer dari barcode dari keyboard
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Handle key down event (e.g., key pressed)
                // Get the Unicode character representation
                char unicodeChar = (char) event.getUnicodeChar();
                // Every key-down is appended, including Enter itself and keys whose unicode char
                // is 0; both are stripped before searching.
                barcodeBuffer += unicodeChar;
            }

            // Enter ends the barcode: search it and reset the buffer
            if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Removes the appended newline and surrounding spaces, then any non-printable
                // characters, so only the barcode text is searched.
                barcodeBuffer = barcodeBuffer.replaceAll("\n", "").trim();
                // Remove non-printable characters using regex
                barcodeBuffer = barcodeBuffer.replaceAll("\\P{Print}", "");
                searchByBarcode();
                barcodeBuffer = "";
                // Returning false without calling super keeps the Enter from reaching the focused
                // view.
                return false;
            }

            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Unsaved changes prompt a dialog: "No" leaves without returning a result, and "Yes" calls
     * saveResult, which stays on screen if validation fails.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            String saveMsg = getResources().getString(R.string.do_you_want_save);

            new AlertDialog.Builder(this).setMessage(saveMsg).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();

                }
            }).setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Handle "Yes" button click
                    saveResult();
                }
            }).show();
        } else {
            finish();
        }
    }

    /**
     * applyLocale must run before setContentView. settings and formatter are created before any
     * listener that uses them. On each price and quantity field the CurrencyTextWatcher is added
     * first, and TextView calls watchers in the order they were added, so it runs before the
     * profit watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.pembelian_add_item);

        // Inisialisasi elemen-elemen
        topLayout = findViewById(R.id.llTop);
        itemButton = findViewById(R.id.btnItem);
        materialButton = findViewById(R.id.btnMaterial);
        barcodeButton = findViewById(R.id.btnBarcode);
        quantityField = findViewById(R.id.etJumlah);
        totalPurchasePriceField = findViewById(R.id.etHargaBeliTotal);
        purchasePriceField = findViewById(R.id.etHargaBeli);
        sellPriceField = findViewById(R.id.etHargaJual);
        unitField = findViewById(R.id.etSatuan);
        itemNameField = findViewById(R.id.etItem);
        profitField = findViewById(R.id.etProfit);
        expiryDateField = findViewById(R.id.etTglExp);
        sellPriceLayout = findViewById(R.id.llSellPrice);
        saveButton = findViewById(R.id.btnSave);

        setTitle(getString(R.string.pembelian));

        settings = new SettingDao(getApplicationContext());

        itemBeli = new ItemBeli();

        operation = getIntent().getStringExtra("operasi");

        formatter = new LocaleFormatter(getApplicationContext());

        itemButton.setOnClickListener(view -> openItemPicker(view));

        // The material button is shown only when the setting is "1".
        if (!settings.getItemUseMaterial().equals("1")) {
            materialButton.setVisibility(View.GONE);
        }

        materialButton.setOnClickListener(view -> openMaterialPicker(view));

        topLayout.setOnClickListener(view -> onTopLayoutClicked(view));

        saveButton.setOnClickListener(view -> onSaveClicked(view));

        purchasePriceField.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), purchasePriceField, 2));
        sellPriceField.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), sellPriceField, 2));
        totalPurchasePriceField.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), totalPurchasePriceField, 2));
        quantityField.addTextChangedListener(new CurrencyTextWatcher(getApplicationContext(), quantityField, 2));

        totalPurchasePriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Call a method to update profit when the total purchase price changes
                updateProfit();
            }
        });

        sellPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Call a method to update profit when the sell price changes
                updateProfit();
            }
        });

        quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Call a method to update profit when the quantity changes
                updateProfit();
            }
        });

        expiryDateField.setOnClickListener(view -> onExpiryDateClicked(view));

        // Index 2 of getCompoundDrawables is the right-hand drawable. On ACTION_UP, a touch within
        // its width from the right edge clears the expiry; for example, with a field 600 pixels
        // wide and a 48-pixel icon, touches at x of 552 or more clear it. Returning false lets the
        // click still fire, which is why skipNextClick is set.
        expiryDateField.setOnTouchListener(new View.OnTouchListener() {
            final int DRAWABLE_RIGHT = 2; // Index for the right drawable

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (expiryDateField.getCompoundDrawables()[DRAWABLE_RIGHT] == null) {
                        return false; // No drawable at the right position
                    }

                    // Get the bounds of the right drawable
                    int drawableWidth = expiryDateField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                    int drawableClickArea = expiryDateField.getWidth() - drawableWidth;

                    if (event.getX() >= drawableClickArea) {
                        // Click is on the right drawable, handle the action
                        skipNextClick = true; // Set skipNextClick to true
                        expiryDate = "";
                        expiryDateField.setText("");
                        expiryDateField.clearFocus();
                        dataChanged = true;
                    }
                }
                return false;
            }
        });

        barcodeButton.setOnClickListener(view -> startBarcodeScan(view));

        barcodeButton.setOnLongClickListener(view -> onBarcodeLongClick(view));

        // When the operasi extra is absent, operation is null, the equals call throws, and the
        // empty catch leaves the form in new-entry state.
        try {

            if (operation.equals("UPDATE")) {
                String json = getIntent().getStringExtra("item_beli");
                itemBeli = (ItemBeli) new Gson().fromJson(json, new TypeToken<ItemBeli>() {
                }.getType());

                expiryDate = itemBeli.getKedaluwarsa();

                // jenis "1" loads from the item table and anything else from the material table,
                // matching the values the pickers set.
                if (itemBeli.getJenis().equals("1")) {
                    ItemDao itemDao = new ItemDao(getApplicationContext());
                    Item item = itemDao.findByIdWithStockInfo(itemBeli.getId_item());
                    itemNameField.setText(item.getNama());
                    unitField.setText(item.getUnit_nama());
                    sellPriceLayout.setVisibility(View.VISIBLE);
                } else {
                    MaterialDao materialDao = new MaterialDao(getApplicationContext());
                    Material item = materialDao.findById(itemBeli.getId_item());
                    itemNameField.setText(item.getName());
                    unitField.setText(item.getUnitAbbreviation());
                    sellPriceLayout.setVisibility(View.GONE);
                }

                // Each setText fires the profit watchers. The quantity and total writes recompute
                // the unit price, the stored harga_beli written next is then replaced when the
                // sell price write recomputes it, so the field ends up showing total divided by
                // quantity.
                quantityField.setText((formatter.formatNumberString(itemBeli.getJumlah())));
                totalPurchasePriceField.setText((formatter.formatNumberString(itemBeli.getHarga_beli_total())));
                purchasePriceField.setText((formatter.formatNumberString(itemBeli.getHarga_beli())));
                sellPriceField.setText((formatter.formatNumberString(itemBeli.getHarga_jual())));
                expiryDateField.setText((formatter.parseLocalDate(expiryDate)));
                itemId = itemBeli.getId_item();
                itemType = itemBeli.getJenis();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The delete action appears only when the record has an item id, which in practice means
     * UPDATE mode; this runs when the menu is created, and picking a product later does not
     * rebuild it.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {

        if (!NumberUtils.isEmpty(itemBeli.getId_item())) {
            getMenuInflater().inflate(R.menu.menu_edit, menu);
            MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);

            deleteMenuItem.setVisible(true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return true;
    }

    /**
     * The toolbar home button goes through onBackPressed, so it gets the same save prompt as the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                showDeleteConfirmation();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
