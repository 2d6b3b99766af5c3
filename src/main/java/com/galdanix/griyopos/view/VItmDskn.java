/*
 * Shows an item's selling price, its buy price or prices, and the resulting profit, and lets the
 * user edit a bundle price for a quantity plus an on/off flag, then writes those back to the item.
 * onCreate binds the views, builds the formatter and the two DAOs, reads the item id from the
 * launching intent, wires the listeners and calls loadItem. loadItem fills the fields from ItemDao
 * and StockStore and then runs both profit calculations. Edits to the bundle price or quantity
 * recompute per-item profit, and saveDiskon stores the cached cleaned price, the quantity text and
 * the switch state before closing with RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;

import app.dao.ItemDao;
import app.dao.StockStore;
import app.prefs.AppPreferences;
import app.util.CurrencyTextWatcher;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.util.List;
import java.util.Locale;

public class VItmDskn extends AppCompatActivity {

    /**
     * Taken from the "id_item" extra; the same id is used for the ItemDao lookup and both
     * StockStore queries.
     */
    private String itemId = "";

    private LinearLayout layoutDiskon;        // llDiskon
    private TextInputEditText hargaJual;                 // etHargaJual
    private TextInputEditText hargaDasar;    // etHargaDasar
    private TextInputEditText profit;        // etProfit
    private TextInputEditText jumlah;        // etJumlah
    private TextInputEditText hargaJualNum;  // etHargaJualNum
    private TextInputEditText profitNum;     // etProfitNum
    private TextInputEditText profitItem;    // etProfitItem
    private SwitchMaterial swUseDiskon;     // swUseDiskon
    private MaterialButton btnHapusDiskon;   // btnHapusDiskon
    private MaterialButton btnSave;   // btnSave

    /**
     * Highest buy price among in-stock purchases, set only when more than one exists; left at 0
     * otherwise, which makes calculateProfit fall back to hargaKulakan.
     */
    private double maxDiskonPrice = 0;
    private double hargaJualAwal = 0;
    /**
     * Buy price for per-item profit: starts as the item's harga_kulakan and is replaced by a
     * purchase price when at most one in-stock purchase exists.
     */
    private double hargaKulakan = 0;
    private double profitValue = 0;

    /**
     * Cleaned text of hargaJualNum, refreshed by calculateProfitItem and clearInputs; saveDiskon
     * stores this cached value rather than reading the field again.
     */
    private String hargaJualNumText = "0";
    private String zeroText = "0";

    private LocaleFormatter formatter;
    private ItemDao itemRepository;
    private Item item;
    private StockStore diskonRepository;

    // Applies the saved language to the activity and application resources
    private void applyLocale() {
        String getLang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration cfg = getResources().getConfiguration();
        Locale locale = new Locale(getLang);
        Locale.setDefault(locale);
        cfg.locale = locale;
        getResources().updateConfiguration(cfg, getResources().getDisplayMetrics());
        Resources resources2 = getApplicationContext().getResources();
        resources2.updateConfiguration(cfg, resources2.getDisplayMetrics());
    }

    /**
     * Needs the formatter, both DAOs and every view field assigned first, which onCreate does
     * before calling it.
     */
    private void loadItem() {
        item = itemRepository.findByIdWithStockInfo(itemId);
        hargaKulakan = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
        hargaJualAwal = NumberUtils.parseDoubleSafe(item.getHarga());
        hargaJual.setText(formatter.formatNumber(hargaJualAwal));
        hargaJualNum.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga_jual_num())));
        jumlah.setText(item.getJumlah_num());

        // The stored flag "1" turns the switch on with white backgrounds; any other value turns it
        // off with grey, matching updateUseBackground.
        if (item.getIs_use_num().equals("1")) {
            swUseDiskon.setChecked(true);
            hargaJualNum.setBackgroundColor(getColor(R.color.pure_white));
            jumlah.setBackgroundColor(getColor(R.color.pure_white));
        } else {
            swUseDiskon.setChecked(false);
            hargaJualNum.setBackgroundColor(getColor(R.color.grey_300));
            jumlah.setBackgroundColor(getColor(R.color.grey_300));
        }

        // get modal
        List<StockPurchase> prices = diskonRepository.getInStock(itemId);
        // With several in-stock purchases, every buy price is listed three spaces apart and the
        // highest drives calculateProfit; for example 8000 and 9000 give maxDiskonPrice 9000.
        if (prices.size() > 1) {
            String hargaNones = "";
            for (int i = 0; i < prices.size(); i++) {
                double hargaNon = NumberUtils.parseDoubleSafe(prices.get(i).getBuyPrice());
                if (maxDiskonPrice < hargaNon) {
                    maxDiskonPrice = hargaNon;
                }
                hargaNones += formatter.formatNumber(hargaNon) + "   ";
            }
            hargaDasar.setText(hargaNones);
        } else {
            // Exactly one in-stock purchase supplies the price; with none, the item's latest
            // purchase from getLatestByItem is used instead.
            StockPurchase price = prices.size() == 1 ? prices.get(0) : diskonRepository.getLatestByItem(itemId);
            hargaKulakan = NumberUtils.parseDoubleSafe(price.getBuyPrice());
            hargaDasar.setText(formatter.formatNumber(hargaKulakan));
        }

        calculateProfit();
        calculateProfitItem();
    }

    /**
     * Profit is the selling price minus the highest in-stock buy price, or minus hargaKulakan when
     * that is 0; for example 10000 − 9000 gives 1000. On an exception the field shows zeroText and
     * profitValue keeps its old value.
     */
    private void calculateProfit() {
        try {
            if (maxDiskonPrice > 0) {
                profitValue = hargaJualAwal - maxDiskonPrice;
                profit.setText(formatter.formatNumber(profitValue));
            } else {
                profitValue = hargaJualAwal - hargaKulakan;
                profit.setText(formatter.formatNumber(profitValue));
            }
        } catch (Exception e) {
            profit.setText(zeroText);
        }
    }

    /**
     * Divides the bundle price by the quantity to get a unit price, subtracts hargaKulakan, then
     * multiplies back; for example 25000 for 3 with hargaKulakan 7000 gives 8333.33, a unit profit
     * of 1333.33 and about 4000 in total. A quantity or price of zero or less shows "0" in both
     * fields, so no division by zero happens.
     */
    private void calculateProfitItem() {
        try {
            // Keeping this assignment before the checks means the cached text follows the field
            // even when the early return is taken.
            hargaJualNumText = formatter.cleanNumberString(hargaJualNum.getText().toString());
            double qty = NumberUtils.parseDoubleSafe(jumlah.getText().toString());
            double hargaJualNumValue = NumberUtils.parseDoubleSafe(hargaJualNumText);

            if (qty <= 0 || hargaJualNumValue <= 0) {
                profitItem.setText("0");
                profitNum.setText("0");
                return;
            }

            double hargaJualItem = hargaJualNumValue / qty;
            double profitItemValue = hargaJualItem - hargaKulakan;
            profitItem.setText(formatter.formatNumber(profitItemValue));
            profitNum.setText(formatter.formatNumber(qty * profitItemValue));
        } catch (Exception e) {
            profitItem.setText("0");
            profitNum.setText("0");
        }
    }

    /**
     * Runs before loadItem, so its watchers are already attached when loadItem sets text; they
     * still skip work then, because they only act for the field that has focus.
     */
    void bindListeners() {
        swUseDiskon.setOnClickListener(this::updateUseBackground);
        btnHapusDiskon.setOnClickListener(this::clearInputs);
        CurrencyTextWatcher hargaJualWatcher = new CurrencyTextWatcher(getApplicationContext(), hargaJualNum, 2);
        hargaJualNum.addTextChangedListener(hargaJualWatcher);
        hargaJualNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only user edits in the focused field recompute; text set from code on an
                // unfocused field is ignored here.
                if (!hargaJualNum.isFocused()) return;
                calculateProfitItem();
            }
        });
        jumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!jumlah.isFocused()) return;
                calculateProfitItem();
            }
        });
        btnSave.setOnClickListener(this::saveDiskon);
    }

    /**
     * Only the background colours change; both fields stay editable whichever way the switch is
     * set, and the flag itself is read in saveDiskon.
     */
    private void updateUseBackground(View v) {
        if (swUseDiskon.isChecked()) {
            hargaJualNum.setBackgroundColor(getColor(R.color.pure_white));
            jumlah.setBackgroundColor(getColor(R.color.pure_white));
        } else {
            hargaJualNum.setBackgroundColor(getColor(R.color.grey_300));
            jumlah.setBackgroundColor(getColor(R.color.grey_300));
        }
    }

    /**
     * hargaJualNumText is reset here to the cleaned text of the emptied price field.
     */
    private void clearInputs(View v) {
        hargaJualNum.setText("");
        hargaJualNumText = formatter.cleanNumberString(hargaJualNum.getText().toString());
        // Clearing touches only the views; the stored item changes only when saveDiskon runs.
        jumlah.setText("");
        profitItem.setText("");
        profitNum.setText("");
    }

    /**
     * Writes the quantity text as typed, the cached cleaned price and "1" or "0" from the switch
     * into the item loaded earlier; its other fields keep their loaded values.
     */
    private void saveDiskon(View v) {
        item.setJumlah_num(jumlah.getText().toString());
        item.setHarga_jual_num(hargaJualNumText);
        item.setIs_use_num(swUseDiskon.isChecked() ? "1" : "0");
        itemRepository.updateItem(item);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.item_diskon);
        layoutDiskon = findViewById(R.id.llDiskon);
        hargaJual = findViewById(R.id.etHargaJual);
        hargaDasar = findViewById(R.id.etHargaDasar);
        profit = findViewById(R.id.etProfit);
        jumlah = findViewById(R.id.etJumlah);
        hargaJual = findViewById(R.id.etHargaJual);
        hargaJualNum = findViewById(R.id.etHargaJualNum);
        profitNum = findViewById(R.id.etProfitNum);
        profitItem = findViewById(R.id.etProfitItem);
        btnHapusDiskon = findViewById(R.id.btnHapusDiskon);
        btnSave = findViewById(R.id.btnSave);
        swUseDiskon = findViewById(R.id.swUseDiskon);

        setTitle(R.string.sell_price_per_quantity);

        formatter = new LocaleFormatter(getApplicationContext());
        itemRepository = new ItemDao(getApplicationContext());
        diskonRepository = new StockStore(getApplicationContext());

        Intent intent = getIntent();
        itemId = intent.getStringExtra("id_item");

        bindListeners();
        loadItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on the toolbar's up arrow; returning true lets the menu show.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button; other items go to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
