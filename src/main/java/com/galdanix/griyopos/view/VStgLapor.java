/*
 * Gives an admin three on/off options stored through SettingDao's Laporbos getters and setters,
 * for trx, item and price. The switches start from the stored values, where only '1' counts as on,
 * and are written back as '1' or '' when the user goes back, which also closes the screen, or
 * picks the done action, which leaves it open.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;

import java.util.Locale;

public class VStgLapor extends androidx.appcompat.app.AppCompatActivity {
    SwitchMaterial showTrxSwitch, showItemSwitch, showPriceSwitch;

    /**
     * Created in onCreate just before loadSettings reads from it.
     */
    SettingDao settings;

    private void loadSettings(){

        // tampilkan pengaturan
        if(settings.getLaporbosShowTrx().equals("1")){
            // Switches are only turned on here; any stored value other than '1' leaves the
            // layout's default.
            showTrxSwitch.setChecked(true);
        }
        if(settings.getLaporbosShowItem().equals("1")){
            showItemSwitch.setChecked(true);
        }
        if(settings.getLaporbosShowPrice().equals("1")){
            showPriceSwitch.setChecked(true);
        }

    }

    /**
     * Turns the stored language code into the default Locale and applies it to both activity and
     * application resources, so either context resolves strings in that language.
     */
    private void applyLocale(){
        AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
        final String languageCode = pref.getLang();
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
        Resources resources2 = getApplicationContext().getResources();
        resources2.updateConfiguration(configuration, resources2.getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // Saves before reporting RESULT_OK and closing; a failed save shows a toast and the screen
        // still closes.
        saveSettings();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // onCreate Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before setContentView so the layout inflates in the chosen language.
        applyLocale();
        setContentView(R.layout.setting_laporbos);

        // cek access
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate; the switches are still bound and loaded below.
            finish();
        }

        showTrxSwitch = findViewById(R.id.swShowTrx);
        showItemSwitch = findViewById(R.id.swShowItem);
        showPriceSwitch = findViewById(R.id.swShowPrice);

        setTitle(getString(R.string.report_boss));

        settings = new SettingDao(getApplicationContext());
        // settings must already be assigned, since loadSettings reads from it immediately.
        loadSettings();

        // The root view lets runAdmobBanner look up the banner containers.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());

    }

    // action bar override methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enable back button di toolbar

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home mirrors the back key and closes the screen; the done action saves without closing.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // action with ID action_done was selected
            case R.id.action_done:
                saveSettings();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // simpan pengaturan ke local db
    void saveSettings() {
        // Any Exception is caught here, not just SQLException, so a failure in any setter ends in
        // a toast rather than a crash.
        try {
            // '1' for on and '' for off are the two values loadSettings distinguishes.
            if(showTrxSwitch.isChecked()){
                settings.setLaporbosShowTrx("1");
            }else{
                settings.setLaporbosShowTrx("");
            }

            if (showItemSwitch.isChecked()) {
                settings.setLaporbosShowItem("1");
            }else{
                settings.setLaporbosShowItem("");
            }
            if(showPriceSwitch.isChecked()){
                settings.setLaporbosShowPrice("1");
            }else{
                settings.setLaporbosShowPrice("");
            }

        }catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /// ------- utk tampilkan iklan google admob ------- ///

    public void runAdmobBanner(View view){

        // jika akses all maka matikan iklan
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            // The banner loads only when neither full access nor ad access is granted; any failure
            // is ignored and leaves no banner.
            try {
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                LinearLayout linearLayout = view.findViewById(R.id.llFrameBg);
                App appGlobal = ((App) getApplication());
                appGlobal.loadBanner(frameLayout, linearLayout);
            } catch (Exception e) {
                // abaikan error
            }
        }else{
            // With either access right the banner frame is hidden; a missing frame is ignored.
            try {
                FrameLayout frameLayout = view.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            }catch (Exception e) {
                // abaikan error
            }
        }

    }
}
