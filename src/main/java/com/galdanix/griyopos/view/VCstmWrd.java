/*
 * Lets the user edit the custom wording labels, kept as one JSON object in the 'words' row of the
 * toko_misc table and mirrored into app preferences. onCreate applies the saved language, binds
 * the views, opens the settings DAO and calls loadWords, which fills each input from the stored
 * JSON. saveWords runs from the save button or the back prompt. It writes the inputs back into a
 * Product object, hands it to preferences, overwrites the database row and closes the screen. The
 * Product type is used only as a set of string slots, one per label input.
 */
package com.galdanix.griyopos.view;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MiscItem;
import com.galdanix.griyopos.model.Product;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.Locale;

public class VCstmWrd extends AppCompatActivity {
    MaterialButton bSave;
    /**
     * Thirty label inputs. Each one is paired with one Product property in loadWords and again in
     * saveWords. The two pairings must stay identical, or saved labels come back in the wrong
     * boxes.
     */
    EditText etAntri, etProses, etSelesai, etDiambil, etKasir,
            etPelanggan, etLunas, etKurang, etBelumBayar, etTotal,
            etSubtotal, etDiskon, etPajak, etBiayaLain, etItem,
            etNumProduct, etNumber, etDelivery, etMeja, etTglSelesai,
            etTeknisi, etKembalian, etAmountToPay, etOpsi1, etOpsi2;
    /**
     * Only tvJnsByr gets a click handler, which opens the payment type screen.
     */
    TextView tvJnsByr, tvOpsi1, tvOpsi2, tvPrinted, tvRetur, tvPoin, tvNilaiPoin, tvDibayar;
    EditText etPrinted, etRetur, etPoin, etNilaiPoin, etDibayar;

    /**
     * Created in onCreate before loadWords runs, and used by both loadWords and saveWords.
     */
    SettingDao db;


    /**
     * Guarantees the 'words' row exists, parses its JSON and copies each present property into its
     * paired input.
     */
    private void loadWords() {
        // make sure the 'words' row exists; fails silently when it is already there
        try {
            db.execute("insert into toko_misc values ('words', '')");
        } catch (Exception e) {}
        // A freshly inserted row holds an empty string, which Gson parses to null, so the guard
        // below then leaves every input at its layout default.
        MiscItem words = db.findById("words");

        Gson gson = new Gson();
        Product prods = gson.fromJson(words.getName(), new TypeToken<Product>() {}.getType());
        if (null != prods) {
            // Only properties present in the JSON overwrite an input; absent ones keep the layout
            // text. For example, JSON {"idProduct":"A"} fills etAntri alone.
            if (null != prods.getIdProduct()) {etAntri.setText(prods.getIdProduct());}
            if (null != prods.getIdCategory()) {etProses.setText(prods.getIdCategory());}
            if (null != prods.getIdBrand()) {etSelesai.setText(prods.getIdBrand());}
            if (null != prods.getBarcode()) {etDiambil.setText(prods.getBarcode());}
            if (null != prods.getPurchasePrice()) {etKasir.setText(prods.getPurchasePrice());}
            if (null != prods.getStock()) {etPelanggan.setText(prods.getStock());}
            if (null != prods.getMinStock()) {etLunas.setText(prods.getMinStock());}
            if (null != prods.getUnit()) {etKurang.setText(prods.getUnit());}
            if (null != prods.getDescription()) {etBelumBayar.setText(prods.getDescription());}
            if (null != prods.getImageUrl()) {etTotal.setText(prods.getImageUrl());}
            if (null != prods.getStatus()) {etSubtotal.setText(prods.getStatus());}
            if (null != prods.getIsActive()) {etDiskon.setText(prods.getIsActive());}
            if (null != prods.getSku()) {etPajak.setText(prods.getSku());}
            if (null != prods.getCode()) {etBiayaLain.setText(prods.getCode());}
            if (null != prods.getShortName()) {etDelivery.setText(prods.getShortName());}
            if (null != prods.getHeight()) {etMeja.setText(prods.getHeight());}
            if (null != prods.getColor()) {etTglSelesai.setText(prods.getColor());}
            if (null != prods.getAlias()) {etItem.setText(prods.getAlias());}
            if (null != prods.getLocation()) {etNumProduct.setText(prods.getLocation());}
            if (null != prods.getName()) {etKembalian.setText(prods.getName());}
            if (null != prods.getNote()) {etAmountToPay.setText(prods.getNote());}
            if (null != prods.getCost()) {etOpsi1.setText(prods.getCost());}
            if (null != prods.getProfit()) {etOpsi2.setText(prods.getProfit());}
            if (null != prods.getSize()) {etTeknisi.setText(prods.getSize());}
            if (null != prods.getDiscount()) {etPrinted.setText(prods.getDiscount());}
            if (null != prods.getTax()) {etRetur.setText(prods.getTax());}
            if (null != prods.getTags()) {etPoin.setText(prods.getTags());}
            if (null != prods.getIsFavorite()) {etNilaiPoin.setText(prods.getIsFavorite());}
            if (null != prods.getPrice()) {etDibayar.setText(prods.getPrice());}
            if (null != prods.getSupplier()) {etNumber.setText(prods.getSupplier());}
        }

    }

