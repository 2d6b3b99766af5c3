/*
 * Android settings screen, shown only to admin users, for choosing how receipts are printed.
 * onCreate applies the stored language, binds every switch and radio, attaches listeners, and then
 * calls loadSettings, which copies stored string flags from SettingDao and AppPreferences into the
 * widgets. In those flags "1" means on, and other values mean off or pick a choice. Paper size,
 * RTL printing and the WhatsApp app choice are written as soon as they change. Every other flag is
 * written only by saveSettings, which runs on back or up navigation or on the done action. Access
 * flags from AppPreferences decide which premium options are usable, whether saving first checks
 * the user, and whether a banner ad is shown.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.AesCipher;

import java.util.Locale;

/**
 * Receipt settings screen. It loads flags from SettingDao and AppPreferences into switches and
 * radios and writes them back on back or done.
 */
public class VStgRcpt extends AppCompatActivity {
    /**
     * paperGroup is the only group with a listener; for unitGroup and payTimeGroup the choice is
     * read from the individual buttons.
     */
    RadioGroup paperGroup, unitGroup, payTimeGroup;
    RadioButton paper58Radio, paper80Radio;
    RadioButton unitNoRadio, unitDecimalRadio, unitAllRadio;
    RadioButton payTimeNoRadio, payTimeYesRadio;
    /**
     * Transaction-code choice: idTrxRadio maps to stored "1", kodeTrxRadio to "2", idKodeRadio to
     * "3" and noneRadio to "4". loadSettings and saveSettings must keep this mapping in step.
     */
    RadioButton kodeTrxRadio, idTrxRadio, noneRadio, idKodeRadio;
    /**
     * Each switch mirrors one receipt flag stored as "1" or "". Four are inverted against storage:
     * showPaid, showNotPaid, showCurrency and currencySpace are checked when the stored hide or
     * no-space flag is not "1".
     */
    SwitchMaterial simpleSwitch, showTotalItemSwitch, showTotalTypeSwitch, showListNumberSwitch,
            showCashierSwitch, showAddressSwitch, showPhoneSwitch,
            showPointSwitch, showTableSwitch, showOptionsSwitch, showReturnSwitch, showFinishDateSwitch,
            showPrintedDateSwitch,
            rtlSwitch, showPaidSwitch, showNotPaidSwitch, showCurrencySwitch,
            currencyRightSwitch, currencySpaceSwitch, unitSpaceSwitch,
            customerBigSwitch, itemNameBigSwitch, itemPriceBigSwitch, totalBigSwitch, storeBigSwitch,
            changeBigSwitch, paymentBigSwitch, paymentStatusBigSwitch, printLabelSwitch, printNoTotalSwitch, hideOneItemSwitch,
            oneLineAllSwitch, showTechnicianSwitch, useShortDateSwitch, footerCenterSwitch;


    /**
     * Signature choice is stored as "1" or "2". signatureNoneRadio covers every other value and is
     * saved as "".
     */
    RadioButton signatureNoneRadio, signature1Radio, signature2Radio;
    /**
     * Code printed on the receipt: qrCodeRadio is "1", barcodeRadio is "2", and qrNoneRadio is any
     * other value (saved as "").
     */
    RadioButton qrNoneRadio, qrCodeRadio, barcodeRadio;
    LinearLayout customButton, advanceButton;
    /**
     * Shows which WhatsApp app is selected; tapping it flips the choice through toggleWhatsappApp.
     */
    TextView waText;
    /**
     * Created in onCreate before loadSettings. Every flag this screen reads or writes goes through
     * it, except paper size and RTL.
     */
    SettingDao settings;
    /**
     * Built in onCreate from two SecurePrefs fields and used only by the user check at the start
     * of saveSettings.
     */
    public AesCipher cipher;

