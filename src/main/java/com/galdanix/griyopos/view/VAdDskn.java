/*
 * Edits a discount either for one cart item (mode 1) or for the whole transaction total (mode 2),
 * and hands the result back to the caller through setResult. onCreate inflates the views and
 * checks a non-admin user's discount permission. It then wires the buttons and fields in
 * bindListeners, and loadMode fills them from the launching intent's extras. Three linked fields
 * (amount per unit, total amount, percent) share totalPrice, quantity and the three discount
 * doubles. Each field's own watcher recomputes the other two fields only while that field has
 * focus. discountType, chosen through the three buttons, decides which discount kind is reported
 * when the user applies or deletes.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.UserPermission;
import com.galdanix.griyopos.model.User;

import java.util.Locale;

import app.dao.UserDao;
import app.util.CurrencyTextWatcher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;

public class VAdDskn extends AppCompatActivity {

    /**
     * 1 means per unit, 2 means total amount and 3 means percent; loadMode replaces the default by
     * clicking one of the type buttons.
     */
    int discountType = 3;  /* default DISC TYPE */
    MaterialButton perItemButton, allItemButton, percentButton;
    TextInputEditText perItemEdit, allItemEdit, percentEdit;
    MaterialButton deleteDiscountButton, applyDiscountButton;
    MaterialTextView discountText;
    TextView itemNameText;
    TextInputLayout percentInputLayout, perItemInputLayout, allItemInputLayout;
    LocaleFormatter formatter;
    Intent inputIntent;

    /**
     * totalPrice is the pre-discount amount that every percentage is measured against; quantity
     * converts between the per-unit and total amounts and is fixed at 1 in mode 2.
     */
    double totalPrice, allItemDiscount, quantity, itemPrice, perItemDiscount, percentDiscount;
    /**
     * Cleaned text copies of the three inputs, refreshed by the watchers and again by
     * applyDiscount just before the result is built.
     */
    private String perItemText = "0", allItemText = "0", percentText = "0";
    /**
     * Read from the "mode" extra; loadMode finishes the activity for any value other than 1 or 2.
     */
    int mode;
    MaterialTextView titleText, originalPriceText, finalPriceText;
    Toolbar toolbar;
    LinearLayout perItemLayout;
    /**
     * Set only in mode 1, where it is parsed from JSON, given the new discount values and
     * serialized back into the "item" extra.
     */
    Item selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView so that inflated layout strings and later getString calls use
        // the saved language.
        applyLanguage();
        setContentView(R.layout.dialog_tambah_diskon);

        itemNameText = findViewById(R.id.tvItemName);
        titleText = findViewById(R.id.tvTitle);
        toolbar = findViewById(R.id.toolbar);
        percentInputLayout = findViewById(R.id.tilPersen);
        discountText = findViewById(R.id.tvDiskonText);
        originalPriceText = findViewById(R.id.tvHargaSemula);
        finalPriceText = findViewById(R.id.tvHargaAkhir);
        perItemButton = findViewById(R.id.btnPerItem);
        allItemButton = findViewById(R.id.btnAllItem);
        percentButton = findViewById(R.id.btnPersen);
        perItemLayout = findViewById(R.id.llPerItem);
        perItemInputLayout = findViewById(R.id.tilPerItem);
        allItemInputLayout = findViewById(R.id.tilAllItem);
        perItemEdit = findViewById(R.id.etPerItem);
        allItemEdit = findViewById(R.id.etAllItem);
        percentEdit = findViewById(R.id.etPersen);
        deleteDiscountButton = findViewById(R.id.btnHapusDiskon);
        applyDiscountButton = findViewById(R.id.btnTerapkanDiskon);

        // Stays hidden until updateDiscountDisplay sees a total discount above zero.
        deleteDiscountButton.setVisibility(View.GONE);

        //verif user
        if (!AppPreferences.getInstance(this.getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Gson gson = new Gson();
            User currentUser = new UserDao(this.getApplicationContext()).findById(AppPreferences.getInstance(this.getApplicationContext()).loadUser().getUserId());
            UserPermission userPermission
                    = gson.fromJson(currentUser.getPermission(), new TypeToken<UserPermission>() {
            }.getType());
            if (userPermission == null) {
                userPermission = new UserPermission();
            }
            if (!userPermission.getAllow_diskon().equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        setSupportActionBar(toolbar);
        // Kept so that loadMode can read the extras; the result methods also reuse getIntent() as
        // the reply, so the original extras go back along with the new ones.
        inputIntent = getIntent();
        mode = inputIntent.getIntExtra("mode", 0);

        formatter = new LocaleFormatter(this);
        // Must come before loadMode, because loadMode calls callOnClick on a type button, and
        // without click listeners that click would select nothing.
        bindListeners();
        loadMode(mode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows a close icon in the toolbar; the resulting home item is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /** mebuat method onBackPressed() ditampilkan pada toolbar menjadi back*/
        switch (item.getItemId()) {
            // Leaves through onBackPressed without calling setResult; the switch has no break, but
            // it has only one case, so control simply reaches the super call.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every type selector does the same three steps: reset all colors, highlight the chosen button
     * and focus its field, then refresh the discount label for the new type.
     */
    private void selectPerItem(View view) {
        discountType = 1;

        resetFieldColors();
        activateDiscountField(perItemButton);
        updateDiscountDisplay();
    }

    /**
     * Same steps as selectPerItem for the total-amount type.
     */
    private void selectAllItem(View view) {
        discountType = 2;


        resetFieldColors();
        activateDiscountField(allItemButton);
        updateDiscountDisplay();
    }

    /**
     * Same steps for the percent type, which is also the field's initial value.
     */
    private void selectPercent(View view) {
        discountType = 3;

        resetFieldColors();
        activateDiscountField(percentButton);
        updateDiscountDisplay();

    }

    /**
     * Tapping a field directly clicks its matching button, so discountType always follows the
     * field being edited; the listener reacts only when focus is gained, so the requestFocus
     * inside the click does not repeat it.
     */
    private void onPerItemFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            perItemButton.callOnClick();
        }
    }

    private void onAllItemFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            allItemButton.callOnClick();
        }
    }

    private void onPercentFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            percentButton.callOnClick();
        }
    }

    /**
     * Mode 1 clears all five discount properties of the item and returns it as JSON. Mode 2
     * returns a zero amount, a zero percent and an empty type. Any exception is swallowed before
     * finish, and the activity then stays open.
     */
    private void deleteDiscount(View view) {
        try {
            Intent returnIntent = getIntent();
            if (mode == 1) {
                selectedItem.setHrgDisc(null);
                selectedItem.setDiskon(null);
                selectedItem.setDiskon_per_item(null);
                selectedItem.setDiskon_persen(null);
                selectedItem.setJenis_diskon(null);
                returnIntent.putExtra("item", new Gson().toJson(selectedItem));
            } else if (mode == 2) {
                returnIntent.putExtra("nominalDiskon", 0);
                returnIntent.putExtra("persenDiskon", 0);
                returnIntent.putExtra("jenisDiskon", "");
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads all three fields from their visible text rather than trusting the doubles kept by
     * the watchers, so the returned values match what is displayed.
     */
    private void applyDiscount(View view) {

        Intent returnIntent = getIntent();
        // Refreshes the label and final price from the values held before the fields are re-read
        // below.
        updateDiscountDisplay();

        try {
            perItemText = formatter.cleanNumberString(perItemEdit.getText().toString());
            allItemText = formatter.cleanNumberString(allItemEdit.getText().toString());
            percentText = formatter.cleanNumberString(percentEdit.getText().toString());

        } catch (Exception e) {
            perItemText = "0";
            allItemText = "0";
            percentText = "0";

        }

        allItemDiscount = NumberUtils.parseDoubleSafe(allItemText);
        perItemDiscount = NumberUtils.parseDoubleSafe(perItemText);
        percentDiscount = NumberUtils.parseDoubleSafe(percentText);

        // Mode 2 always sends both the amount and the percent, and labels the type "" only for
        // type 2; any other type, including 1, is sent as "%".
        if (mode == 2) {
            returnIntent.putExtra("nominalDiskon", allItemDiscount);
            returnIntent.putExtra("persenDiskon", percentDiscount);
            if (discountType == 2) {
                returnIntent.putExtra("jenisDiskon", "");
            } else {
                returnIntent.putExtra("jenisDiskon", "%");
            }
        } else if (mode == 1) {

            // Mode 1 stores all three values as strings and marks the active kind with "@" for per
            // unit, "" for total amount or "%" for percent, the same markers loadMode reads back.
            selectedItem.setDiskon_per_item(String.valueOf(perItemDiscount));
            selectedItem.setDiskon(String.valueOf(allItemDiscount));
            selectedItem.setDiskon_persen(String.valueOf(percentDiscount));

            if (discountType == 1) {
                selectedItem.setJenis_diskon("@");
            } else if (discountType == 2) {
                selectedItem.setJenis_diskon("");
            } else {
                selectedItem.setJenis_diskon("%");
            }
            returnIntent.putExtra("item", new Gson().toJson(selectedItem));
        }
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Puts every button and field into its inactive color so that activateDiscountField can then
     * highlight exactly one.
     */
    private void resetFieldColors() {
        perItemButton.setBackgroundColor(getColor(R.color.drawableIcon));
        allItemButton.setBackgroundColor(getColor(R.color.drawableIcon));
        percentButton.setBackgroundColor(getColor(R.color.drawableIcon));

        perItemEdit.setBackgroundColor(getColor(R.color.grey_200));
        allItemEdit.setBackgroundColor(getColor(R.color.grey_200));
        percentEdit.setBackgroundColor(getColor(R.color.grey_200));
    }

    /**
     * Maps the button's layout tag to its field. An unrecognized tag returns after coloring only
     * the button, with no field focused.
     */
    private void activateDiscountField(Button button) {
        button.setBackgroundColor(getColor(R.color.colorAccent));
        TextInputEditText focusedField = null;
        if (button.getTag().equals("per_item")) {
            focusedField = perItemEdit;
        } else if (button.getTag().equals("all_item")) {
            focusedField = allItemEdit;
        } else if (button.getTag().equals("persen")) {
            focusedField = percentEdit;
        }

        if (focusedField == null) {
            return;
        }

        // Makes the field editable, focuses it and selects its text so that typing replaces the
        // old value, then opens the keyboard for it.
        focusedField.setClickable(true);
        focusedField.setFocusable(true);
        focusedField.requestFocus();
        focusedField.selectAll();
        focusedField.setBackgroundColor(getColor(R.color.pure_white));

        KeyboardUtils.showKeyboard(getApplicationContext(), focusedField);
    }

    /**
     * Reads the saved language code, makes it the JVM default and pushes it into both the
     * activity's and the application's resources, so that strings and formatting follow it.
     */
    private void applyLanguage() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private void updateDiscountDisplay() {
        // For example, a totalPrice of 50,000 with an allItemDiscount of 5,000 shows a final price
        // of 45,000; the value always comes from the total amount, whatever the active type is.
        double hargaAkhir = totalPrice - allItemDiscount;
        finalPriceText.setText(formatter.formatCurrency(hargaAkhir));
        String discountTextPrefix = getString(R.string.discount) + ": ";

        // The label shows the raw text of the active field, with "@ " before it for per unit or "
        // %" after it for percent.
        try {
            if (discountType == 1) {
                discountText.setText(discountTextPrefix + "@ " + perItemEdit.getText().toString());
            } else if (discountType == 2) {
                discountText.setText(discountTextPrefix + allItemEdit.getText().toString());
            } else if (discountType == 3) {
                discountText.setText(discountTextPrefix + percentEdit.getText().toString() + " %");
            }
        } catch (Exception ignored) {

        }

        // Delete is offered only while a positive total discount exists, so a zero discount leaves
        // nothing to remove.
        if (allItemDiscount > 0) {
            deleteDiscountButton.setVisibility(View.VISIBLE);
        } else {
            deleteDiscountButton.setVisibility(View.GONE);
        }
    }

    void loadMode(int mode) {
        // The original price is shown struck through, next to the discounted final price.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The last cart-wide discount type is used only in mode 2, to pick which button starts
        // active.
        String lastJenisDiskon = AppPreferences.getInstance(this.getApplicationContext()).getCartValue("diskon_jenis");

        if (mode == 1) {
            Gson gson = new Gson();

            // The item arrives as JSON in the "selectedItem" extra; its total comes from
            // DiscountCalculator using the quantity, the unit price and the two _num values.
            selectedItem = gson.fromJson(inputIntent.getStringExtra("selectedItem"), new TypeToken<Item>() {
            }.getType());
            itemPrice = NumberUtils.parseDoubleSafe(selectedItem.getHarga());

            quantity = selectedItem.getJumlah();
            totalPrice = DiscountCalculator.calculateItemTotal(selectedItem, quantity, itemPrice, NumberUtils.parseDoubleSafe(selectedItem.getJumlah_num()), NumberUtils.parseDoubleSafe(selectedItem.getHarga_jual_num()));
            originalPriceText.setText(formatter.formatCurrency(totalPrice));

            // After the first parse, the stored type decides which value is the source. For
            // example, with "%", 10 of 50,000 gives 5,000, split over quantity 2 as 2,500 per
            // unit. With "@", 2,500 times 2 gives 5,000 and 10%. Otherwise a stored 5,000 gives
            // 2,500 and 10%. A zero quantity or total yields Infinity or NaN from these double
            // divisions rather than an exception.
            perItemDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon_per_item());
            allItemDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon());
            percentDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon_persen());

            if (selectedItem.getJenis_diskon().equals("%")) {
                percentDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon_persen());
                allItemDiscount = (percentDiscount * totalPrice) / 100;
                perItemDiscount = allItemDiscount / selectedItem.getJumlah();

            } else if (selectedItem.getJenis_diskon().equals("@")) {
                perItemDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon_per_item());
                allItemDiscount = perItemDiscount * selectedItem.getJumlah();
                percentDiscount = (allItemDiscount / totalPrice) * 100;


            } else {
                allItemDiscount = NumberUtils.parseDoubleSafe(selectedItem.getDiskon());
                perItemDiscount = allItemDiscount / selectedItem.getJumlah();
                percentDiscount = (allItemDiscount / totalPrice) * 100;
            }

            // These writes pass through the text watchers, and each watcher recalculates only when
            // its own field is focused.
            perItemEdit.setText(formatter.formatNumber(perItemDiscount));
            allItemEdit.setText(formatter.formatNumber(allItemDiscount));
            percentEdit.setText(formatter.formatNumber(percentDiscount));

            String title = getString(R.string.discount);
            // The item name is followed by the quantity in plain form and the lowercase "items"
            // string on a second line.
            String itemName = selectedItem.getNama() + "\n" +
                    NumberUtils.toPlainString(quantity) + " " + getString(R.string.item_s).toLowerCase();
            itemNameText.setText(itemName);
            titleText.setText(title);

            // Clicking the button for the stored type selects it and focuses its field, which also
            // refreshes the label.
            if (selectedItem.getJenis_diskon().equals("%")) {
                percentButton.callOnClick();
            } else if (selectedItem.getJenis_diskon().equals("@")) {
                perItemButton.callOnClick();
            } else {
                allItemButton.callOnClick();
            }

        } else if (mode == 2) {
            // Mode 2 discounts the whole transaction: the per-unit row is hidden and quantity is
            // 1, so the per-unit and total amounts would match. perItemDiscount is still at its
            // default here, so its field starts at zero.
            titleText.setText(getResources().getString(R.string.total_diskon));
            itemNameText.setVisibility(View.GONE);
            perItemLayout.setVisibility(View.GONE);
            quantity = 1;
            totalPrice = inputIntent.getDoubleExtra("total", 0);
            allItemDiscount = inputIntent.getDoubleExtra("diskon", 0);
            percentDiscount = DiscountCalculator.calculatePercent(totalPrice, allItemDiscount);

            perItemEdit.setText(formatter.formatNumber(perItemDiscount));
            allItemEdit.setText(formatter.formatNumber(allItemDiscount));
            percentEdit.setText(formatter.formatNumber(percentDiscount));

            // A stored "%" starts with percent active; any other value starts with the total
            // amount active.
            if (lastJenisDiskon.equals("%")) {
                percentButton.callOnClick();
            } else {
                allItemButton.callOnClick();
            }

            // Set after the button click, so the prices shown are the ones derived from the
            // "total" and "diskon" extras.
            originalPriceText.setText(formatter.formatCurrency(totalPrice));
            finalPriceText.setText(formatter.formatCurrency((totalPrice - allItemDiscount)));
        } else {
            finish();
        }
    }

    /**
     * Each field gets a CurrencyTextWatcher with argument 2 first and then its own recalculating
     * watcher, so the currency watcher runs before the recalculation on each edit.
     */
    void bindListeners() {

        perItemButton.setOnClickListener(this::selectPerItem);
        allItemButton.setOnClickListener(this::selectAllItem);
        percentButton.setOnClickListener(this::selectPercent);

        perItemEdit.setOnFocusChangeListener(this::onPerItemFocusChanged);
        allItemEdit.setOnFocusChangeListener(this::onAllItemFocusChanged);
        percentEdit.setOnFocusChangeListener(this::onPercentFocusChanged);

        CurrencyTextWatcher watcher1 = new CurrencyTextWatcher(getApplicationContext(), perItemEdit, 2);
        perItemEdit.addTextChangedListener(watcher1);

        CurrencyTextWatcher watcher2 = new CurrencyTextWatcher(getApplicationContext(), allItemEdit, 2);
        allItemEdit.addTextChangedListener(watcher2);

        CurrencyTextWatcher watcher3 = new CurrencyTextWatcher(getApplicationContext(), percentEdit, 2);
        percentEdit.addTextChangedListener(watcher3);

        perItemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the focused field drives the other two. Its setText calls reach the other
                // fields' watchers, which stop here, and this prevents the fields from updating
                // each other endlessly.
                if (!perItemEdit.isFocused()) {
                    return;
                }

                // An emptied field zeroes the other two; parsing then still goes ahead below with
                // the empty text.
                if (NumberUtils.isEmpty(s.toString())) {
                    allItemEdit.setText("0");
                    percentEdit.setText("0");
                }

                double perItemAmount = 0;
                try {
                    perItemText = formatter.cleanNumberString(s.toString());
                    perItemAmount = NumberUtils.parseDoubleSafe(perItemText);
                } catch (Exception e) {

                }

                try {
                    perItemDiscount = perItemAmount;
                    // For example, 2,000 per unit with quantity 3 gives a total of 6,000, and the
                    // percent is then taken relative to totalPrice.
                    allItemDiscount = quantity * perItemDiscount;
                    percentDiscount = DiscountCalculator.calculatePercent(totalPrice, allItemDiscount);
                    allItemEdit.setText(formatter.formatNumber(allItemDiscount));
                    percentEdit.setText(formatter.formatNumber(percentDiscount));
                } catch (Exception ignored) {
                }

                updateDiscountDisplay();
            }
        });

        allItemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!allItemEdit.isFocused()) {
                    return;
                }

                if (NumberUtils.isEmpty(s.toString())) {
                    perItemEdit.setText("0");
                    percentEdit.setText("0");
                }

                double allItemAmount = 0;
                try {
                    allItemText = formatter.cleanNumberString(s.toString());
                    allItemAmount = NumberUtils.parseDoubleSafe(allItemText);
                } catch (Exception e) {

                }

                try {

                    allItemDiscount = allItemAmount;
                    // The reverse of the per-unit case: a total of 6,000 over quantity 3 gives
                    // 2,000 per unit.
                    perItemDiscount = allItemDiscount / quantity;
                    percentDiscount = DiscountCalculator.calculatePercent(totalPrice, allItemDiscount);
                    perItemEdit.setText(formatter.formatNumber(perItemDiscount));
                    percentEdit.setText(formatter.formatNumber(percentDiscount));
                } catch (Exception ignored) {
                }

                updateDiscountDisplay();
            }
        });

        percentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!percentEdit.isFocused()) {
                    return;
                }

                if (NumberUtils.isEmpty(s.toString())) {
                    allItemEdit.setText("0");
                    perItemEdit.setText("0");
                }

                double percentAmount = 0;
                try {
                    percentText = formatter.cleanNumberString(s.toString());
                    percentAmount = NumberUtils.parseDoubleSafe(percentText);
                } catch (Exception e) {

                }

                try {
                    // For example, 10 percent of 60,000 gives 6,000 in total, or 2,000 per unit at
                    // quantity 3. percentDiscount is not assigned here, so the value applyDiscount
                    // returns comes from re-reading this field's text.
                    allItemDiscount = percentAmount / 100 * totalPrice;
                    double perItemValue = allItemDiscount / quantity;
                    perItemEdit.setText(formatter.formatNumber(perItemValue));
                    allItemEdit.setText(formatter.formatNumber(allItemDiscount));
                } catch (Exception ignored) {
                }

                updateDiscountDisplay();
            }


        });


        // Both buttons end the activity with RESULT_OK when they succeed.
        deleteDiscountButton.setOnClickListener(this::deleteDiscount);
        applyDiscountButton.setOnClickListener(this::applyDiscount);

    }
}