    /**
     * The view argument is ignored; this screen stays on the back stack under VJnsByr.
     */
    private void openPaymentType(View v) {
        Intent nextForm = new Intent(getApplicationContext(), VJnsByr.class);
        startActivity(nextForm);
    }

    /**
     * saveWords itself finishes the activity, so nothing more is needed here.
     */
    private void onSaveClicked(View v) {
        saveWords();
    }

    /**
     * Reads the stored language code and applies it to the default locale, the activity resources
     * and the application resources. It must run before setContentView so the inflated layout
     * picks up strings in that language. The application resources are updated too, so strings
     * fetched through getApplicationContext match.
     */
    private void applyLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale sysLocale;

        sysLocale = new Locale(lang);
        Locale.setDefault(sysLocale);
        config.locale = sysLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources appRes = getApplicationContext().getResources();
        appRes.updateConfiguration(config, appRes.getDisplayMetrics());
    }


    private void saveWords() {
        // When full access is on and the stored token time at index 3 is below 10, the screen
        // closes and nothing is saved. An exception while reading that value is ignored and saving
        // goes on.
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            try {
                long dur = SecurePrefs.getInstance(getApplicationContext()).getTokenTimeByIndex(3);
                if (dur < 10) {
                    finish();
                    return;
                }
            } catch (Exception ex) {}
        }

        // Blank or whitespace-only inputs leave their property null, and Gson skips null
        // properties when serialising. Those keys are then absent from the JSON, so loadWords
        // keeps the layout default for them. Non-blank text is stored untrimmed: " A " is saved
        // with its spaces.
        Product prods = new Product();
        if (!etAntri.getText().toString().trim().equals("")) {prods.setIdProduct(etAntri.getText().toString());}
        if (!etProses.getText().toString().trim().equals("")) {prods.setIdCategory(etProses.getText().toString());}
        if (!etSelesai.getText().toString().trim().equals("")) {prods.setIdBrand(etSelesai.getText().toString());}
        if (!etDiambil.getText().toString().trim().equals("")) {prods.setBarcode(etDiambil.getText().toString());}
        if (!etKasir.getText().toString().trim().equals("")) {prods.setPurchasePrice(etKasir.getText().toString());}
        if (!etPelanggan.getText().toString().trim().equals("")) {prods.setStock(etPelanggan.getText().toString());}
        if (!etLunas.getText().toString().trim().equals("")) {prods.setMinStock(etLunas.getText().toString());}
        if (!etKurang.getText().toString().trim().equals("")) {prods.setUnit(etKurang.getText().toString());}
        if (!etBelumBayar.getText().toString().trim().equals("")) {prods.setDescription(etBelumBayar.getText().toString());}
        if (!etTotal.getText().toString().trim().equals("")) {prods.setImageUrl(etTotal.getText().toString());}
        if (!etNumber.getText().toString().trim().equals("")) {prods.setSupplier(etNumber.getText().toString());}
        if (!etSubtotal.getText().toString().trim().equals("")) {prods.setStatus(etSubtotal.getText().toString());}
        if (!etDiskon.getText().toString().trim().equals("")) {prods.setIsActive(etDiskon.getText().toString());}
        if (!etPajak.getText().toString().trim().equals("")) {prods.setSku(etPajak.getText().toString());}
        if (!etBiayaLain.getText().toString().trim().equals("")) {prods.setCode(etBiayaLain.getText().toString());}
        if (!etDelivery.getText().toString().trim().equals("")) {prods.setShortName(etDelivery.getText().toString());}
        if (!etMeja.getText().toString().trim().equals("")) {prods.setHeight(etMeja.getText().toString());}
        if (!etTglSelesai.getText().toString().trim().equals("")) {prods.setColor(etTglSelesai.getText().toString());}
        if (!etItem.getText().toString().trim().equals("")) {prods.setAlias(etItem.getText().toString());}
        if (!etNumProduct.getText().toString().trim().equals("")) {prods.setLocation(etNumProduct.getText().toString());}
        if (!etKembalian.getText().toString().trim().equals("")) {prods.setName(etKembalian.getText().toString());}
        if (!etAmountToPay.getText().toString().trim().equals("")) {prods.setNote(etAmountToPay.getText().toString());}
        if (!etOpsi1.getText().toString().trim().equals("")) {prods.setCost(etOpsi1.getText().toString());}
        if (!etOpsi2.getText().toString().trim().equals("")) {prods.setProfit(etOpsi2.getText().toString());}
        if (!etTeknisi.getText().toString().trim().equals("")) {prods.setSize(etTeknisi.getText().toString());}
        if (!etPrinted.getText().toString().trim().equals("")) {prods.setDiscount(etPrinted.getText().toString());}
        if (!etRetur.getText().toString().trim().equals("")) {prods.setTax(etRetur.getText().toString());}
        if (!etPoin.getText().toString().trim().equals("")) {prods.setTags(etPoin.getText().toString());}
        if (!etNilaiPoin.getText().toString().trim().equals("")) {prods.setIsFavorite(etNilaiPoin.getText().toString());}
        if (!etDibayar.getText().toString().trim().equals("")) {prods.setPrice(etDibayar.getText().toString());}

        // Preferences receive the object first, so they hold the new labels even if the database
        // write below throws and is swallowed.
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        prefs.setWords(prods);

        try {
            Gson gson = new Gson();
            // With every input blank, this serialises to {}.
            String words = gson.toJson(prods);
            ContentValues cv = new ContentValues();
            cv.put("nama", words);
            // Overwrites the row that loadWords made sure exists; loadWords reads this JSON back
            // through getName.
            db.update("toko_misc", cv, "id_misc='words'");
        } catch (Exception e) {
        }
        // Runs whether or not the database write succeeded.
        finish();
    }

    /**
     * Asks before leaving. "No" closes without saving any edits. "Yes" calls saveWords and then
     * sets RESULT_OK; setResult also runs after saveWords takes its early-return path.
     */
    @Override
    public void onBackPressed() {
        String sDopsaveData = getResources().getString(R.string.do_you_want_save);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(sDopsaveData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        VCstmWrd.this.finish();
                    }
                })
                .setPositiveButton(R.string.ya, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveWords();
                        setResult(RESULT_OK);
                        VCstmWrd.this.finish();
                    }
                }).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView so the layout inflates with the chosen locale.
        applyLocale();
        setContentView(R.layout.custom_word);

        // loadWords writes to all thirty EditTexts, so every lookup must happen before it is
        // called.
        bSave = (MaterialButton)findViewById(R.id.btnSave);

        etAntri = (EditText)findViewById(R.id.etAntri);
        etProses = (EditText)findViewById(R.id.etProses);
        etSelesai = (EditText)findViewById(R.id.etSelesai);
        etDiambil = (EditText)findViewById(R.id.etDiambil);
        etKasir = (EditText)findViewById(R.id.etKasir);
        etPelanggan = (EditText)findViewById(R.id.etPelanggan);
        etLunas = (EditText)findViewById(R.id.etLunas);
        etKurang = (EditText)findViewById(R.id.etKurang);
        etBelumBayar = (EditText)findViewById(R.id.etBelumBayar);
        etNumber = (EditText)findViewById(R.id.etNumber);
        etTotal = (EditText)findViewById(R.id.etTotal);
        etSubtotal = (EditText)findViewById(R.id.etSubtotal);
        etDiskon = (EditText)findViewById(R.id.etDiskon);
        etPajak = (EditText)findViewById(R.id.etPajak);
        etBiayaLain = (EditText)findViewById(R.id.etBiayaLain);
        etItem = (EditText)findViewById(R.id.etItem);
        etNumProduct = (EditText)findViewById(R.id.etNumProduct);
        etDelivery = (EditText)findViewById(R.id.etDelivery);
        etMeja = (EditText)findViewById(R.id.etMeja);
        etTglSelesai = (EditText)findViewById(R.id.etTglSelesai);
        etTeknisi = (EditText)findViewById(R.id.etTeknisi);
        etKembalian = (EditText)findViewById(R.id.etKembalian);
        etAmountToPay = (EditText)findViewById(R.id.etAmountToPay);
        etOpsi1 = (EditText)findViewById(R.id.etOpsi1);
        etOpsi2 = (EditText) findViewById(R.id.etOpsi2);
        tvJnsByr = (TextView)findViewById(R.id.tvJenisBayar);
        tvOpsi1 = (TextView)findViewById(R.id.tvOpsi1);
        tvOpsi2 = (TextView) findViewById(R.id.tvOpsi2);
        tvPrinted = (TextView) findViewById(R.id.tvPrinted);
        etPrinted = (EditText)findViewById(R.id.etPrinted);
        tvRetur = (TextView) findViewById(R.id.tvRetur);
        etRetur = (EditText)findViewById(R.id.etRetur);
        tvPoin = (TextView) findViewById(R.id.tvPoin);
        etPoin = (EditText)findViewById(R.id.etPoin);
        tvNilaiPoin = (TextView) findViewById(R.id.tvTotalPoin);
        etNilaiPoin = (EditText)findViewById(R.id.etTotalPoin);
        tvDibayar = (TextView) findViewById(R.id.tvDibayar);
        etDibayar = (EditText)findViewById(R.id.etDibayar);

        db = new SettingDao(getApplicationContext());
        setTitle(getString(R.string.translation));

        // Runs only after every view is bound and db exists, since it uses both.
        loadWords();

        tvJnsByr.setOnClickListener(v -> openPaymentType(v));
        bSave.setOnClickListener(v -> onSaveClicked(v));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the Up arrow, which onOptionsItemSelected routes into the same save prompt as
        // Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so it shows the save prompt instead of closing straight
        // away.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
