/*
 * First-run setup screen where the user picks English or Indonesian and then a business type. The
 * language choice is stored in AppPreferences and applied to the resources before the layout is
 * inflated, and changing it restarts the activity so all strings reload. Each business tile starts
 * VIntPrdk2 with a "jenis" extra naming the type. When VIntPrdk2 returns RESULT_OK, this activity
 * passes RESULT_OK up and finishes. Each run of onCreate also clears three SecurePrefs tokens.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import java.util.Locale;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

public class VIntPrdk extends AppCompatActivity {
    RadioButton englishRadio, indonesiaRadio;
    MaterialTextView laundryText, jahitText, percetakanText, barberText, otherText,
            galonGasText, serviceText, warungText, tokoText, drinkText, cuciMotorText;
    /**
     * Holds the network country ISO code, or "" when it is unavailable or the lookup throws.
     */
    String countryCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup is wrapped in try because an exception must leave countryCode at "" rather
        // than stop startup.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try{
            countryCode = tm.getNetworkCountryIso();
            if(countryCode == null) {
                countryCode = "";
            }
        } catch (Exception e) {
            // do nothing
        }

        // Without a country code and with no initial language saved yet, English becomes the
        // default. For example, a fresh install with no network country stores "en" for both
        // values, while a language already saved stays unchanged.
        if(NumberUtils.isEmpty(countryCode)) {
            if(AppPreferences.getInstance(getApplicationContext()).getInitLang().equals("")) {
                AppPreferences.getInstance(getApplicationContext()).setInitLang("en");
                AppPreferences.getInstance(getApplicationContext()).setLangValue("en");
            }
        }

        // Must run before setContentView so that the title and the inflated layout use the stored
        // language.
        applyLocale();
        setTitle(getString(R.string.welcome));
        setContentView(R.layout.init_product);
        bindingUi();
        // Any stored language other than "en" checks the Indonesian radio.
        if(AppPreferences.getInstance(getApplicationContext()).getLang().equals("en")) {
            englishRadio.setChecked(true);
        } else {
            indonesiaRadio.setChecked(true);
        }

        // Runs on every onCreate, including the one after restartActivity.
        SecurePrefs.getInstance(getApplicationContext()).setTokenEnem("");
        SecurePrefs.getInstance(getApplicationContext()).setTokenPitu("");
        SecurePrefs.getInstance(getApplicationContext()).setTokenWolu("");

        bindClickListeners();
    }

    /**
     * Stores both the initial and the current language, then restarts so applyLocale picks the
     * value up.
     */
    private void setEnglish(View view) {
        AppPreferences.getInstance(getApplicationContext()).setInitLang("en");
        AppPreferences.getInstance(getApplicationContext()).setLangValue("en");
        restartActivity();
    }

    private void setIndonesian(View view) {
        AppPreferences.getInstance(getApplicationContext()).setInitLang("id");
        AppPreferences.getInstance(getApplicationContext()).setLangValue("id");
        restartActivity();
    }

    /**
     * Builds a Locale from the stored language and makes it the JVM default. It then pushes the
     * same configuration into both the activity resources and the application resources, so
     * strings loaded through either context use that language.
     */
    private void applyLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Locale locale;
        Resources resources;
        Configuration config = getResources().getConfiguration();
        resources = getApplicationContext().getResources();
        locale = new Locale(lang);
        locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Relaunches the intent that started this screen, extras included, with animations suppressed,
     * so onCreate runs again under the new locale.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    private void openLaundry(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "laundry");
        resultLauncher.launch(intent);
    }

    private void openPercetakan(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "percetakan");
        resultLauncher.launch(intent);
    }

    private void openJahit(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "jahit");
        resultLauncher.launch(intent);
    }

    private void openBarber(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "barber");
        resultLauncher.launch(intent);
    }

    private void openService(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "service");
        resultLauncher.launch(intent);
    }

    private void openGalonGas(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "galon_gas");
        resultLauncher.launch(intent);
    }

    /**
     * Bound to the warung tile, and passes "restoran" as its jenis.
     */
    private void openRestoran(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "restoran");
        resultLauncher.launch(intent);
    }

    private void openDrink(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "drink");
        resultLauncher.launch(intent);
    }

    private void openToko(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "toko");
        resultLauncher.launch(intent);
    }
    
    private void openCuciMotor(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "cuci_motor");
        resultLauncher.launch(intent);
    }
    
    private void openOther(View view) {
        Intent intent = new Intent(VIntPrdk.this, VIntPrdk2.class);
        intent.putExtra("jenis", "other");
        resultLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, before the activity starts. A result other than RESULT_OK
     * leaves this screen open so the user can choose another type.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated.
     */
    private void bindingUi() {
        englishRadio = (RadioButton) findViewById(R.id.rbEn);
        indonesiaRadio = (RadioButton) findViewById(R.id.rbId);
        
        // jenis wirausaha
        laundryText = (MaterialTextView) findViewById(R.id.tvLaundry);
        jahitText = (MaterialTextView) findViewById(R.id.tvJahit);
        percetakanText = (MaterialTextView) findViewById(R.id.tvPercetakan);
        barberText = (MaterialTextView) findViewById(R.id.tvBarber);
        galonGasText = (MaterialTextView) findViewById(R.id.tvGalonGas);
        serviceText = (MaterialTextView) findViewById(R.id.tvService);
        warungText = (MaterialTextView) findViewById(R.id.tvWarung);
        tokoText = (MaterialTextView) findViewById(R.id.tvToko);
        drinkText = (MaterialTextView) findViewById(R.id.tvDrink);
        cuciMotorText = (MaterialTextView) findViewById(R.id.tvCuciMotor);
        otherText = (MaterialTextView) findViewById(R.id.tvOther);

    }

    /**
     * Must run after bindingUi; otherwise the fields are still null and setting listeners would
     * throw.
     */
    private void bindClickListeners() {
        englishRadio.setOnClickListener(this::setEnglish);
        indonesiaRadio.setOnClickListener(this::setIndonesian);

        // jenis wirausaha
        laundryText.setOnClickListener(this::openLaundry);
        percetakanText.setOnClickListener(this::openPercetakan);
        jahitText.setOnClickListener(this::openJahit);
        barberText.setOnClickListener(this::openBarber);
        serviceText.setOnClickListener(this::openService);
        galonGasText.setOnClickListener(this::openGalonGas);
        warungText.setOnClickListener(this::openRestoran);
        drinkText.setOnClickListener(this::openDrink);
        tokoText.setOnClickListener(this::openToko);
        cuciMotorText.setOnClickListener(this::openCuciMotor);
        otherText.setOnClickListener(this::openOther);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables the up arrow; the home item is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
