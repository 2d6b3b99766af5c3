/*
 * Lets an admin configure the transaction list: five on/off options and how many rows load at a
 * time, chosen from 20, 50, 100 or 200. loadSettings turns on each switch whose stored value is
 * '1' and checks the radio matching the stored row count, and saveSettings writes the switches
 * back as '1' or '' and the count as its number string. Without full access the row radios and the
 * code and omset switches are disabled. Back navigation saves and closes, the done action only
 * saves, and a text link opens VStgTrx.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;

import java.util.Locale;

public class VStgLTrx extends androidx.appcompat.app.AppCompatActivity {
    SwitchMaterial hideCancelSwitch;
    SwitchMaterial showTrxCodeSwitch;
    SwitchMaterial showNoteIntSwitch;
    SwitchMaterial showNoteExtSwitch;
    SwitchMaterial showTrxOmsetSwitch;
    RadioButton amount20Radio;
    RadioButton amount50Radio;
    RadioButton amount100Radio;
    RadioButton amount200Radio;
    TextView settingsLink;

    /**
     * Created in onCreate just before loadSettings reads from it.
     */
    SettingDao settings;

    private void loadSettings(){

        // tampilkan pengaturan
        if(settings.getListTrxHideBatal().equals("1")){
            // Switches are only ever turned on here; a stored value other than '1' keeps the
            // layout's state.
            hideCancelSwitch.setChecked(true);
        }
        if(settings.getListTrxShowCode().equals("1")){
            showTrxCodeSwitch.setChecked(true);
        }
        if(settings.getListTrxShowNoteInt().equals("1")){
            showNoteIntSwitch.setChecked(true);
        }
        if(settings.getListTrxShowNoteExt().equals("1")){
            showNoteExtSwitch.setChecked(true);
        }
        if(settings.getListTrxShowOmset().equals("1")){
            showTrxOmsetSwitch.setChecked(true);
        }

        // The row count is kept as text; a value outside the four cases checks no radio.
        String rload = settings.getListTrxNumRowLoad();
        switch (rload){
            case "20":
                amount20Radio.setChecked(true);
                break;
            case "50":
                amount50Radio.setChecked(true);
                break;
            case "100":
                amount100Radio.setChecked(true);
                break;
            case "200":
                amount200Radio.setChecked(true);
                break;
        }

    }

    /**
     * Starts VStgTrx on top of this screen without saving or finishing it; changes made here are
     * written when the user later goes back or picks done.
     */
    private void onOpenTrxClick(View view){
        // buka pengaturan transaksi
        startActivity(new Intent(getApplicationContext(), VStgTrx.class));
    }

    /**
     * Turns the stored language code into the default Locale and applies it to both activity and
     * application resources.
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
        // Saves first, then reports RESULT_OK and closes; a save error shows a toast but the
        // screen still closes.
        saveSettings();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // onCreate Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before setContentView so the layout is inflated in the chosen language.
        applyLocale();
        setContentView(R.layout.setting_list_transaksi);

        // cek access
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close; onCreate continues below.
            finish();
        }

        hideCancelSwitch = findViewById(R.id.swHideBatal);
        showTrxCodeSwitch = findViewById(R.id.swShowTrxCode);
        showNoteIntSwitch = findViewById(R.id.swShowNoteInt);
        showNoteExtSwitch = findViewById(R.id.swShowNoteExt);
        showTrxCodeSwitch = findViewById(R.id.swShowTrxCode);
        showTrxOmsetSwitch = findViewById(R.id.swShowTrxOmset);

        // jumlah baris
        amount20Radio =  findViewById(R.id.rb20);
        amount50Radio =  findViewById(R.id.rb50);
        amount100Radio =  findViewById(R.id.rb100);
        amount200Radio =  findViewById(R.id.rb200);


        settingsLink =  findViewById(R.id.tvSetting);

        // jika bukan dari akses all
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            // Disabled controls still show what loadSettings checks, and saveSettings still writes
            // their states, so stored values stay as they were for users without full access.
            amount20Radio.setEnabled(false);
            amount50Radio.setEnabled(false);
            amount100Radio.setEnabled(false);
            amount200Radio.setEnabled(false);
            showTrxCodeSwitch.setEnabled(false);
            showTrxOmsetSwitch.setEnabled(false);
        }

        setTitle(getString(R.string.list_transaksi));

        settings = new SettingDao(getApplicationContext());
        // settings must be assigned before this call, which reads from it at once.
        loadSettings();

        settingsLink.setOnClickListener(v->{
            onOpenTrxClick(v);
        });

        // The root view lets runAdmobBanner find the banner containers.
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
        // Home goes through onBackPressed, so it saves and closes; the done action saves and stays
        // open.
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

    /// ------- utk tampilkan iklan google admob ------- ///

    public void runAdmobBanner(View view){

        // jika akses all maka matikan iklan
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            // The banner loads only without full access and without ad access; any failure leaves
            // the screen without one.
            try {
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                LinearLayout linearLayout = view.findViewById(R.id.llFrameBg);
                App appGlobal = ((App) getApplication());
                appGlobal.loadBanner(frameLayout, linearLayout);
            } catch (Exception e) {
                // abaikan error
            }
        }else{
            // With either access right the banner frame is hidden; errors are ignored.
            try {
                FrameLayout frameLayout = view.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            }catch (Exception e) {
                // abaikan error
            }
        }

    }

    // simpan pengaturan ke local db
    void saveSettings() {
        // Only SQLException is caught, and its message is shown in a toast.
        try {

            // Each switch maps to '1' when on and '' when off, the two states loadSettings tells
            // apart.
            if(hideCancelSwitch.isChecked()){
                settings.setListTrxHideBatal("1");
            }else{
                settings.setListTrxHideBatal("");
            }

            if(showTrxCodeSwitch.isChecked()){
                settings.setListTrxShowCode("1");
            }else{
                settings.setListTrxShowCode("");
            }

            if(showNoteIntSwitch.isChecked()){
                settings.setListTrxShowNoteInt("1");
            }else{
                settings.setListTrxShowNoteInt("");
            }

            if(showNoteExtSwitch.isChecked()){
                settings.setListTrxShowNoteExt("1");
            }else{
                settings.setListTrxShowNoteExt("");
            }

            if(showTrxOmsetSwitch.isChecked()){
                settings.setListTrxShowOmset("1");
            }else{
                settings.setListTrxShowOmset("");
            }

            // jumlah baris
            if(amount20Radio.isChecked()){
                // Each checked radio writes its own count; with none checked no count is written,
                // so the stored value remains.
                settings.setListTrxNumRowLoad("20");
            }
            if(amount50Radio.isChecked()){
                settings.setListTrxNumRowLoad("50");
            }
            if(amount100Radio.isChecked()){
                settings.setListTrxNumRowLoad("100");
            }
            if(amount200Radio.isChecked()){
                settings.setListTrxNumRowLoad("200");
            }

        }catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
