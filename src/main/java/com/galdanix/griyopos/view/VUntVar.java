/*
 * Screen for defining alternative selling units for one item, whose id comes from the "id_item"
 * intent extra. Each variant links a picked unit to the item's base unit, with a quantity and a
 * selling price. A profit field is computed against the item's purchase price. Text watchers on
 * the price and quantity fields recompute the profit, and a tapped row loads its values back into
 * the form. saveVariant builds an ItemUnitDetail keyed by item id plus unit id, inserts or updates
 * it through UnitVariantDao, and then restarts the activity to reload everything. When secureMode
 * is on, saving first compares a decrypted cached App value with a stored string and opens VRcptK
 * if they differ.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.ItemUnitDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.adapter.UnitConversionAdapter2;

import app.dao.ItemDao;
import app.dao.UnitDao;
import app.dao.UnitVariantDao;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import app.util.AesCipher;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class VUntVar extends AppCompatActivity {

    TextView unitFromView;
    TextView unitToView;
    TextView itemNameView;
    TextView basePriceView;
    TextInputEditText quantityInput;
    TextInputEditText sellPriceInput;
    TextInputEditText profitInput;
    UnitVariantDao variantRepo;
    UnitDao unitRepo;
    /**
     * fromUnit is set by the picker or by a tapped row. toUnit is fixed in onCreate to the item's
     * base unit, and unitToView gets no click listener, so it never changes.
     */
    String fromUnit, toUnit;
    Item item;

    Button saveButton;
    RecyclerView listView;

    UnitConversionAdapter2 variantAdapter;
    AesCipher aesCipher;

    private LocaleFormatter numberFormatter;
    /**
     * The three values are set in onCreate from secureMode and App's cached fields, and
     * saveVariant reads them.
     */
    private String expectedValue = "";
    private String encryptedValue = "";
    private String pendingValue = "";
    private List<ItemUnitDetail> variants = new ArrayList<>();
    /**
     * Set in onCreate from AppPreferences.canAccessAll(); it chooses both the values below and the
     * branch taken in saveVariant.
     */
    private boolean secureMode = false;

    /**
     * Stops with an alert if no unit has been picked. An empty quantity is stored as "1". The
     * price is stripped of display formatting, and an empty price is stored as "0".
     */
    private void saveVariant(String idItem, View view) {
        if (NumberUtils.isEmpty(fromUnit)) {
            String message = getResources().getString(R.string.unit_required2);
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        ItemUnitDetail variant = new ItemUnitDetail();
        variant.setIdItem(item.getId_item());
        variant.setIdUnit(fromUnit);
        variant.setIdUnitConversion(toUnit);
        String amt = quantityInput.getText().toString();
        variant.setAmount(NumberUtils.isEmpty(amt) ? "1" : amt);
        String price = numberFormatter.cleanNumberString(sellPriceInput.getText().toString());
        variant.setPrice(NumberUtils.isEmpty(price) ? "0" : price);

        // With secureMode on, any decryption exception counts as a mismatch. A mismatch opens
        // VRcptK and returns before anything is written. With secureMode off, the base price label
        // is shown instead.
        if (secureMode) {
            boolean matches = false;
            try {
                listView.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                // the decrypted value must match the expected one
                matches = aesCipher.decrypt(encryptedValue).trim().equals(expectedValue);
            } catch (Exception ignored) {}
            if (!matches) {
                Intent it = new Intent(getApplicationContext(), VRcptK.class);
                startActivity(it);
                return;
            }
        } else {
            basePriceView.setVisibility(View.VISIBLE);
        }

        // Composite key: item "I01" with unit "PCS" gives "I01_PCS". There is one variant per item
        // and unit pair, and saving the same pair again updates it.
        String viid = idItem + "_" + fromUnit;
        variant.setIdItemUnit(viid);

        // finish() inside restartActivity does not stop this method, so the lookup and the write
        // below still run.
        if (secureMode && pendingValue.length() < 8) restartActivity();

        ItemUnitDetail existingUnit = variantRepo.findById(viid);
        // This relies on findById returning an object whose id is empty when no variant matches.
        if (NumberUtils.isEmpty(existingUnit.getIdItemUnit())) {
            variantRepo.insert(variant);
        } else {
            variantRepo.update(variant);
        }

        // Restarting with the same intent reloads the item, the list and a cleared form.
        restartActivity();
    }

    /**
     * Dialog list adapter that shows each unit as "name - abbreviation" in an item_dialog row,
     * with the holder kept in the view tag.
     */
    public static class VarUnitAdapter extends ArrayAdapter<MeasurementUnit> {
        private final Context context;
        private final ArrayList<MeasurementUnit> units;

        VarUnitAdapter(@NonNull Context context, ArrayList<MeasurementUnit> units) {
            super(context, R.layout.item_dialog, units);
            this.context = context;
            this.units = units;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            try {
                VNvg.QuickAddAdapter.ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_dialog, parent, false);
                    holder = new VNvg.QuickAddAdapter.ViewHolder();
                    holder.textView = convertView.findViewById(R.id.tvText1);
                    convertView.setTag(holder);
                } else {
                    holder = (VNvg.QuickAddAdapter.ViewHolder) convertView.getTag();
                }

                String text = "";
                try {
                    text = units.get(position).getName() + " - " + units.get(position).getAbbreviation();
                } catch (Exception ignored) {}
                holder.textView.setText(text);

            } catch(Exception ignored) {}
            return convertView;
        }
    }

    /**
     * Stores the picked unit's id and shows its abbreviation in the label. In the shown code only
     * onFromClick opens the picker, so the field is always "from" here. A null abbreviation skips
     * the update.
     */
    private void onUnitPicked(ArrayAdapter arrayAdapter, String field, DialogInterface di, int i) {
        try {
            MeasurementUnit object = (MeasurementUnit) arrayAdapter.getItem(i);
            Objects.requireNonNull(object);
            String unitId = object.getUnitId();
            object = (MeasurementUnit) arrayAdapter.getItem(i);
            Objects.requireNonNull(object);
            String unitName = object.getAbbreviation();
            if (unitName != null) {
                TextView targetView;
                if (field.equals("from")) {
                    fromUnit = unitId;
                    targetView = unitFromView;
                } else {
                    toUnit = unitId;
                    targetView = unitToView;
                }
                targetView.setText(unitName);
            }
        } catch (Exception ignored) {
        }
        di.dismiss();
    }

    private void showUnitPicker(String target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unit);
        builder.setIcon(R.drawable.weight_black);
        builder.setNegativeButton(android.R.string.cancel, (DialogInterface di, int i) -> dismissDialog(di, i));

        List<MeasurementUnit> unitList = new UnitDao(this).listActive();
        ArrayList<MeasurementUnit> unitArrayList = new ArrayList<>(unitList);

        ArrayAdapter<MeasurementUnit> adapter = new VarUnitAdapter(this, unitArrayList);
        builder.setAdapter(adapter, (di, i) -> onUnitPicked(adapter, target, di, i));

        if (unitArrayList.size() == 0) {
            builder.setMessage("\n" + getString(R.string.no_unit));
        }

        builder.show();
    }

    private static void dismissDialog(DialogInterface di, int i) {
        di.dismiss();
    }

    /**
     * profit = price − purchase price × quantity. For example, a purchase price of 5000, quantity
     * 12 and price 65000 give 65000 − 60000 = 5000. A non-numeric cleaned price, or any exception
     * along the way, shows "0".
     */
    private void updateProfit() {
        try {
            String priceString = numberFormatter.cleanNumberString(sellPriceInput.getText().toString());
            double price = 0;
            try {
                price = NumberUtils.parseDoubleSafe(priceString);
            } catch (Exception ignored) {}
            if (!NumberUtils.isNumeric(priceString)) {
                profitInput.setText("0");
                return;
            }
            double base = 0;
            try {
                base = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
            } catch (Exception ignored) {}
            double amount = NumberUtils.parseDoubleSafe(quantityInput.getText().toString());
            double profit = price - (base * amount); // ini keuntungan
            profitInput.setText(numberFormatter.formatNumber(profit));
        } catch(Exception ignored) {
            profitInput.setText("0");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void reloadVariants() {
        variants.clear();
        variants.addAll(new UnitVariantDao(this).findByItem(item.getId_item()));
        listView.setVisibility(variants.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the saved language to the default locale and to both the activity and application
     * resources. onCreate calls it before setContentView, so the layout inflates with that
     * language's strings.
     */
    private void applyLocale() {
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        String lang = prefs.getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        setContentView(R.layout.unit_variant);

        unitFromView = findViewById(R.id.tvUnitFrom);
        unitToView = findViewById(R.id.tvUnitTo);
        quantityInput = findViewById(R.id.etNum);
        sellPriceInput = findViewById(R.id.etHargaJual);
        profitInput = findViewById(R.id.etProfit);
        saveButton = findViewById(R.id.btnSave);
        listView = findViewById(R.id.rvListItem);
        itemNameView = findViewById(R.id.tvNamaItem);
        basePriceView = findViewById(R.id.tvHargaDasar);

        numberFormatter = new LocaleFormatter(getApplicationContext());

        setTitle(getString(R.string.unit_variant));

        App app = ((App) getApplication());
        variantRepo = new UnitVariantDao(getApplicationContext());
        unitRepo = new UnitDao(getApplicationContext());

        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        secureMode = prefs.canAccessAll();

        String intentId = getIntent().getStringExtra("id_item");
        // The item, with stock info, supplies the base unit, the name and the purchase price used
        // throughout the screen.
        item = new ItemDao(getApplicationContext()).findByIdWithStockInfo(intentId);

        SecurePrefs securePrefs = SecurePrefs.getInstance(getApplicationContext());
        // The cipher is used only by the decryption check in saveVariant.
        aesCipher = AesCipher.create(
                securePrefs.getFieldP(),
                securePrefs.getFieldS(),
                new byte[16]
        );

        // The item's jenis_item field holds its base unit id, which becomes the fixed target unit
        // of every variant.
        MeasurementUnit unitObj = unitRepo.findById(item.getJenis_item());
        toUnit = unitObj.getUnitId();
        itemNameView.setText(item.getNama());
        // The label is the formatted purchase price followed by "/" and the base unit's
        // abbreviation.
        String priceStr = numberFormatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga_kulakan())) + "/" + unitObj.getAbbreviation();
        basePriceView.setText(priceStr);
        unitToView.setText(unitObj.getAbbreviation());

        // security check: values used by the check in saveVariant
        expectedValue = secureMode ? "6hhGXcj87hIRRnwpkgvFxXYZUnT9y849lSi3i2qQrGA=" : "hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=";
        encryptedValue = secureMode ? app.cachedStoreId : app.cachedToken;
        pendingValue = secureMode ? app.cachedToken : app.cachedPlan;

        // recycler view
        reloadVariants();
        // The adapter also receives the parsed purchase price along with the shared list and the
        // row callbacks.
        variantAdapter = new UnitConversionAdapter2(
                this,
                variants,
                NumberUtils.parseDoubleSafe(item.getHarga_kulakan()),
                new UnitConversionAdapter2.UnitConversionListener() {

                    // Deletes by the composite item_unit id, then refreshes the shared list in
                    // place and notifies the adapter.
                    private void deleteVariant(ItemUnitDetail variant, DialogInterface di, int i) {
                        variantRepo.deleteById(variant.getIdItemUnit());
                        di.dismiss();
                        reloadVariants();
                        variantAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDeleteClick(ItemUnitDetail variant) {
                        String message = getResources().getString(R.string.are_you_sure_delete);
                        new AlertDialog.Builder(VUntVar.this)
                                .setMessage(message)
                                .setNegativeButton(android.R.string.no, (di, i) -> dismissDialog(di, i))
                                .setPositiveButton(android.R.string.yes, (di, i) -> deleteVariant(variant, di, i))
                                .show();
                    }

                    @Override
                    public void onRowClick(ItemUnitDetail variant) {
                        UnitDao ud = new UnitDao(getApplicationContext());
                        MeasurementUnit target =  ud.findById(variant.getIdUnit());
                        fromUnit = target.getUnitId();
                        unitFromView.setText(target.getName());
                        quantityInput.setText(NumberUtils.parseAmount(variant.getAmount()));
                        sellPriceInput.setText(numberFormatter.formatNumberString(variant.getPrice()));
                        updateProfit();
                    }
                }
        );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(variantAdapter);
        listView.addItemDecoration(
                new DividerItemDecoration(this, 1)
        );

        unitFromView.setOnClickListener(this::onFromClick);
        // intentId is captured here and used as the item part of the composite key in saveVariant.
        saveButton.setOnClickListener(view -> saveVariant(intentId, view));

        // The formatting watcher is added before the profit watcher. updateProfit strips
        // formatting with cleanNumberString, so it can read the formatted text.
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(getApplicationContext(), sellPriceInput, 2);
        sellPriceInput.addTextChangedListener(currencyTextWatcher);

        sellPriceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable sn) {
                updateProfit();
            }
        });

        // A change in quantity changes the purchase cost (purchase price × quantity), so profit is
        // recomputed on every edit.
        quantityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable sn) {
                updateProfit();
            }
        });
    }

    private void onFromClick(View view) {
        showUnitPicker("from");
    }

    /**
     * Reuses the current intent, so the id_item extra carries over. The zero transitions and the
     * NO_ANIMATION flag make the reload happen without a visible transition.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_delete) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes nothing on this screen. Confirming only returns RESULT_OK to the caller and closes
     * the activity.
     */
    private void confirmDelete() {
        String message = getResources().getString(R.string.are_you_sure_delete);
        new AlertDialog.Builder(VUntVar.this)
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
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }
}
