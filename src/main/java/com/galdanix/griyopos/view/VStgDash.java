/*
 * Configures the home screen. The settings cover which icon the add-transaction button uses,
 * whether statistics are shown, how they are ranked, how many items appear and how many days back
 * they cover. onCreate turns away users whose admin flag is not "1", binds the views and fills a
 * horizontal RecyclerView with icon keys. It then attaches the statistics switch listener and
 * calls loadStatSettings to reflect the stored values. The statistics switch is written as soon as
 * it changes, while the icon choice and the three radio groups are written only by saveSettings,
 * reached through back, up or the done action.
 */
package com.galdanix.griyopos.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import app.adapter.AddTransaksiIconAdapter;
import dao.SettingDao;
import app.dao.StoreTable;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DatabaseHelper;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The icon key strings must agree in three places: iconNames, the cases in showIcon and the value
 * read from and written to SettingDao.
 */
public class VStgDash extends AppCompatActivity {

    /* Declare Variable and Data */

    RecyclerView iconList;
    AddTransaksiIconAdapter iconAdapter;
    /**
     * Icon keys in the order the adapter lists them; each one has a matching case in showIcon.
     */
    List<String> iconNames = new ArrayList<>();
    /**
     * Key of the icon to save. It starts as "ori", then takes the stored key in onCreate and the
     * tapped key in onIconSelected.
     */
    String selectedIcon = "ori";

    ImageView addButtonIcon;

    SwitchMaterial showStatSwitch;
    LinearLayout statSettingLayout;
    RadioGroup statByGroup;
    RadioButton statQtyRadio;
    RadioButton statAmtRadio;

    RadioGroup maxAmountGroup;
    RadioButton maxAmount5Radio;
    RadioButton maxAmount10Radio;
    RadioButton maxAmount15Radio;

    RadioGroup maxDayGroup;
    RadioButton maxDay7Radio;
    RadioButton maxDay30Radio;
    RadioButton maxDay60Radio;
    RadioButton maxDay90Radio;

    StoreTable appDatabase;
    SettingDao settingsStore;

    /* - EVENTS AND PROCEDURES - */

    private void loadStatSettings() {
        // The statistics options start hidden and are shown only for a stored "1". Because the
        // switch listener is already attached, checking the switch here also writes "1" back and
        // shows the layout.
        statSettingLayout.setVisibility(View.GONE);
        if (settingsStore.getDashboardShowStat().contentEquals("1")) {
            showStatSwitch.setChecked(true);
            statSettingLayout.setVisibility(View.VISIBLE);
        }

        // A stored "qty" or "amt" selects the matching radio; any other value leaves the group as
        // inflated.
        if (settingsStore.getDashboardStatBy().contentEquals("qty")) {
            statQtyRadio.setChecked(true);
        } else if (settingsStore.getDashboardStatBy().contentEquals("amt")) {
            statAmtRadio.setChecked(true);
        }

        // Maximum item count: "5", "10" or "15" select a radio, and anything else changes nothing.
        if (settingsStore.getDashboardMaxJumlah().contentEquals("5")) {
            maxAmount5Radio.setChecked(true);
        } else if (settingsStore.getDashboardMaxJumlah().contentEquals("10")) {
            maxAmount10Radio.setChecked(true);
        } else if (settingsStore.getDashboardMaxJumlah().contentEquals("15")) {
            maxAmount15Radio.setChecked(true);
        }

        // Days back: "7", "30", "60" or "90" select a radio, and anything else changes nothing.
        if (settingsStore.getDashboardDaysBefore().contentEquals("7")) {
            maxDay7Radio.setChecked(true);
        } else if (settingsStore.getDashboardDaysBefore().contentEquals("30")) {
            maxDay30Radio.setChecked(true);
        } else if (settingsStore.getDashboardDaysBefore().contentEquals("60")) {
            maxDay60Radio.setChecked(true);
        } else if (settingsStore.getDashboardDaysBefore().contentEquals("90")) {
            maxDay90Radio.setChecked(true);
        }

        // The button preview shows the stored icon; an unknown key leaves the image from the
        // layout.
        showIcon(settingsStore.getDashboardImageAdd());
    }

