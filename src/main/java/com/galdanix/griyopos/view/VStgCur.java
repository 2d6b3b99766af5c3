/*
 * Lets the user edit the currency short name, choose between dot and comma grouping, and turn
 * decimals and trailing decimal zeros on or off, with live previews in previewText and zeroText.
 * onCreate builds settingsStore and formatter, attaches the listeners in setupListeners and only
 * then calls loadSettings. Because of that order, every setText or setChecked done while loading
 * also runs a listener and writes the loaded value straight back. The format, decimal and zero
 * handlers push each choice into the formatter's flags before redrawing the zero preview.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;

import java.util.Locale;

/**
 * Currency settings screen. Decimal, zero-decimal and format choices are written to SettingDao
 * as soon as they change. saveSettings writes them again, together with the short name.
 */
public class VStgCur extends AppCompatActivity {
    /* Declare View */

    TextInputEditText longNameInput;
    TextInputEditText shortNameInput;
    RadioGroup formatGroup;
    RadioButton dotSeparatorRadio;
    RadioButton commaSeparatorRadio;
    SwitchMaterial showDecimalSwitch;
    SwitchMaterial showZeroSwitch;

    /**
     * Shows currencySymbol, a space and a format label; a symbol "X" with the default sample gives
     * "X 15,000.50".
     */
    TextView previewText;
    LinearLayout previewContainer;
    LinearLayout showZeroLayout;
    TextView zeroText;
    MaterialButton saveButton;

    /* Declare Variable and Data */

    String currencySymbol;
    /**
     * Grouping sample placed after the symbol in previewText. It starts as "15,000.50" in onCreate
     * and is replaced by the label of whichever format radio gets checked. currencySymbol, above,
     * stays null until the short-name watcher first fires.
     */
    String formatSample;
    /**
     * Holds string flags (showDecimals, keepDecimalZeros, numberLocale) that the handlers change
     * before calling formatCurrency, so the zero preview follows the controls without reloading
     * anything.
     */
    LocaleFormatter formatter;
    SettingDao settingsStore;
    int logoTapCount = 0;

    /* - EVENTS AND PROCEDURES - */

    private void onShowZeroChanged(CompoundButton p1, boolean p2) {
        // Always previews the fixed amount 100, so toggling shows the same amount with and without
        // trailing zeros.
        Double val = 100D;
        if (p2) {
            // The stored flag and the formatter flag are set together, so the preview matches the
            // value being saved.
            settingsStore.setCurrencyDecimalZero("1");
            formatter.keepDecimalZeros = "1";
            zeroText.setText(formatter.formatCurrency(val));
        } else {
            formatter.keepDecimalZeros = "0";
            settingsStore.setCurrencyDecimalZero("0");
            zeroText.setText(formatter.formatCurrency(val));
        }
    }

    // 20 taps on the preview open the daruma dialog
    private void onLogoTap(View v) {
        logoTapCount++;
        if (logoTapCount >= 20) {
            // The counter restarts, so another 20 taps are needed before the dialog opens again.
            logoTapCount = 0;
            showDarumaDialog();

        }
    }

    /**
     * Runs when imgDarumaMelek is tapped: it is hidden, imgDarumaMerem is shown and the flag is
     * stored as "0". showDarumaDialog maps "0" to the same visible image on the next open.
     */
    private void onDarumaMelekSelected(ImageView meremView, ImageView melekView, View view) {
        meremView.setVisibility(View.VISIBLE);
        melekView.setVisibility(View.GONE);
        settingsStore.setDarumaSeeYou("0");
    }

    /**
     * The mirror case: tapping imgDarumaMerem shows imgDarumaMelek and stores "1".
     */
    private void onDarumaMeremSelected(ImageView melekView, ImageView meremView, View view) {
        melekView.setVisibility(View.VISIBLE);
        meremView.setVisibility(View.GONE);
        settingsStore.setDarumaSeeYou("1");
    }

