/*
 * Shows an admin a switch for the expense list, loads its stored value from SettingDao and writes
 * it back as '1' when on or an empty string when off. Saving runs on back navigation, which then
 * closes the screen, or on the done action, which keeps it open. A month switch and a notice text
 * exist in the layout but are hidden at start.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;

import java.util.Locale;

public class VStgExpns extends androidx.appcompat.app.AppCompatActivity {
    SwitchMaterial hideCancelSwitch, monthSwitch;
    TextView noticeText;

    /**
     * Created in onCreate just before loadSettings reads from it.
     */
    SettingDao settings;

    private void loadSettings(){

        // tampilkan pengaturan
        if(settings.getExpenseHideBatal().contentEquals("1")){
            // Only the exact text '1' turns the switch on; any other value leaves it as the layout
            // defines it.
            hideCancelSwitch.setChecked(true);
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
        // Saves before closing; a failed save only shows a toast, and the screen still closes with
        // RESULT_OK.
        saveSettings();
        setResult(Activity.RESULT_OK);
        finish();
    }

    // onCreate Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placed before setContentView so the layout inflates in the chosen language.
        applyLocale();
        setContentView(R.layout.setting_cashflow);

        // cek access
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate; the views below are still bound and the setting
            // still loaded.
            finish();
        }

        hideCancelSwitch = findViewById(R.id.swHideBatal);
        monthSwitch = findViewById(R.id.swBulan);
        noticeText = findViewById(R.id.tvNotice);

        // sembunyikan menu bulan
        monthSwitch.setVisibility(View.GONE);
        noticeText.setVisibility(View.GONE);


        setTitle(getString(R.string.pengeluaran));

        settings = new SettingDao(getApplicationContext());
        // settings has to be assigned first, since loadSettings reads from it at once.
        loadSettings();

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
        // Home mirrors the back key and closes the screen; the done action saves but leaves it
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

    // simpan pengaturan ke local db
    void saveSettings() {
        // Only SQLException is handled, by showing its message in a toast.
        try {
            if(hideCancelSwitch.isChecked()){
                // '1' and the empty string are the two states loadSettings tells apart.
                settings.setExpenseHideBatal("1");
            }else{
                settings.setExpenseHideBatal("");
            }

        }catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /// ------- utk tampilkan iklan google admob ------- ///

    public void runAdmobBanner(View view){

        // jika akses all maka matikan iklan
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            // The banner loads only without full access and without ad access; errors are
            // swallowed.
            try {
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                LinearLayout linearLayout = view.findViewById(R.id.llFrameBg);
                App appGlobal = ((App) getApplication());
                appGlobal.loadBanner(frameLayout, linearLayout);
            } catch (Exception e) {
                // abaikan error
            }
        }else{
            // Otherwise the banner frame is set to GONE so it takes no space.
            try {
                FrameLayout frameLayout = view.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            }catch (Exception e) {
                // abaikan error
            }
        }

    }
}