    /**
     * Copies stored flags into the widgets, so it must run after all views are bound and settings
     * is created. A widget whose stored value matches no branch keeps its layout state: for
     * example, a unit value of "" checks none of the three unit radios here.
     */
    private void loadSettings() {
        if (settings.getReceiptShowUnit().equals("1")) unitNoRadio.setChecked(true);
        else if (settings.getReceiptShowUnit().equals("2")) unitDecimalRadio.setChecked(true);
        else if (settings.getReceiptShowUnit().equals("3")) unitAllRadio.setChecked(true);

        // Only "1" means yes; any other value, including "", checks the no radio, so this pair
        // always ends with one button checked.
        if (settings.getReceiptShowPayTime().equals("1")) payTimeYesRadio.setChecked(true);
        else payTimeNoRadio.setChecked(true);

        // Values "1" to "4" select idTrx, kodeTrx, idKode and none in turn; any other value leaves
        // the layout's choice in place.
        if (settings.getReceiptShowTrxCode().equals("1")) idTrxRadio.setChecked(true);
        else if (settings.getReceiptShowTrxCode().equals("2")) kodeTrxRadio.setChecked(true);
        else if (settings.getReceiptShowTrxCode().equals("3")) idKodeRadio.setChecked(true);
        else if (settings.getReceiptShowTrxCode().equals("4")) noneRadio.setChecked(true);

        // From here on, plain switches follow one pattern: stored "1" checks the switch and
        // anything else clears it.
        if (settings.getReceiptSimpleMode().equals("1")) simpleSwitch.setChecked(true);
        else simpleSwitch.setChecked(false);

        if (settings.getReceiptShowTotalItem().equals("1")) showTotalItemSwitch.setChecked(true);
        else showTotalItemSwitch.setChecked(false);

        if (settings.getReceiptShowListNumber().equals("1")) showListNumberSwitch.setChecked(true);
        else showListNumberSwitch.setChecked(false);

        if (settings.getReceiptShowNumberProduct().equals("1")) showTotalTypeSwitch.setChecked(true);
        else showTotalTypeSwitch.setChecked(false);

        if (settings.getReceiptShowKasir().equals("1")) showCashierSwitch.setChecked(true);
        else showCashierSwitch.setChecked(false);

        if (settings.getReceiptShowAlamat().equals("1")) showAddressSwitch.setChecked(true);
        else showAddressSwitch.setChecked(false);

        if (settings.getReceiptShowPhone().equals("1")) showPhoneSwitch.setChecked(true);
        else showPhoneSwitch.setChecked(false);

        if (settings.getReceiptShowPoin().equals("1")) showPointSwitch.setChecked(true);
        else showPointSwitch.setChecked(false);

        if (settings.getReceiptShowTable().equals("1")) showTableSwitch.setChecked(true);
        else showTableSwitch.setChecked(false);

        if (settings.getReceiptShowOpsi().equals("1")) showOptionsSwitch.setChecked(true);
        else showOptionsSwitch.setChecked(false);

        if (settings.getReceiptShowRetur().equals("1")) showReturnSwitch.setChecked(true);
        else showReturnSwitch.setChecked(false);

        // Unlike unit and transaction code, signature and QR fall back to their none radio for any
        // other value, so one button is always checked.
        if (settings.getReceiptShowSignature().equals("1")) signature1Radio.setChecked(true);
        else if (settings.getReceiptShowSignature().equals("2")) signature2Radio.setChecked(true);
        else signatureNoneRadio.setChecked(true);

        if (settings.getReceiptShowQrcode().equals("1")) qrCodeRadio.setChecked(true);
        else if (settings.getReceiptShowQrcode().equals("2")) barcodeRadio.setChecked(true);
        else qrNoneRadio.setChecked(true);

        if (settings.getReceiptUseShortdate().equals("1")) useShortDateSwitch.setChecked(true);
        else useShortDateSwitch.setChecked(false);

        if (settings.getReceiptShowFinishDate().equals("1")) showFinishDateSwitch.setChecked(true);
        else showFinishDateSwitch.setChecked(false);

        if (settings.getReceiptShowPrintedDate().equals("1")) showPrintedDateSwitch.setChecked(true);
        else showPrintedDateSwitch.setChecked(false);


        // Inverted flags: storage holds a hide setting and the switch shows the opposite. Stored
        // "1" (hide) clears the switch; for example, "" for hide-paid leaves showPaidSwitch
        // checked.
        if (settings.getReceiptHidePaid().equals("1")) showPaidSwitch.setChecked(false);
        else showPaidSwitch.setChecked(true);

        if (settings.getReceiptHideNotPaid().equals("1")) showNotPaidSwitch.setChecked(false);
        else showNotPaidSwitch.setChecked(true);

        if (settings.getReceiptHideCurrency().equals("1")) showCurrencySwitch.setChecked(false);
        else showCurrencySwitch.setChecked(true);

        // Only the checked case is applied here; for any other value the switch keeps its layout
        // state rather than being cleared.
        if (settings.getReceiptCurrencyRight().equals("1")) currencyRightSwitch.setChecked(true);

        // Also inverted: the stored flag means no space, so "1" clears the space switch.
        if (settings.getReceiptCurrencyNoSpace().equals("1")) currencySpaceSwitch.setChecked(false);
        else currencySpaceSwitch.setChecked(true);

        if (settings.getReceiptUnitSpace().equals("1")) unitSpaceSwitch.setChecked(true);
        else unitSpaceSwitch.setChecked(false);

        if (settings.getReceiptHideOneItem().equals("1")) hideOneItemSwitch.setChecked(true);
        else hideOneItemSwitch.setChecked(false);

        if (settings.getReceiptOneLineAll().equals("1")) oneLineAllSwitch.setChecked(true);
        else oneLineAllSwitch.setChecked(false);

        if (settings.getReceiptShowTeknisi().equals("1")) showTechnicianSwitch.setChecked(true);
        else showTechnicianSwitch.setChecked(false);

        if (settings.getReceiptStoreBig().equals("1")) storeBigSwitch.setChecked(true);
        else storeBigSwitch.setChecked(false);

        if (settings.getReceiptTotalBig().equals("1")) totalBigSwitch.setChecked(true);
        else totalBigSwitch.setChecked(false);

        if (settings.getReceiptCustomerBig().equals("1")) customerBigSwitch.setChecked(true);
        else customerBigSwitch.setChecked(false);

        if (settings.getReceiptItemNameBig().equals("1")) itemNameBigSwitch.setChecked(true);
        else itemNameBigSwitch.setChecked(false);

        if (settings.getReceiptItemPriceBig().equals("1")) itemPriceBigSwitch.setChecked(true);
        else itemPriceBigSwitch.setChecked(false);

        if (settings.getReceiptKembalianBig().equals("1")) changeBigSwitch.setChecked(true);
        else changeBigSwitch.setChecked(false);

        if (settings.getReceiptPaymentBig().equals("1")) paymentBigSwitch.setChecked(true);
        else paymentBigSwitch.setChecked(false);


        if (settings.getReceiptPaymentStatusBig().equals("1")) paymentStatusBigSwitch.setChecked(true);
        else paymentStatusBigSwitch.setChecked(false);

        if (settings.getReceiptFooterCenter().equals("1")) footerCenterSwitch.setChecked(true);
        else footerCenterSwitch.setChecked(false);

        if (settings.getReceiptShowPrintLabel().equals("1")) printLabelSwitch.setChecked(true);
        else printLabelSwitch.setChecked(false);

        if (settings.getReceiptShowPrintNoTotal().equals("1")) printNoTotalSwitch.setChecked(true);
        else printNoTotalSwitch.setChecked(false);

        // Any value other than "com.whatsapp" shows the business label. This matches
        // toggleWhatsappApp, which treats every other value as the business app.
        if (settings.getWaJenis().equals("com.whatsapp"))
            waText.setText(getString(R.string.whatsapp_messenger));
        else waText.setText(getString(R.string.whatsapp_business));

        // Paper size is kept in AppPreferences, not SettingDao. A value other than "58" or "80"
        // selects neither radio.
        if (AppPreferences.getInstance(getApplicationContext()).getPrinterPaper().equals("58"))
            paper58Radio.setChecked(true);
        else if (AppPreferences.getInstance(getApplicationContext()).getPrinterPaper().equals("80"))
            paper80Radio.setChecked(true);

        // As with currencyRight, only the true case is applied. The RTL listener is already
        // attached, so checking the switch here also calls onRtlChanged and writes "1" again.
        if(AppPreferences.getInstance(getApplicationContext()).isPrintRtl()) rtlSwitch.setChecked(true);

        // With full access the premium choices are enabled and premiumEnabled is set, which makes
        // saveSettings run its user check first.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            idTrxRadio.setEnabled(true);
            kodeTrxRadio.setEnabled(true);
            idKodeRadio.setEnabled(true);
            noneRadio.setEnabled(true);

            signature2Radio.setEnabled(true);

            hideOneItemSwitch.setEnabled(true);
            oneLineAllSwitch.setEnabled(true);
            premiumEnabled = true;
        }else{
            // Without full access the transaction code is forced to the id option, so saving
            // stores "1". hideOneItemSwitch is disabled and cleared, so saving stores "" for it.
            // oneLineAllSwitch is disabled but keeps its loaded state, so its stored value is
            // saved back unchanged.
            idTrxRadio.setChecked(true);
            hideOneItemSwitch.setEnabled(false);
            hideOneItemSwitch.setChecked(false);
            oneLineAllSwitch.setEnabled(false);
        }

    }

    /**
     * Reads the group's current checked button instead of the passed id, and writes the paper size
     * to AppPreferences at once; saveSettings does not write it. Any checked button other than
     * paper58Radio stores "80". The listener is set before loadSettings, so the initial check
     * there fires this method too and rewrites the same value.
     */
    private void onPaperChanged(RadioGroup group, int checkedRadioButtonId) {
        RadioButton rb = findViewById(paperGroup.getCheckedRadioButtonId());
        if (rb.getId() == paper58Radio.getId())
            AppPreferences.getInstance(getApplicationContext()).setPrinterPaper("58");
        else AppPreferences.getInstance(getApplicationContext()).setPrinterPaper("80");
    }


    /**
     * Stored immediately as "1" or "", so RTL takes effect even if the screen closes without
     * saving. saveSettings writes the same value again from the switch.
     */
    private void onRtlChanged(CompoundButton button, boolean isChecked){
        AppPreferences.getInstance(getApplicationContext()).setPrintRtl(isChecked?"1":"");
    }

    /**
     * Starts VCstmWrd on top of this screen; nothing is saved first.
     */
    private void openCustomActivity(View view) {
        Intent i = new Intent(getApplicationContext(), VCstmWrd.class);
        startActivity(i);
    }

    /**
     * Writes the choice straight to SettingDao, independent of saveSettings. "com.whatsapp"
     * switches to "com.whatsapp.w4b", and any other stored value, including "", switches to
     * "com.whatsapp". The label is updated to match.
     */
    private void toggleWhatsappApp(View view) {
        if (settings.getWaJenis().equals("com.whatsapp")) {
            settings.setWaJenis("com.whatsapp.w4b");
            waText.setText(getString(R.string.whatsapp_business));
        } else {
            settings.setWaJenis("com.whatsapp");
            waText.setText(getString(R.string.whatsapp_messenger));
        }
    }

    /**
     * Reads the language code from AppPreferences and makes it the default Locale, updating both
     * the activity's and the application's resources. It must run before setContentView so the
     * inflated layout and later getString calls use that language.
     */
    private void applyLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Saves, reports RESULT_OK to the caller and closes. The result is RESULT_OK even when
     * saveSettings returned early or caught an SQLException.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        setResult(RESULT_OK );
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so the layout inflates in the stored language.
        applyLocale();
        setContentView(R.layout.setting_receipt);

        // Non-admin users see a toast and finish() is called. finish() only schedules closing, so
        // the rest of onCreate still runs before the screen goes away.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            finish();
        }
        // The cipher matters only once loadSettings sets premiumEnabled, and it is built here so
        // it exists before any save can run.
        cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);

        // All views are bound before any listener is set or loadSettings runs, because both use
        // these fields.
        simpleSwitch = findViewById(R.id.swSimple);
        showTotalItemSwitch = findViewById(R.id.swShowTotalItemInReceipt);
        showTotalTypeSwitch = findViewById(R.id.swShowTotalJenisItemInReceipt);
        showListNumberSwitch = findViewById(R.id.swShowListNumber);
        showCashierSwitch = findViewById(R.id.swShowKasir);
        showAddressSwitch = findViewById(R.id.swShowAlamat);
        showPhoneSwitch = findViewById(R.id.swShowPhone);
        showPointSwitch = findViewById(R.id.swShowPoin);
        showTableSwitch = findViewById(R.id.swShowTable);
        showOptionsSwitch = findViewById(R.id.swShowOpsi);
        showReturnSwitch = findViewById(R.id.swShowRetur);
        showFinishDateSwitch = findViewById(R.id.swShowFinishDate);
        showPrintedDateSwitch = findViewById(R.id.swShowPrintedDate);
        rtlSwitch = findViewById(R.id.swRTL);
        showPaidSwitch = findViewById(R.id.swShowPaid);
        showNotPaidSwitch = findViewById(R.id.swShowNotPaid);
        showCurrencySwitch = findViewById(R.id.swShowCurrency);
        currencyRightSwitch = findViewById(R.id.swCurrencyRight);
        currencySpaceSwitch = findViewById(R.id.swCurrencySpace);
        unitSpaceSwitch = findViewById(R.id.swUnitSpace);
        customerBigSwitch = findViewById(R.id.swCustomerBig);
        itemNameBigSwitch = findViewById(R.id.swItemNameBig);
        itemPriceBigSwitch = findViewById(R.id.swItemPriceBig);
        totalBigSwitch = findViewById(R.id.swTotalBig);
        storeBigSwitch = findViewById(R.id.swStoreBig);
        changeBigSwitch = findViewById(R.id.swKembalianBig);
        paymentBigSwitch = findViewById(R.id.swPaymentBig);
        paymentStatusBigSwitch = findViewById(R.id.swPaymentStatusBig);
        printLabelSwitch = findViewById(R.id.swPrintLabel);
        printNoTotalSwitch = findViewById(R.id.swPrintNoTotal);
        hideOneItemSwitch = findViewById(R.id.swHideOneItem);
        oneLineAllSwitch = findViewById(R.id.swOneLineAll);
        showTechnicianSwitch = findViewById(R.id.swShowTeknisi);
        useShortDateSwitch = findViewById(R.id.swUseShortDate);
        footerCenterSwitch = findViewById(R.id.swFooterCenter);
        paperGroup = findViewById(R.id.rgKertas);
        paper58Radio = findViewById(R.id.rb58);
        paper80Radio = findViewById(R.id.rb80);
        unitGroup = findViewById(R.id.rgUnit);
        unitNoRadio = findViewById(R.id.rbUnit_no);
        unitDecimalRadio = findViewById(R.id.rbUnit_decimal);
        unitAllRadio = findViewById(R.id.rbUnit_all);
        payTimeGroup = findViewById(R.id.rgPayTime);
        payTimeNoRadio = findViewById(R.id.rbPayTime_no);
        payTimeYesRadio = findViewById(R.id.rbPayTime_yes);
        kodeTrxRadio = findViewById(R.id.rbKodeTrx);
        idTrxRadio = findViewById(R.id.rbIDTrx);
        idKodeRadio = findViewById(R.id.rbIDKode);
        noneRadio = findViewById(R.id.rbNone);
        signatureNoneRadio = findViewById(R.id.rbSignatureNone);
        signature1Radio = findViewById(R.id.rbSignature1);
        signature2Radio = findViewById(R.id.rbSignature2);
        qrNoneRadio = findViewById(R.id.rbQRNone);
        qrCodeRadio = findViewById(R.id.rbQRcode);
        barcodeRadio = findViewById(R.id.rbBarcode);
        customButton = findViewById(R.id.btnCustom);
        advanceButton = findViewById(R.id.btnAdvance);
        waText = findViewById(R.id.tvWA);

        this.setTitle(getString(R.string.receipt_setting));
        // settings must exist before loadSettings runs and before the WhatsApp label can be
        // tapped.
        settings = new SettingDao(this.getApplicationContext());

        // Listeners are attached before loadSettings, so the programmatic checks made there fire
        // them.
        paperGroup.setOnCheckedChangeListener((group, checkedId) -> onPaperChanged(group,checkedId));

        rtlSwitch.setOnCheckedChangeListener((button,isChecked)->onRtlChanged(button,isChecked));

        customButton.setOnClickListener(this::openCustomActivity);

        waText.setOnClickListener(this::toggleWhatsappApp);

        // Builds the options switch text from the show_opsi string and two configurable labels;
        // with labels A and B the text reads "<show_opsi> A-B".
        String labelText = getString(R.string.show_opsi)+" "+AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi1")+"-"+AppPreferences.getInstance(getApplicationContext()).getTextLabel("opsi2");
        showOptionsSwitch.setText(labelText);

        loadSettings();

        // Banner state is set here and set again in onResume.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        // Shows the up arrow; its android.R.id.home press is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // back button
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Up navigation saves and closes with RESULT_OK, while the done action saves but keeps the
        // screen open. In both cases the item is still passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_done: {
                saveSettings();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume so the banner follows the current access flags.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    /**
     * Loads a banner through App.loadBanner only when the user has neither full access nor ad
     * access; otherwise the banner frame is hidden. Exceptions in either branch are ignored, so a
     * missing view leaves the banner as it was.
     */
    public void runAdmobBanner(View v) {
        if (!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_frame);
                LinearLayout frames = v.findViewById(R.id.llFrameBg);
                App app = (App) getApplication();
                app.loadBanner(frameLayout, frames);
            } catch (Exception e) { }
        } else {
            try {
                FrameLayout frameLayout = v.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e) { }
        }
    }

    /**
     * Set only by loadSettings when canAccessAll is true; it gates the user check at the start of
     * saveSettings.
     */
    private boolean premiumEnabled = false;

    /**
     * Writes every widget back to SettingDao as "1" or "", and RTL to AppPreferences. Paper size
     * and the WhatsApp app are not written here because their listeners store them at once.
     */
    void saveSettings() {
        try{
            App app = (App) getApplication();
            // When premium options are enabled, the encrypted and trimmed cached user id must
            // equal a fixed value. Otherwise the screen closes and nothing below is saved.
            if(premiumEnabled) {
               if (!cipher.encrypt(app.cachedUserId.trim()).trim().equals("hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=")) {
                   finish();
                   return;
               }
            }

            // If none of the three unit radios is checked, no unit value is written and the stored
            // one stays.
            if (unitNoRadio.isChecked()) settings.setReceiptShowUnit("1");
            else if (unitDecimalRadio.isChecked()) settings.setReceiptShowUnit("2");
            else if (unitAllRadio.isChecked()) settings.setReceiptShowUnit("3");

            if (payTimeYesRadio.isChecked()) settings.setReceiptShowPayTime("1");
            else settings.setReceiptShowPayTime("");

            // Same for the transaction code: with no radio checked, the previous value stays.
            if (idTrxRadio.isChecked()) settings.setReceiptShowTrxCode("1");
            else if (kodeTrxRadio.isChecked()) settings.setReceiptShowTrxCode("2");
            else if (idKodeRadio.isChecked()) settings.setReceiptShowTrxCode("3");
            else if (noneRadio.isChecked()) settings.setReceiptShowTrxCode("4");

            // QR and signature always write a value; no selection stores "".
            if (qrCodeRadio.isChecked()) settings.setReceiptShowQrcode("1");
            else if (barcodeRadio.isChecked()) settings.setReceiptShowQrcode("2");
            else settings.setReceiptShowQrcode("");

            if (simpleSwitch.isChecked()) settings.setReceiptSimpleMode("1");
            else settings.setReceiptSimpleMode("");

            if (showTotalItemSwitch.isChecked()) settings.setReceiptShowTotalItem("1");
            else settings.setReceiptShowTotalItem("");

            if (showTotalTypeSwitch.isChecked()) settings.setReceiptShowNumberProduct("1");
            else settings.setReceiptShowNumberProduct("");

            if (showListNumberSwitch.isChecked()) settings.setReceiptShowListNumber("1");
            else settings.setReceiptShowListNumber("");

            if (showCashierSwitch.isChecked()) settings.setReceiptShowKasir("1");
            else settings.setReceiptShowKasir("");

            if (showAddressSwitch.isChecked()) settings.setReceiptShowAlamat("1");
            else settings.setReceiptShowAlamat("");

            if (showPhoneSwitch.isChecked()) settings.setReceiptShowPhone("1");
            else settings.setReceiptShowPhone("");

            if (showPointSwitch.isChecked()) settings.setReceiptShowPoin("1");
            else settings.setReceiptShowPoin("");

            if (showTableSwitch.isChecked()) settings.setReceiptShowTable("1");
            else settings.setReceiptShowTable("");

            if (showOptionsSwitch.isChecked()) settings.setReceiptShowOpsi("1");
            else settings.setReceiptShowOpsi("");

            if (showReturnSwitch.isChecked()) settings.setReceiptShowRetur("1");
            else settings.setReceiptShowRetur("");

            if (signature1Radio.isChecked()) settings.setReceiptShowSignature("1");
            else if (signature2Radio.isChecked()) settings.setReceiptShowSignature("2");
            else settings.setReceiptShowSignature("");

            if (useShortDateSwitch.isChecked()) settings.setReceiptUseShortdate("1");
            else settings.setReceiptUseShortdate("");

            if (showTechnicianSwitch.isChecked()) settings.setReceiptShowTeknisi("1");
            else settings.setReceiptShowTeknisi("");

            if (footerCenterSwitch.isChecked()) settings.setReceiptFooterCenter("1");
            else settings.setReceiptFooterCenter("");

            if (hideOneItemSwitch.isChecked()) settings.setReceiptHideOneItem("1");
            else settings.setReceiptHideOneItem("");

            if (oneLineAllSwitch.isChecked()) settings.setReceiptOneLineAll("1");
            else settings.setReceiptOneLineAll("");

            if (showFinishDateSwitch.isChecked()) settings.setReceiptShowFinishDate("1");
            else settings.setReceiptShowFinishDate("");

            if (showPrintedDateSwitch.isChecked()) settings.setReceiptShowPrintedDate("1");
            else settings.setReceiptShowPrintedDate("");

            // Inverse of loadSettings: a checked show switch stores "" for the hide flag, and an
            // unchecked one stores "1".
            if (showPaidSwitch.isChecked()) settings.setReceiptHidePaid("");
            else settings.setReceiptHidePaid("1");

            if (showNotPaidSwitch.isChecked()) settings.setReceiptHideNotPaid("");
            else settings.setReceiptHideNotPaid("1");

            if (showCurrencySwitch.isChecked()) settings.setReceiptHideCurrency("");
            else settings.setReceiptHideCurrency("1");


            if (storeBigSwitch.isChecked()) settings.setReceiptStoreBig("1");
            else settings.setReceiptStoreBig("");
            if (totalBigSwitch.isChecked()) settings.setReceiptTotalBig("1");
            else settings.setReceiptTotalBig("");
            if (customerBigSwitch.isChecked()) settings.setReceiptCustomerBig("1");
            else settings.setReceiptCustomerBig("");
            if (itemNameBigSwitch.isChecked()) settings.setReceiptItemNameBig("1");
            else settings.setReceiptItemNameBig("");
            if (itemPriceBigSwitch.isChecked()) settings.setReceiptItemPriceBig("1");
            else settings.setReceiptItemPriceBig("");
            if (changeBigSwitch.isChecked()) settings.setReceiptKembalianBig("1");
            else settings.setReceiptKembalianBig("");
            if (paymentBigSwitch.isChecked()) settings.setReceiptPaymentBig("1");
            else settings.setReceiptPaymentBig("");
            if (paymentStatusBigSwitch.isChecked()) settings.setReceiptPaymentStatusBig("1");
            else settings.setReceiptPaymentStatusBig("");


            // Written both ways here, unlike loading, which only applies the checked case.
            if (currencyRightSwitch.isChecked()) settings.setReceiptCurrencyRight("1");
            else settings.setReceiptCurrencyRight("");

            // Inverted: a checked space switch clears the no-space flag.
            if (currencySpaceSwitch.isChecked()) settings.setReceiptCurrencyNoSpace("");
            else settings.setReceiptCurrencyNoSpace("1");

            if (unitSpaceSwitch.isChecked()) settings.setReceiptUnitSpace("1");
            else settings.setReceiptUnitSpace("");

            if (printLabelSwitch.isChecked()) settings.setReceiptShowPrintLabel("1");
            else settings.setReceiptShowPrintLabel("");

            if (printNoTotalSwitch.isChecked()) settings.setReceiptShowPrintNoTotal("1");
            else settings.setReceiptShowPrintNoTotal("");

            // RTL goes to AppPreferences rather than SettingDao, matching where loadSettings
            // reads it.
            if(rtlSwitch.isChecked()) AppPreferences.getInstance(getApplicationContext()).setPrintRtl("1");
            else AppPreferences.getInstance(getApplicationContext()).setPrintRtl("");

        }catch (SQLException ex){
            // Only SQLException is caught and its message shown. Setters that ran before the
            // failure are not undone here.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