    /* Prepare Activity */
    private void applyLocale() {
        // Same locale setup as the other settings screens: the stored language code becomes the
        // JVM default and the locale of both the activity and the application resources.
        String appLocale = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale appLoc = new Locale(appLocale);
        Locale.setDefault(appLoc);
        configuration.locale = appLoc;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void loadSettings() {
        // The zero-decimals row starts hidden and is shown only when decimals are stored as "1";
        // the zero switch is read only in that case.
        showZeroLayout.setVisibility(View.GONE);
        // Because setupListeners has already run, setting the short name fires afterTextChanged,
        // which fills currencySymbol and the preview.
        longNameInput.setText(settingsStore.getCurrencyPanjang());
        shortNameInput.setText(settingsStore.getCurrencyPendek());

        if (settingsStore.getCurrencyDecimal().contentEquals("1")) {
            // Checking the switch fires onShowDecimalChanged, which rewrites "1", relabels both
            // format radios with decimals and shows the zero row. setChecked(false) on a switch
            // that is already unchecked fires nothing.
            showDecimalSwitch.setChecked(true);
            showZeroLayout.setVisibility(View.VISIBLE);
            if (settingsStore.getCurrencyDecimalZero().equals("1")) {
                showZeroSwitch.setChecked(true);
            } else {
                showZeroSwitch.setChecked(false);
            }
        } else {
            showDecimalSwitch.setChecked(false);

        }

        // A stored "1" checks the dot radio and "2" the comma radio; any other value leaves the
        // group as inflated. A check fires onFormatChanged, which stores the radio's tag and sets
        // formatSample.
        if (settingsStore.getCurrencyFormat().contentEquals("1")) {
            dotSeparatorRadio.setChecked(true);
        } else if (settingsStore.getCurrencyFormat().contentEquals("2")) {
            commaSeparatorRadio.setChecked(true);
        }

        // Draws the zero preview once, using whatever formatter flags the listeners have set while
        // loading.
        zeroText.setText(formatter.formatCurrency(100D));
    }

    /* Init Listener */
    void setupListeners() {
        // Only afterTextChanged does any work. Each edit rebuilds the preview from the whole field
        // text, so the symbol in previewText tracks the field character by character.
        shortNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable p1) {
                currencySymbol = p1.toString();
                previewText.setText(currencySymbol + " " + formatSample);
            }
        });

        // Each lambda forwards to a handler below. They must be attached before loadSettings for
        // the loaded values to reach the previews and the formatter.
        formatGroup.setOnCheckedChangeListener((group, id) -> onFormatChanged(group, id));
        showDecimalSwitch.setOnCheckedChangeListener((compound, isChecked) -> onShowDecimalChanged(compound, isChecked));
        showZeroSwitch.setOnCheckedChangeListener((compound, isChecked) -> onShowZeroChanged(compound, isChecked));
        previewContainer.setOnClickListener((v) -> onLogoTap(v));
    }

    /* ACTIONS */

    private void onFormatChanged(RadioGroup group, int id) {
        // The checked id is resolved to its button so that its label and tag can be read.
        RadioButton radio = group.findViewById(id);
        if (radio.isChecked()) {
            formatSample = radio.getText().toString();
            previewText.setText(currencySymbol + " " + formatSample);
        }

        // The tag, not the label, is both stored and handed to the formatter, so the label changes
        // made by onShowDecimalChanged do not alter what is saved.
        settingsStore.setCurrencyFormat(radio.getTag().toString());
        formatter.numberLocale = radio.getTag().toString();
        zeroText.setText(formatter.formatCurrency(100D));
    }

    private void onShowDecimalChanged(CompoundButton button, boolean isChecked) {

        if (isChecked) {
            settingsStore.setCurrencyDecimal("1");

            // Example: with decimals on, the comma radio reads "15,000.50" and the dot radio
            // "15.000,50"; turning them off drops the last three characters.
            commaSeparatorRadio.setText("15,000.50");
            dotSeparatorRadio.setText("15.000,50");

            showZeroLayout.setVisibility(View.VISIBLE);
            formatter.showDecimals = "1";

            // The zero preview is redrawn here only when the zero switch is also on. Turning
            // decimals off leaves keepDecimalZeros as it was.
            if (showZeroSwitch.isChecked()) {
                formatter.keepDecimalZeros = "1";
                zeroText.setText(formatter.formatCurrency(100D));
            }
        } else {
            settingsStore.setCurrencyDecimal("0");

            commaSeparatorRadio.setText("15,000");
            dotSeparatorRadio.setText("15.000");

            showZeroLayout.setVisibility(View.GONE);
            formatter.showDecimals = "0";
        }

        // The preview takes the label of the checked format radio, so it shows the new decimal
        // form straight away.
        int checked = formatGroup.getCheckedRadioButtonId();
        RadioButton r = (RadioButton) findViewById(checked);
        previewText.setText(currencySymbol + " " + r.getText());
    }

    /* - OVERRIDES & INTERFACE EVENTS - */

    @Override
    public void onBackPressed() {
        // setResult comes first. saveSettings finishes the activity only when every write
        // succeeds, so after an SQLException a back press leaves the screen open with a toast.
        setResult(RESULT_OK);
        saveSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout's strings use the stored language.
        applyLocale();
        setContentView(R.layout.setting_currency);

        /* binding view and data */
        longNameInput = (TextInputEditText) findViewById(R.id.etCurrencyPanjang);
        shortNameInput = (TextInputEditText) findViewById(R.id.etCurrencyPendek);
        formatGroup = (RadioGroup) findViewById(R.id.rgFormat);
        dotSeparatorRadio = (RadioButton) findViewById(R.id.rbTitik);
        commaSeparatorRadio = (RadioButton) findViewById(R.id.rbKoma);
        showDecimalSwitch = (SwitchMaterial) findViewById(R.id.swShowDecimal);
        previewText = (TextView) findViewById(R.id.tvDisplayHarga);
        previewContainer = (LinearLayout) findViewById(R.id.llContohContainer);
        showZeroLayout = (LinearLayout) findViewById(R.id.llShowZero);
        zeroText = (TextView) findViewById(R.id.tvZero);
        showZeroSwitch = (SwitchMaterial) findViewById(R.id.swShowZero);
        saveButton = (MaterialButton) findViewById(R.id.btnSave);

        /* init data to view */
        setTitle(getString(R.string.currency));
        settingsStore = new SettingDao(getApplicationContext());
        // Both objects are created before setupListeners and loadSettings, because the listeners
        // fired while loading use them.
        formatter = new LocaleFormatter(getApplicationContext());
        // Default sample until loadSettings checks a format radio.
        formatSample = "15,000.50";
        setupListeners();
        loadSettings();

        // The save button starts hidden; its click handler still routes to saveSettings.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener((vi) -> onSaveClicked(vi));

        // The root view lets runAdmobBanner find banner_frame and llFrameBg anywhere in the
        // window.
        View container = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on the up arrow, handled below as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it sets RESULT_OK and saves.
            case android.R.id.home:
                onBackPressed();
                break;
            // Done saves and, when every write succeeds, closes the screen.
            case R.id.action_done: {
                saveSettings();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* - MENU ACTIONS - */

    private void onSaveClicked(View v) {
        saveSettings();
    }

    void saveSettings() {
        try {
            // A null Editable is replaced with an empty one so the toString call below cannot
            // fail. The short name is then stored as typed, even when empty.
            if (shortNameInput.getText() == null) {
                shortNameInput.setText("");
            }

            settingsStore.setCurrencyPendek(shortNameInput.getText().toString());

            // getCheckedRadioButtonId returns -1 when nothing is checked; findViewById then
            // returns null and the stored format is left unchanged.
            int selectedFormat = formatGroup.getCheckedRadioButtonId();
            RadioButton selectedRadioButton = (RadioButton) findViewById(selectedFormat);
            if (selectedRadioButton != null) {
                settingsStore.setCurrencyFormat(selectedRadioButton.getTag().toString());
            }

            // These repeat writes that the switch listeners already made, so the store ends up
            // matching the switch states at the moment of saving.
            if (showDecimalSwitch.isChecked()) {
                settingsStore.setCurrencyDecimal("1");
            } else {
                settingsStore.setCurrencyDecimal("0");
            }

            if (showZeroSwitch.isChecked()) {
                settingsStore.setCurrencyDecimalZero("1");
            } else {
                settingsStore.setCurrencyDecimalZero("0");
            }

            // Runs only after every write above has returned; an SQLException skips it.
            finish();
        } catch (SQLException we) {
            Toast.makeText(this, we.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /* - DIALOG AND PROCEDURES - */

    void showDarumaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog layout is inflated on its own and handed to the builder as its content view.
        View view = getLayoutInflater().inflate(R.layout.dialog_daruma, null);
        ImageView imgDarumaMelek = view.findViewById(R.id.imgDarumaMelek);
        ImageView imgDarumaMerem = view.findViewById(R.id.imgDarumaMerem);

        String seeYou = settingsStore.getDarumaSeeYou();
        // Only "1" shows imgDarumaMelek; any other stored value shows imgDarumaMerem.
        if (seeYou.equals("1")) {
            imgDarumaMelek.setVisibility(View.VISIBLE);
            imgDarumaMerem.setVisibility(View.GONE);
        } else {
            imgDarumaMelek.setVisibility(View.GONE);
            imgDarumaMerem.setVisibility(View.VISIBLE);
        }

        // Each handler receives both images so it can swap them in place while the dialog stays
        // open. The choice is stored on tap, not when OK is pressed.
        imgDarumaMelek.setOnClickListener((vi) -> onDarumaMelekSelected(imgDarumaMerem, imgDarumaMelek, vi));
        imgDarumaMerem.setOnClickListener((vi) -> onDarumaMeremSelected(imgDarumaMelek, imgDarumaMerem, vi));

        builder.setView(view);
        // The OK button only dismisses the dialog; nothing is written there.
        builder.
                setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p1, int p2) {
                        p1.dismiss();
                    }
                }).
                show();
    }

    /* - ADMOB - */
    public void runAdmobBanner(View container) {
        // The banner frame is hidden when the cash-drawer preference or canAccessAd is true;
        // otherwise the banner is loaded.
        boolean isCashDrawerOn = AppPreferences.getInstance(getApplicationContext()).isCashDrawerOn();
        if (isCashDrawerOn || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            // An exception from the lookup or the cast is caught and dropped, so onCreate still
            // completes.
            try {
                ((FrameLayout) container.findViewById(R.id.banner_frame)).setVisibility(View.GONE);
            } catch (Exception z) {
            }
        } else {
            /* ACTUALLY RUN THE COMMANDS */
            try {
                // The frame is found through the activity and the background layout through the
                // root view. Both go to the application object's loadBanner, and any exception
                // there is dropped.
                FrameLayout adContainerView = findViewById(R.id.banner_frame);
                LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(adContainerView, linearLayout);
            } catch (Exception x) {
            }
        }
    }
}
