/*
 * Shows two switches for the cash-flow view, one for month display and one for hiding cancelled
 * entries, and loads their stored state in onCreate. It writes them back when the user presses
 * back, taps up or picks the done action. onCreate applies the app language before inflating the
 * layout, binds the views, creates the stores, calls loadSettings and then decides whether the
 * banner area is shown. saveSettings can close the screen without writing anything when the
 * cash-drawer preference is on and SecurePrefs holds a non-empty token.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.dao.StoreTable;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

import java.util.Locale;

/**
 * Settings screen for the cash-flow view. Both switches are stored through SettingDao as "1" for
 * on and "" for off.
 */
public class VStgCshFlw extends AppCompatActivity {

    /* View */

    SwitchMaterial switchMonth;
    SwitchMaterial switchHideCancelled;

    /**
     * Hidden in onCreate; nothing in this class shows it again.
     */
    TextView noticeText;
    StoreTable appDatabase;
    SettingDao settingsStore;

    /* - EVENTS AND PROCEDURES - */

    private void loadSettings() {
        // Only an exact "1" checks a switch. Any other stored text leaves the switch as the layout
        // inflated it, which matches the "" that saveSettings writes for off.
        if (settingsStore.getCashShowMonth().contentEquals("1")) {
            switchMonth.setChecked(true);
        }

        if (settingsStore.getCashHideBatal().contentEquals("1")) {
            switchHideCancelled.setChecked(true);
        }
    }

    private void applyLocale() {
        // Builds a Locale from the stored language code alone, so "en" gives a locale with no
        // country. It then makes that locale the JVM default and the locale of the activity's
        // resources.
        String appLocale = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale appLoc = new Locale(appLocale);
        Locale.setDefault(appLoc);
        configuration.locale = appLoc;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // The application context has its own Resources, so they are updated too. Without this,
        // strings fetched through getApplicationContext() would keep the old language.
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /* - OVERRIDES & INTERFACE EVENTS - */

    @Override
    public void onBackPressed() {
        // Writes the switches first, then reports RESULT_OK to the caller and closes.
        saveSettings();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so that strings in the inflated layout come from the
        // chosen language.
        applyLocale();
        setContentView(R.layout.setting_cashflow);

        /* binding view and data */
        switchMonth = (SwitchMaterial) findViewById(R.id.swBulan);
        switchHideCancelled = (SwitchMaterial) findViewById(R.id.swHideBatal);
        noticeText = (TextView) findViewById(R.id.tvNotice);

        setTitle(getString(R.string.cash_flow));
        appDatabase = new StoreTable(getApplicationContext());
        // Both stores are built before loadSettings, which reads through settingsStore.
        settingsStore = new SettingDao(getApplicationContext());
        noticeText.setVisibility(View.GONE);
        switchMonth.setEnabled(true);
        loadSettings();

        // The root view is passed so runAdmobBanner can look up banner_frame and llFrameBg
        // anywhere in the window.
        View container = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so leaving by either path saves.
            case android.R.id.home:
                onBackPressed();
                break;
            // Saves but does not finish here, unless saveSettings itself finishes in its token
            // branch.
            case R.id.action_done: {
                saveSettings();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* - USERS OPERATIONS AND PROCEDURES  - */

    void saveSettings() {
        // When the cash-drawer preference is on and SecurePrefs holds a non-empty token at index
        // 6, the screen closes and returns before any switch is written. If reading the token
        // throws, the exception is dropped and the writes below still run.
        if (AppPreferences.getInstance(getApplicationContext()).isCashDrawerOn()) {
            try {
                String token = SecurePrefs.getInstance(getApplicationContext()).getTokenByIndex(6);
                if (!NumberUtils.isEmpty(token)) {
                    finish();
                    return;
                }
            } catch (Exception x) {
            }
        }

        try {
            // Off is stored as an empty string, not "0", because loadSettings tests only for "1".
            if (switchMonth.isChecked()) {
                settingsStore.setCashShowMonth("1");
            } else {
                settingsStore.setCashShowMonth("");
            }

            if (switchHideCancelled.isChecked()) {
                settingsStore.setCashHideBatal("1");
            } else {
                settingsStore.setCashHideBatal("");
            }
        } catch (SQLException we) {
            // A failed write is shown in a short toast and the screen stays open.
            Toast.makeText(this, we.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /* - ADMOB - */
    public void runAdmobBanner(View container) {
        // The banner frame is hidden when either the cash-drawer preference or canAccessAd is
        // true. The banner is loaded only when both are false.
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
                // passed root view. Both go to the application object's loadBanner, and any
                // exception there is dropped.
                FrameLayout adContainerView = findViewById(R.id.banner_frame);
                LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(adContainerView, linearLayout);
            } catch (Exception x) {
            }
        }
    }
}
