/*
 * Lets an admin edit the pajak settings stored through SettingDao. onCreate applies the saved
 * language, checks the admin flag, binds the layout's views and listeners, and then populateViews
 * copies the stored flags and values into the switches, inputs and radio buttons. While editing,
 * the listeners only show or hide parts of the form. Nothing is written until saveSettings runs,
 * which happens from the done menu item, the back key or the home arrow. Stored flags are strings,
 * with "1" for on and an empty string for off; the type and inclusion choices use "1" or "2".
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.material.textfield.TextInputEditText;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.Locale;

public class VStgPjk extends AppCompatActivity {

    /**
     * Container for every tax input; it is visible only while useTaxSwitch is on.
     */
    LinearLayout taxLayout;

    TextInputEditText descriptionInput, taxValueInput;
    RadioGroup taxTypeGroup;
    RadioButton percentButton, fixButton, inPriceButton, inTotalButton;
    SwitchMaterial useTaxSwitch, allowRemoveSwitch;
    /**
     * Unit labels beside the amount field: currencyText goes with the fixed type and percentText
     * with the percentage type, and at most one of them is shown.
     */
    TextView currencyText,  percentText;

    /**
     * Store created in onCreate before populateViews reads it; saveSettings writes back through
     * it.
     */
    SettingDao prefs;


    /**
     * Copies the stored settings into the form. Each view is first put in its hidden or unset
     * state, so a value other than "1" or "2" leaves the matching radio buttons unchecked and both
     * unit labels hidden.
     */
    private void populateViews(){
        currencyText.setText(prefs.getCurrencyPendek());
        taxLayout.setVisibility(View.GONE);
        // contentEquals is called on the stored value, so a null from the store would throw a
        // NullPointerException here.
        if(prefs.getPajakGunakan().contentEquals("1")){
            // bindListeners runs before this method, so checking the switch also fires
            // onUseTaxChanged, which sets the same visibility as the explicit call below.
            useTaxSwitch.setChecked(true);
            taxLayout.setVisibility(View.VISIBLE);
        }
        if(prefs.getPajakAllowRemove().contentEquals("1")){
            allowRemoveSwitch.setChecked(true);
        }
        descriptionInput.setText(prefs.getPajakKeterangan());
        taxValueInput.setText(prefs.getPajakJumlah());
        //pajakJenis 1 persen 2 fix
        percentText.setVisibility(View.GONE);
        currencyText.setVisibility(View.GONE);
        if(prefs.getPajakJenis().contentEquals("1")){
            percentButton.setChecked(true);
            percentText.setVisibility(View.VISIBLE);


        }else if(prefs.getPajakJenis().contentEquals("2")){
            fixButton.setChecked(true);
            currencyText.setVisibility(View.VISIBLE);
        }
        //sistemPembayaranPajak 1 termasuk total 2 tambah harga
        if(prefs.getPajakIncluded().contentEquals("1")){
            inTotalButton.setChecked(true);
        }else if(prefs.getPajakIncluded().contentEquals("2")){
            inPriceButton.setChecked(true);
        }
    }
    /**
     * Only toggles taxLayout, so turning tax off hides the entered values without clearing them,
     * and saveSettings still writes them.
     */
    private void onUseTaxChanged(CompoundButton button, boolean isChecked) {
        if(isChecked){
            taxLayout.setVisibility(View.VISIBLE);
        }else{
            taxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A click listener rather than a checked-change listener, so it reacts to the user's tap and
     * not to setChecked in populateViews; the labels are swapped only if the tap left the button
     * checked.
     */
    private void onPercentClicked(View view) {
        if (percentButton.isChecked()){
            percentText.setVisibility(View.VISIBLE);
            currencyText.setVisibility(View.GONE);
        }
    }

    private void onFixClicked(View view) {
        if (fixButton.isChecked()){
            percentText.setVisibility(View.GONE);
            currencyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a Locale from the language code in AppPreferences, makes it the JVM default, and
     * pushes it into both this activity's and the application's resources. onCreate calls it
     * before setContentView so the inflated layout uses that language's strings.
     */
    private void applyLocale(){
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
    /**
     * Reports OK to the caller, then saves. saveSettings finishes on success, and the finish here
     * still closes the screen when a SQLException left it open.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        saveSettings();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyLocale();

        setContentView(R.layout.pajak);

        // finish only schedules the close, so for a non-admin the rest of onCreate still runs
        // after the toast.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            finish();
        }
        taxLayout = findViewById(R.id.llPajak);
        descriptionInput = findViewById(R.id.etKeterangan);
        taxValueInput = findViewById(R.id.etNumPajak);
        taxTypeGroup = findViewById(R.id.rgJenisPajak);
        percentButton = findViewById(R.id.rbPersen);
        fixButton = findViewById(R.id.rbFix);
        inPriceButton = findViewById(R.id.rbInPrice);
        inTotalButton = findViewById(R.id.rbInTotal);
        useTaxSwitch = findViewById(R.id.swGunakanPajak);
        allowRemoveSwitch = findViewById(R.id.swAllowRemovePajak);
        currencyText = findViewById(R.id.tvCurrency);
        percentText = findViewById(R.id.tvPersen);


        setTitle(getString(R.string.pajak));


        prefs = new SettingDao(getApplicationContext());

        // Listeners are bound before populateViews, so the switch set there also passes through
        // onUseTaxChanged.
        bindListeners();

        populateViews();

        // Passes the window's root view so runAdmobBanner can find the banner containers in the
        // inflated layout.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_done saves, which also finishes on success; home goes through onBackPressed, so
        // both paths save.
        switch (item.getItemId()) {
            case R.id.action_done:
                saveSettings();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Users with full or ad access get the banner frame hidden and no ad loaded; everyone else
     * gets App.loadBanner with the frame and its background layout. Exceptions in either branch
     * are swallowed, so the screen still opens without a banner.
     */
    public void runAdmobBanner(View rootView){
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()){
            try {
                FrameLayout frameLayout = rootView.findViewById(R.id.banner_frame);

                //Hiding the banner
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e){

            }
            return;
        }
        try{
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.banner_frame);
            LinearLayout layout = rootView.findViewById(R.id.llFrameBg);

            ((App) getApplication()).loadBanner(frameLayout, layout);
        }catch (Exception e){

        }

    }

    void bindListeners(){
        useTaxSwitch.setOnCheckedChangeListener(this::onUseTaxChanged);
        percentButton.setOnClickListener(this::onPercentClicked);
        fixButton.setOnClickListener(this::onFixClicked);
    }


    /**
     * Writes every field back to SettingDao, with switches as "1" or an empty string, then
     * finishes. A SQLException from any setter stops the remaining writes, shows its message in a
     * toast and keeps the activity open.
     */
    void saveSettings(){
        try{


            if (useTaxSwitch.isChecked()){
                prefs.setPajakGunakan("1");
            }else{
                prefs.setPajakGunakan("");
            }
            if (allowRemoveSwitch.isChecked()){
                prefs.setPajakAllowRemove("1");
            }else{
                prefs.setPajakAllowRemove("");
            }

            prefs.setPajakKeterangan(descriptionInput.getText().toString());

            // A non-numeric amount is replaced with "0" in the field before it is stored; for
            // example, "12a" is saved as "0".
            if (!NumberUtils.isNumeric(taxValueInput.getText().toString())){
                taxValueInput.setText("0");
            }
            prefs.setPajakJumlah(taxValueInput.getText().toString());
            // If neither type button is checked, setPajakJenis is not called and the stored value
            // stays as it was; the inclusion buttons below behave the same way.
            if (percentButton.isChecked()){
                prefs.setPajakJenis("1");
            }
            if (fixButton.isChecked()){
                prefs.setPajakJenis("2");
            }
            if (inTotalButton.isChecked()){
                prefs.setPajakIncluded("1");
            }
            if (inPriceButton.isChecked()){
                prefs.setPajakIncluded("2");
            }



            finish();

        } catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
