/*
 * Lets the user choose a reporting period: a preset button (today, yesterday, this or last week,
 * month or year), a custom start and end date, or a month and year. onCreate restores the previous
 * choice from the saved "button" stat. It highlights the matching preset, refills the range
 * fields, or splits a "year-month" value onto the month and year buttons. Preset handlers set
 * periodKey and dateRange and then trigger the apply button at once. The date and month/year
 * pickers clear periodKey, so submitFilter falls through to range or year-month storage.
 * submitFilter saves the choice through AppPreferences, puts date1, date2 and periode on the
 * launching intent, and finishes with RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VFltrPeriod extends AppCompatActivity {
    /**
     * Labels that show the picked date as "d MMM yyyy"; clicking one opens a picker seeded with
     * the stored start or end date.
     */
    private TextView startDateText, endDateText;
    /**
     * Fields that show dates as yyyy-MM-dd; clicking one opens a picker on today, with the
     * non-premium 30-day limit.
     */
    private EditText startDateInput, endDateInput;
    private Button todayButton, yesterdayButton, thisWeekButton, lastWeekButton;
    private Button thisMonthButton, lastMonthButton, thisYearButton, lastYearButton;
    private Button monthButton, yearButton, clearButton, clearDatesButton, applyButton;
    /**
     * startDate and endDate hold yyyy-MM-dd strings. month holds "1" to "12" as text and year
     * holds the year number as text. An empty string means nothing was chosen.
     */
    private String startDate = "", endDate = "", month = "", year = "";
    /**
     * Index 0 is the start date and index 1 the end date; preset handlers replace the whole list
     * with the DateRanges result.
     */
    private List<String> dateRange = new ArrayList<String>();
    private ProgressBar loadingBar;
    /**
     * Non-empty only while a preset is active; submitFilter checks it first, so it overrides any
     * range or month/year choice.
     */
    private String periodKey = "";
    /**
     * The eight preset buttons, filled in onCreate; the style, tag and width loops all iterate
     * this list.
     */
    private List<Button> periodButtons = new ArrayList<>();
    Toolbar toolbar;
    MaterialTextView titleText;


    /**
     * Each preset handler runs the same order: clear all preset colours and tags, highlight this
     * button (which also blanks the custom dates), set periodKey, compute dateRange, then click
     * apply so the choice is saved and the screen closes without a second tap.
     */
    private void selectToday(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(todayButton);
        periodKey = "hari_ini";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectYesterday(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(yesterdayButton);
        periodKey = "kemarin";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    /**
     * Restores the placeholder labels and grey colour and empties month and year; periodKey is
     * left as it is.
     */
    private void clearMonthAndYear(View v) {
        monthButton.setText(R.string.month);
        yearButton.setText(R.string.year);
        year = "";
        month = "";
        monthButton.setBackgroundColor(getResources().getColor(R.color.grey_700, null));
        yearButton.setBackgroundColor(getResources().getColor(R.color.grey_700, null));
    }

    /**
     * Empties both fields and dateRange, so submitFilter's range check sees size 0 and moves on to
     * the year-month branch.
     */
    private void clearDates(View v) {
        startDateInput.setText("");
        endDateInput.setText("");
        startDate = "";
        endDate = "";
        // dateRange may have been replaced by a preset's result, so a fresh list is made before
        // clear() if it is null.
        if(dateRange == null) {
            dateRange = new ArrayList<>();
        }
        dateRange.clear();
    }

    /**
     * Label clicks reuse the stored date as the picker's starting day.
     */
    private void onStartDateLabelClick(View v) {
        showExistingDatePicker("start");
    }

    private void onEndDateLabelClick(View v) {
        showExistingDatePicker("end");
    }

    /**
     * Field clicks always open on today and go through the premium date check.
     */
    private void onStartDateFieldClick(View v) {
        showDatePicker("start");
    }

    private void onEndDateFieldClick(View v) {
        showDatePicker("end");
    }

    /**
     * The three stats are blanked first, so values from an earlier choice never survive. Then
     * exactly one branch writes: the preset key, a date range, or a year-month value, in that
     * priority.
     */
    private void submitFilter(View v) {
        loadingBar.setVisibility(View.VISIBLE);
        AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("button", "");
        AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("start_date", "");
        AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("end_date", "");

        // is period button is selected
        if(!periodKey.equals("")) {
            // Only the key is stored for a preset; start_date and end_date stay empty.
            AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("button", periodKey);
        } else {
            // is range button is selected
            if(dateRange != null && dateRange.size() > 0
                    && !("".equals(dateRange.get(0)) && "".equals(dateRange.get(1)))) {
                // Range counts only when the list is non-empty and the two entries are not both
                // empty. For example, ["", ""] left by a cancelled picker falls through.
                // showDatePicker and onCreate always fill two entries before get(1) is reached.
                startDate = dateRange.get(0);
                endDate = dateRange.get(1);
                AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("button", "range");
                AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("start_date", startDate);
                AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("end_date", endDate);
            } else {
                // With no year picked, the current year is used. A missing month still gives a
                // value: year Y with no month is stored as "Y-", and year Y with month "7" as
                // "Y-7".
                if(year.equals("")) {
                    year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                }
                String x = year + "-" + month;
                AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("button", x);
            }
        }
        // The launching intent is reused, so its original extras return along with these three.
        // For presets, date1 and date2 are empty because highlightButton blanked them and this
        // branch does not refill them.
        Intent intent = getIntent();
        intent.putExtra("date1", startDate);
        intent.putExtra("date2", endDate);
        intent.putExtra("periode", periodKey);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectThisWeek(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(thisWeekButton);
        periodKey = "minggu_ini";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectLastWeek(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(lastWeekButton);
        periodKey = "minggu_lalu";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectThisMonth(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(thisMonthButton);
        periodKey = "bulan_ini";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectLastMonth(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(lastMonthButton);
        periodKey = "bulan_lalu";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectThisYear(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(thisYearButton);
        periodKey = "tahun_ini";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    private void selectLastYear(View v) {
        resetButtonStyles();
        resetButtonTags();
        highlightButton(lastYearButton);
        periodKey = "tahun_lalu";
        dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        applyButton.callOnClick();
    }

    /**
     * Only "tahun" is checked by showMonthYearPicker; any other type shows the month list.
     */
    private void pickMonth(View v) {
        String type = "bulan";
        showMonthYearPicker(type);
    }

    private void pickYear(View v) {
        String type = "tahun";
        showMonthYearPicker(type);
    }

    /**
     * Always opens on today's date. It also makes sure dateRange has two slots, so
     * onCustomDatePicked can set index 0 or 1 without an index error.
     */
    void showDatePicker(String type) {
        SimpleDateFormat df1 = new SimpleDateFormat("d MMM yyyy", Locale.US);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if(dateRange == null) {
            dateRange = new ArrayList<>();
        }

        if (dateRange.size() == 0) {
            dateRange.add("");
            dateRange.add("");
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, yy, mm, dd) -> {
            onCustomDatePicked(df, type, view, yy, mm, dd);
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Non-premium users may not pick a day more than 30 days back. The picked day is formatted to
     * yyyy-MM-dd and parsed back, and the gap to now is counted in whole days. For example, 31
     * days back gives 31 > 30 and is refused with a toast, while exactly 30 is allowed. Future
     * days give a negative gap and pass.
     */
    private void onCustomDatePicked(SimpleDateFormat df, String type, DatePicker view1, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d);

        if(!AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            Date date = new LocaleFormatter(getApplicationContext()).parseDate(df.format(c.getTime()));
            long diff = DateRanges.currentTimeMillis() - date.getTime();
            long diffDays = diff / 1000L / 86400L;
            if (diffDays > 30) {
                Toast.makeText(getApplicationContext(), getString(R.string.max_date_range_non_premium), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Clearing periodKey makes submitFilter use the range branch instead of a previously
        // active preset.
        periodKey = "";
        if (type.equals("start")) {
            startDate = df.format(c.getTime());
            startDateInput.setText(df.format(c.getTime()));
            // The string field, the input text and the dateRange slot are updated together, so all
            // three agree.
            dateRange.set(0, startDate);
        } else {
            endDate = df.format(c.getTime());
            endDateInput.setText(df.format(c.getTime()));
            dateRange.set(1, endDate);
        }
    }

    /**
     * Used by the month/year dialog's cancel button.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * For a year, the item text itself is stored. For a month, the list starts with January at
     * position 0, so position + 1 is stored: tapping position 2 stores "3". The chosen button
     * turns colorPrimary and periodKey is cleared, so submit takes the year-month branch if no
     * range is set.
     */
    private void onPeriodItemSelected(PeriodAdapter periodAdapter, String type, DialogInterface dialog, int which) {
        String item = periodAdapter.getItem(which);
        Button button;
        int itemPos;
        if (type.equals("tahun")) {
            year = item;
            yearButton.setText(item);
            button = yearButton;
        } else {
            itemPos = which + 1;
            month = String.valueOf(itemPos);
            monthButton.setText(item);
            button = monthButton;
        }
        button.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
        dialog.dismiss();
        periodKey = "";
        setResult(RESULT_OK);
    }

    /**
     * Seeds the picker from the stored yyyy-MM-dd string for that side, or from today when it is
     * empty. If parsing fails, the seed fields keep their initial 0 values.
     */
    private void showExistingDatePicker(final String which) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int startYear = 0, startMonth = 0, startDay = 0;
        // Without a stored date the picker opens on today
        boolean useToday = false;

        if (which.contentEquals("start")) {
            if (!NumberUtils.isEmpty(startDate)) {
                try {
                    Date date = isoFormat.parse(startDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    startYear = c.get(Calendar.YEAR);
                    startMonth = c.get(Calendar.MONTH);
                    startDay = c.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                useToday = true;
            }
        } else if (which.contentEquals("end")) {
            if (!NumberUtils.isEmpty(endDate)) {
                try {
                    Date date = isoFormat.parse(endDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    startYear = c.get(Calendar.YEAR);
                    startMonth = c.get(Calendar.MONTH);
                    startDay = c.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                useToday = true;
            }
        }

        if (useToday) {
            startYear = Calendar.getInstance().get(Calendar.YEAR);
            startMonth = Calendar.getInstance().get(Calendar.MONTH);
            startDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // Here only the label text and the string field change; periodKey and dateRange
                // are not touched by this path. All preset highlights are reset afterwards.
                Calendar c = Calendar.getInstance();
                c.set(y, m, d);

                if (which.contentEquals("start")) {
                    startDateText.setText(displayFormat.format(c.getTime()));
                    startDate = isoFormat.format(c.getTime());
                } else if (which.contentEquals("end")) {
                    endDateText.setText(displayFormat.format(c.getTime()));
                    endDate = isoFormat.format(c.getTime());
                }
                resetButtonStyles();
                resetButtonTags();
            }
        }, startYear, startMonth, startDay);
        datePickerDialog.show();
    }

    /**
     * Tag "1" marks the highlighted preset; this clears every mark.
     */
    private void resetButtonTags() {
        for (Button button : periodButtons) {
            button.setTag("");
        }
    }

    /**
     * Runs before setContentView so the layout inflates with strings in the saved language. The
     * date formatters here pass Locale.US, so month names stay English either way.
     */
    private void applyLocale() {
        String languageCode = AppPreferences.getInstance(getApplicationContext()).getLang();

        // Apply language change
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(languageCode);
        // Also changes the process default Locale, which affects any later code that formats
        // without an explicit locale.
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // Apply to application context
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    /**
     * Returns every preset to the unselected blue-grey look; callers highlight one button
     * afterwards.
     */
    private void resetButtonStyles() {
        for (Button button : periodButtons) {
            button.setBackgroundColor(getResources().getColor(R.color.blue_grey_100, null));
            button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_grey_500));
        }
    }

    /**
     * Besides the colours and tag, it blanks startDate and endDate and resets both labels to their
     * placeholders, so a preset and a custom range are never shown together.
     */
    private void highlightButton(Button button) {
        button.setBackgroundColor(getResources().getColor(R.color.colorSelesai, null));
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_white));
        button.setTag("1");
        startDate = "";
        endDate = "";
        startDateText.setText(getString(R.string.tgl_mulai));
        endDateText.setText(getString(R.string.tgl_akhir));
    }

    /**
     * Years come from the inclusive range TransactionRepository returns. For example, minimum 2021
     * and maximum 2023 give three items; if the minimum is above the maximum, the list is empty.
     * Months are built from the first day of each month in a fixed year, so all twelve exist, and
     * each is named in Locale.US.
     */
    private void showMonthYearPicker(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dismissDialog(dialogInterface, i));

        ArrayList<String> periods = new ArrayList<>();
        if (type.equals("tahun")) {
            int minYear, maxYear;
            TransactionRepository transactionRepository = new TransactionRepository(getApplicationContext());
            ArrayList<Integer> range = transactionRepository.getTransactionYearRange();
            // Index 0 is read as the lowest year and index 1 as the highest, so the returned list
            // must have at least two entries.
            minYear = range.get(0);
            maxYear = range.get(1);
            for (int i = minYear; i <= maxYear; i++) {
                periods.add(String.valueOf(i));
            }
        } else {
            SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM", Locale.US);
            Calendar monthDate = Calendar.getInstance();
            for (int i = 0; i < 12; i++) {
                monthDate.set(2020, i, 1);
                String monthName = monthDateFormat.format(monthDate.getTime());
                periods.add(monthName);
            }
        }

        // Adapter positions match the periods list, which onPeriodItemSelected relies on to turn a
        // month position into its number.
        final PeriodAdapter periodAdapter = new PeriodAdapter(VFltrPeriod.this, periods);
        builder.setAdapter(periodAdapter, (dialogInterface, i) -> onPeriodItemSelected(periodAdapter, type, dialogInterface, i));
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyLocale must come before setContentView, or the first inflation would use the old
        // language.
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.filter_periode);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.tvTitle);
        loadingBar = findViewById(R.id.pbLoading);

        titleText.setText(getResources().getString(R.string.periode));
        setSupportActionBar(toolbar);
        // A "title" extra from the caller replaces the default period title.
        try {
            if (getIntent().getStringExtra("title") != null) {
                titleText.setText(getIntent().getStringExtra("title"));
            }
        } catch (Exception e) {
        }

        // Bind date display fields
        startDateText = findViewById(R.id.tvTglStart);
        endDateText = findViewById(R.id.tvTglEnd);
        startDateInput = findViewById(R.id.etTgl1);
        endDateInput = findViewById(R.id.etTgl2);

        // Bind period selection buttons
        todayButton = findViewById(R.id.cHariIni);
        yesterdayButton = findViewById(R.id.cKemarin);
        thisWeekButton = findViewById(R.id.cMingguIni);
        lastWeekButton = findViewById(R.id.cMingguLalu);
        thisMonthButton = findViewById(R.id.cBulanIni);
        lastMonthButton = findViewById(R.id.cBulanLalu);
        thisYearButton = findViewById(R.id.cTahunIni);
        lastYearButton = findViewById(R.id.cTahunLalu);

        // Bind month/year picker and clear buttons
        monthButton = findViewById(R.id.btnMonth);
        yearButton = findViewById(R.id.btnYear);
        clearButton = findViewById(R.id.btnClear);
        clearDatesButton = findViewById(R.id.btnClearTgl);
        applyButton = findViewById(R.id.btnApply);

        periodButtons.add(todayButton);
        periodButtons.add(yesterdayButton);
        periodButtons.add(thisWeekButton);
        periodButtons.add(lastWeekButton);
        periodButtons.add(thisMonthButton);
        periodButtons.add(lastMonthButton);
        periodButtons.add(thisYearButton);
        periodButtons.add(lastYearButton);

        // The saved "button" stat is either a preset key, "range", a year-month string, or empty.
        Button targetButton = null;
        String activeButton = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");

        switch (activeButton) {
            case "hari_ini": targetButton = todayButton; break;
            case "kemarin": targetButton = yesterdayButton; break;
            case "minggu_ini": targetButton = thisWeekButton; break;
            case "minggu_lalu": targetButton = lastWeekButton; break;
            case "bulan_ini": targetButton = thisMonthButton; break;
            case "bulan_lalu": targetButton = lastMonthButton; break;
            case "tahun_ini": targetButton = thisYearButton; break;
            case "tahun_lalu": targetButton = lastYearButton; break;
            case "range":
                // range of date
                startDate = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("start_date");
                endDate = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("end_date");
                startDateInput.setText(startDate);
                endDateInput.setText(endDate);

                if(dateRange == null) {
                    dateRange = new ArrayList<>();
                }

                dateRange.clear();

                dateRange.add(startDate);
                dateRange.add(endDate);
                break;
        }
        // Any value that is not a preset or "range" is split on "-". For example, "Y-7" restores
        // year Y and month "7". "Y-" or an empty value throws on split[1]; the catch keeps the
        // year already set, and month stays empty.
        if (!activeButton.equals("range")) {
            if (targetButton == null) {
                try {
                    String split[] = activeButton.split("-");
                    String a = split[0];
                    if (a != null) {
                        year = a;
                    }
                    String b = split[1];
                    if (b != null) {
                        month = b;
                    }
                } catch (Exception ignored) {
                }
            }
            // Converts the stored 1-based month back to Calendar's 0-based index: "7" becomes 6,
            // shown as July. targetButton is nulled so no preset is highlighted at the same time.
            if (!month.equals("")) {
                targetButton = null;
                monthButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
                monthButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_white));
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM", Locale.US);
                Calendar monthDate = Calendar.getInstance();
                monthDate.set(2020, Integer.valueOf(month) - 1, 1);
                monthButton.setText(monthDateFormat.format(monthDate.getTime()));
            }
            if (!year.equals("")) {
                targetButton = null;
                yearButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
                yearButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_white));
                yearButton.setText(year);
            }
        }
        // Restoring periodKey means pressing apply without changes saves the same preset again.
        if (targetButton != null) {
            periodKey = activeButton;
            targetButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary, null));
            targetButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pure_white));
        }

        // Each preset is measured with UNSPECIFIED specs to get its natural width, then every one
        // is set to the widest, so the grid looks even in any language.
        int maxButtonWidth = 0;

        for (Button button : periodButtons) {
            button.setDrawingCacheEnabled(true);
            button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = button.getMeasuredWidth();
            if (button.getMeasuredWidth() > maxButtonWidth) {
                maxButtonWidth = button.getMeasuredWidth();
            }
        }

        for (Button button : periodButtons) {
            button.setWidth(maxButtonWidth);
            button.setGravity(Gravity.CENTER);
        }

        // set on click listener to buttons
        todayButton.setOnClickListener(v -> selectToday(v));
        yesterdayButton.setOnClickListener(v -> selectYesterday(v));
        thisWeekButton.setOnClickListener(v -> selectThisWeek(v));
        lastWeekButton.setOnClickListener(v -> selectLastWeek(v));
        thisMonthButton.setOnClickListener(v -> selectThisMonth(v));
        lastMonthButton.setOnClickListener(v -> selectLastMonth(v));
        thisYearButton.setOnClickListener(v -> selectThisYear(v));
        lastYearButton.setOnClickListener(v -> selectLastYear(v));
        monthButton.setOnClickListener(v -> pickMonth(v));
        yearButton.setOnClickListener(v -> pickYear(v));
        clearButton.setOnClickListener(v -> clearMonthAndYear(v));
        clearDatesButton.setOnClickListener(v -> clearDates(v));
        startDateText.setOnClickListener(v -> this.onStartDateLabelClick(v));
        endDateText.setOnClickListener(v -> this.onEndDateLabelClick(v));
        startDateInput.setOnClickListener(v -> this.onStartDateFieldClick(v));
        endDateInput.setOnClickListener(v -> this.onEndDateFieldClick(v));
        // Apply is also clicked in code by every preset handler.
        applyButton.setOnClickListener(v -> {
            this.submitFilter(v);
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows a close icon in place of the usual up arrow.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves through the back path, skipping submitFilter, so the stats are not
        // rewritten.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Item adapter for the month/year dialog, using the layout's tvText1 row.
     */
    public class PeriodAdapter extends ArrayAdapter<String> {

        private final Context context;
        private final ArrayList<String> items;

        /**
         * Caches the row's label so reused rows skip findViewById.
         */
        public class ViewHolder {
            TextView label;
        }

        public PeriodAdapter(Context context, ArrayList<String> items) {
            super(context, R.layout.item_dialog_sm, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Inflates a row only when there is no recycled view; otherwise the holder comes from the
         * view's tag, set when it was first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            String item = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_dialog_sm, parent, false);
                viewHolder.label = convertView.findViewById(R.id.tvText1);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Text is read from the items list passed to the constructor, the same list the dialog
            // positions refer to.
            viewHolder.label.setText("" + items.get(position));

            // Return the completed view to render on screen
            return convertView;
        }
    }


}
