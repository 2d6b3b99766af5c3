/*
 * Screen for creating or editing one material, where the intent extras "id_obj" and "operasi"
 * choose the mode. An empty id shows the opening-stock field; a non-empty id shows the stats and
 * the stock summary row. In UPDATE mode loadMaterial fills the form and sums the stock rows before
 * fillUnitOptions builds the unit buttons, so the stored unit can be preselected. The plus and
 * minus buttons either open a quantity dialog that moves totalStock and the on-screen total, or
 * send the user to the stock detail screen. Saving writes through MaterialDao and StockDao and
 * finishes with RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialLog;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.MeasurementUnit;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.dao.MaterialDao;
import app.dao.MaterialLogDao;
import app.dao.StockDao;
import app.dao.UnitDao;

import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VAdMtrl extends AppCompatActivity {
    /**
     * Shared by the stock detail screen and the settings screen; whatever comes back,
     * onResultReceived marks this screen RESULT_OK and restarts it. It is registered as a field
     * initializer because registerForActivityResult must be called before the activity reaches the
     * started state.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onResultReceived
    );
    /**
     * Both are filled from intent extras in onCreate; saveMaterial, onSaveClick and the menu
     * compare operation against "CREATE" and "UPDATE".
     */
    String materialId = "", operation = "";
    LinearLayout statLayout, unitLayout, stockLayout, stockItemLayout;
    Button logsButton, stockPlusButton, stockMinusButton, saveButton, stockDetailButton;
    EditText nameInput, priceInput, stockInput, purchasePriceInput;
    RadioGroup unitGroup;
    TextView totalStockText;
    TextInputLayout stockInputLayout, priceInputLayout;

    /**
     * Holds the typed price with formatting removed after a CREATE save. onCreate formats its
     * initial "0" into the price field.
     */
    String priceValue = "0";

    MaterialDao materialManager;
    StockDao compositionManager;
    Material currentMaterial;

    /**
     * Set only when the stock dialog confirms a change on an existing material; it makes
     * saveMaterial also call setStock with the displayed total.
     */
    boolean stockChanged = false;

    /**
     * Stock kept in memory: it starts as sumStock over the material's stock rows and is moved by
     * the dialog, clamped at zero after a minus.
     */
    private double totalStock;

    private LocaleFormatter formatter;

    /**
     * Adds one radio button per active unit to unitGroup and tags each with its unit id, so
     * buildMaterialFromForm can read the id back from the checked button. When obj is given, the
     * button whose id matches obj's unit id is checked; with null, as in CREATE mode, no button
     * starts checked.
     */
    private void fillUnitOptions(Material obj) {
        List<MeasurementUnit> dataList = new ArrayList<>();
        UnitDao database = new UnitDao(getApplicationContext());
        dataList.addAll(database.listActive());

        RadioButton[] rb = new RadioButton[dataList.size()];
        int i = 0;
        for (MeasurementUnit u : dataList) {
            rb[i] = new RadioButton(this);
            rb[i].setText(u.getName() + " (" + u.getAbbreviation() + ")");
            rb[i].setTag(u.getUnitId());
            unitGroup.addView(rb[i]);
            if (obj != null) {
                if (obj.getUnitId().contentEquals(u.getUnitId())) {
                    rb[i].setChecked(true);
                }
            }
            i++;
        }
    }

    /**
     * The no button only dismisses. Yes deletes by materialId, reports RESULT_OK so the caller can
     * refresh, and closes this screen.
     */
    private void confirmDelete() {
        String yesno = getResources().getString(R.string.are_you_sure_delete);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(yesno);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.yes, new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                materialManager.deleteById(materialId);
                setResult(RESULT_OK);
                VAdMtrl.this.finish();
            }
        });
        builder.show();
    }

    /**
     * The result code and data are ignored. The caller is told something may have changed, and the
     * restart rebuilds the screen so loadMaterial rereads the stock.
     */
    private void onResultReceived(ActivityResult result) {
        setResult(RESULT_OK);
        restartActivity();
    }

    /**
     * Saves only when the name is non-empty. For CREATE, the stored record fetched by findLast,
     * not the form object, is returned as JSON in the "material" extra of the original intent. For
     * UPDATE, RESULT_OK is returned with no data.
     */
    private void onSaveClick(View v) {
        if (validateName()) {
            saveMaterial();
            if (operation.equals("CREATE")) {
                Intent intent = getIntent();
                Gson json = new Gson();

                Material obj = materialManager.findLast();
                intent.putExtra("material", json.toJson(obj));
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            this.finish();
        }
    }

    /**
     * Tapping the purchase price field acts exactly like the stock detail button.
     */
    private void onPriceClick(View v) {
        stockDetailButton.callOnClick();
    }

    /**
     * Keeps the loaded record in currentMaterial, which the stock dialog later adjusts. The price
     * field gets the raw stored price, while the purchase price field gets that price parsed and
     * formatted as currency. The total label shows the purchase stock, whereas totalStock holds
     * the sum over the stock rows.
     */
    private void loadMaterial() {
        Material mat = materialManager.findById(materialId);
        currentMaterial = mat;

        totalStock = compositionManager.sumStock(materialId);

        if (materialId != null) {
            statLayout.setVisibility(View.VISIBLE);
        } else {
            statLayout.setVisibility(View.GONE);
        }
        nameInput.setText(mat.getName());
        priceInput.setText(mat.getPrice());
        stockInput.setText(String.valueOf(mat.getPurchaseStock()));

        totalStockText.setText(String.valueOf(mat.getPurchaseStock()));

        purchasePriceInput.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(mat.getPrice())));
    }

    /**
     * CREATE inserts the material, then its first stock row, then a "new" log entry. Both the
     * stock row and the log take their material id from maxId, read after the insert. Nothing
     * further happens if the insert reports failure.
     */
    private void saveMaterial() {
        Material obj = buildMaterialFromForm();

        if (operation.contentEquals("CREATE")) {
            if (materialManager.insertMaterial(obj)) {
                String id = materialManager.maxId();
                // The typed price, stripped of formatting, becomes both priceValue and the buy
                // price of the material's first stock row.
                priceValue = formatter.cleanNumberString(priceInput.getText().toString());

                MaterialStock comp = new MaterialStock();
                comp.setMaterialId(id);
                // The opening stock is taken exactly as typed in the stock field.
                comp.setStock(stockInput.getText().toString());
                comp.setBuyPrice(priceValue);
                compositionManager.insertStock(comp);

                // Logging
                MaterialLogDao log = new MaterialLogDao(getApplicationContext());
                MaterialLog mLog = new MaterialLog();
                mLog.setMaterialId(materialManager.maxId());
                mLog.setNewPrice(obj.getPrice());
                mLog.setNewStock(obj.getStock());
                mLog.setDescription("new");
                log.insert(mLog);
            }
        } else if (operation.contentEquals("UPDATE")) {
            // buildMaterialFromForm never sets an id, so UPDATE supplies the one from the intent.
            obj.setMaterialId(materialId);
            if (materialManager.updateMaterial(obj)) {
                // What gets written is the displayed total label, last set by loadMaterial or by
                // the stock dialog, not the in-memory double.
                String totalStockString = totalStockText.getText().toString();

                MaterialStock comp = new MaterialStock();
                comp.setMaterialId(materialId);
                comp.setStock(totalStockString);
                compositionManager.updateStock(comp);
                // setStock is an extra write that runs only after a dialog change was confirmed;
                // updateStock runs on every successful update.
                if (stockChanged) {
                    compositionManager.setStock(materialId, totalStockString);
                }
            }
        }
    }

    /**
     * Does nothing while the material has no id yet; otherwise it opens the log list for that
     * material.
     */
    private void openLogs(View v) {
        if (!NumberUtils.isEmpty(materialId)) {
            Intent intent = new Intent(this, VLLogMaterial.class);
            intent.putExtra("id_material", materialId);
            startActivity(intent);
        }
    }

    /**
     * When more than one available stock row exists, this goes to the stock detail screen instead
     * of the dialog. With zero or one row, or when the material is not yet saved, the plus dialog
     * opens; for an unsaved material currentMaterial is null, so OK copies the quantity into the
     * label.
     */
    private void onStockPlusClick(View v) {
        if (!NumberUtils.isEmpty(materialId)) {
            List<MaterialStock> compositions = compositionManager.listAvailableStock(materialId);
            if (compositions.size() > 1) {
                stockDetailButton.callOnClick();
            } else {
                showStockDialog(currentMaterial, "plus");
            }
        } else {
            showStockDialog(currentMaterial, "plus");
        }
    }

    /**
     * Mirrors onStockPlusClick, but opens the minus dialog.
     */
    private void onStockMinusClick(View v) {
        if (!NumberUtils.isEmpty(materialId)) {
            List<MaterialStock> compositions = compositionManager.listAvailableStock(materialId);
            if (compositions.size() > 1) {
                stockDetailButton.callOnClick();
            } else {
                showStockDialog(currentMaterial, "minus");
            }
        } else {
            showStockDialog(currentMaterial, "minus");
        }
    }

    /**
     * Its result goes to onResultReceived, which restarts this screen so it reloads what the
     * detail screen changed.
     */
    private void openStockDetail(View v) {
        // Autosave first
        saveMaterial();

        Intent intent = new Intent(this, VLStkMat.class);
        intent.putExtra("id", materialId);
        intent.putExtra("from_master", "1");
        resultLauncher.launch(intent);
    }

    /**
     * Name and stock come straight from the fields. getCheckedRadioButtonId returns -1 when
     * nothing is checked, findViewById then yields null, and the unit id is left unset. Price and
     * id are never set here.
     */
    public Material buildMaterialFromForm() {
        Material obj = new Material();
        obj.setName(nameInput.getText().toString());
        obj.setStock(stockInput.getText().toString());
        RadioButton selectedButton = findViewById(unitGroup.getCheckedRadioButtonId());
        if (selectedButton != null) {
            obj.setUnitId(selectedButton.getTag().toString());
        }
        return obj;
    }

    /**
     * Finishes this screen and starts the same intent again with animations off, so the reload
     * looks in place. The intent keeps its extras, so the new instance comes up in the same mode
     * and with the same id.
     */
    public void restartActivity() {
         Intent intent = getIntent();
         overridePendingTransition(0,0);
         intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
         finish();
         overridePendingTransition(0,0);
         startActivity(intent);
     }

    /**
     * The operation parameter is "plus" or "minus" and shadows the field. While a quantity is
     * typed, the dialog previews the new total clamped at zero and rounded to three decimals: a
     * total of 5 with a minus of 7 shows 0. On OK with obj null, the screen total becomes the
     * typed quantity. With a material, totalStock is changed (clamped at zero after a minus),
     * written rounded into obj and the screen label, and stockChanged is set.
     */
    public void showStockDialog(final Material obj, final String operation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VAdMtrl.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_input_stock, null);
        final EditText quantityInput = (EditText) view.findViewById(R.id.etJumlah);
        // This is the dialog's own label; the activity's label is reached as
        // VAdMtrl.this.totalStockText.
        final TextView totalStockText = (TextView) view.findViewById(R.id.tvTotalStock);

        quantityInput.setText("0");

        String operationText;
        if (operation.equals("plus")) {
            operationText = getString(R.string.increase_stock);
            quantityInput.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.font_black_primary)
            );
        } else {
            operationText = getString(R.string.decrease_stock);
            quantityInput.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)
            );
        }

        // A negative current total is shown as 0 when the dialog opens.
        double stock = NumberUtils.parseDoubleSafe(VAdMtrl.this.totalStockText.getText().toString());
        totalStockText.setText(NumberUtils.roundToString(stock < 0 ? 0 : stock, 3));

        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    double input = NumberUtils.parseDoubleSafe(quantityInput.getText().toString());
                    // The preview always starts from the activity's label, which changes only on
                    // OK, so each edit recomputes instead of accumulating: with the label at 10,
                    // typing 3 on plus previews 13.
                    double total = NumberUtils.parseDoubleSafe(VAdMtrl.this.totalStockText.getText().toString());
                    if (operation.contentEquals("plus")) {
                        total = total + input;
                    } else {
                        total = total - input;
                    }
                    // Only minus can go below zero, and the preview clamps it to zero.
                    total = total < 0 ? 0 : total;
                    totalStockText.setText(NumberUtils.roundToString(total, 3));
                } catch (Exception e) {
                }
            }
        });

        builder.setView(view);
        builder.setTitle(operationText);

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An emptied field counts as a quantity of zero.
                if (quantityInput.getText().toString().contentEquals("")) {
                    quantityInput.setText("0");
                }
                KeyboardUtils.hideKeyboard(getApplicationContext(), quantityInput);
                if (obj == null) {
                    VAdMtrl.this.totalStockText.setText(quantityInput.getText().toString());
                } else {
                    try {
                        if (operation.equals("plus")) {
                            // A plus is not clamped, unlike a minus.
                            VAdMtrl.this.totalStock = VAdMtrl.this.totalStock + NumberUtils.parseDoubleSafe(quantityInput.getText().toString());
                        } else {
                            VAdMtrl.this.totalStock = VAdMtrl.this.totalStock - NumberUtils.parseDoubleSafe(quantityInput.getText().toString());
                            if (VAdMtrl.this.totalStock < 0) {
                                VAdMtrl.this.totalStock = 0;
                            }
                        }

                        stockChanged = true;

                        obj.setStock(NumberUtils.roundToString(VAdMtrl.this.totalStock, 3));
                        VAdMtrl.this.totalStockText.setText(NumberUtils.roundToString(VAdMtrl.this.totalStock, 3));
                    } catch (Exception e) {
                        // nothing to do
                    }
                    KeyboardUtils.hideKeyboard(getApplicationContext(), quantityInput);
                }
                dialog.dismiss();
            }
        }).show();

        // The 100 ms delay lets the dialog appear before the keyboard is requested. The text is
        // then selected, so typing replaces the initial 0.
        quantityInput.postDelayed(
                () -> selectAllText(quantityInput),
                100
        );
    }

    private void selectAllText(EditText editText) {
        KeyboardUtils.showKeyboard(getApplicationContext(), editText);
        editText.selectAll();
    }

    /**
     * Marks the name field with an error and returns false when it is empty; no other field is
     * checked.
     */
    public boolean validateName() {
        boolean b = true;
        if (NumberUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setError(getString(R.string.fill_this_field));
            b = false;
        }
        return b;
    }

    /**
     * Layout follows the id: a new material shows the opening-stock input, and an existing one
     * shows the stats and the stock row. UPDATE hides the price input and loads the material
     * before fillUnitOptions, so its unit can be preselected; in CREATE, currentMaterial stays
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_add);

        statLayout = (LinearLayout) findViewById(R.id.llStat);
        logsButton = (Button) findViewById(R.id.btnLogs);
        nameInput = (EditText) findViewById(R.id.etNama);
        priceInput = (EditText) findViewById(R.id.etHarga);
        stockInput = (EditText) findViewById(R.id.etStock);
        totalStockText = (TextView) findViewById(R.id.tvStock);
        purchasePriceInput = (EditText) findViewById(R.id.etHargaBeli);
        unitLayout = (LinearLayout) findViewById(R.id.llUnit);
        unitGroup = (RadioGroup) findViewById(R.id.rgUnit);
        stockLayout = (LinearLayout) findViewById(R.id.llStock);
        stockMinusButton = (Button) findViewById(R.id.btnStockMinus);
        stockPlusButton = (Button) findViewById(R.id.btnStockPlus);
        saveButton = (Button) findViewById(R.id.btnSave);
        stockDetailButton = (Button) findViewById(R.id.btnStockDetail);
        stockInputLayout = (TextInputLayout) findViewById(R.id.tilStock);
        stockItemLayout = (LinearLayout) findViewById(R.id.llStockItem);
        priceInputLayout = (TextInputLayout) findViewById(R.id.tilHarga);

        setTitle(getString(R.string.material_composition));

        formatter = new LocaleFormatter(getApplicationContext());

        materialManager = new MaterialDao(getApplicationContext());
        compositionManager = new StockDao(getApplicationContext());

        Intent get = getIntent();
        materialId = get.getStringExtra("id_obj");
        if (NumberUtils.isEmpty(materialId)) {
            statLayout.setVisibility(View.GONE);
            stockInputLayout.setVisibility(View.VISIBLE);
            stockItemLayout.setVisibility(View.GONE);
        } else {
            statLayout.setVisibility(View.VISIBLE);
            stockInputLayout.setVisibility(View.GONE);
            stockItemLayout.setVisibility(View.VISIBLE);
        }
        operation = getIntent().getStringExtra("operasi");
        if (operation.equals("UPDATE")) {
            priceInputLayout.setVisibility(View.GONE);
            loadMaterial();
        }

        fillUnitOptions(currentMaterial);

        saveButton.setOnClickListener((v) -> onSaveClick(v));
        logsButton.setOnClickListener((v) -> openLogs(v));
        stockPlusButton.setOnClickListener((v) -> onStockPlusClick(v));
        stockMinusButton.setOnClickListener((v) -> onStockMinusClick(v));

        // Currency handling for price input
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(this.getApplicationContext(), priceInput, 2);
        // CurrencyTextWatcher is given the field itself and 2 as an argument, and formats input as
        // it is typed.
        priceInput.addTextChangedListener(currencyTextWatcher);
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        stockDetailButton.setOnClickListener(v -> openStockDetail(v));

        purchasePriceInput.setOnClickListener(v -> onPriceClick(v));

        // Runs after the watchers are attached, so the formatted priceValue goes through them.
        priceInput.setText(formatter.formatNumberString(priceValue));
    }

    /**
     * The delete item is shown only in UPDATE mode, and the settings item is hidden; the Up arrow
     * is enabled in every mode.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if (operation.equals("UPDATE")) {
            getMenuInflater().inflate(R.menu.menu_setting_etc, menu);
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(true);
            menuItem = menu.findItem(R.id.action_setting);
            menuItem.setVisible(false);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    /**
     * Home behaves like back. Settings opens through resultLauncher, so returning from it restarts
     * this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_setting:
                Intent intent = new Intent(this, VStgPrd.class);
                resultLauncher.launch(intent);
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
