/*
 * Shows sales statistics for one item, chosen by the "id_item" intent extra: four summary amounts,
 * a table of records and a bar chart of those records for the period stored in preferences.
 * onCreate applies the saved language and checks the user's sales-report permission. It then turns
 * the stored period into a start and end date, loads records through TransactionRepository and
 * gives the same list to both the adapter and the chart. The chart is configured only after items
 * and monthMode are set, because its axis labels depend on both. Picking a new period restarts the
 * activity so that everything is rebuilt.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CartItem;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.adapter.SalesReportAdapter;

import app.dao.ItemDao;
import app.dao.TransactionRepository;
import app.dao.UserDao;

import app.prefs.AppPreferences;

import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class VItmStat extends AppCompatActivity {
    TextView textToday;
    TextView textYesterday;
    TextView textThisMonth;
    TextView textLastMonth;
    ScrollView scrollItems;
    RecyclerView listItems;
    Button periodButton;
    Button chartButton;
    Button tableButton;

    LineChart lineChart;
    BarChart barChart;

    /**
     * Read from the "id_item" extra; when empty no title is set, but the summary and sales queries
     * still receive it.
     */
    private String itemId;
    private SalesReportAdapter adapter;
    private TransactionRepository transactionRepo;
    private LocaleFormatter currencyFormatter;

    /**
     * Start and end dates resolved from the stored period type in onCreate; periodType is also
     * checked by configureBarChart, where "range" leaves the x axis unformatted.
     */
    String periodStart = "";
    String periodEnd = "";
    String periodType = "";

    /**
     * Shared by the adapter and fillChart, so both show the same records in the same order; bar x
     * positions are list index plus one.
     */
    private List<TransactionRecord2> items = new ArrayList<>();

    /**
     * True when DateRanges.needsDateRange accepts the period type; it switches the x axis to month
     * labels and pads the chart to 12 bars.
     */
    private boolean monthMode = false;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    ActivityResultLauncher<Intent> periodLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPeriodResult);

    /**
     * Sets chart and axis options only; data is added later by fillChart. Touch and pinch zoom are
     * off, so the chart is display-only.
     */
    private void configureBarChart() {

        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);

        barChart.setDescription(null);

        barChart.setHorizontalScrollBarEnabled(true);


        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.setDrawGridBackground(false);



        barChart.setPadding(0,0,0,0);
        // Fixed pixel offsets (left 110, bottom 120) keep the y labels and the x labels inside the
        // view, since automatic offsets are replaced.
        barChart.setViewPortOffsets(110, 20, 20, 120);

        barChart.setScaleYEnabled(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);

        if (!periodType.equals("range")) {
            // Month mode forces exactly 13 evenly spaced labels to cover the 12 padded bar
            // positions plus the axis start.
            if (monthMode) {
                int maxCount = 13;
                int labelCount = maxCount;
                xAxis.setLabelCount(labelCount, true);
                xAxis.setValueFormatter(new VItmStat.MonthAxisFormatter());
            }
            else {
                // One label per loaded record; with an empty list the count is 0.
                int maxCount = items.size();
                int labelCount = maxCount;
                xAxis.setValueFormatter(new VItmStat.CountAxisFormatter());
                xAxis.setLabelCount(labelCount, false);
            }
        }


        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        // The y axis starts at 0 so bar heights are comparable, and whole-number granularity stops
        // repeated labels on small totals.
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(new VItmStat.CompactValueFormatter());


        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(1f);
        yAxis.setDrawLabels(true);


        barChart.getLegend().setEnabled(false);
    }

    /**
     * Builds one data set per record, each holding a single entry, so every bar can carry its own
     * label. For example, 5 records give bars at x = 1..5, and in month mode empty bars then fill
     * x = 6..12.
     */
    private void fillChart() {
        ArrayList<BarEntry> xyValues = new ArrayList<>();
        ArrayList<IBarDataSet> newBars = new ArrayList<>();

        TransactionRecord2 record;
        String label;


        for (int i = 0; i < items.size(); i++) {
            try {

                xyValues = new ArrayList<BarEntry>();
                record = items.get(i);


                // The "price" selector reads the record's total.
                long value = getItemValue(record, "price");
                xyValues.add(new BarEntry(i + 1, value));

                // bar labels are cut to 20 characters
                label = record.getCustomerName();
                // A null customer name throws here and is swallowed, leaving the label null rather
                // than skipping the bar.
                try {
                    if (record.getCustomerName().length() > 20) {
                        label = record.getCustomerName().substring(0, 20);
                    }
                }
                catch (Exception err) {
                }


                newBars.add(
                        createBarDataSet(label, xyValues, this.getColor(R.color.red_900)));



            }
            catch (Exception err) {
                break;
            }
        }


        // pad the chart with empty bars up to 12 months
        if (monthMode) {
            // Padding starts right after the last record; with 12 or more records this loop adds
            // nothing.
            for (int i = items.size() + 1; i <= 12; i++) {
                xyValues = new ArrayList<BarEntry>();

                xyValues.add(new BarEntry(i, 0));

                newBars.add(createBarDataSet("", xyValues, this.getColor(R.color.red_900)));
            }
        }


        BarData newChartData = new BarData(newBars);
        barChart.setData(newChartData);

        // animateXY runs a 300 ms animation; invalidate redraws with the new data.
        barChart.animateXY(300, 300);
        barChart.invalidate();
    }

    /**
     * Called before setContentView so that inflated layouts and getString use the saved language.
     * It also sets the process-wide default Locale and updates both the activity's and the
     * application's resources.
     */
    private void applyLocale() {
        String language = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Every bar shares the same formatter and the same dashed legend form, even though the legend
     * is turned off in configureBarChart.
     */
    private BarDataSet createBarDataSet(String label, ArrayList<BarEntry> entries, int color) {
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setDrawIcons(false);
        dataSet.setColor(color);

        dataSet.setValueTextSize(9f);

        dataSet.setValueFormatter(new VItmStat.ItemValueFormatter());
        dataSet.setFormLineWidth(1f);
        dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));


        dataSet.setFormSize(15f);
        return dataSet;
    }

    /**
     * Inner (non-static) class because it reads currencyFormatter, which onCreate sets before
     * fillChart draws any value. Zero values come back as an empty string, so the padded month
     * bars show no number.
     */
    private class ItemValueFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {

            String _value = "" + value;
            _value = currencyFormatter.formatNumber(NumberUtils.toDouble(_value));
            if (_value.equals("0")) {
                _value = "";
            }

            return _value;
        }
    }

    /**
     * Uses the axis value directly as Calendar's zero-based month in a fixed year, with US month
     * names: 0 gives "Jan" and 1 gives "Feb". Any failure falls back to the raw float text.
     */
    private static class MonthAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            String label;
            try {
                DateFormat outputFormat = new SimpleDateFormat("MMM", Locale.US);

                Calendar cal = Calendar.getInstance();
                int year = 2020;
                int month = (int) value;
                int dayOfMonth = 1;

                cal.set(year, month, dayOfMonth);
                label = outputFormat.format(cal.getTime());

            }
            catch (Exception err) {
                label = value+"";
            }

            return label;
        }
    }

    /**
     * Compacts y-axis values. Above one million the value is divided and rounded to one decimal
     * with "M". Otherwise it is grouped with Indonesian symbols, where "." separates thousands,
     * and whole thousands or millions are shortened. For example, 250000 becomes "250.000" and
     * then "250K", 1000000 (not above the limit) becomes "1.000.000" and then "1M", 1500 stays
     * "1.500", and 0 becomes empty.
     */
    private static class CompactValueFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            String formattedValue;
            int million = 1000 * 1000;

            int rounded = Math.round(value);

            if (rounded > million) {
                formattedValue = NumberUtils.roundToString((double) (value / million), 1) + "M";
            }
            else {

                String valueStr = String.valueOf(rounded);

                DecimalFormatSymbols id_ID = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));

                DecimalFormat defaultFormat = new DecimalFormat("#,###", id_ID);


                formattedValue = valueStr;

                formattedValue = defaultFormat.format(NumberUtils.toDouble(formattedValue));

                formattedValue = formattedValue.replace(".000.000", "M");
                formattedValue = formattedValue.replace(".000", "K");
                formattedValue = formattedValue.replaceAll("\\.0$", "");
            }

            if (formattedValue.equals("0")) {
                formattedValue = "";
            }
            return formattedValue;
        }
    }

    /**
     * Nonzero x values get a label with a line break and a middle dot under the number, for
     * example 3 becomes "3    \n ·"; zero keeps "0".
     */
    private static class CountAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {


            String _value = String.valueOf((int) value);
            try {
                if (_value.equals("0")) {
                    _value = "0";
                }
                else {
                    _value = String.valueOf((int) value) + "    \n \u00b7";
                }
            }
            catch (Exception err) {
                _value = String.valueOf(value);
            }




            return _value;
        }
    }

    /**
     * Maps a selector to one string field of the record and converts it to long, dropping any
     * fraction. An unknown selector, or any exception while parsing, returns 0.
     */
    private long getItemValue(TransactionRecord2 record, String type) {
        long value = 0L;

        try {
            switch (type) {
                case "price":
                value = (long)NumberUtils.toDouble(record.getTotal());
                break;

                case "qty": value = (long)NumberUtils.toDouble(record.getSubtotal());
                break;

                case "trx": value = (long)NumberUtils.toDouble(record.getDiscount());
                break;

                case "diskon": value = (long)NumberUtils.toDouble(record.getChange());
                break;

                case "profit": value = (long)NumberUtils.toDouble(record.getPointsRedeemed());
                break;
            }

            return value;
        }
        catch (Exception err) {
        }



        return value;
    }

    /**
     * The result is ignored; restarting makes onCreate read the newly stored period from
     * preferences.
     */
    private void onPeriodResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * The selected button is highlighted amber and the other green; only one of the table and the
     * chart is visible at a time.
     */
    private void showChartView(View view) {
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        scrollItems.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);
    }

    private void showTableView(View view) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        scrollItems.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
    }

    private void openPeriodFilter(View view) {
        Intent openPeriodFilterIntent;
        openPeriodFilterIntent = new Intent(this, VFltrPeriod.class);
        periodLauncher.launch(openPeriodFilterIntent);
    }

    /**
     * Reuses the same intent, so the "id_item" extra is kept across the restart.
     * overridePendingTransition(0, 0) and FLAG_ACTIVITY_NO_ANIMATION hide the transition so the
     * screen appears to refresh in place.
     */
    public void restartActivity(){
        Intent intent = getIntent();
        this.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        this.overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.item_stat);

        textToday = findViewById(R.id.tvItemToday);
        textYesterday = findViewById(R.id.tvItemYesterday);
        textThisMonth = findViewById(R.id.tvItemThisMonth);
        textLastMonth = findViewById(R.id.tvItemLastMonth);
        scrollItems = findViewById(R.id.scrollItems);
        listItems = findViewById(R.id.rvList);
        periodButton = findViewById(R.id.btnPeriode);
        chartButton = findViewById(R.id.btnChart);
        tableButton = findViewById(R.id.btnTable);
        lineChart = findViewById(R.id.lineChart);
        barChart = findViewById(R.id.barChart);


        View rootView = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(rootView);



        // Admins skip the check. Other users are looked up again by id, and their permission JSON
        // is parsed; a null result becomes a default UserPermission.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {

            UserDao userDao = new UserDao(getApplicationContext());
            User sessionUser = userDao.findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());

            UserPermission sessionUserPermission;
            sessionUserPermission = (UserPermission) new Gson().fromJson(sessionUser.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if (sessionUserPermission == null) {
                sessionUserPermission = new UserPermission();
            }

            if (sessionUserPermission.getAllow_sales_report().equals("1")) {
            }
            else {
                // Users without the sales-report permission see a toast and the activity is
                // finished.
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
        }


        // Reads the stored period type; DateRanges turns it into a two-element list of start and
        // end dates.
        periodType = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");
        monthMode = DateRanges.needsDateRange(periodType);
        List<String> dateRange = DateRanges.getDateRange(getApplicationContext(), periodType);

        periodStart = dateRange.get(0);
        periodEnd = dateRange.get(1);

        // Both views start hidden; the callOnClick at the end of onCreate then shows the table and
        // highlights its button.
        scrollItems.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);

        chartButton.setOnClickListener(this::showChartView);
        tableButton.setOnClickListener(this::showTableView);
        periodButton.setOnClickListener(this::openPeriodFilter);


        currencyFormatter = new LocaleFormatter(getApplicationContext());


        itemId = getIntent().getStringExtra("id_item");
        String periode = getIntent().getStringExtra("filter_periode");
        if (!(NumberUtils.isEmpty(itemId))) {
            setTitle(new ItemDao(getApplicationContext()).findById(itemId).getNama());
        }

        transactionRepo = new TransactionRepository(getApplicationContext());
        // The summary reuses CartItem fields: item code holds yesterday, item name holds today,
        // quantity holds last month and price holds this month. Each is formatted as currency.
        CartItem data = transactionRepo.getItemSummary(itemId);

        textYesterday.setText(currencyFormatter.formatCurrency(NumberUtils.toDouble(data.getItemCode())));
        textToday.setText(currencyFormatter.formatCurrency(NumberUtils.toDouble(data.getItemName())));
        textLastMonth.setText(currencyFormatter.formatCurrency(NumberUtils.toDouble(data.getQuantity())));
        textThisMonth.setText(currencyFormatter.formatCurrency(NumberUtils.toDouble(data.getPrice())));

        periodButton.setText(DateRanges.getRangeLabel(getApplicationContext(), periodType));
        items = transactionRepo.getItemSales(itemId, dateRange.get(0), (dateRange.get(1)));

        // Row clicks are ignored; the "item_stat" mode, the item id and the date range are passed
        // to the adapter for its own use.
        adapter = new SalesReportAdapter(this, items, "item_stat", itemId, new SalesReportAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TransactionRecord2 item) {
            }
        });
        adapter.setDateRange(dateRange.get(0), dateRange.get(1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        listItems.setLayoutManager(layoutManager);
        listItems.setAdapter(adapter);

        listItems.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));

        // Must follow the load of items and monthMode, since the label count and formatter are
        // chosen from them.
        configureBarChart();

        fillChart();

        tableButton.callOnClick();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true only lets the action bar show the up arrow.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Premium users, or users for whom canAccessAd is true, get the banner frame hidden. Everyone
     * else has a banner loaded into it through the App application class. Exceptions are
     * swallowed, for example a missing view or a failed cast.
     */
    public void runAdmobBanner(View rootView) {
        boolean hideBanner = false;

        if (AppPreferences.getInstance(getApplicationContext()).isPremium() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            hideBanner = true;
        }
        else {
            hideBanner = false;
        }


        if (hideBanner) {

            try {
                FrameLayout mainAdView = (FrameLayout) rootView.findViewById(R.id.banner_frame);
                mainAdView.setVisibility(View.GONE);
            }
            catch (Exception err2) {
            }
            return;
        }

        try {
            FrameLayout mainAdView = (FrameLayout) findViewById(R.id.banner_frame);
            LinearLayout llFrameBg = (LinearLayout) rootView.findViewById(R.id.llFrameBg);

            App app = (App) getApplication();
            app.loadBanner(mainAdView, llFrameBg);
        }
        catch (Exception err2) {
        }
    }
}