    private void onIconSelected(String name, int position) {
        // Only the preview and selectedIcon change here; nothing is stored until saveSettings.
        showIcon(name);
        selectedIcon = name;
    }

    private void onStatSwitchChanged(CompoundButton p1, boolean p2) {
        if (p2) {
            statSettingLayout.setVisibility(View.VISIBLE);
            // Unlike the other options, this flag is written immediately, as "1" for on and "" for
            // off.
            settingsStore.setDashboardShowStat("1");
        } else {
            statSettingLayout.setVisibility(View.GONE);
            settingsStore.setDashboardShowStat("");
        }
    }

    private void showIcon(String icon) {
        // Picture-style keys clear the foreground with resource 0 and set the picture as the
        // background, while "ori" and "plus_circle" draw their glyph over bg_circle. Clearing the
        // foreground matters when switching away from a glyph icon, or the old glyph would stay on
        // top. A key with no case changes nothing.
        switch (icon) {
            case "daruma":
                addButtonIcon.setImageResource(0);
                addButtonIcon.setBackgroundResource(R.drawable.darumamelek);
                break;
            case "plus_circle":
                addButtonIcon.setImageResource(R.drawable.plus_circle_48);
                addButtonIcon.setBackgroundResource(R.drawable.bg_circle);
                break;
            case "cat":
                addButtonIcon.setImageResource(0);
                addButtonIcon.setBackgroundResource(R.drawable.cat_3);
                break;
            case "ori":
                addButtonIcon.setImageResource(R.drawable.cart_white_plus_48);
                addButtonIcon.setBackgroundResource(R.drawable.bg_circle);
                break;
            case "plus_square":
                addButtonIcon.setImageResource(0);
                addButtonIcon.setBackgroundResource(R.drawable.plus_square_5);
                break;
            case "matroska":
                addButtonIcon.setImageResource(0);
                addButtonIcon.setBackgroundResource(R.drawable.matroska_4);
                break;
        }
    }

