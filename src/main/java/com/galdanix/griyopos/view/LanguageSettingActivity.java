/*
 * Lists the two offered languages, asks for confirmation when one is tapped, stores the choice and
 * relaunches the app. onCreate first pushes the language saved in AppPreferences into the activity
 * and application resources. It then fills the list through loadLanguages, which marks the entry
 * matching the value in SettingDao. A tap goes to confirmLanguageChange, whose positive button
 * passes the Option id ("en" or "id") to applyLanguage. A separate row opens VCstmWrd, and the ad
 * banner is shown or hidden in onCreate and again in onResume.
 */
package com.galdanix.griyopos.view;

import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import app.adapter.LanguageAdapter;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.Option;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSettingActivity extends AppCompatActivity {

    RecyclerView languageList;
    LinearLayout customButton;

    /**
     * Created in onCreate before loadLanguages runs; loadLanguages and applyLanguage both call it,
     * so neither may run before onCreate.
     */
    SettingDao prefs;

    /**
     * The adapter is built over this very list, and loadLanguages clears and refills it in place
     * rather than replacing it.
     */
    List<Option> languages = new ArrayList<>();

    /**
     * Only item's id reaches applyLanguage. The negative button has a null listener, so Cancel
     * just dismisses the dialog and nothing is stored.
     */
    private void confirmLanguageChange(Option item, int position){
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.you_going_to_change_language))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyLanguage(item.getId());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }

    private void applyLanguage(String langval){
        // With full access and a non-empty SecurePrefs token at index 6, the app is relaunched
        // before the new value is written. An exception inside this check is swallowed and the
        // normal save path continues.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            try {
                boolean trl = !NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getTokenByIndex(6));
                if(trl) {
                    restartApp();
                }
            }catch(Exception e){
                // ignore
            }
        }

        try {
            // The language is stored twice: in SettingDao, which can throw SQLException, and in
            // AppPreferences, which applySavedLocale reads. On SQLException the AppPreferences
            // write and finish are skipped, but the restart below still runs.
            prefs.setLang(langval);
            AppPreferences.getInstance(getApplicationContext()).setLangValue(langval);
            finish();
        }
        catch (SQLException e) {
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }

        // The launch intent with CLEAR_TASK and NEW_TASK empties the current task, so the
        // activities restart fresh under the stored language.
        restartApp();
    }

    private void openCustomWords(View v){
        Intent intent = new Intent(getApplicationContext(), VCstmWrd.class);
        startActivity(intent);
    }

    /**
     * Starts the package's launcher intent. FLAG_ACTIVITY_CLEAR_TASK combined with NEW_TASK
     * removes every existing activity in the task before it starts, so the app comes back at its
     * entry screen.
     */
    private void restartApp(){
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Builds a Locale from the stored code, so "id" gives Locale("id"). It sets that locale as the
     * JVM default and on both this activity's and the application's resources, so strings loaded
     * afterwards resolve in that language.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, so the inflated layout picks up strings in the stored
        // language.
        applySavedLocale();
        setContentView(R.layout.setting_bahasa);

        languageList = (RecyclerView) findViewById(R.id.rvBahasa);
        customButton = (LinearLayout) findViewById(R.id.btnCustom);

        // set title
        setTitle(getString(R.string.language));

        // load pref
        prefs = new SettingDao(getApplicationContext());

        // Must follow the prefs assignment, because loadLanguages reads getLang from it.
        loadLanguages();

        // The click lambda forwards the tapped Option and its position to the confirmation dialog.
        LanguageAdapter adapter = new LanguageAdapter(this, languages, (item, position) -> confirmLanguageChange(item, position));

        languageList.setLayoutManager(new LinearLayoutManager(this));
        languageList.addItemDecoration(new DividerItemDecoration(LanguageSettingActivity.this, DividerItemDecoration.VERTICAL));
        languageList.setAdapter(adapter);

        customButton.setOnClickListener((v) -> openCustomWords(v));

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
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so the banner decision reflects the access flags as they are
        // at that moment.
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    /**
     * A banner is loaded only when both canAccessAll and canAccessAd are false; otherwise the
     * frame is set to GONE. Exceptions in either branch, such as a missing view, are swallowed, so
     * the screen still opens.
     */
    public void runAdmobBanner(View v){
        // AdMob
        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll() && !AppPreferences.getInstance(getApplicationContext()).canAccessAd())
        {
            try {
                // The frame is looked up on the activity and the background layout on v, the root
                // view passed in.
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

    /**
     * Only "en" and "id" are offered. An entry is marked selected when it matches the language
     * stored in SettingDao; with no match, none is selected.
     */
    void loadLanguages(){
        String selectedLang = prefs.getLang();

        languages.clear();
        languages.add(new Option("en", getResources().getString(R.string.english), false));
        languages.add(new Option("id", getResources().getString(R.string.indonesia), false));

        // equals is called on the Option id, not on the stored value, so a null from getLang
        // simply matches nothing.
        for(int i = 0; i < languages.size(); i++){
            if(languages.get(i).getId().equals(selectedLang)){
                languages.get(i).setSelected(true);
            }
        }
    }
}
