/*
 * Shows sales statistics for one item over a stored reporting period, both as a transaction list
 * and as a bar chart. onCreate checks the user's sales-report permission and reads the period from
 * preferences. It turns that period into start and end dates, which both filter the transaction
 * list and select the item's sales records loaded into items. configureBarChart must run after
 * items is loaded because it sizes the axis labels from it, and populateChart then turns each
 * record into its own bar. Choosing a new period through the picker restarts the activity so all
 * of this is rebuilt from the saved preference.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReportItemAdapter;
import app.dao.ItemDao;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VItmStat2 extends AppCompatActivity {

    /**
     * Wraps the transaction list; showTable and showChart toggle it against barChart so only one
     * of them is visible at a time.
     */
    ScrollView listScroll;

    RecyclerView rvList;

    Button periodButton;

    Button chartButton;

    Button tableButton;

    LineChart lineChart;

    BarChart barChart;

    /**
     * These remain empty strings until onCreate fills them; configureBarChart compares periodType
     * with "range" to decide the x-axis labels.
     */
    String startDate="",endDate="",periodType="";

    private ReportItemAdapter adapter;
    private TransactionRepository trxRepo;
    private LocaleFormatter currencyFormatter;
    /**
     * Starts empty, so items.size() is 0 until onCreate replaces it with the loaded sales records
     * just before the chart is configured.
     */
    private List<TransactionRecord2> items = new ArrayList<>();
    /**
     * Taken from the id_item extra; restartActivity relaunches the same intent, so it survives a
     * period change.
     */
    private String itemId;

    /**
     * True when DateRanges says the stored period needs a date range; it switches the x axis to
     * month names and pads the chart out to twelve bars.
     */
    private boolean isRangeMode = false;

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires. Any result, including a cancel, restarts the screen so onCreate reads the newly
     * saved period.
     */
    ActivityResultLauncher<Intent> periodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPeriodResult(result));
    private void onPeriodResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * Touch is disabled, so the chart is display only. For a "range" period no x formatter is set
     * and the library's default labels appear. Otherwise range mode forces 13 evenly spaced month
     * labels, and other periods number the bars with one label per record.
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
        float left=20f;
        float top=110f;
        float right=20f;
        float bottom=120f;
        barChart.setViewPortOffsets(top, right, left, bottom);
        barChart.setScaleYEnabled(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        // Granularity 1 keeps labels on whole x values, matching the integer x positions that
        // populateChart gives each bar.
        xAxis.setGranularity(1f);

        if(!periodType.equals("range")) {
            if (isRangeMode) {
                xAxis.setLabelCount(13, true);
                xAxis.setValueFormatter(new MonthLabelFormatter());
            } else {
                xAxis.setValueFormatter(new CountLabelFormatter());
                xAxis.setLabelCount(items.size(), false);
            }
        }
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        // Starting the y axis at 0 keeps the zero-height padding bars on the baseline.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new AbbreviatedValueFormatter());
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawLabels(true);

        barChart.getLegend().setEnabled(false);
    }

    /**
     * Each record becomes its own data set holding one bar at x = index + 1, labelled with the
     * customer name cut to 20 characters; for three records the bars sit at x = 1, 2 and 3. If
     * reading any record throws, the loop stops and only the bars already built are drawn.
     */
    private void populateChart() {
        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        int counter;

        counter=0;
        for (;counter<items.size();counter++) {
            try {
                ArrayList<BarEntry> yValues = new ArrayList<>();
                TransactionRecord2 record= items.get(counter);
                // Only "price" is requested here, which getItemValue reads from the record's
                // total.
                long dataY = getItemValue(record, "price");
                yValues.add(new BarEntry(counter+1, dataY));

                String name=record.getCustomerName();
                // A null customer name throws inside this try and is swallowed, leaving name null
                // as the set's label.
                try{
                    if(record.getCustomerName().length() > 20)
                        name = record.getCustomerName().substring(0, 20);
                }catch (Exception e){}

                BarDataSet set = createDataSet(name, yValues, getColor(R.color.red_900));
                barDataSets.add(set);
            } catch (Exception e) {
                break;
            }
        }

        // Pad the remaining months with empty bars
        if(isRangeMode){
            // In range mode the chart always spans twelve positions: with 3 records, empty bars
            // are added at x = 4 through 12; with 12 or more records nothing is added.
            for (int month=items.size()+1;month<=12;month++) {
                ArrayList<BarEntry> yValues = new ArrayList<>();
                yValues.add(new BarEntry(month, 0));
                BarDataSet set = createDataSet("", yValues, getColor(R.color.red_900));
                barDataSets.add(set);
            }
        }

        BarData data = new BarData(barDataSets);
        barChart.setData(data);

        barChart.animateXY(300, 300);
        barChart.invalidate();
    }

    /**
     * Formats y-axis values with Indonesian grouping, where the thousands separator is a dot, then
     * shortens whole thousands. Values above 1,000,000 go to NumberUtils.roundToString with one
     * decimal place plus "M", e.g. 2,500,000 passes 2.5. Otherwise 25,000 becomes "25.000" and
     * then "25K", and 12,500 stays "12.500" because only the exact ".000" pattern is replaced. A
     * zero label comes back empty.
     */
    private static class AbbreviatedValueFormatter extends ValueFormatter {
            @Override
            public String getFormattedValue(float value) {
                int round = Math.round(value);
                if(round > 1000000){
                    return NumberUtils.roundToString((value / 1000000), 1) + "M";
                }

                String roundText = String.valueOf(round);

                String paramCurrAbb="in";
                String paramCurrCountry ="ID";

                DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(new Locale(paramCurrAbb, paramCurrCountry));
                String formatData = "#,###";
                DecimalFormat decimalFormat = new DecimalFormat(formatData,otherSymbols);

                // The million pattern is replaced first; exactly 1,000,000 gives "1.000.000" and
                // then "1M", whereas replacing ".000" first would give "1KK".
                String roundFormatted = decimalFormat.format(NumberUtils.parseDoubleSafe(roundText))
                        .replace(".000.000","M") //million
                        .replace(".000","K") //thousands
                        .replaceAll("\\.0$","");
                if(roundFormatted.equals("0")) return "";
                return roundFormatted;
            }
        }

        /**
         * Labels each bar's value with the activity's currencyFormatter, which is why this class
         * is not static. When the formatted text is "0" the label is empty, which keeps zero bars
         * such as the range-mode padding unlabelled.
         */
        private class PriceLabelFormatter extends ValueFormatter {
            @Override
            public String getFormattedValue(float value) {
                String roundText = String.valueOf(value);
                String roundFormatted = currencyFormatter.formatNumber(NumberUtils.parseDoubleSafe(roundText));
                if(roundFormatted.equals("0")) return "";
                return roundFormatted;
            }
        }

    /**
     * Truncates the x value to an int and returns it followed by spaces, a line break and a middle
     * dot, e.g. 3 gives "3    \n ·"; 0 gives a plain "0".
     */
    private static class CountLabelFormatter extends ValueFormatter {
            @Override
            public String getFormattedValue(float value) {
                int number = (int) value;
                try{
                    if(number == 0) return "0";
                    return number + "    \n \u00B7" ;
                }catch (Exception e) {
                    return String.valueOf(value);
                }
            }
        }

    /**
     * Uses the x value as Calendar's zero-based month index in a fixed year and prints the US
     * short month name, so 0 gives "Jan" and 1 gives "Feb". Calendar is lenient by default, so 12
     * rolls over to the next year's "Jan".
     */
    private static class MonthLabelFormatter extends ValueFormatter {
            @Override
            public String getFormattedValue(float value) {
                try {
                    DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.US);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(2020, (int)value, 1); // Set the year to an arbitrary value
                    String monthName = dateFormat.format(calendar.getTime());
                    return monthName;
                }catch (Exception e) {
                    return String.valueOf(value);
                }
            }
        }

    /**
     * Builds a single-colour data set whose value labels go through PriceLabelFormatter; the given
     * name becomes the set's label.
     */
    private BarDataSet createDataSet(String name, ArrayList<BarEntry> values, int color) {
        BarDataSet set = new BarDataSet(values, name);
        set.setDrawIcons(false);
        set.setColor(color);
        set.setValueTextSize(9);
        set.setValueFormatter(new PriceLabelFormatter());

        set.setFormLineWidth(1.0f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
        set.setFormSize(15f);

        return set;
    }
    /**
     * Maps a type key to one string field of the record, parses it and truncates toward zero, e.g.
     * 1999.9 becomes 1999. An unknown key, or any exception while reading or parsing, yields 0.
     */
    private long getItemValue(TransactionRecord2 item, String type){
        long value=0;
        try{
            switch (type){
                case "trx":
                    value = (long) NumberUtils.parseDoubleSafe(item.getDiscount());
                    break;
                case "qty":
                    value = (long) NumberUtils.parseDoubleSafe(item.getSubtotal());
                    break;
                case "diskon":
                    value = (long) NumberUtils.parseDoubleSafe(item.getChange());
                    break;
                case "profit":
                    value = (long) NumberUtils.parseDoubleSafe(item.getPointsRedeemed());
                    break;
                case "price":
                    value = (long) NumberUtils.parseDoubleSafe(item.getTotal());
                    break;
            }
        }catch (Exception e){}
        return value;
    }

    /**
     * Relaunches this activity with its original intent, so the id_item extra is kept, while the
     * zero transitions and the no-animation flag make the reload appear in place.
     */
    public void restartActivity() {
        Intent mIntent = getIntent();
        overridePendingTransition(0, 0);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(mIntent);
    }

    /**
     * Applies the saved language to the activity's and the application's resources and to the JVM
     * default locale. onCreate calls it before setContentView so inflated layouts and getString
     * use that language.
     */
    private void applySavedLocale() {
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration configuration = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySavedLocale();
        setContentView(R.layout.pelanggan_stat2);
        listScroll = (ScrollView) findViewById(R.id.scrollItems);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        periodButton = (Button) findViewById(R.id.btnPeriode);
        chartButton = (Button) findViewById(R.id.btnChart);
        tableButton = (Button) findViewById(R.id.btnTable);
        lineChart = (LineChart) findViewById(R.id.lineChart);
        barChart = (BarChart) findViewById(R.id.barChart);

        // Non-admin users are checked against the allow_sales_report flag in their JSON permission
        // string; a null result from Gson falls back to a default UserPermission.
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            UserDao userDao = new UserDao(getApplicationContext());
            User loggedInUser = userDao.findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            String userPermission = loggedInUser.getPermission();
            Gson jsonSerializer = new Gson();
            Type type = new TypeToken<UserPermission>() {}.getType();
            UserPermission myCustomObj = jsonSerializer.fromJson(userPermission, type);
            if (myCustomObj == null) myCustomObj = new UserPermission();
            if (!myCustomObj.getAllow_sales_report().equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // The period key comes from preferences, and the first two entries of the list DateRanges
        // returns are taken as the start and end dates.
        periodType = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");
        isRangeMode = DateRanges.needsDateRange(periodType);
        List<String> dates = DateRanges.getDateRange(getApplicationContext(), periodType);
        startDate = dates.get(0);
        endDate = dates.get(1);

        // Both views start hidden; the tableButton click at the end of onCreate picks the one
        // shown first.
        listScroll.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);

        chartButton.setOnClickListener(v -> showChart(v));
        tableButton.setOnClickListener(v -> showTable(v));
        periodButton.setOnClickListener(v -> openPeriodPicker(v));

        currencyFormatter = new LocaleFormatter(getApplicationContext());

        itemId = getIntent().getStringExtra("id_item");
        // The title is set from the item's name only when an id was passed.
        if (!NumberUtils.isEmpty(itemId)) {
            ItemDao itemDao = new ItemDao(getApplicationContext());
            setTitle(itemDao.findByIdWithStockInfo(itemId).getNama());
        }

        trxRepo = new TransactionRepository(getApplicationContext());

        // Escape quotes so the item id cannot break out of the SQL literal
        String safeItemId = itemId == null ? null : itemId.replace("'", "''");
        String filterSql = " AND t.c_date>='"+startDate+"' AND t.c_date<='"+endDate+"' AND t.id_transaksi IN " +
                "(SELECT id_transaksi FROM toko_transaksi_detail WHERE id_item = '"+safeItemId+"' ) ";
        List<TransactionRecord> q = trxRepo.getTransactionsDesc(filterSql,100000,0);
        periodButton.setText(DateRanges.getRangeLabel(getApplicationContext(),periodType));

        // Tapping a transaction opens its detail screen by transaction id.
        adapter = new ReportItemAdapter(this, q, "pelanggan_stat", itemId, new ReportItemAdapter.ReportClickListener() {
            @Override
            public void onClick(TransactionRecord record) {
                Intent i = new Intent(getApplicationContext(), VDtlTrx.class);
                i.putExtra("id_transaksi", record.getTransactionId());
                startActivity(i);
            }
        });

        adapter.setFilter(itemId,startDate,endDate);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(llm);
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        // This must run before configureBarChart, which sizes the count labels from items.size().
        items = trxRepo.getItemSales(itemId, startDate, endDate);
        configureBarChart();
        populateChart();
        // Selects the table view as the starting state by running showTable's colour and
        // visibility changes.
        tableButton.callOnClick();

        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    /**
     * Highlights the chart button in amber, resets the table button to green and swaps the visible
     * view; showTable is its mirror.
     */
    private void showChart(View v) {
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300,null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100,null));
        listScroll.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);
    }

    private void showTable(View v) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300,null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100,null));
        listScroll.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
    }

    private void openPeriodPicker(View v) {
        Intent i = new Intent(this, VFltrPeriod.class);
        periodLauncher.launch(i);
    }

    /**
     * No menu items are inflated; this only shows the up arrow, which onOptionsItemSelected turns
     * into a back press.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    /**
     * When either preference check passes, the banner frame is hidden and no ad is loaded;
     * otherwise the application object loads a banner into the frame. Lookup or load failures are
     * swallowed so a layout without these views does not crash the screen.
     */
    public void runAdmobBanner(View view){
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout banner_frame = view.findViewById(R.id.banner_frame);
                banner_frame.setVisibility(View.GONE);
            }catch(Exception e){}
            return;
        }
        try {
            FrameLayout banner_frame = findViewById(R.id.banner_frame);
            LinearLayout llFrameBg = view.findViewById(R.id.llFrameBg);
            ((App) getApplication()).loadBanner(banner_frame, llFrameBg);
        }catch(Exception e){}
    }
}
