/*
 * Shows one customer's transactions for a chosen period as a table and as a bar chart, and lets
 * the user switch between the two views. onCreate reads the saved period to get the start and end
 * dates in S and T. It queries transactions for the table adapter and report rows in Y for the
 * chart. It then builds the chart axes before the bars, because the axis label setup depends on
 * the same flag Z and on Y.size(). Picking a new period, or coming back from the period screen in
 * any way, restarts the activity so everything is reloaded from preferences.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.galdanix.griyopos.model.TransactionRecord;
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

import app.adapter.CustomerReportAdapter;
import app.dao.CustomerDao;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class VPlgnStat2 extends AppCompatActivity {
    ScrollView L;
    RecyclerView M;
    Button N;
    Button O;
    Button P;
    LineChart Q;
    BarChart R;
    /**
     * S and T hold the start and end dates of the selected period, and U holds the saved period
     * key they were derived from.
     */
    String S = "", T = "";
    String U = "";
    /**
     * V is the customer id from the launching intent, and it is used both in the SQL filter and in
     * the report query.
     */
    private String V;
    private CustomerReportAdapter W;
    private TransactionRepository X;
    private List<TransactionRecord2> Y = new ArrayList<>();

    /**
     * Z is true when DateRanges.needsDateRange(U) holds; it switches the X axis to month labels
     * and pads the chart with zero bars up to 12.
     */
    private boolean Z = false;
    private LocaleFormatter a0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the inflated layout and getString
        // calls use the stored language.
        applyLocale();
        setContentView(com.galdanix.griyopos.R.layout.pelanggan_stat2);

        L = findViewById(com.galdanix.griyopos.R.id.scrollItems);
        M = findViewById(com.galdanix.griyopos.R.id.rvList);
        N = findViewById(com.galdanix.griyopos.R.id.btnPeriode);
        O = findViewById(com.galdanix.griyopos.R.id.btnChart);
        P = findViewById(com.galdanix.griyopos.R.id.btnTable);
        Q = findViewById(com.galdanix.griyopos.R.id.lineChart);
        R = findViewById(com.galdanix.griyopos.R.id.barChart);

        // Only non-admin users are checked: their permission JSON is read from the database, and a
        // null parse result falls back to a default UserPermission.
        if (!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")) {
            UserDao userRepo = new UserDao(getApplicationContext());
            User pos = userRepo.findById(
                    AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId()
            );
            Gson gson = new Gson();
            UserPermission userPerm = gson.fromJson(
                    pos.getPermission(), new TypeToken<UserPermission>() {
                    }.getType()
            );
            UserPermission allow = null == userPerm ? new UserPermission() : userPerm;
            if (!allow.getAllow_sales_report().equals("1")) {
                Toast.makeText(getApplicationContext(), getString(com.galdanix.griyopos.R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        U = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");
        Z = DateRanges.needsDateRange(U);
        List<String> date = DateRanges.getDateRange(getApplicationContext(), U);
        S = date.get(0);
        T = date.get(1);

        L.setVisibility(View.GONE);
        R.setVisibility(View.GONE);

        O.setOnClickListener(this::showChart);
        P.setOnClickListener(this::showTable);
        N.setOnClickListener(this::openPeriodPicker);

        a0 = new LocaleFormatter(getApplicationContext());
        V = getIntent().getStringExtra("id_pelanggan");
        if (!NumberUtils.isEmpty(V))
            setTitle(new CustomerDao(getApplicationContext()).findById(V).getNama());

        X = new TransactionRepository(getApplicationContext());
        // Each value passes through sqlLiteral, which doubles single quotes, before it is
        // concatenated into the SQL fragment; a null customer id becomes the text null.
        String filter = " AND t.c_date>='" + sqlLiteral(S) + "' " +
                "AND t.c_date<='" + sqlLiteral(T) + "' " +
                "AND t.id_pelanggan = '" + sqlLiteral(V) + "' ";
        List<TransactionRecord> transactions = X.getTransactionsDesc(filter, 100000, 0);

        N.setText(DateRanges.getRangeLabel(getApplicationContext(), U));
        // Tapping a row opens the transaction detail screen with that transaction's id.
        W = new CustomerReportAdapter(this, transactions, "pelanggan_stat", V,
                new CustomerReportAdapter.CustomerReportListener() {
                    @Override
                    public void onItemClick(TransactionRecord i) {
                        Intent intent = new Intent(getApplicationContext(), VDtlTrx.class);
                        intent.putExtra("id_transaksi", i.getTransactionId());
                        startActivity(intent);
                    }
                });
        // Update filter
        W.setFilter(V, S, T);
        LinearLayoutManager llmItem = new LinearLayoutManager(getApplicationContext());
        M.setLayoutManager(llmItem);
        M.setAdapter(W);
        M.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        // Y feeds only the chart; the table rows come from the separate transactions query above.
        Y = X.getCustomerReport(V, S, T);
        // Setup UI
        setupBarChart();
        loadChartData();

        // Triggering the table button runs showTable, so the table is the default view and the
        // button highlight colours are set at the same time.
        P.callOnClick();
        View rootLayout = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(rootLayout);
    }


    /**
     * String.valueOf turns null into the text null instead of throwing; each ' becomes '', so
     * O'Brien becomes O''Brien.
     */
    private static String sqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Treats the axis value as a zero-based Calendar month in a fixed year, so 0 gives Jan and 11
     * gives Dec; because Calendar is lenient, 12 rolls over to the next Jan.
     */
    private static class MonthAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            try {
                final DateFormat month = new SimpleDateFormat("MMM", Locale.US);
                Calendar cal = Calendar.getInstance();
                cal.set(2020, (int) value, 1);
                return month.format(cal.getTime());
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Fixed viewport offsets reserve pixel space for the left labels (110) and for the two-line
     * bottom labels (120).
     */
    private void setupBarChart() {
        R.setPinchZoom(false);
        R.setTouchEnabled(false);
        R.setDescription(null);
        R.setHorizontalScrollBarEnabled(true);

        YAxis rightAxis = R.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = R.getAxisLeft();
        leftAxis.setEnabled(true);

        R.setDrawGridBackground(false);
        R.setPadding(0, 0, 0, 0);
        R.setViewPortOffsets(110f, 20f, 20f, 120f);
        R.setScaleYEnabled(true);


        XAxis xAxis = R.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);

        // For the range period no formatter is set, so the X axis keeps the chart library's
        // default numeric labels.
        if (!U.equals("range")) {
            if (Z) {
                // Thirteen labels are forced, so the ticks line up with the padded 12 bar slots.
                xAxis.setLabelCount(13, true);
                xAxis.setValueFormatter(new MonthAxisFormatter());
            } else {
                xAxis.setValueFormatter(new CountAxisFormatter());
                // Without forcing, the library may show fewer than Y.size() labels when space is
                // short.
                xAxis.setLabelCount(Y.size(), false);
            }
        }

        YAxis leftAxisFormat = R.getAxisLeft();
        leftAxisFormat.setDrawAxisLine(true);
        leftAxisFormat.setDrawGridLines(true);
        // Totals are never negative here, so the Y axis starts at zero and the bars rise from the
        // baseline.
        leftAxisFormat.setAxisMinimum(0f);
        leftAxisFormat.setValueFormatter(new CompactPriceFormatter());
        leftAxisFormat.setGranularityEnabled(true);
        leftAxisFormat.setGranularity(1f);
        leftAxisFormat.setDrawLabels(true);

        R.getLegend().setEnabled(false);
    }

    /**
     * Every report row gets its own single-entry data set at x = 1, 2, 3 and so on, valued by its
     * total. The outer try means that a failure part-way keeps the bars already added and drops
     * the rest.
     */
    private void loadChartData() {
        List<TransactionRecord2> entries = new ArrayList<>();
        String groupName = "";
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // Create entries and datasets for each category
        try {
            int count = 0;
            for (int a = 0; a < Y.size(); a++) {
                ArrayList<BarEntry> values = new ArrayList<>();
                TransactionRecord2 rec = Y.get(a);
                long ttl = getMetricValue(rec, "price");
                count++;
                values.add(new BarEntry(count, ttl));
                try {
                    // If the name is null, the exception is swallowed and the bar keeps the
                    // previous row's label.
                    groupName = rec.getCustomerName();
                    if (rec.getCustomerName().length() > 20)
                        groupName = rec.getCustomerName().substring(0, 20);
                } catch (Exception ignored) {
                }

                dataSets.add(createBarDataSet(groupName, values, getColor(com.galdanix.griyopos.R.color.red_900)));

            }
        } catch (Exception ignored) {
        }

        // Pads the chart to 12 slots with zero-height bars; for example, 5 rows give real bars at
        // 1 to 5 and empty bars at 6 to 12, and 12 or more rows add none.
        if (Z) {
            //Add dummy bars
            int count2 = Y.size() + 1;
            for (int a = count2; a <= 12; a++) {
                ArrayList<BarEntry> values = new ArrayList<>();
                values.add(new BarEntry(a, 0));
                dataSets.add(createBarDataSet("", values, getColor(com.galdanix.griyopos.R.color.red_900)));

            }
        }

        // Create and set the combined data
        BarData barData = new BarData(dataSets);
        R.setData(barData);
        R.animateXY(300, 300);
        R.invalidate();
    }

    /**
     * Updates both the activity and the application resources, so text loaded through
     * getApplicationContext, such as toasts, also uses the stored language.
     */
    private void applyLocale() {
        AppPreferences pref = AppPreferences.getInstance(getApplicationContext());
        String langCode = pref.getLang();

        android.content.res.Configuration conf = getResources().getConfiguration();

        // After configurating the resources, hence the language, you need to apply
        // the modified Configuration object to the current resource by calling updateConfiguration as below:
        java.util.Locale myLocale = new Locale(langCode);
        java.util.Locale.setDefault(myLocale);
        conf.locale = myLocale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

        android.content.res.Resources resAppCtx = getApplicationContext().getResources();
        resAppCtx.updateConfiguration(conf, resAppCtx.getDisplayMetrics());

    }

    private BarDataSet createBarDataSet(String groupName, ArrayList<BarEntry> values, int color) {
        BarDataSet set = new BarDataSet(values, groupName);
        set.setDrawIcons(false);
        set.setColor(color);
        set.setValueTextSize(9f);
        // ItemLabelFormatter hides the value label on zero bars, which keeps the padding bars
        // unlabelled.
        set.setValueFormatter(new ItemLabelFormatter());
        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0));
        set.setFormSize(15f);
        return set;
    }

    /**
     * Maps a metric key to one record field, parsed as a double and truncated to long, so
     * "12500.75" gives 12500. An unknown key or any exception yields 0, and this screen only asks
     * for "price".
     */
    private long getMetricValue(TransactionRecord2 record, String metric) {
        long value = 0;
        try {
            switch (metric) {
                case "qty":
                    value = (long) NumberUtils.parseDoubleSafe(record.getSubtotal());
                    break;
                case "trx":
                    value = (long) NumberUtils.parseDoubleSafe(record.getDiscount());
                    break;
                case "diskon":
                    value = (long) NumberUtils.parseDoubleSafe(record.getChange());
                    break;
                case "profit":
                    value = (long) NumberUtils.parseDoubleSafe(record.getPointsRedeemed());
                    break;
                case "price":
                    value = (long) NumberUtils.parseDoubleSafe(record.getTotal());
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> b0 = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onFilterResult(result)
    );

    /**
     * The result code is ignored: even when the user backs out of the picker, the activity
     * restarts and reads whatever period is now saved.
     */
    private void onFilterResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * Amber marks the active view button and green marks the inactive one; showTable mirrors this.
     */
    private void showChart(View view) {
        O.setBackgroundColor(getResources().getColor(com.galdanix.griyopos.R.color.amber_300, null));
        P.setBackgroundColor(getResources().getColor(com.galdanix.griyopos.R.color.green_100, null));
        L.setVisibility(View.GONE);
        R.setVisibility(View.VISIBLE);
    }

    private void showTable(View view) {
        L.setVisibility(View.VISIBLE);
        R.setVisibility(View.GONE);
        P.setBackgroundColor(getResources().getColor(com.galdanix.griyopos.R.color.amber_300, null));
        O.setBackgroundColor(getResources().getColor(com.galdanix.griyopos.R.color.green_100, null));
    }

    private void openPeriodPicker(View view) {
        Intent filterIntent = new Intent(this, VFltrPeriod.class);
        b0.launch(filterIntent);
    }


    // Custom value formatter for bar labels
    private class ItemLabelFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            String formattedNumber = String.valueOf(value);
            formattedNumber = a0.formatNumber(NumberUtils.parseDoubleSafe(formattedNumber));
            // When the formatted text is exactly 0 it is blanked, so the zero padding bars carry
            // no label.
            if (formattedNumber.equals("0")) formattedNumber = "";
            return formattedNumber;
        }
    }

    /**
     * Any nonzero value gets the number followed by a line break and a dot, so 3 becomes "3    \n
     * ·"; 0 stays "0".
     */
    private static class CountAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            int count = (int) value;
            try {
                if (count == 0) return "0";
                return count + "    \n ·";
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Values above one million go through roundToString with one decimal plus M. Smaller values
     * are grouped with Indonesian separators, and whole thousand groups are swapped for suffixes:
     * 15000 becomes "15.000" and then "15K", exactly 1000000 becomes "1.000.000" and then "1M",
     * and 12500 stays "12.500".
     */
    private static class CompactPriceFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int valueInt = Math.round(value);
            if (valueInt > 1000000) {
                return NumberUtils.roundToString((value / 1000000), 1) + "M";
            }
            String formattedNumber = String.valueOf(valueInt);
            // Konfigurasi formatter
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));
            DecimalFormat formatter = new DecimalFormat("#,###", symbols);
            String output = formatter.format(NumberUtils.parseDoubleSafe(formattedNumber))
                    .replace(".000.000", "M")
                    .replace(".000", "K")
                    .replaceAll("\\.0$", "");

            // Blanking the 0 label hides the baseline tick text.
            if (output.equals("0")) output = "";
            return output;
        }
    }

    /**
     * Reuses the launching intent, so the customer id extra carries over, and suppresses
     * animations on both the finish and the start, so the reload looks like an in-place refresh.
     */
    public void restartActivity() {
        Intent mainIntent = getIntent();
        overridePendingTransition(0, 0);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(mainIntent);
    }

    /**
     * No menu is inflated; this only turns on the up arrow in the action bar.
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
    public void onResume() {
        super.onResume();
    }

    /**
     * When either access check passes, the banner frame is hidden. Otherwise the application
     * object loads a banner into it. Lookup or load failures are swallowed so the screen still
     * opens.
     */
    public void runAdmobBanner(View v) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()
        ) {
            try {
                v.findViewById(com.galdanix.griyopos.R.id.banner_frame).setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        } else {
            try {
                FrameLayout layoutFrame = findViewById(com.galdanix.griyopos.R.id.banner_frame);
                LinearLayout llBg = v.findViewById(com.galdanix.griyopos.R.id.llFrameBg);
                ((App) getApplication()).loadBanner(layoutFrame, llBg);
            } catch (Exception ignored) {
            }

        }

    }
}
