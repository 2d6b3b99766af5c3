/*
 * Lets an admin pick how dates and times are displayed, shows a live preview of the current moment
 * in that style, and stores the choice through SettingDao. loadSettings attaches the radio and
 * switch listeners first and only then checks the stored options, so the listeners fill dateFormat
 * and separator and redraw the preview. Previews are built from the radio labels, while
 * saveSettings stores each checked radio's tag. Saving runs when the user goes back or picks the
 * done action.
 */
package com.galdanix.griyopos.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VStgDt extends androidx.appcompat.app.AppCompatActivity {
    RadioButton dayRadio, monthRadio, yearRadio;
    RadioButton slashRadio, minusRadio, dotRadio;
    RadioGroup formatGroup, separatorGroup;
    SwitchMaterial hour24Switch;
    LinearLayout previewContainer;
    TextView dateText, timeText;
    Button saveButton;

    /**
     * Label text of the checked format radio; it may use '-' as a placeholder and lowercase 'mm',
     * and both are rewritten before any formatting.
     */
    String dateFormat;
    /**
     * Label text of the checked separator radio, substituted for every '-' in dateFormat when a
     * preview pattern is built.
     */
    String separator;

    SettingDao settings;


    private void loadSettings(){
        // Fallbacks kept when a stored code matches no radio, so the preview at the end of this
        // method still gets a valid pattern.
        dateFormat = "dd-MM-yyyy";
        separator = "-";

        // Listeners must be attached before the setChecked calls below, because those calls are
        // what fire onDateFormatChecked and onSeparatorChecked and so copy the radio labels into
        // dateFormat and separator.
        bindListeners();

        // A code that matches no branch below leaves its control as the layout defines it.
        String format_date = settings.getDateFormat();  // d,m,y
        String format_separator = settings.getDateSeparator();  // 1(/),2(-),3(.)
        String format_time = settings.getTimeFormat();  // 12,24

        // tampilkan pengaturan
        if(format_date.equals("d")){
            dayRadio.setChecked(true);
        } else if(format_date.equals("m")){
            monthRadio.setChecked(true);
        } else if(format_date.equals("y")){
            yearRadio.setChecked(true);
        }

        // Separator codes select a radio by position only; the character actually used in the
        // preview comes from that radio's label.
        if(format_separator.equals("1")){
            slashRadio.setChecked(true);
        } else if(format_separator.equals("2")){
            minusRadio.setChecked(true);
        }  else if(format_separator.equals("3")){
            dotRadio.setChecked(true);
        }

        // A CompoundButton notifies its listener only when the checked state really changes, so
        // the time preview is also drawn directly in each branch.
        if(format_time.equals("12")){
            hour24Switch.setChecked(false);
            updateTimePreview("hh:mm a");
        }else if(format_time.equals("24")){
            hour24Switch.setChecked(true);
            updateTimePreview("HH:mm");
        }

        // In SimpleDateFormat 'mm' means minutes and 'MM' the month, so labels are normalised
        // first; for example a label 'dd-mm-yyyy' with separator '/' becomes the pattern
        // 'dd/MM/yyyy'.
        updateDatePreview(dateFormat.replace("mm", "MM").replace("-", separator));

    }

    /**
     * Formats the current time with Locale.US, so digits and text do not follow the language
     * chosen in applyLocale; an illegal pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException.
     */
    private void updateDatePreview(String datefmt){
        Date date = Calendar.getInstance().getTime();
        DateFormat dfmt = new SimpleDateFormat(datefmt, Locale.US);
        String newdate = dfmt.format(date);
        dateText.setText(newdate);
    }

    /**
     * Same steps as updateDatePreview, but the result goes into timeText; with Locale.US the 'a'
     * marker is always AM or PM.
     */
    private void updateTimePreview(String timefmt){
        Date date = Calendar.getInstance().getTime();
        DateFormat dfmt = new SimpleDateFormat(timefmt, Locale.US);
        String newdate = dfmt.format(date);
        timeText.setText(newdate);
    }

    /**
     * Turns the stored language code into a Locale, makes it the JVM default and applies it to
     * both this activity's and the application's resources, so strings looked up through either
     * context follow that language.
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
        // The result must be set before any finish call to reach the caller, and saveSettings may
        // itself call finish.
        setResult(RESULT_OK);
        saveSettings();
        finish();
    }

    // Listener
    private void onSaveClick(View view){
        // Reached only from the save button, which onCreate hides.
        saveSettings();
    }

    private void onSeparatorChecked(RadioGroup radioGroup, int i) {
        // The group passes the id of the newly checked button, which is looked up inside the
        // group.
        RadioButton chkRadio = radioGroup.findViewById(i);

        // ubah variabel global separator
        if(chkRadio.isChecked()) {
            // The label text itself becomes the separator, so each separator radio's label has to
            // be exactly the character wanted in the pattern.
            separator = chkRadio.getText().toString();
            updateDatePreview(dateFormat.replace("mm", "MM").replace("-", separator));
        }

    }

    private void onDateFormatChecked(RadioGroup radioGroup, int i) {
        RadioButton chkRadio = radioGroup.findViewById(i);

        // ubah variabel global dateFormat
        if(chkRadio.isChecked()) {
            // The label, not the tag, drives the preview pattern; saveSettings stores the tag
            // instead.
            dateFormat = chkRadio.getText().toString();
            updateDatePreview(dateFormat.replace("mm", "MM").replace("-", separator));
        }

    }

    /**
     * Worked case: at 14:05 the 24-hour pattern shows '14:05' and the 12-hour pattern 'hh:mm a'
     * shows '02:05 PM'.
     */
    private void onHourFormatChanged(CompoundButton compoundButton, boolean is24Hour) {

        // konfigurasi hour format
        if(is24Hour) {
            updateTimePreview("HH:mm");
        } else{
            updateTimePreview("hh:mm a"); // a untuk AM/PM
        }

    }

    // Bind Listener within this Activity
    void bindListeners() {
        // These listeners also fire for the programmatic setChecked calls in loadSettings, not
        // only for user taps.
        separatorGroup.setOnCheckedChangeListener((radioGroup, i) -> onSeparatorChecked(radioGroup, i));
        formatGroup.setOnCheckedChangeListener((radioGroup, i) -> onDateFormatChecked(radioGroup, i));
        hour24Switch.setOnCheckedChangeListener( (switchMaterial, is24Hour) -> onHourFormatChanged(switchMaterial, is24Hour));
    }

    // simpan pengaturan ke local db
    void saveSettings() {
        // With full access, a non-empty token stored under the fixed key closes the screen without
        // writing any setting; any exception from the lookup is swallowed and saving continues
        // below.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            String token = "";
            try {
                token = SecurePrefs.getInstance(getApplicationContext()).getTokenByKey("6574839230298650/NFput/18043181521");

                if(!NumberUtils.isEmpty(token)) {
                    finish();
                    return;
                }
            }catch (Exception e){
                // abaikan error
            }
        }

        // Only SQLException is caught: it shows its message in a toast and leaves the screen open,
        // while a complete run ends with finish().
        try {
            // date format
            RadioButton rbFormat = findViewById(formatGroup.getCheckedRadioButtonId());
            // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById then yields
            // null, and the stored format is left unchanged.
            if (rbFormat != null) {
                // The tag, not the label, is stored, so it has to carry the code that loadSettings
                // compares against.
                settings.setDateFormat(rbFormat.getTag().toString());
            }


            // separator format
            RadioButton rbSeparator = findViewById(separatorGroup.getCheckedRadioButtonId());
            if (rbSeparator != null) {
                settings.setDateSeparator(rbSeparator.getTag().toString());
            }

            // time format (12 or 24 h)
            if (hour24Switch.isChecked()) {
                // Written as the same '24' and '12' strings that loadSettings matches.
                settings.setTimeFormat("24");
            } else {
                settings.setTimeFormat("12");
            }

            finish();

        }catch (SQLException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // onCreate Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated layout already uses the chosen language.
        applyLocale();
        setContentView(R.layout.setting_date);

        // cek access
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close; the rest of onCreate still runs, so views are
            // bound and settings loaded even here.
            finish();
        }

        formatGroup = findViewById(R.id.rgFormatDate);
        dayRadio = findViewById(R.id.rbTgl);
        monthRadio = findViewById(R.id.rbMonth);
        yearRadio = findViewById(R.id.rbYear);
        separatorGroup = findViewById(R.id.rgFormatSeparator);
        slashRadio = findViewById(R.id.rbSlash);
        minusRadio = findViewById(R.id.rbMinus);
        dotRadio = findViewById(R.id.rbDot);
        hour24Switch = findViewById(R.id.sw24Hour);
        previewContainer = findViewById(R.id.llContohContainer);
        dateText = findViewById(R.id.tvDisplayDate);
        timeText = findViewById(R.id.tvDisplayTime);
        saveButton = findViewById(R.id.btnSave);

        setTitle(getString(R.string.date_time));

        // Must exist before loadSettings, which reads from it immediately.
        settings = new SettingDao(getApplicationContext());
        loadSettings();

        // With the button hidden, saving happens through back navigation or the done action.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(v->{
            onSaveClick(v);
        });

        // The root view is passed so runAdmobBanner can look up the banner containers inside it.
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
        // Home goes through onBackPressed, so it saves and closes like the back key; the done
        // action saves, and saveSettings closes on success. Both cases still fall through to
        // super.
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
            // Runs only when neither full access nor ad access is granted; any failure, such as a
            // missing view or an Application that is not App, is ignored and leaves the screen
            // without a banner.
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
