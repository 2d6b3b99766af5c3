/*
 * Admin-only screen for payment options: four on/off switches plus a nominal switch that reveals a
 * five-choice radio group. onCreate applies the saved locale, checks the admin flag and binds the
 * views. loadPaymentSettings then copies the SettingDao values into the controls.
 * savePaymentSettings writes them back and is reached from the done menu item, from Back, and from
 * the Up arrow through onBackPressed. Each switch is stored as "1" when on and as an empty string
 * when off, and loading only tests for "1".
 */
package com.galdanix.griyopos.view;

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
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

import java.util.Locale;

public class PaymentSettingActivity extends AppCompatActivity {

    /**
     * Each switch mirrors one SettingDao flag whose value is "1" or empty.
     */
    SwitchMaterial swPayLater,
            swPayLess,
            swPayNonCash,
            swNoConfirm,
            swUseNominal;

    /**
     * Visible only while swUseNominal is checked. Buttons 1 to 5 correspond to the stored values
     * "1" to "5".
     */
    RadioGroup rgNominal;
    RadioButton rbNominal1;
    RadioButton rbNominal2;
    RadioButton rbNominal3;
    RadioButton rbNominal4;
    RadioButton rbNominal5;

    SettingDao prefs;

    private void loadPaymentSettings(){
        // equals is called on each getter's result, so a null from SettingDao would throw here.
        // Any value other than "1" leaves the switch as the layout set it.
        if(prefs.getPayAllowLater().equals("1")) swPayLater.setChecked(true);
        if(prefs.getPayAllowLess().equals("1")) swPayLess.setChecked(true);
        if(prefs.getPayAllowNonCash().equals("1")) swPayNonCash.setChecked(true);
        if(prefs.getPayNoConfirm().equals("1")) swNoConfirm.setChecked(true);

        // Hidden first, so it stays hidden unless the nominal flag is "1".
        rgNominal.setVisibility(View.GONE);
        if(prefs.getPayUseNominal().equals("1")) {
            swUseNominal.setChecked(true);
            rgNominal.setVisibility(View.VISIBLE);

            // For example, "3" checks rbNominal3. A value outside "1" to "5" matches no case and
            // leaves the buttons as the layout set them.
            switch (prefs.getPayNominalVal()){
                case "1":
                    rbNominal1.setChecked(true);
                    break;
                case "2":
                    rbNominal2.setChecked(true);
                    break;
                case "3":
                    rbNominal3.setChecked(true);
                    break;
                case "4":
                    rbNominal4.setChecked(true);
                    break;
                case "5":
                    rbNominal5.setChecked(true);
                    break;
            }
        }

        // This is a click listener, so it reacts to the user's taps and not to the setChecked
        // calls above. It keeps the group visible only while the switch is on.
        swUseNominal.setOnClickListener((v) -> toggleNominalOptions(v));
    }

    private void toggleNominalOptions(View v){
        if(swUseNominal.isChecked()) rgNominal.setVisibility(View.VISIBLE);
        else rgNominal.setVisibility(View.GONE);
    }

    /**
     * Same locale setup as the language screen: the stored code becomes the default locale for
     * this activity's and the application's resources before the layout is inflated.
     */
    private void applySavedLocale(){
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();

        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set after the save attempt, even when savePaymentSettings only showed an
        // error toast.
        savePaymentSettings();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applySavedLocale();
        setContentView(R.layout.setting_pembayaran);

        // finish() does not return from onCreate, so the views are still bound and loaded for a
        // non-admin until the activity closes. loadUser().getIsAdmin() must be non-null for equals
        // to work.
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            finish();
        }

        swPayLater = (SwitchMaterial) findViewById(R.id.swAllowPayLater);
        swPayLess = (SwitchMaterial) findViewById(R.id.swAllowPayLess);
        swPayNonCash = (SwitchMaterial) findViewById(R.id.swAllowPayNonCash);
        swNoConfirm = (SwitchMaterial) findViewById(R.id.swNoConfirm);
        swUseNominal = (SwitchMaterial) findViewById(R.id.swUseNominal);

        rgNominal = (RadioGroup) findViewById(R.id.rgNominal);
        rbNominal1 = (RadioButton) findViewById(R.id.rbN1);
        rbNominal2 = (RadioButton) findViewById(R.id.rbN2);
        rbNominal3 = (RadioButton) findViewById(R.id.rbN3);
        rbNominal4 = (RadioButton) findViewById(R.id.rbN4);
        rbNominal5 = (RadioButton) findViewById(R.id.rbN5);

        // set title
        setTitle(getString(R.string.pembayaran));

        // load pref
        prefs = new SettingDao(getApplicationContext());

        // Needs prefs and every view to be assigned first, since it reads settings and sets the
        // controls.
        loadPaymentSettings();

        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Saves and, on success, finishes. No result code is set on this path, unlike
            // onBackPressed.
            case R.id.action_done:
                savePaymentSettings();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A banner is loaded only when both canAccessAll and canAccessAd are false; otherwise the
     * frame is set to GONE. Exceptions are swallowed in both branches.
     */
    public void runAdmobBanner(View v){
        // AdMob
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd())
        {
            try {
                FrameLayout fl = (FrameLayout) findViewById(R.id.banner_frame);
                LinearLayout currentLl = (LinearLayout) v.findViewById(R.id.llFrameBg);
                ((App)getApplication()).loadBanner(fl, currentLl);
            }
            catch (Exception e){
                // ignore
            }
        }
        else{
            // has no access to advertise or premium token: hide the ad
            try {
                FrameLayout fl = v.findViewById(R.id.banner_frame);
                fl.setVisibility(View.GONE);
            }
            catch (Exception e){
                // ignore
            }
        }
    }

    void savePaymentSettings(){
        // With full access and a non-empty SecurePrefs token at index 6, the screen closes and
        // nothing is written. An exception in this check falls through to the normal save.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            try {
                boolean trl = !NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getTokenByIndex(6));
                if(trl) {
                    finish();
                    return;
                }
            }catch(Exception e){
                // ignore
            }
        }

        try {
            // Off is stored as an empty string rather than "0". loadPaymentSettings tests only for
            // "1", so both read as off.
            if(swPayLess.isChecked()){
                prefs.setPayAllowLess("1");
            }
            else{
                prefs.setPayAllowLess("");
            }

            if(swPayLater.isChecked()){
                prefs.setPayAllowLater("1");
            }
            else{
                prefs.setPayAllowLater("");
            }

            if(swPayNonCash.isChecked()){
                prefs.setPayAllowNonCash("1");
            }
            else{
                prefs.setPayAllowNonCash("");
            }

            if(swNoConfirm.isChecked()){
                prefs.setPayNoConfirm("1");
            }
            else{
                prefs.setPayNoConfirm("");
            }

            if(swUseNominal.isChecked()){
                prefs.setPayUseNominal("1");
            }
            else{
                prefs.setPayUseNominal("");
            }

            // Only a checked button writes, so with none checked the previously stored nominal
            // value stays. These are saved even when swUseNominal is off; loading reads them only
            // when that flag is "1".
            if(rbNominal1.isChecked()) prefs.setPayNominalVal("1");
            if(rbNominal2.isChecked()) prefs.setPayNominalVal("2");
            if(rbNominal3.isChecked()) prefs.setPayNominalVal("3");
            if(rbNominal4.isChecked()) prefs.setPayNominalVal("4");
            if(rbNominal5.isChecked()) prefs.setPayNominalVal("5");

            // Reached only if every write above succeeded. On SQLException the toast shows the
            // exception text and the screen stays open; writes made before the failing one are not
            // undone here.
            finish();
        } catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
