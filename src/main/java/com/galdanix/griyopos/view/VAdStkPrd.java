/*
 * Edits one stock purchase record for a product (purchase date, expiry date, buy price, quantity,
 * supplier and note) and saves it through StockStore, either as an insert or an update, then
 * closes with RESULT_OK. onCreate runs in a fixed order: the locale is applied before the layout
 * is inflated, views are looked up before initValues and initListeners use them, and loadData
 * fills the fields from the stored record last. Most edit paths set the dirty flag, and that flag
 * decides whether the back action asks to save. The skipNextClick flag lets a tap on a field's
 * right-hand drawable clear that field instead of opening its picker. Permissions parsed from the
 * user's stored JSON can hide the stock increase or decrease buttons, or close the screen.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.Supplier;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VAdStkPrd extends AppCompatActivity {

    TextView productNameView;
    TextView sellPriceView;

    TextView profitView;
    TextView profitPercentView;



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

    StockStore stockRepo;
    LocaleFormatter formatter;




   /**
    * itemId and stockId come from the "id_item" and "id" intent extras. buyDate and expiryDate
    * hold the machine form yyyy-MM-dd, while their fields show a display form. supplierId is reset
    * to "" when the supplier clear drawable is tapped.
    */
   String itemId = "";
   String stockId = "";
   String buyDate = "";
   String expiryDate = "";
   String supplierId = "";

   private Item item;
   public AesCipher crypto;
   /**
    * Despite its name, this holds the cleaned buy price text. saveStock fills it just before
    * buildStock reads it.
    */
   private String quantityText = "0";
    /**
     * Set on ACTION_UP when a touch lands on a field's right-hand drawable. The click handler that
     * follows consumes it and returns without opening a picker. The supplier and expiry fields
     * share this one flag.
     */
    private boolean skipNextClick = false;
    /**
     * Marks unsaved changes. It is never reset, so once set, every back action prompts to save.
     */
    private boolean dirty = false;
    /**
     * Set in initValues. When true, saveStock checks the decrypted cached user id before it saves
     * anything.
     */
    private boolean restricted = false;



    @Override
    public void onBackPressed() {
        // With nothing changed the screen closes at once. Otherwise "no" discards the edits and
        // closes, while "yes" calls saveStock. saveStock only closes when validation and the store
        // call succeed, so a failed save leaves the screen open.
        if (dirty) {
            String message = getResources().getString(R.string.do_you_want_save);
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Choosing yes saves; saveStock closes with RESULT_OK on success.
                            saveStock();
                        }
                    }).show();

        } else {
            finish();
        }
    }
    ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // applyLocale must run before setContentView so the inflated layout resolves strings in
        // the stored language. initViews must run before initValues and initListeners, since both
        // read the view fields.
        applyLocale();
        setContentView(R.layout.stock_item_edit);
        initViews();
        initValues();
        initListeners();
        setupUi();
        loadData();
    }

    /**
     * Builds a Locale from the stored language code, makes it the JVM default, and writes it into
     * the resource configuration of both this activity and the application context. This way
     * getString resolves in that language through either context.
     */
    private void applyLocale(){
        // MEMBACA konfigurasi LOKALE yang tersimpan
        String localeId = AppPreferences.getInstance(getApplicationContext())
                .getLang();
        // MENGGANTI Bahas Aplikasi secara Paksa (OVERRIDE) dengan konfigurasi tersebut
        Configuration config = getResources().getConfiguration();
        Locale loc = new Locale(localeId);
        Locale.setDefault(loc);
        config.locale = loc;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // MENGUNCI Konfigurasi tersebut pada Context global
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        android.util.DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(config, metrics);
    }

    private void setupUi() {
        setTitle(getString(R.string.stock));
    }

    private void initValues(){
        stockRepo = new StockStore(getApplicationContext());
        formatter = new LocaleFormatter(getApplicationContext());

        // The cipher is only used by saveStock, and only when restricted is true.
        crypto = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(), SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);

        // stockId may be empty for a new record. NumberUtils.isEmpty on it decides insert versus
        // update in saveStock, and which stock widgets loadData shows.
        stockId = getIntent().getStringExtra("id");

        itemId = getIntent().getStringExtra("id_item");

        ItemDao itemRepo = new ItemDao(getApplicationContext());
        // item supplies the product name and the sell price (getHarga) read by loadStock and
        // updateProfit. It must be non-null here because getNama is called on it right after.
        item = itemRepo.findByIdWithStockInfo(itemId);

        // When canAccessAll returns true, restricted turns on the decrypt check in saveStock.
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            restricted = true;
            stockInputLayout.setVisibility(View.VISIBLE);
            stockItemLayout.setVisibility(View.GONE);
        }

        productNameView.setText(item.getNama());
        // By default the direct stock input is shown and the plus/minus row is hidden. loadData
        // swaps the two when a stockId is present.
        stockInputLayout.setVisibility(View.VISIBLE);
        stockItemLayout.setVisibility(View.GONE);

        // hak akses untuk pengguna selain level "1"
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            User user = new UserDao(getApplicationContext())
                    .findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            UserPermission permission = (UserPermission) new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if (permission == null) {
                permission = new UserPermission();
            }
            if (!permission.getAllow_edit_produk().equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
            if (!permission.getAllow_increase_stock().equals("1")) {
                stockPlusButton.setVisibility(View.GONE);
            }
            if (!permission.getAllow_decrease_stock().equals("1")) {
                stockMinusButton.setVisibility(View.GONE);
            }
        }

    }

    private void initListeners(){
        saveButton.setOnClickListener(this::onSaveClicked);

        buyDateField.setOnClickListener(this::onBuyDateClicked);
        expiryDateField.setOnClickListener(this::onExpiryDateClicked);

        // Two watchers sit on the buy price field. The CurrencyTextWatcher formats the typed
        // amount, and the second recomputes the profit labels after every change.
        CurrencyTextWatcher watcher = new CurrencyTextWatcher(getApplicationContext(), buyPriceField, 2);
        buyPriceField.addTextChangedListener(watcher);

        buyPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateProfit();
            }

        });

        supplierField.setOnClickListener(this::onSupplierClicked);
        // On ACTION_UP, this checks whether x falls within the width of the right compound
        // drawable. Index 2 is the right one in getCompoundDrawables' left, top, right, bottom
        // order. For example, with a field 600 px wide and a drawable 48 px wide, touches at x ≥
        // 552 clear the supplier. The listener returns false so the click still fires, and
        // onSupplierClicked then sees skipNextClick and skips the picker.
        supplierField.setOnTouchListener(new View.OnTouchListener() {
            final int drawableIndex = 2; // kanan

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (supplierField.getCompoundDrawables()[drawableIndex] == null)
                        return false;

                    int drawableWidth = supplierField.getCompoundDrawables()[drawableIndex].getBounds().width();
                    float touchX = event.getX();
                    int fieldRight = supplierField.getWidth();

                    if (touchX >= (fieldRight - drawableWidth)) {
                        skipNextClick = true;
                        supplierId = "";
                        supplierField.setText("");
                        supplierField.clearFocus();
                        dirty = true;
                    }
                }
                return false;
            }
        });



        // Same right-drawable hit test as the supplier field. Here it clears expiryDate, and
        // onExpiryDateClicked swallows the following click.
        expiryDateField.setOnTouchListener(new View.OnTouchListener() {
            final int drawableIndex = 2; // kanan

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (expiryDateField.getCompoundDrawables()[drawableIndex] == null)
                        return false;

                    int drawableWidth = expiryDateField.getCompoundDrawables()[drawableIndex].getBounds().width();
                    float touchX = event.getX();
                    int fieldRight = expiryDateField.getWidth();

                    if (touchX >= (fieldRight - drawableWidth)) {
                        skipNextClick = true;
                        expiryDate = "";
                        expiryDateField.setText("");
                        expiryDateField.clearFocus();
                        dirty = true;
                    }
                }
                return false;
            }
        });

        // Tapping the note or buy price field marks the form dirty at once, even before any text
        // changes.
        noteField.setOnClickListener(this::onNoteClicked);
        buyPriceField.setOnClickListener(this::onBuyPriceClicked);

        stockPlusButton.setOnClickListener(this::onStockPlusClicked);
        stockMinusButton.setOnClickListener(this::onStockMinusClicked);
    }

    /**
     * loadStock fills every field from the stored record. When stockId is non-empty, the
     * plus/minus row replaces direct input, so an existing quantity is changed only through
     * showStockDialog.
     */
    private void loadData(){

        loadStock();

        if(!NumberUtils.isEmpty(stockId)){
            stockInputLayout.setVisibility(View.GONE);
            stockItemLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(){
        productNameView = findViewById(R.id.tvProduk);
        sellPriceView = findViewById(R.id.tvSellPrice);

        profitView = findViewById(R.id.tvProfit);
        profitPercentView = findViewById(R.id.tvProfitPersen);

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
    }

    /**
     * Mode "plus" adds the typed amount and any other mode subtracts it. While typing, totalStock
     * previews currentStockField plus or minus the input, floored at 0 and rounded to 3 decimals.
     * For example, current 10 in minus mode with input 12 previews 0. On OK the result is computed
     * from stockField and written to both stock fields.
     */
    public void showStockDialog(String mode) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_input_stock, null);
        final EditText input = view.findViewById(R.id.etJumlah);
        final TextView totalStock = view.findViewById(R.id.tvTotalStock);

        input.setText("0");

        String theme ="";
        if(mode.equals("plus")){
            theme = getString(R.string.increase_stock);
            input.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary));
        }else{
            theme = getString(R.string.decrease_stock);
            input.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        }

        // The initial preview is the current stock, floored at 0.
        double amount = NumberUtils.parseDoubleSafe(currentStockField.getText().toString());
        if (amount < 0) amount = 0;
        totalStock.setText(NumberUtils.roundToString(amount, 3));
        final String stockType = mode;
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    double stockPlus = NumberUtils.parseDoubleSafe(input.getText().toString());
                    double stockValue = NumberUtils.parseDoubleSafe(currentStockField.getText().toString());
                    if (stockType.equals("plus")) {
                        stockValue = stockValue + stockPlus;
                    }else{
                        stockValue = stockValue - stockPlus;
                    }
                    if (stockValue < 0) stockValue = 0;
                    totalStock.setText(NumberUtils.roundToString(stockValue, 3));
                } catch (Exception ignored) {}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


            builder.setView(view);
            builder.setTitle(theme)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog_temp, int whichButton) {

                            // An empty input is reset to "0", so the parse below adds or subtracts
                            // nothing.
                            if(input.getText().toString().contentEquals("")) input.setText("0");

                            // Both stock fields hold the same value after loadStock and after each
                            // OK, so this base matches the one used by the preview.
                            double actualStock = NumberUtils.parseDoubleSafe(stockField.getText().toString());

                            if (stockType.equals("plus")) {
                                actualStock = actualStock + NumberUtils.parseDoubleSafe(input.getText().toString());
                            }else{
                                actualStock = actualStock - NumberUtils.parseDoubleSafe(input.getText().toString());
                                // Only the subtract branch is floored at 0. For example, 5 minus 8
                                // stores 0.
                                if (actualStock < 0) actualStock = 0;
                            }

                            // Both fields are written, so the next dialog starts from the new
                            // value and buildStock, which reads stockField, saves it.
                            currentStockField.setText(NumberUtils.roundToString(actualStock, 3));
                            stockField.setText(NumberUtils.roundToString(actualStock, 3));
                            dirty = true;

                            KeyboardUtils.hideKeyboard(getApplicationContext(), input);
                            dialog_temp.dismiss();


                        }
                    })
                    .show();

        // Runs 100 ms after show() has returned, then focuses the input, opens the keyboard and
        // selects the "0" so typing replaces it.
        input.postDelayed(() -> {
            focusAndSelect(input);
        }, 100);
    }

    /**
     * Also marks the form dirty, so just opening the stock dialog makes the back action ask to
     * save, even if the dialog is cancelled.
     */
    private void focusAndSelect(EditText input) {
        KeyboardUtils.showKeyboard(getApplicationContext(), input);
        input.selectAll();
        dirty = true;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu){
        // No menu is inflated here; this only turns on the up arrow, which onOptionsItemSelected
        // routes to onBackPressed so the save prompt applies there too.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_setting:
                startActivity(new Intent(this, VStgPrd.class));
                break;
            case android.R.id.home:
                onBackPressed();
                break;

        }

        // The superclass handler is still called after every case, including the ones handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On "yes", deletes the record by stockId and returns RESULT_OK so the caller can refresh its
     * list. "No" only dismisses the dialog.
     */
    private void confirmDelete(){

        String msg = getResources().getString(R.string.are_you_sure_delete);

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stockRepo.deleteById(stockId);

                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();

    }

    /**
     * The launcher is registered as a field initializer, because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSupplierPicked);

    /**
     * Reads the "result" extra as a Supplier JSON and copies its name into the field and its id
     * into supplierId. A cancelled result changes nothing.
     */
    private void onSupplierPicked(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            Gson serializer = new Gson();
            String json = data.getStringExtra("result");
            Type type = new TypeToken<Supplier>(){}.getType();
            Supplier pickedSupplier = (Supplier) serializer.fromJson(json, type);

            supplierField.setText(pickedSupplier.getName());
            supplierId = pickedSupplier.getIdSupplier();
            dirty = true;

        }
    }

    private void onSaveClicked(View view) {
        saveStock();
    }

    /**
     * The buy date has no clear-drawable listener, so it never checks skipNextClick.
     */
    private void onBuyDateClicked(View view) {
        showDatePicker("beli");
    }

    private void onExpiryDateClicked(View view) {
        // A click right after a clear-drawable touch only consumes the flag.
        if (skipNextClick) {
            skipNextClick = false;
            return;
        }
        showDatePicker("exp");
    }

    private void onSupplierClicked(View view) {

        if (skipNextClick) {
            skipNextClick = false;
            return;
        }

        // Opens VSlct with the extras shown below. The chosen supplier comes back through
        // pickerLauncher to onSupplierPicked.
        Intent pickIntent = new Intent(this, VSlct.class);
        pickIntent.putExtra("mode", 1);
        pickIntent.putExtra("pencarian", 3);
        pickerLauncher.launch(pickIntent);
    }

    private void onNoteClicked(View view) {
        dirty = true;
    }

    private void onBuyPriceClicked(View view) {
        dirty = true;
    }


    private void onStockPlusClicked(View view) {
        showStockDialog("plus");
    }

    private void onStockMinusClicked(View view) {
        showStockDialog("minus");
    }


    /**
     * The picker always opens on today's date, not the stored one. On set, the field shows the "d
     * MMM yyyy" pattern in US English, and the backing string gets "yyyy-MM-dd", which is what
     * buildStock saves. Mode "beli" targets the buy date and "exp" the expiry date; any other mode
     * only sets dirty.
     */
    private void showDatePicker(final String mode){

        String myFormat = "d MMM yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        String machineFormat = "yyyy-MM-dd";

        SimpleDateFormat machineFormatFormatter = new SimpleDateFormat(machineFormat, Locale.US);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DATE);
        new DatePickerDialog(VAdStkPrd.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int tahun, int bulan, int hari) {
                Calendar myCalendar = Calendar.getInstance();
                // DatePicker gives a 0-based month, the same base Calendar.set expects, so it is
                // passed through unchanged.
                myCalendar.set(tahun, bulan, hari);
                if (mode.equals("beli")) {
                    buyDateField.setText(sdf.format(myCalendar.getTime()));
                    buyDate = machineFormatFormatter.format(myCalendar.getTime());

                } else if (mode.equals("exp")) {
                    expiryDateField.setText(sdf.format(myCalendar.getTime()));
                    expiryDate = machineFormatFormatter.format(myCalendar.getTime());

                }
                dirty = true;
            }
        }, year, month, day).show();

    }

    /**
     * Profit is the item's sell price minus the cleaned buy price, and the percent is that profit
     * relative to the buy price, rounded to one decimal in parentheses. For example, sell 12000
     * and buy 10000 give a profit of 2000 and 20 percent. A non-numeric buy price, or any
     * exception, hides both labels.
     */
    private void updateProfit() {
        try {
            String buyPriceStr = formatter.cleanNumberString(buyPriceField.getText().toString());
            String sellPriceStr = item.getHarga();

            double sellPrice = NumberUtils.parseDoubleSafe(sellPriceStr);

            if (!NumberUtils.isNumeric(buyPriceStr)) {
                profitView.setVisibility(View.GONE);
                profitPercentView.setVisibility(View.GONE);
                return;
            }

            double buyPrice = 0;
            try {
                buyPrice = NumberUtils.parseDoubleSafe(buyPriceStr);
            } catch (Exception ignored) {

            }

            profitView.setVisibility(View.VISIBLE);
            profitPercentView.setVisibility(View.VISIBLE);

            double profit = sellPrice - buyPrice;

            double percent = (profit / buyPrice) * 100;

            profitView.setText(formatter.formatNumber(profit));
            String percentStr = "(" + NumberUtils.roundToString(percent, 1)+ "%)";
            profitPercentView.setText(percentStr);

        } catch (Exception ex) {
            profitView.setVisibility(View.GONE);
            profitPercentView.setVisibility(View.GONE);
        }
    }


    /**
     * buyDate and expiryDate keep the stored machine form, while the fields get the parseLocalDate
     * display form. Both stock fields get the same stored quantity, which showStockDialog relies
     * on.
     */
    private void loadStock(){

        StockPurchase entity = stockRepo.getStockById(String.valueOf(stockId));

        buyDate = entity.getPurchaseDate();
        expiryDate = entity.getExpiryDate();
        supplierId = entity.getSupplierId();

        buyDateField.setText(formatter.parseLocalDate(buyDate));
        expiryDateField.setText(formatter.parseLocalDate(expiryDate));
        stockField.setText(entity.getStock());
        currentStockField.setText(entity.getStock());
        sellPriceView.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getHarga())));
        buyPriceField.setText(formatter.formatNumberString(entity.getBuyPrice()));
        supplierField.setText(String.valueOf(entity.getSupplierName()));
        noteField.setText(entity.getNote());

    }


    /**
     * When restricted, the cached user id is decrypted and compared with a fixed value; on a
     * mismatch the screen finishes with no save and no result. Otherwise the cleaned buy price is
     * copied into quantityText before any buildStock call. An empty stockId inserts and any other
     * value updates. A failed store call returns and leaves the screen open; success sets
     * RESULT_OK and closes.
     */
    private void saveStock(){
        App app = (App) getApplication();

        if(restricted) {
            if (!crypto.decrypt(app.cachedUserId.trim()).trim().equals("hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=")) {
                finish();
                return;
            }
        }

        quantityText = formatter.cleanNumberString(buyPriceField.getText().toString());

        if (validateStock()) {
            if (NumberUtils.isEmpty(stockId)) {
                boolean status = stockRepo.insertItem(buildStock());
                if (!status) return; // gagal simpan → jangan lanjut
                buildStock();

            } else {
                StockPurchase entity = buildStock();
                boolean status = stockRepo.updateItem(entity);
                if (!status) return; // gagal update → jangan tutup activity
            }
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Snapshots the current screen state into a new entity. The buy price comes from quantityText,
     * so that must be refreshed first, as saveStock does.
     */
    public StockPurchase buildStock(){
        StockPurchase entity = new StockPurchase();

        entity.setStockId(stockId);
        entity.setItemId(itemId);
        entity.setPurchaseDate(buyDate);
        entity.setExpiryDate(expiryDate);
        entity.setBuyPrice(quantityText);
        entity.setStock(stockField.getText().toString());
        entity.setSupplierId(supplierId);
        entity.setNote(noteField.getText().toString());

        return entity;
    }

    /**
     * Only the stock field is required. When it is empty, an error is shown on it and false stops
     * saveStock without closing.
     */
    public boolean validateStock(){

        if (NumberUtils.isEmpty(stockField.getText().toString())) {
            stockField.setError(getString(R.string.fill_this_field));
            return false;
        }

        return true;
    }

}
