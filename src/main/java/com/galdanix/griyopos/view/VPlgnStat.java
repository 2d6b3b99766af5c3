/*
 * Shows one customer's sales statistics for a period kept in app preferences: four summary
 * amounts, a scrollable table of that customer's transactions, and a bar chart of each
 * transaction's total. onCreate applies the saved language and checks report permission. It then
 * turns the stored period type into a start and end date via DateRanges, and loads the summary and
 * report rows from TransactionRepository into the text views, the list adapter and the chart. The
 * transaction list must be loaded before setupBarChart and loadChartData, which both read it.
 * Choosing a new period opens a picker activity and, whatever it returns, restarts this activity
 * so onCreate runs again.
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
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CartItem;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.adapter.SalesReportAdapter;
import app.dao.CustomerDao;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class VPlgnStat extends AppCompatActivity {

    TextView itemTodayView, itemYesterdayView, itemThisMonthView, itemLastMonthView;
    ScrollView itemsScroll;
    RecyclerView listView;
    Button periodButton, chartButton, tableButton;
    LineChart lineChart;
    BarChart barChart;
    /**
     * periodType is the stored period key; when it equals "range", setupBarChart leaves the x axis
     * on the chart's default labels.
     */
    String startDate = "", endDate = "", periodType = "";
    private String customerId;
    private TransactionRepository salesRepository;
    private SalesReportAdapter adapter;
    private LocaleFormatter currencyFormatter;
    /**
     * Rows returned by getCustomerReport; loadChartData draws one bar per row, and in item mode
     * its size sets the x label count.
     */
    private List<TransactionRecord2> transactions = new ArrayList<>();
    /**
     * Set in onCreate from DateRanges.needsDateRange; when true the x axis shows month names and
     * loadChartData pads the chart to twelve bars.
     */
    private boolean monthlyMode = false;
    /**
     * Registered as a field initializer, so it exists before the activity is started, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> periodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPeriodResult);

    /**
     * Setup BarChart UI
     */
    private void setupBarChart() {
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);
        barChart.setHorizontalScrollBarEnabled(true);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.setPadding(0, 0, 0, 0); // jarak tampilan chart dari layar
        // Fixed pixel offsets for the plot area: 110 on the left leaves room for the abbreviated
        // value labels, and 120 at the bottom leaves room for the two-line item labels from
        // ItemCountAxisFormatter.
        barChart.setViewPortOffsets(110, 20, 20, 120);
        barChart.setScaleYEnabled(true);

        // Setup X axis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Centred labels with granularity 1 give one label per whole x value, matching bars placed
        // at x 1, 2, 3 and so on.
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        if(!periodType.equals("range")){
            if(monthlyMode){
                // Thirteen labels, forced to even spacing, span the twelve-slot layout that
                // loadChartData builds in monthly mode.
                xAxis.setLabelCount(13, true);
                xAxis.setValueFormatter(new MonthAxisFormatter());
            } else {
                xAxis.setValueFormatter(new ItemCountAxisFormatter());
                // In item mode the label count follows the number of rows; false lets the chart
                // place labels without forcing even spacing.
                xAxis.setLabelCount(transactions.size(), false);
            }
        }

        // Setup Left axis
        AxisBase axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawAxisLine(true);
        axisLeft.setDrawGridLines(true);
        // The value axis starts at zero, so bar heights compare directly against the baseline.
        axisLeft.setAxisMinimum(0);
        axisLeft.setValueFormatter(new AbbreviatedValueFormatter());
        axisLeft.setGranularityEnabled(true);
        axisLeft.setGranularity(1f);
        axisLeft.setDrawLabels(true);

        // Remove legend
        barChart.getLegend().setEnabled(false);
    }

    /**
     * Setup to apply custom language text values on UI
     */
    private void applyLocale(){
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        // Resource config
        Configuration config = getResources().getConfiguration();
        // Locale.setDefault also changes default-locale formatting elsewhere in the process. The
        // configuration is applied to both the activity's and the application's resources, so
        // strings fetched through either context use the chosen language. This runs before
        // setContentView so inflated text picks it up.
        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        config.locale = loc;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Resource Context
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Load and display chart data
     */
    private void loadChartData() {
        List<String> labels = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // Each transaction becomes its own data set holding a single entry at x = i + 1, so each
        // bar can carry its own label; with three rows the bars land at x 1, 2 and 3.
        for (int i = 0; i < transactions.size(); i++) {
            try {
                ArrayList<BarEntry> entries = new ArrayList<>();
                TransactionRecord2 item = transactions.get(i);

                // Bar height is the row's total, truncated to a whole number by getMetricValue.
                long value = getMetricValue(item, "price");
                entries.add(new BarEntry(i + 1, value));

                String name = item.getCustomerName();
                // Names longer than 20 characters are cut to their first 20; a null name throws
                // here, is caught, and the data set keeps a null label.
                try{
                    if(item.getCustomerName().length() > 20){
                        name = item.getCustomerName().substring(0,20);
                    }
                }catch(Exception e){

                }

                BarDataSet dataSet = createBarDataSet(name, entries,
                        getColor(R.color.red_900));
                dataSets.add(dataSet);
            } catch(Exception e) {
                break;
            }
        }
        if(monthlyMode){
            // fil empty months
            for(int i = transactions.size()+1; i <= 12; i++){
                ArrayList<BarEntry> entries = new ArrayList<>();
                entries.add(new BarEntry(i, 0));
                BarDataSet dataSet = createBarDataSet("", entries,
                        getColor(R.color.red_900));
                dataSets.add(dataSet);
            }
        }
        BarData data = new BarData(dataSets);
        barChart.setData(data);
        // Animates both axes over 300 ms; invalidate forces a redraw with the new data.
        barChart.animateXY(300, 300);
        barChart.invalidate();
    }

    /**
     * Create chart bar set data
     */
    private BarDataSet createBarDataSet(String label,
                                             ArrayList<BarEntry> entries,
                                             int color) {
        // Every bar gets the same passed colour, 9-point value text formatted by
        // CurrencyValueFormatter, and a dashed form style.
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setDrawIcons(false);
        dataSet.setColor(color);
        dataSet.setValueTextSize(9f);
        dataSet.setValueFormatter(new CurrencyValueFormatter());
        dataSet.setFormLineWidth(1f);
        dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
        dataSet.setFormSize(15f);
        return dataSet;
    }

    /**
     * Get metric chart value, 0 for an unknown metric
     */
    private long getMetricValue(TransactionRecord2 item, String metricType) {
        // Maps a metric key to one string field of the record, parses it with parseDoubleSafe and
        // casts to long, which drops any fraction: "12500.75" becomes 12500. Unknown keys and any
        // exception yield 0. Only "price", the total, is requested here.
        String value;
        try {
            switch (metricType) {
                case "qty":
                    value = item.getSubtotal();
                    break;
                case "trx":
                    value = item.getDiscount();
                    break;
                case "diskon":
                    value = item.getChange();
                    break;
                case "profit":
                    value = item.getPointsRedeemed();
                    break;
                case "price":
                    value = item.getTotal();
                    break;
                default:
                    return 0;
            }
            return (long) NumberUtils.parseDoubleSafe(value);
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * Custom value and text axis chart formatter
     */
    private class CurrencyValueFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // The float is turned into text and parsed back so it can go through the activity's
            // currencyFormatter, which is why this class is an inner, non-static class. A result
            // of "0" becomes empty, so zero-height padding bars carry no label.
            String stringValue = String.valueOf(value);
            String formattedNumber = currencyFormatter.formatNumber(
                    NumberUtils.parseDoubleSafe(stringValue));
            return formattedNumber.equals("0") ? "" : formattedNumber;
        }
    }

    /**
     * Chart axis formatter for month
     */
    private static class MonthAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            try {
                // The axis value is used directly as Calendar's zero-based month index: 0 formats
                // as Jan and 11 as Dec, and the lenient default Calendar rolls 12 over to Jan.
                // Locale.US keeps English abbreviations whatever language applyLocale chose.
                DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                Calendar calendar = Calendar.getInstance();
                calendar.set(2020, (int) value, 1);
                return monthFormat.format(calendar.getTime());
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Chart axis formatter for number of item
     */
    private static class ItemCountAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            try {
                int count = (int) value;
                // Takes the whole part of the x value; 0 prints as "0", and any other count prints
                // as the number followed by spaces, a line break and a dot, so 3.0 becomes "3
                // \n ·".
                return (count == 0) ? "0" : count + "    \n ·" ;
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Chart axis formatter for long numberic value
     */
    private static class AbbreviatedValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // Rounds first; above one million, the raw value is divided by a million, passed to
            // roundToString with one decimal place, and given an "M" suffix.
            int intValue = Math.round(value);
            if (intValue > 1000000) {
                return NumberUtils.roundToString(value / 1000000, 1) + "M";
            }
            String number = String.valueOf(intValue);
            // Indonesian symbols group thousands with '.', which the replacements rely on. 5000
            // formats as "5.000" and becomes "5K", and exactly 1000000 formats as "1.000.000" and
            // becomes "1M". 2500 stays "2.500" because it has no ".000" group. Zero returns an
            // empty label.
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));
            String formatted = new DecimalFormat("#,###", symbols).format(
                            NumberUtils.parseDoubleSafe(number))
                    .replace(".000.000", "M")
                    .replace(".000", "K")
                    .replaceAll("\\.0$", "");
            return formatted.equals("0") ? "" : formatted;
        }
    }

    private void onPeriodResult(ActivityResult result) {
        // The result code and data are ignored, so even a cancelled picker reloads the screen.
        restartActivity();
    }

    private void showChartView(View view) {
        // The active mode's button turns amber and the other turns green, and only one of the
        // table scroll view and the chart stays visible. The View parameter lets it serve as a
        // click listener.
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        itemsScroll.setVisibility(View.GONE);
        barChart.setVisibility(View.VISIBLE);
    }

    private void showTableView(View view) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        itemsScroll.setVisibility(View.VISIBLE);
        barChart.setVisibility(View.GONE);
    }

    private void openPeriodPicker(View view) {
        // After the picker returns, onPeriodResult restarts this activity, and onCreate reads the
        // period from AppPreferences again.
        Intent intent = new Intent(this, VFltrPeriod.class);
        periodLauncher.launch(intent);
    }

    public void restartActivity() {
        // Reusing the current intent keeps extras such as id_pelanggan for the new instance.
        // Disabling transitions before finish and again before start, plus the no-animation flag,
        // makes the reload appear in place.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * pelanggan stat for chart
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply current language config to this activity
        applyLocale();

        setContentView(R.layout.pelanggan_stat);

        itemTodayView = findViewById(R.id.tvItemToday);
        itemYesterdayView = findViewById(R.id.tvItemYesterday);
        itemThisMonthView = findViewById(R.id.tvItemThisMonth);
        itemLastMonthView = findViewById(R.id.tvItemLastMonth);
        itemsScroll = findViewById(R.id.scrollItems);
        listView = findViewById(R.id.rvList);
        periodButton = findViewById(R.id.btnPeriode);
        chartButton = findViewById(R.id.btnChart);
        tableButton = findViewById(R.id.btnTable);
        lineChart = findViewById(R.id.lineChart);
        barChart = findViewById(R.id.barChart);

        // check access
        User loggedUser = AppPreferences.getInstance(getApplicationContext()).loadUser();
        // Non-admin users are looked up again by id and their permission JSON is parsed; Gson
        // returns null for null or empty JSON, which falls back to a default UserPermission.
        // Access needs allow_sales_report equal to "1"; otherwise a toast is shown and finish is
        // called.
        if(!loggedUser.getIsAdmin().equals("1")) {
            UserDao userDao = new UserDao(getApplicationContext());
            User user = userDao.findById(AppPreferences.getInstance(
                    getApplicationContext()).loadUser().getUserId());
            UserPermission permission = new Gson().fromJson(user.getPermission(),
                    new TypeToken<UserPermission>() {}.getType());
            if(permission == null)
                permission = new UserPermission();
            if(!permission.getAllow_sales_report().equals("1")){
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // menampilkan secara visual dari setiap komponen

        periodType = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");
        // monthlyMode and the date range both come from the same stored period key. dateRange
        // holds the start date at index 0 and the end date at index 1, and both go to the report
        // query and the adapter.
        monthlyMode = DateRanges.needsDateRange(periodType);
        List<String> dateRange = DateRanges.getDateRange(getApplicationContext(), periodType);
        startDate = dateRange.get(0);
        endDate = dateRange.get(1);

        // Both views start hidden; tableButton.callOnClick at the end of onCreate shows the table
        // as the initial mode.
        itemsScroll.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        chartButton.setOnClickListener(this::showChartView);
        tableButton.setOnClickListener(view -> {
            showTableView(view);
        });
        periodButton.setOnClickListener(view -> {
            openPeriodPicker(view);
        });

        currencyFormatter = new LocaleFormatter(getApplicationContext());
        customerId = getIntent().getStringExtra("id_pelanggan");
        getIntent().getStringExtra("filter_periode");

        // mendapatkan data dari db
        if(!NumberUtils.isEmpty(customerId)){
            CustomerDao customerDao = new CustomerDao(getApplicationContext());
            setTitle(customerDao.findById(customerId).getNama());
        }

        salesRepository = new TransactionRepository(getApplicationContext());
        // The summary comes back as a CartItem whose fields carry the four totals. Item code fills
        // yesterday, item name fills today, quantity fills last month and price fills this month,
        // each parsed and formatted as currency.
        CartItem summary = salesRepository.getSummaryForCustomer(customerId);

        itemYesterdayView.setText(currencyFormatter.formatCurrency(
                NumberUtils.parseDoubleSafe(summary.getItemCode())));
        itemTodayView.setText(currencyFormatter.formatCurrency(
                NumberUtils.parseDoubleSafe(summary.getItemName())));
        itemLastMonthView.setText(currencyFormatter.formatCurrency(
                NumberUtils.parseDoubleSafe(summary.getQuantity())));
        itemThisMonthView.setText(currencyFormatter.formatCurrency(
                NumberUtils.parseDoubleSafe(summary.getPrice())));

        periodButton.setText(DateRanges.getRangeLabel(getApplicationContext(), periodType));
        // Loaded before setupBarChart because its size sets the item-mode label count.
        transactions = salesRepository.getCustomerReport(customerId, startDate, endDate);
        adapter = new SalesReportAdapter(this,
                transactions, "pelanggan_stat", customerId,
                new SalesReportAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(TransactionRecord2 item) {
                        // Item click handling if needed
                    }
                });
        adapter.setDateRange(dateRange.get(0), dateRange.get(1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                LinearLayoutManager.VERTICAL));

        // Setup chart
        setupBarChart();
        loadChartData();
        // Runs the table button's listener, showing the table and highlighting its button as the
        // starting mode.
        tableButton.callOnClick();

        //banner ads
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on the up arrow in the action bar; no menu items are inflated.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like Back; the event is still passed to the superclass afterwards.
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void runAdmobBanner(View v){
        // When either preference check passes, the banner frame is hidden and no ad loads.
        // Otherwise the frame and its background layout are handed to App.loadBanner. Exceptions,
        // such as a layout without these views, are swallowed.
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()){
            try{
                FrameLayout banner = v.findViewById(R.id.banner_frame);
                banner.setVisibility(View.GONE);
            }catch(Exception err){}
            return;
        }
        try{
            FrameLayout banner = findViewById(R.id.banner_frame);
            LinearLayout llBanner = v.findViewById(R.id.llFrameBg);
            ((App)getApplication()).loadBanner(banner, llBanner);
        }catch(Exception err){}
    }
}
