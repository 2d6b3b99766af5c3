/*
 * Collects a new item's name, code, prices, opening stock, unit and barcode, and on save inserts
 * it and returns it to the caller as JSON. onCreate binds the views and reads the launching
 * intent's extras. It then shows or hides sections based on settings flags equal to "1" and on the
 * user's hide_buy_price permission. Every edit of either price field feeds updateProfit. The
 * barcode field is filled by typing or by the scan launcher registered in the constructor, and is
 * cleared through its right-hand drawable. saveItem calls validateName, then buildItem, then the
 * DAO insert, and only after a successful insert records the opening stock purchase.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.UnitDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class VAdItmSmpl extends AppCompatActivity {
    /**
     * Id passed in as "id_obj"; after a successful save it holds the new item's id read from
     * maxId.
     */
    String idObject;
    String operation;
    /**
     * Copy of the "allow_stok_price" extra; when empty, the stock and price inputs are hidden and
     * buildItem leaves the selling price unset.
     */
    String allowStockPrice;
    EditText nameField;
    EditText codeField;
    EditText stockField;
    EditText sellPriceField;
    EditText basePriceField;
    CheckBox notStockCheck;
    CheckBox changePriceCheck;
    EditText profitField;
    EditText barcodeField;
    RadioGroup unitGroup;
    LinearLayout unitLayout;
    LinearLayout skuLayout;
    LinearLayout notStockLayout;
    LinearLayout changePriceLayout;
    LinearLayout barcodeLayout;
    LinearLayout stockLayout;
    ItemDao itemRepository;
    SettingDao settingsStore;
    /**
     * Assigned in saveItem from findByIdWithStockInfo; onCreate passes it to loadUnits before
     * saveItem has run, so this class has not set it at that point.
     */
    Item selectedItem;
    ActivityResultLauncher<ScanOptions> scanLauncher;
    Button barcodeButton;
    Button saveButton;
    private LocaleFormatter formatter;
    /**
     * Last cleaned text of the sell and base price fields, rewritten by each updateProfit call.
     */
    private String sellPriceValue = "0";
    private String basePriceValue = "0";

    public VAdItmSmpl() {
        this.idObject = "";
        this.operation = "";
        // The scan launcher is registered while the activity is being constructed, because the
        // AndroidX result API only accepts registrations before the activity is started.
        this.scanLauncher = registerForActivityResult(new ScanContract(), result -> this.onScanResult(result));
        this.allowStockPrice = "";
    }

    /**
     * Recomputes the profit field as cleaned sell price minus cleaned base price. If the cleaned
     * sell price is not numeric, the field shows "0" and the base price is not read; any other
     * exception also yields "0". Example: cleaned sell "15000" and base "12000" give 3000.0, which
     * formatNumber renders in the locale format.
     */
    private void updateProfit() {
        try {
            this.sellPriceValue = this.formatter.cleanNumberString(this.sellPriceField.getText().toString());
            double sellPrice = 0.0;
            // A parse exception leaves the price at 0.0 instead of aborting; the isNumeric check
            // below decides whether any result is shown.
            try {
                sellPrice = NumberUtils.parseDoubleSafe(this.sellPriceValue);
            } catch (Exception ignored) {
            }
            if (!NumberUtils.isNumeric(this.sellPriceValue)) {
                this.profitField.setText("0");
                return;
            }
            this.basePriceValue = this.formatter.cleanNumberString(this.basePriceField.getText().toString());
            // If parsing throws, the base price stays 0.0, so the profit equals the full sell
            // price.
            double basePrice = 0.0;
            try {
                basePrice = NumberUtils.parseDoubleSafe(this.basePriceValue);
            } catch (Exception ignored) {
            }
            double profit = sellPrice - basePrice;
            this.profitField.setText(this.formatter.formatNumber(profit));
        } catch (Exception e) {
            this.profitField.setText("0");
        }
    }

    /**
     * Adds one radio button per active unit, labelled as name plus abbreviation in parentheses and
     * tagged with the unit id so buildItem can read it back. With no active units the whole unit
     * section is hidden and nothing is added. A button starts checked only when item is non-null
     * and its unit id matches the item's.
     */
    private void loadUnits(final Item item) {
        List units = new ArrayList();
        UnitDao typeRepo = new UnitDao(this.getApplicationContext());
        units.addAll(typeRepo.listActive());
        if (units.size() == 0) {
            this.unitLayout.setVisibility(View.GONE);
            return;
        }
        RadioButton[] buttons = new RadioButton[units.size()];
        int idx = 0;

        // idx advances together with the iterator, so each unit fills its own slot in buttons.
        for (Iterator iterator = units.iterator(); iterator.hasNext(); ++idx) {
            MeasurementUnit ut = (MeasurementUnit) iterator.next();
            buttons[idx] = new RadioButton(this);
            buttons[idx].setText(ut.getName() + " (" + ut.getAbbreviation() + ")");
            buttons[idx].setTag(ut.getUnitId());
            this.unitGroup.addView(buttons[idx]);
            if (item != null && item.getJenis_item().contentEquals(ut.getUnitId())) {
                buttons[idx].setChecked(true);
            }
        }

    }

    /**
     * Null contents means no barcode came back; a toast appears only when the original intent
     * carries the MISSING_CAMERA_PERMISSION extra, otherwise nothing happens. A scanned value
     * replaces the barcode field's text, which then passes through the newline-stripping watcher.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(this.getApplicationContext(), "Missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            String barcodeValue = result.getContents();
            this.barcodeField.setText(barcodeValue);
        }

    }

    /**
     * Builds scan options from the stored torch preference and the front-camera setting, accepting
     * every barcode format with beep and locked orientation. It hands them to the launcher, and
     * the result arrives in onScanResult.
     */
    private void startBarcodeScan(View v) {
        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(this.getApplicationContext()).isTrchOn());
        // Camera id 1 is requested only when this setting equals "1"; otherwise the scanner's
        // default camera is used.
        if (this.settingsStore.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(1);
        }

        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        this.scanLauncher.launch(options);
    }

    // Long press toggles the torch setting and starts a scan
    private boolean onBarcodeLongClick(View v) {
        AppPreferences.getInstance(this.getApplicationContext()).toggleTrch();
        // callOnClick runs startBarcodeScan after the toggle, so the scan already uses the new
        // torch value; returning true consumes the long press.
        this.barcodeButton.callOnClick();
        return true;
    }

    /**
     * Saves only with a non-empty name. After the insert, the item gets the id from maxId,
     * and an opening stock purchase is recorded with the entered stock and base price. Any
     * exception returns without finishing, so the form stays open.
     */
    private void saveItem(View v) {
        if (this.validateName()) {
            try {
                Item newItem = this.buildItem();
                if (this.itemRepository.insertItem(newItem)) {
                    // The new id is read with maxId right after the insert, not returned by
                    // insertItem.
                    String addedId = this.itemRepository.maxId();
                    newItem.setId_item(addedId);
                    String stockValue = this.stockField.getText().toString();
                    // An empty stock entry is recorded as an opening stock of "0".
                    if (NumberUtils.isEmpty(stockValue)) {
                        stockValue = "0";
                    }

                    stockValue = this.formatter.cleanNumberString(stockValue);
                    this.idObject = addedId;
                    // idObject and selectedItem now point at the stored item, although the
                    // activity finishes a few steps later.
                    this.selectedItem = this.itemRepository.findByIdWithStockInfo(addedId);
                    StockStore stockRepo = new StockStore(this.getApplicationContext());
                    StockPurchase purchase = new StockPurchase();
                    purchase.setItemId(addedId);
                    purchase.setStock(stockValue);
                    purchase.setBuyPrice(this.formatter.cleanNumberString(this.basePriceField.getText().toString()));
                    stockRepo.insertItem(purchase);
                    // The launching intent is reused as the result, so its extras go back along
                    // with the "item" JSON, which includes the id set above.
                    Intent intent = this.getIntent();
                    intent.putExtra("item", (new Gson()).toJson(newItem));
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            } catch (Exception e) {
                return;
            }

        }

    }

    /**
     * Copies the form into a new Item, with numeric text cleaned by the formatter. The selling
     * price is set only when allowStockPrice is non-empty, and unit and barcode only when their
     * settings equal "1".
     */
    public Item buildItem() {
        Item item = new Item();
        item.setNama(this.nameField.getText().toString());
        item.setKode(this.codeField.getText().toString());
        item.setHarga_dasar(this.formatter.cleanNumberString(this.basePriceField.getText().toString()));
        if (!NumberUtils.isEmpty(this.allowStockPrice)) {
            item.setHarga(this.formatter.cleanNumberString(this.sellPriceField.getText().toString()));
        }

        if (this.settingsStore.getItemUseUnit().equals("1")) {
            // getCheckedRadioButtonId gives -1 when nothing is checked; findViewById then returns
            // null and the unit is left unset.
            RadioButton selectedRadio = (RadioButton) this.findViewById(this.unitGroup.getCheckedRadioButtonId());
            if (selectedRadio != null) {
                item.setJenis_item(selectedRadio.getTag().toString());
            }
        }

        // A checked not-stock box gives "0", otherwise "1"; the setting check below then forces
        // "0" whenever stock tracking is off, so an unchecked box with the setting off still ends
        // as "0".
        if (this.notStockCheck.isChecked()) {
            item.setIs_stok("0");
        } else {
            item.setIs_stok("1");
        }

        if (!this.settingsStore.getItemUseStock().equals("1")) {
            item.setIs_stok("0");
        }

        if (this.changePriceCheck.isChecked()) {
            item.setIs_allow_change_price("1");
        } else {
            item.setIs_allow_change_price("0");
        }

        if (this.settingsStore.getItemUseBarcode().equals("1")) {
            item.setBarcode(this.barcodeField.getText().toString());
        }

        return item;
    }

    /**
     * Marks the name field with an error and returns false only when its text is empty; no other
     * field is checked.
     */
    public boolean validateName() {
        if (NumberUtils.isEmpty(this.nameField.getText().toString())) {
            this.nameField.setError(this.getString(R.string.fill_this_field));
            return false;
        } else {
            return true;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.item_add_simple);
        this.nameField = (EditText) this.findViewById(R.id.etNama);
        this.codeField = (EditText) this.findViewById(R.id.etKode);
        this.stockField = (EditText) this.findViewById(R.id.etStock);
        this.sellPriceField = (EditText) this.findViewById(R.id.etHargaJual);
        this.basePriceField = (EditText) this.findViewById(R.id.etHargaDasar);
        this.profitField = (EditText) this.findViewById(R.id.etProfit);
        this.barcodeField = (EditText) this.findViewById(R.id.etBarcode);
        this.notStockCheck = (CheckBox) this.findViewById(R.id.cbNotStockItem);
        this.changePriceCheck = (CheckBox) this.findViewById(R.id.cbIsAllowChangePrice);
        this.unitLayout = (LinearLayout) this.findViewById(R.id.llUnit);
        this.skuLayout = (LinearLayout) this.findViewById(R.id.llSku);
        this.notStockLayout = (LinearLayout) this.findViewById(R.id.llNotStock);
        this.changePriceLayout = (LinearLayout) this.findViewById(R.id.llChangePrice);
        this.barcodeLayout = (LinearLayout) this.findViewById(R.id.llBarcode);
        this.stockLayout = (LinearLayout) this.findViewById(R.id.llStock);
        this.unitGroup = (RadioGroup) this.findViewById(R.id.rgUnit);
        this.barcodeButton = (Button) this.findViewById(R.id.btnBarcode);
        this.saveButton = (Button) this.findViewById(R.id.btnSave);
        this.setTitle(this.getString(R.string.add_item));
        this.formatter = new LocaleFormatter(this.getApplicationContext());
        this.itemRepository = new ItemDao(this.getApplicationContext());
        this.settingsStore = new SettingDao(this.getApplicationContext());
        this.idObject = this.getIntent().getStringExtra("id_obj");
        this.operation = this.getIntent().getStringExtra("operasi");
        this.allowStockPrice = this.getIntent().getStringExtra("allow_stok_price");
        // Without the allow_stok_price extra the form shrinks to name, code and unit; the barcode
        // section hidden here stays hidden even when the barcode setting is on, since later steps
        // only hide sections.
        if (NumberUtils.isEmpty(this.allowStockPrice)) {
            this.stockField.setVisibility(View.GONE);
            this.basePriceField.setVisibility(View.GONE);
            this.sellPriceField.setVisibility(View.GONE);
            this.profitField.setVisibility(View.GONE);
            this.notStockLayout.setVisibility(View.GONE);
            this.changePriceLayout.setVisibility(View.GONE);
            this.barcodeLayout.setVisibility(View.GONE);
        } else {
            // Each price field gets a currency-formatting watcher and then a watcher that calls
            // updateProfit, so the profit follows every edit of either price.
            CurrencyTextWatcher sellPriceWatcher = new CurrencyTextWatcher(this.getApplicationContext(), this.sellPriceField, 2);
            this.sellPriceField.addTextChangedListener(sellPriceWatcher);
            CurrencyTextWatcher basePriceWatcher = new CurrencyTextWatcher(this.getApplicationContext(), this.basePriceField, 2);
            this.basePriceField.addTextChangedListener(basePriceWatcher);
            this.sellPriceField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    VAdItmSmpl.this.updateProfit();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            this.basePriceField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    VAdItmSmpl.this.updateProfit();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        User user;
        // For non-admin users the stored permission JSON is parsed; a null result falls back to a
        // default UserPermission, and a hide_buy_price of "1" hides the base price field.
        if (!AppPreferences.getInstance(this.getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            UserDao userRepository = new UserDao(this.getApplicationContext());
            user = userRepository.findById(AppPreferences.getInstance(this.getApplicationContext()).loadUser().getUserId());
            Gson gson = new Gson();
            UserPermission perm = (UserPermission) gson.fromJson(user.getPermission(), (new TypeToken<UserPermission>() {
            }).getType());
            if (perm == null) {
                perm = new UserPermission();
            }

            if (perm.getHide_buy_price().equals("1")) {
                this.basePriceField.setVisibility(View.GONE);
            }
        }

        // The unit section starts hidden and is shown and filled only when the unit setting is
        // "1"; loadUnits hides it again if no unit is active.
        this.unitLayout.setVisibility(View.GONE);
        if (this.settingsStore.getItemUseUnit().equals("1")) {
            this.unitLayout.setVisibility(View.VISIBLE);
            this.loadUnits(this.selectedItem);
        }

        if (!this.settingsStore.getItemUseCode().equals("1")) {
            this.skuLayout.setVisibility(View.GONE);
        }

        if (!this.settingsStore.getItemUseBarcode().equals("1")) {
            this.barcodeLayout.setVisibility(View.GONE);
        }

        if (!this.settingsStore.getItemUseStock().equals("1")) {
            this.stockLayout.setVisibility(View.GONE);
        }

        // Strips the trailing newline that hardware scanners append
        TextWatcher barcodeWatcher = new TextWatcher() {
            // isUpdating blocks the nested callback that the setText below triggers, so the strip
            // runs once per change.
            boolean isUpdating = false;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (!this.isUpdating) {
                    this.isUpdating = true;
                    String barcode = s.toString();
                    // Only one trailing newline is removed per change; for example "8991234\n"
                    // becomes "8991234" and the cursor moves to the end.
                    if (barcode.length() > 0 && barcode.charAt(s.length() - 1) == '\n') {
                        barcode = barcode.substring(0, barcode.length() - 1);
                        VAdItmSmpl.this.barcodeField.setText(barcode);
                        VAdItmSmpl.this.barcodeField.setSelection(VAdItmSmpl.this.barcodeField.length());
                    }

                    this.isUpdating = false;
                }
            }
        };
        this.barcodeField.addTextChangedListener(barcodeWatcher);
        // Tapping the right-hand drawable clears the barcode field
        this.barcodeField.setOnTouchListener(new View.OnTouchListener() {
            final int drawableIndex = 2;

            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is the finger-lift event, and index 2 of getCompoundDrawables is the
                // right-hand drawable.
                if (event.getAction() == 1) {
                    if (VAdItmSmpl.this.barcodeField.getCompoundDrawables()[2] == null) {
                        return false;
                    }

                    int drawableWidth = VAdItmSmpl.this.barcodeField.getCompoundDrawables()[2].getBounds().width();
                    // A touch counts as a hit when its x lies within the drawable's width of the
                    // right edge; for example, a 600px field with a 48px drawable clears on x >=
                    // 552.
                    int clearButtonStart = VAdItmSmpl.this.barcodeField.getWidth() - drawableWidth;
                    if (event.getX() >= clearButtonStart) {
                        VAdItmSmpl.this.barcodeField.setText("");
                        VAdItmSmpl.this.barcodeField.clearFocus();
                    }
                }

                // Returning false lets the field keep its normal touch handling, such as placing
                // the cursor.
                return false;
            }
        });
        this.barcodeButton.setOnClickListener(view -> this.startBarcodeScan(view));
        this.barcodeButton.setOnLongClickListener(view -> this.onBarcodeLongClick(view));
        this.saveButton.setOnClickListener(view -> this.saveItem(view));
    }
}