    private void applyLocale() {
        // Builds a Locale from the stored language code and applies it as the JVM default and to
        // both the activity and the application resources.
        String appLocale = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale appLoc = new Locale(appLocale);
        Locale.setDefault(appLoc);
        configuration.locale = appLoc;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /* - OVERRIDES & INTERFACE EVENTS - */

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK, then saves; saveSettings may already call finish itself before the
        // finish below.
        setResult(RESULT_OK);
        saveSettings();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the inflated layout uses the stored language.
        applyLocale();
        setContentView(R.layout.setting_dashboard);

        // have the auth
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        /* binding view and data */
        addButtonIcon = (ImageView) findViewById(R.id.btnAddTransaksi);
        iconList = (RecyclerView) findViewById(R.id.rvIcon);
        showStatSwitch = (SwitchMaterial) findViewById(R.id.swShowStat);
        statSettingLayout = (LinearLayout) findViewById(R.id.llSettingStat);
        statByGroup = (RadioGroup) findViewById(R.id.rgStatBy);
        statQtyRadio = (RadioButton) findViewById(R.id.rbQty);
        statAmtRadio = (RadioButton) findViewById(R.id.rbAmt);
        maxAmountGroup = (RadioGroup) findViewById(R.id.rgMaxJumlah);
        maxAmount5Radio = (RadioButton) findViewById(R.id.rb5);
        maxAmount10Radio = (RadioButton) findViewById(R.id.rb10);
        maxAmount15Radio = (RadioButton) findViewById(R.id.rb15);
        maxDayGroup = (RadioGroup) findViewById(R.id.rgMaxDay);
        maxDay7Radio = (RadioButton) findViewById(R.id.rb7);
        maxDay30Radio = (RadioButton) findViewById(R.id.rb30);
        maxDay60Radio = (RadioButton) findViewById(R.id.rb60);
        maxDay90Radio = (RadioButton) findViewById(R.id.rb90);

        /* init data to view */
        setTitle(getString(R.string.home));
        appDatabase = new StoreTable(getApplicationContext());
        settingsStore = new SettingDao(getApplicationContext());

        // The order added here is the order shown in the horizontal list.
        iconNames.add("ori");
        iconNames.add("plus_circle");
        iconNames.add("plus_square");
        iconNames.add("matroska");
        iconNames.add("cat");
        iconNames.add("daruma");
        // Starts from the stored key, so saving without tapping an icon keeps the current choice.
        selectedIcon = settingsStore.getDashboardImageAdd();

        // The adapter reports the tapped key and its position to onIconSelected.
        iconAdapter = new AddTransaksiIconAdapter(getApplicationContext(), iconNames,
                (name, position) -> onIconSelected(name, position));
        // Attached before loadStatSettings, so loading a stored "1" also runs this listener.
        showStatSwitch.setOnCheckedChangeListener((p1, p2) -> onStatSwitchChanged(p1, p2));

        // Horizontal and not reversed, so the first key added appears at the start of the row.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
                getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        iconList.setLayoutManager(horizontalLayoutManager);
        iconList.setAdapter(iconAdapter);

        // Runs only after the adapter and the switch listener are in place.
        loadStatSettings();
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
            case android.R.id.home:
                // Up goes through onBackPressed, so it sets RESULT_OK and saves.
                onBackPressed();
                break;
            case R.id.action_done: {
                // Done saves and, when every write succeeds, closes the screen.
                saveSettings();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* - MENU ACTIONS - */

    void saveSettings() {
        // When the cash-drawer preference is on and SecurePrefs holds a non-empty token under the
        // fixed key, the screen closes before anything is written. If reading that token throws,
        // the exception is dropped and saving continues.
        if (AppPreferences.getInstance(getApplicationContext()).isCashDrawerOn()) {
            try {
                String token = SecurePrefs.getInstance(getApplicationContext()).getTokenByKey("6574839230298650/NFput/18043181521");
                if (!NumberUtils.isEmpty(token)) {
                    finish();
                    return;
                }
            } catch (Exception x) {
            }
        }

        // Called before any setting is written; its return value is not kept.
        DatabaseHelper.getWritableDb();

        try {

            // The icon key is written first, so it is stored even if a later write throws.
            settingsStore.setDashboardImageAdd(selectedIcon);

            // Only the on state is written here; the off state was already stored by the switch
            // listener.
            if (showStatSwitch.isChecked()) {
                settingsStore.setDashboardShowStat("1");
            }

            // In each of the three groups, -1 from getCheckedRadioButtonId makes findViewById
            // return null and that setting stays as stored. Otherwise the checked radio's tag is
            // saved.
            int selectedStatBy = statByGroup.getCheckedRadioButtonId();
            RadioButton selectedStatByRadioButton = (RadioButton) findViewById(selectedStatBy);
            if (selectedStatByRadioButton != null) {
                settingsStore.setDashboardStatBy(selectedStatByRadioButton.getTag().toString());
            }

            int selectedMaxItem = maxAmountGroup.getCheckedRadioButtonId();
            RadioButton selectedMaxItemRadioButton = (RadioButton) findViewById(selectedMaxItem);
            if (selectedMaxItemRadioButton != null) {
                settingsStore.setDashboardMaxJumlah(selectedMaxItemRadioButton.getTag().toString());
            }

            int selectedMaxDays = maxDayGroup.getCheckedRadioButtonId();
            RadioButton selectedMaxDaysRadioButton = (RadioButton) findViewById(selectedMaxDays);
            if (selectedMaxDaysRadioButton != null) {
                settingsStore.setDashboardDaysBefore(selectedMaxDaysRadioButton.getTag().toString());
            }

            // Runs only after every write above has returned; an SQLException skips it.
            finish();
        } catch (SQLException we) {
            // The error message is shown in a short toast and the screen stays open.
            Toast.makeText(this, we.getMessage(), Toast.LENGTH_SHORT).show();
        }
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
