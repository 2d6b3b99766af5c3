/*
 * Shows an expense report for a stored period as a list, a bar chart and a pie chart, and can
 * export the rows to an Excel sheet. onCreate reads the period key from AppPreferences, turns it
 * into start and end dates, takes the report kind from the "tipe" extra and loads reportItems from
 * ExpenseDao. The bar charts, the pie and the table adapter are all built from that one list.
 * sortKey, switched by the two tab buttons, picks which number of each AmountPair sizes bars and
 * slices: getValue for "price", getTotal for "trx". Picking a new period, or tapping a
 * short-labelled "pengeluaran" row, saves the period and restarts the activity, so onCreate loads
 * everything again.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.net.Uri;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.AmountPair;
import com.galdanix.griyopos.model.TransactionRecord2;

import app.adapter.ExpenseReportAdapter;
import app.dao.ExpenseDao;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.StoragePaths;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VLapExpnsDtl extends AppCompatActivity {
    /**
     * Row shown together with the vertical bar chart of the "pengeluaran" report and hidden again
     * when that report switches to the table.
     */
    private LinearLayout layoutTipe;
    /**
     * periodeButton shows the range label and opens the period picker; chart, table and pie switch
     * the visible view; numTrxButton and pengeluaranButton are the two sort tabs.
     */
    private Button periodeButton, chartButton, tableButton, pieButton;
    private Button numTrxButton, pengeluaranButton, excelButton;
    private TextView tipeDescView;
    private ScrollView itemsScroll;
    private RecyclerView rvList;
    private ExpenseReportAdapter expenseAdapter;
    private ExpenseDao repository;

    LineChart lineChart;
    BarChart barChart;
    HorizontalBarChart hBarChart;
    PieChart pieChart;


    /**
     * The two sort tabs. selectTab greys every button in this list before highlighting the pressed
     * one, so a tab missing from the list would keep its old colour.
     */
    private List<Button> tabButtons = new ArrayList<>();

    /**
     * Rows shared by the table, the charts and the Excel export. onCreate replaces this empty list
     * with the DAO result for the two known report kinds, and onTableClick refills it in place.
     */
    private List<AmountPair> reportItems = new ArrayList<>();
    /**
     * Period bounds from DateRanges.getDateRange. They are passed to every DAO query, and
     * startDate also ends the export file name.
     */
    String startDate = "", endDate = "";
    /**
     * sortKey holds "price" or "trx". Any other value makes getValueByKey return 0 and leaves
     * loadPieData unsorted. subtitle becomes both the title and the start of the export file name.
     */
    String periodeKey = "", reportType = "", sortKey = "price", subtitle = "";
    /**
     * Set from DateRanges.needsDateRange. When true, the bar chart uses month names and pads to 12
     * bars, and the Excel first header becomes the month string.
     */
    private boolean isMonthly = false;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the activity reaches STARTED; registering later, for example inside a click handler,
     * throws.
     */
    ActivityResultLauncher<Intent> periodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onPeriodResult
    );

    /**
     * The result code and data are not read. Any return from the period screen restarts this
     * activity, and onCreate then reads the period again from AppPreferences.
     */
    private void onPeriodResult(ActivityResult result) {
        restartActivity();
    }

    private void onPeriodClick(View v) {
        Intent i = new Intent(getApplicationContext(), VFltrPeriod.class);
        periodLauncher.launch(i);
    }


    /**
     * Shows the bar chart for the current report kind: the vertical one plus the layoutTipe row
     * for "pengeluaran", the horizontal one otherwise. The charts already hold data from
     * selectTab, so nothing is reloaded here.
     */
    private void onChartClick(View v) {
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        itemsScroll.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        lineChart.setVisibility(View.GONE);
        if(reportType.equals("pengeluaran")) {
            layoutTipe.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.VISIBLE);
        } else {
            hBarChart.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Shows only the pie. Its button stays hidden unless canAccessAll allowed it in onCreate.
     */
    private void onPieClick(View v) {
        pieButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        itemsScroll.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
    }

    /**
     * Besides showing the list, for "pengeluaran" it queries the period summary again and refills
     * reportItems in place before notifying the adapter. The charts are not rebuilt until the next
     * selectTab.
     */
    private void onTableClick(View v) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        itemsScroll.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        if(reportType.equals("pengeluaran")) {
            reportItems.clear();
            reportItems.addAll(repository.summarizeByPeriod(startDate, endDate));
            expenseAdapter.notifyDataSetChanged();
            layoutTipe.setVisibility(View.GONE);
        }
    }
    /**
     * Wired to pengeluaranButton in onCreate. It sorts by getValue ("price"), highlights that same
     * button and labels the view as pengeluaran.
     */
    private void onNumTrxClick(View v) {
        // change sorting
        sortKey = "price";
        // Only "top_pengeluaran" is queried again, because its DAO call takes the sort key and
        // caps the result at 100 rows. The period summary keeps its rows, and only the charts are
        // re-sorted in selectTab.
        if(reportType.equals("top_pengeluaran")) {
            reportItems.clear();
            reportItems.addAll(repository.topItemsByRange(sortKey, startDate, endDate,100));
            expenseAdapter.notifyDataSetChanged();
        }
        selectTab(pengeluaranButton);
        tipeDescView.setText(R.string.pengeluaran);
    }

    /**
     * Wired to numTrxButton. It sorts by getTotal ("trx"), highlights that button and sets the
     * transaction caption; otherwise it mirrors onNumTrxClick.
     */
    private void onPengeluaranClick(View v) {
        // change sorting
        sortKey = "trx";
        if(reportType.equals("top_pengeluaran")) {
            reportItems.clear();
            reportItems.addAll(repository.topItemsByRange(sortKey, startDate, endDate,100));
            expenseAdapter.notifyDataSetChanged();
        }
        selectTab(numTrxButton);
        tipeDescView.setText(R.string.transaction);
    }

    /**
     * Asks for storage permission, then goes on only if the permission is already held at the
     * check that follows. The confirmation text differs when MediaStoreHelper reports scoped
     * storage.
     */
    private void onExcelClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (PermissionHelper.hasStoragePermission(this) == false) {
            return;
        }

        String msg = getResources().getString(R.string.file_excel_will_be_generated);
        if (MediaStoreHelper.requiresScopedStorage()) {
            msg = getResources().getString(R.string.file_excel_will_be_generated_Q);
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setNegativeButton(android.R.string.no, VLapExpnsDtl::dismissDialog)
                .setPositiveButton(android.R.string.yes, this::onExportConfirmed)
                .show();
    }
    private static void dismissDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    /**
     * Dialog callbacks arrive on the UI thread, so the whole export runs synchronously there.
     */
    private void onExportConfirmed(DialogInterface dialog, int which) {
        exportExcel();
    }


    /**
     * Receives item taps from the adapter. The "top_product_qty" and "top_product_price" kinds
     * open VItmStat with the row code as "id_item". In "pengeluaran", a label of at most 8
     * characters (the form loadPieData formats as month-year) is saved as the new period, and the
     * restart drills into it. Longer labels and other kinds do nothing.
     */
    private void onExpenseItemClick(AmountPair item) {
        if(reportType.equals("top_product_qty") || reportType.equals("top_product_price")) {
            Intent intent = new Intent(this, VItmStat.class);
            intent.putExtra("id_item", item.getCode());
            startActivity(intent);
        } else if(reportType.equals("pengeluaran")) {
            if (item.getLabel().length() <= 8) {
                String monthYear = item.getLabel();
                AppPreferences.getInstance(getApplicationContext()).setPeriodeStat("button", monthYear);
                restartActivity();
            }
        }
    }

    /**
     * Highlights the pressed tab, then rebuilds the bar chart for the report kind and the pie from
     * reportItems with the current sortKey. It does not query the DAO, so callers set sortKey and
     * refill reportItems first.
     */
    private void selectTab(Button pressed) {
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setBackgroundColor(getResources().getColor(R.color.grey_100, null));
        }

        pressed.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        if(reportType.equals("pengeluaran")) {
            setupBarChart();
            loadBarData();
        } else {
            setupHorizontalBarChart();
            loadHorizontalBarData();
        }
        setupPieChart();
        loadPieData();
    }


    // 1. Inisialisasi Grafik
    private void setupBarChart() {
        // With touch off, this chart cannot be zoomed or scrolled. The fixed viewport offsets, in
        // pixels, leave 110 on the left and 120 at the bottom for axis labels.
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);
        barChart.setHorizontalScrollBarEnabled(true);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(true);

        barChart.setDrawGridBackground(false);
        barChart.setPadding(0,0,0,0);
        barChart.setViewPortOffsets(110, 20, 20, 120);
        barChart.setScaleYEnabled(true);


        XAxis xAxisA = barChart.getXAxis();
        xAxisA.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisA.setDrawAxisLine(true);
        xAxisA.setDrawGridLines(false);
        xAxisA.setCenterAxisLabels(true);
        xAxisA.setDrawLabels(true);
        xAxisA.setGranularityEnabled(false);
        xAxisA.setGranularity(1f);

        // Monthly periods force 13 evenly spaced labels named by MonthValueFormatter. Other
        // periods ask for one label per item, not forced, numbered by CountValueFormatter.
        if(isMonthly == true) {
            xAxisA.setLabelCount(13, true);
            xAxisA.setValueFormatter(new MonthValueFormatter()); // 12 bulan dg 1 label
        } else {
            xAxisA.setLabelCount(reportItems.size(), false);
            xAxisA.setValueFormatter(new CountValueFormatter());
        }

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(new CompactRupiahFormatter());
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(1f);
        yAxis.setDrawLabels(true);

        barChart.getLegend().setEnabled(false);
    }

    // 2. Load Data
    private void loadBarData() {

        // Each item gets its own single-entry data set at x = i + 1, so item 0 sits at x 1 and
        // every bar carries its own label and colour.
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        for(int i=0; i<reportItems.size(); i++) {
            try {
                ArrayList<BarEntry> entries = new ArrayList<>();

                AmountPair itemX = reportItems.get(i);
                long qty = getValueByKey(itemX, sortKey);

                entries.add(new BarEntry(i + 1, qty));
                String labelX = itemX.getLabel();
                try {
                    // Labels are cut to 20 characters; a 25-character label keeps its first 20.
                    if (itemX.getLabel().length() > 20) {
                        labelX = itemX.getLabel().substring(0, 20);
                    }
                } catch (Exception e) {
                }
                dataSets.add(
                        makeBarDataSet(labelX, entries, getColor(R.color.red_900))
                );
            } catch (Exception e) {
                // An exception ends the loop but keeps the bars already built.
                break;
            }
        }


        // pad the remaining months up to 12 with empty bars
        if(isMonthly == true) {
            // j is raised before it is used, so with 3 items the padding bars sit at x 4 through
            // 12; with 12 or more items none are added. Their zero values print no text because
            // CurrencyValueFormatter returns an empty string for 0.
            for(int j = reportItems.size(); j < 12;) {
                j++;
                ArrayList<BarEntry> entries = new ArrayList<>();
                entries.add(new BarEntry(j, 0f));
                dataSets.add(
                        makeBarDataSet("", entries, getColor(R.color.red_900))
                );
            }
        }

       BarData barData = new BarData(dataSets);
        barChart.setData(barData);
        barChart.animateXY(300, 300);

        barChart.invalidate();
    }

    // utilitas lain
    private BarDataSet makeBarDataSet(String keyX, ArrayList<BarEntry> entries, int color) {
        // Builds one bar series with the currency value formatter. The horizontal chart passes
        // colour 0 here for its padding bars.
        BarDataSet set1 = new BarDataSet(entries, keyX);
        set1.setDrawIcons(false);
        set1.setColor(color);
        set1.setValueTextSize(9);
        set1.setValueFormatter(new CurrencyValueFormatter());
        set1.setFormLineWidth(1);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
        set1.setFormSize(15f);

        return set1;
    }

    /**
     * Returns the number that sortKey selects, truncated toward zero by the cast, so 12.9 becomes
     * 12. An unknown key or any exception gives 0.
     */
    private long getValueByKey(AmountPair item, String sortKey) {
        long value = 0;
        try {
            switch (sortKey) {
                case "price":
                    value = (long) NumberUtils.parseDoubleSafe(item.getValue());
                    break;
                case "trx":
                    value = (long) NumberUtils.parseDoubleSafe(item.getTotal());
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
        return value;
    }

    /**
     * Labels a bar index as the number, four spaces, a line break and a middle dot, so 3 becomes
     * "3    \n ·" while 0 stays "0". The float is truncated, so 2.7 reads as 2.
     */
    private static class CountValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float y) {
            int count = (int) y;
            try {
                if(count == 0) return "0";
                return count + "    " + "\n" + " \u00b7";
            } catch (Exception e) {
                return String.valueOf(y);
            }
        }
    }
// Custom Formatter untuk bulan
    private static class MonthValueFormatter extends ValueFormatter {
        /**
         * Treats the axis value as a zero-based Calendar month of a fixed year and prints its US
         * short name: 0 gives "Jan" and 11 gives "Dec". Calendar is lenient by default, so 12
         * rolls over to "Jan" of the next year.
         */
        @Override
        public String getFormattedValue(float value) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
                Calendar cal = Calendar.getInstance();
                int yearOffset = 2020;
                int monthOffset = (int)value;
                cal.set(yearOffset, monthOffset, 1);

                return sdf.format(cal.getTime()); // Kembalikan nama bulan
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Non-static because it needs the activity's context for LocaleFormatter, which is created on
     * every call. A value formatted as "0" returns an empty string, so zero and padding bars show
     * no text.
     */
    private class CurrencyValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float y) {
            LocaleFormatter lf = new LocaleFormatter(getApplicationContext());
            String label = lf.formatInteger( NumberUtils.parseDoubleSafe(String.valueOf(y)) );
            if(label.equals("0")) return "";
            else return label;
        }
    }

    // Custom formatter sederhana
    private static class CompactRupiahFormatter extends ValueFormatter {
        /**
         * Rounds the value and groups thousands with dots using the Indonesian locale, then
         * shortens exact endings. 2.000.000 becomes "2M" and 3.000 becomes "3K", but 1.500.000
         * matches only the ".000" rule and gives "1.500K". A "0" result turns empty, so the zero
         * line has no label.
         */
        @Override
        public String getFormattedValue(float value) {
            // ambil nilai bulat
            String strValue = String.valueOf(Math.round(value));

            // Format ke titik ribuan
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));
            DecimalFormat df = new DecimalFormat("#,###", dfs);
            String ret = df.format(NumberUtils.parseDoubleSafe(strValue));

            // Singkatan
            if (ret.endsWith(".000.000")) ret = ret.substring(0, ret.length() - 8) + "M";
            else if (ret.endsWith(".000")) ret = ret.substring(0, ret.length() - 4) + "K";

            if(ret.equals("0")) return "";
            else return ret;
        }
    }

    /**
     * Builds a Locale from the stored language code, makes it the JVM default and pushes it into
     * both this activity's and the application's Resources. onCreate calls it before
     * setContentView so the layout and later getString calls resolve in that language.
     */
    private void applyLanguage() {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        String lang = appPreferences.getLang();

        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Context appCtx = getApplicationContext();
        Resources appRes = appCtx.getResources();
        appRes.updateConfiguration(config, appRes.getDisplayMetrics());
    }

    private void setupPieChart() {
        // Percent mode turns slice values into shares of the total; PercentFormatter in
        // loadPieData then prints them.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.animateY(500, Easing.EaseInOutQuad);

        // legend
        Legend lgnd = pieChart.getLegend();
        lgnd.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        lgnd.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        lgnd.setOrientation(Legend.LegendOrientation.VERTICAL);
        lgnd.setDrawInside(false);
        lgnd.setXEntrySpace(7);
        lgnd.setYEntrySpace(0f);
        lgnd.setYOffset(0f);

        // entry label styling
        pieChart.setEntryLabelColor(Color.GRAY);
        pieChart.setEntryLabelTextSize(12f);
    }


    private void loadPieData() {
        LocaleFormatter lf = new LocaleFormatter(getApplicationContext());

        ArrayList<PieEntry> entries = new ArrayList<>();

        // SORTING DULU
        List<AmountPair> sortedTrx = new ArrayList<>(reportItems);
        // Sorts a copy in descending order by the field that sortKey picks, so reportItems and the
        // table order stay as loaded. Any other key leaves the copy unsorted.
        switch (sortKey) {
            case "trx":
                Collections.sort(sortedTrx, new Comparator<AmountPair>() {
                    @Override
                    public int compare(AmountPair o1, AmountPair o2) {
                        return Double.compare(
                                NumberUtils.parseDoubleSafe(o2.getTotal()),
                                NumberUtils.parseDoubleSafe(o1.getTotal())   // DESC otomatis
                        );
                    }
                });
                break;


            case "price":
                Collections.sort(sortedTrx, new Comparator<AmountPair>() {
                    @Override
                    public int compare(AmountPair a, AmountPair b) {
                        return Double.compare(
                                NumberUtils.parseDoubleSafe(b.getValue()),
                                NumberUtils.parseDoubleSafe(a.getValue())
                        );
                    }
                });
                break;

        }


        // yang ditampilkan total max
        int maxItem = 8;
        // The loop below stops only when i > maxItem, so indexes 0 through maxItem are taken. That
        // gives up to 9 slices, or 13 for "pengeluaran", before the remainder slice.
        if(reportType.equals("pengeluaran")) maxItem = 12;

        // sum total trx
        ArrayList<TransactionRecord2> trxList = new ArrayList<>();
        // totalTrx sums the sort field over every row, including rows that will not get their own
        // slice, so the rest can become one "other" slice.
        long totalTrx = 0L;
        for(int i=0;i < sortedTrx.size(); i++) {
            AmountPair itemX = sortedTrx.get(i);
            long value = 0;
            value = getValueByKey(itemX, sortKey);
            totalTrx = totalTrx + value;

            TransactionRecord2 trxX = new TransactionRecord2();
            trxX.setCustomerName(itemX.getLabel());
            // The value is stored as text and parsed back below, so each slice uses the same
            // truncated long that went into totalTrx.
            trxX.setTotal(String.valueOf(value));
            trxList.add(trxX);
        }


        long totChkX = 0L;
        for(int i=0;i < trxList.size();i++) {

            // batas max, bila jumlah item lebih, not picked
            if(i > maxItem) break;

            TransactionRecord2 trxX = trxList.get(i);
            long valn = (long)NumberUtils.parseDoubleSafe(trxX.getTotal());
            // The list is sorted descending, so the first zero or negative value means no later
            // row is positive.
            if(valn <= 0) break; // tdk perlu sisanya

            String labX = trxX.getCustomerName();


            try { if(trxX.getCustomerName().length() > 20)
                    labX = trxX.getCustomerName().substring(0, 20); } catch (Exception e) {}

            // prettify label
            try {
                // For "pengeluaran", labels whose untruncated name is longer than 8 characters go
                // through parseLocalDate, and shorter ones through formatMonthYear. A failure
                // keeps the truncated label.
                if (reportType.equals("pengeluaran")) {

                    if(trxX.getCustomerName().length() > 8) {
                        labX = lf.parseLocalDate(labX);
                    } else {
                        labX = lf.formatMonthYear(labX);
                    }
                }
            } catch (Exception e) {
            }

            entries.add(new PieEntry(

                    (long) valn,

                    labX));

            totChkX = totChkX + valn;
        }

        // Ten rows of 100 with maxItem 8 give nine slices worth 900 out of 1000, so an "other"
        // slice of 100 is added.
        long restTotX = totalTrx - totChkX;

        if(restTotX > 0) {
            entries.add(
                    /* others transactions here */
                    new PieEntry((long) restTotX,
                            getString(R.string.other)));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");


        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3);
        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5);

        ArrayList<Integer> colors = new ArrayList<>();
        // Five template palettes plus holo blue make up the slice colours, and the data set cycles
        // through them when there are more slices.
        for (int c : ColorTemplate.VORDIPLOM_COLORS) colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS) colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS) colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS) colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter gets the chart so it adds the percent sign to the shares that percent
        // mode produces.
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);
        pieChart.setData(data);

        // Clears any slice highlighted before the reload.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private void setupHorizontalBarChart() {
        // Unlike the vertical chart, this one allows touch and pinch zoom. Item labels on the
        // category axis are hidden, so the legend outside at the bottom right names each bar by
        // its data set label.
        hBarChart.setPinchZoom(true);
        hBarChart.setTouchEnabled(true);
        hBarChart.setDescription(null);
        hBarChart.setHorizontalScrollBarEnabled(true);

        YAxis rightAxis = hBarChart.getAxisRight();
        rightAxis.setEnabled(false);

        hBarChart.setDrawGridBackground(false);
        hBarChart.setFitBars(true);

        XAxis xAxis = hBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(10f);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawLabels(false);

        YAxis leftAxis = hBarChart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new CompactRupiahFormatter());
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxisA = hBarChart.getAxisRight();
        rightAxisA.setDrawAxisLine(true);
        rightAxisA.setDrawGridLines(false);
        rightAxisA.setAxisMinimum(0f);


        Legend l = hBarChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setYOffset(30f);
        l.setXOffset(0f);
        l.setYEntrySpace(0f);
        l.setTextSize(8f);
    }

    private void loadHorizontalBarData() {
        List<Integer> colorList = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // get colors from resources
        colorList.clear();
        // Twenty-two colours. Item i takes colorList[i % 22], so the 23rd item reuses the first
        // colour.
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.red_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.green_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.yellow_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.grey_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.cyan_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.purple_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.amber_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.brown_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.indigo_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.blue_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.black55));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.deep_orange_400));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.green_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.red_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.yellow_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.grey_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.cyan_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.purple_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.amber_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.brown_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.indigo_700));
        colorList.add(ContextCompat.getColor(getApplicationContext(), R.color.blue_700));

        // pad with empty bars so at least 10 rows are shown
        int remItem = 0;
        // remItem records the number of padding bars only when padding is added; with 10 or
        // more items it stays 0.
        if(reportItems.size() < 10 ) {
            remItem = 10 - reportItems.size();
            int required10 = 10 - reportItems.size();
            // Padding bars take x 1 through remItem, with colour 0 (fully transparent as an ARGB
            // int) and an empty label.
            for(int i=0; i<required10;) {
                i++;
                ArrayList<BarEntry> entries = new ArrayList<>();
                entries.add(new BarEntry(i, 0f));
                dataSets.add(
                        makeBarDataSet("", entries, 0)
                );
            }
        }


        long maxValue = 0;
        for(int i=0; i<reportItems.size(); i++) {
            try {
                AmountPair itemX = reportItems.get(i);

                ArrayList<BarEntry> entries = new ArrayList<>();

                long value = 0;
                try {
                    switch (sortKey) {
                        case "price":
                            value = (long) NumberUtils.parseDoubleSafe(reportItems.get(i).getValue());
                            break;
                        case "trx":
                            value = (long) NumberUtils.parseDoubleSafe(reportItems.get(i).getTotal());
                            break;
                    }
                } catch (Exception e) {
                }

                if (value > maxValue) {
                    maxValue = value;
                }


                // Real items go above the padding, with the first item at the largest x. Three
                // items (remItem 7) land at 10, 9 and 8, and twelve items land at 12 down to 1.
                entries.add(new BarEntry(reportItems.size() - i + remItem,
                        value
                ));

                int colorIdx = i % colorList.size();
                dataSets.add(
                        makeBarDataSet(
                                itemX.getLabel(),
                                entries,
                                colorList.get(colorIdx)
                        )
                );

            } catch (Exception e) {
                // An exception ends the loop but keeps the bars already added.
                break;
            }
        }

        // In a horizontal bar chart the left YAxis carries the values, so it gets the granularity
        // step.
        YAxis xAxisA = hBarChart.getAxisLeft();

        // For maxValue above 10, the step is the largest power of ten not above it: 45 000 gives
        // 10 000 and 350 gives 100. A maximum of 10 or less keeps 1, because the first test is
        // strict.
        int axisnum = 1;
        if(maxValue > 10 && maxValue < 100)
            axisnum = 10;
        else if(maxValue >= 100 && maxValue < 1000)
            axisnum = 100;
        else if(maxValue >= 1000 && maxValue < 10_000)
            axisnum = 1000;
        else if(maxValue >= 10_000 && maxValue < 100_000)
            axisnum = 10_000;
        else if(maxValue >= 100_000 && maxValue < 1_000_000)
            axisnum = 100_000;
        else if(maxValue >= 1_000_000)
            axisnum = 1_000_000;

        xAxisA.setGranularityEnabled(true);
        xAxisA.setGranularity(axisnum);
        BarData data = new BarData(dataSets);


        hBarChart.setData(data);
        hBarChart.animateXY(300, 300);

    }




    /**
     * Relaunches the same intent, with its "tipe" and "subtitle" extras, and finishes this
     * instance, with transitions suppressed on both sides. onCreate then rereads the saved period,
     * which is how a period change takes effect.
     */
    public void restartActivity(){
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    /**
     * Order matters here: the language is set before the layout, the dates before any DAO query,
     * and reportType before the charts and adapter. Charts are built once here;
     * tableButton.callOnClick then makes the list the first view, and selectTab(pengeluaranButton)
     * highlights the price tab and rebuilds the charts.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set locale
        applyLanguage();

        setContentView(R.layout.laporan_expense_dtl);

        repository = new ExpenseDao(getApplicationContext());

        layoutTipe = (LinearLayout) findViewById(R.id.llTipe);
        periodeButton = findViewById(R.id.btnPeriode);
        chartButton = findViewById(R.id.btnChart);
        tableButton = findViewById(R.id.btnTable);
        pieButton = findViewById(R.id.btnPie);
        pengeluaranButton = findViewById(R.id.btnPengeluaran);
        numTrxButton = findViewById(R.id.btnNumTrx);
        excelButton = findViewById(R.id.btnExcel);
        tipeDescView = findViewById(R.id.tvTipeDesc);
        itemsScroll = findViewById(R.id.scrollItems);
        lineChart =findViewById(R.id.lineChart);
        barChart = findViewById(R.id.barChart);
        hBarChart = findViewById(R.id.hBarChart);
        pieChart = findViewById(R.id.pieChart);

        rvList = (RecyclerView) findViewById(R.id.rvList);



        // Pie and Excel are hidden unless canAccessAll allows them.
        pieButton.setVisibility(View.GONE);
        excelButton.setVisibility(View.GONE);

        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll()) {
            pieButton.setVisibility(View.VISIBLE);
            excelButton.setVisibility(View.VISIBLE);
        }


        tabButtons.add(pengeluaranButton);
        tabButtons.add(numTrxButton);

        itemsScroll.setVisibility(View.GONE);
        lineChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);

        periodeKey = AppPreferences.getInstance(getApplicationContext()).getPeriodeStat("button");


        isMonthly = DateRanges.needsDateRange(periodeKey);

        // dates holds the start at index 0 and the end at index 1; both strings go as they are to
        // the DAO and the adapter.
        List<String> dates = DateRanges.getDateRange(
                getApplicationContext(),
                periodeKey);

        startDate = dates.get(0); // String start
        endDate = dates.get(1);   // String end
        // "periode" in any case changes only the button label, because the dates above were
        // already derived from the original key.
        if(periodeKey.equalsIgnoreCase("periode"))
            periodeKey = "-";

        periodeButton.setText(DateRanges.getRangeLabel(getApplicationContext(),
                periodeKey
        ));

        // Only "pengeluaran" and "top_pengeluaran" load rows below. Any other kind keeps the empty
        // list and takes the horizontal chart.
        reportType = getIntent().getStringExtra("tipe");
        subtitle = getIntent().getStringExtra("subtitle");
        setTitle(subtitle);


        periodeButton.setOnClickListener(this::onPeriodClick);
        chartButton.setOnClickListener(this::onChartClick);
        pieButton.setOnClickListener(this::onPieClick);
        tableButton.setOnClickListener(this::onTableClick);
        // Listeners cross by name: pengeluaranButton runs onNumTrxClick (price sort) and
        // numTrxButton runs onPengeluaranClick (trx sort). Each handler highlights the button that
        // triggered it.
        pengeluaranButton.setOnClickListener(this::onNumTrxClick);
        numTrxButton.setOnClickListener(this::onPengeluaranClick);
        excelButton.setOnClickListener(this::onExcelClick);



        switch (reportType) {
            case "pengeluaran":
                reportItems = repository.summarizeByPeriod(startDate, endDate);
                break;
            case "top_pengeluaran":
                reportItems = repository.topItemsByRange("price", startDate, endDate, 100);
                break;
        }

        expenseAdapter = new ExpenseReportAdapter(this,
                reportItems,
                reportType,
                // This points to the method below
                this::onExpenseItemClick
        );
        expenseAdapter.setDateRange(startDate, endDate);

        LinearLayoutManager layoutM = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(layoutM);
        rvList.setAdapter(expenseAdapter);
        rvList.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                DividerItemDecoration.VERTICAL));



        if(reportType.equals("pengeluaran")) {
            setupBarChart();
            loadBarData();
        }
        else {
            setupHorizontalBarChart();
            loadHorizontalBarData();
        }
        setupPieChart();
        loadPieData();
        tipeDescView.setText(R.string.pengeluaran);

        // Makes the list the first view; for "pengeluaran" this also queries the summary again.
        tableButton.callOnClick();

        selectTab(pengeluaranButton);

        MediaStoreHelper.scanDownloadsDir(getApplicationContext());

        View rootView = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(rootView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // requireNonNull throws if the theme gives no action bar. Otherwise the up arrow shows and
        // is handled as back in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After handling home, the call still falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With canAccessAll or canAccessAd the banner frame is hidden; otherwise the App subclass's
     * loadBanner fills it. A missing view or a failing cast is caught, and the screen opens
     * without a banner.
     */
    public void runAdmobBanner(View rootView) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout frameLayout = rootView.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else {
            try {
                FrameLayout bnrMnFrameLay = findViewById(R.id.banner_frame);
                LinearLayout llFrameBg = rootView.findViewById(R.id.llFrameBg);
                App myApp = ((App) getApplication());
                myApp.loadBanner(bnrMnFrameLay, llFrameBg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a header on row 0 and one row per item holding the label, getValue and getTotal. The
     * totals go two rows below the last item, leaving one blank row: 3 items fill rows 1–3 and the
     * totals land on row 5.
     */
    private void exportExcel() {
        ExcelSheetWriter excelSheetWriter = new ExcelSheetWriter();

        // The first header defaults to R.string.tgl. It switches to month for a monthly
        // "pengeluaran" report and to name for "top_pengeluaran".
        String name = getString(R.string.tgl);

        switch (reportType) {
            case "pengeluaran":
                if(isMonthly)
                    name = getString(R.string.month);
                break;

            case "top_pengeluaran":
                name = getString(R.string.name);
                break;
        }


        excelSheetWriter.addCell(0 /* row */, 0 /* column */,  name);
        excelSheetWriter.addCell(0, 1,  getString(R.string.total));
        excelSheetWriter.addCell(0, 2,  getString(R.string.jumlah_b));

        int row = 0;
        double totalVal = 0;
        double totalTrx = 0;
        for( AmountPair item :  reportItems) {
            row++;
            double value = NumberUtils.parseDoubleSafe(item.getValue()); // stk kols 1
            double trx = NumberUtils.parseDoubleSafe(item.getTotal()); // stk kols 2
            excelSheetWriter.addCell(row, 0, NumberUtils.replaceAmpersand(item.getLabel()));
            excelSheetWriter.addCell(row, 1, value);
            excelSheetWriter.addCell(row, 2, trx);
            // count total
            totalVal += value;
            totalTrx += trx;
        }

        // final total
        excelSheetWriter.addCell(row + 2, 0,  getString(R.string.total));
        excelSheetWriter.addCell((row + 2), 1,  totalVal);
        excelSheetWriter.addCell((row + 2), 2,  totalTrx);
        try {
            String name2save = "";
            // The name joins subtitle, the period button text and startDate, so exporting the same
            // report and period again reuses the name; both branches remove the earlier file
            // first.
            name2save = subtitle + " " + periodeButton.getText() + " " + startDate + ".xlsx";


            if (MediaStoreHelper.requiresScopedStorage() == true) {
                try {
                    // Scoped storage: the old Downloads entry is removed by its name without
                    // extension and a new one is inserted through MediaStore. A null URI becomes
                    // an IOException carrying the file name.
                    MediaStoreHelper.deleteFilesByName(getApplicationContext(), NumberUtils.stripFileExtension(name2save));
                    Uri targetUri = getContentResolver().insert(MediaStoreHelper.getDownloadsUri(), MediaStoreHelper.excelValues(name2save));
                    if (targetUri != null) {
                        OutputStream os = getContentResolver().openOutputStream(targetUri);
                        os.write(excelSheetWriter.toStream().toByteArray());
                        os.close();
                    } else {
                        throw new IOException(name2save);
                    }
                    MediaStoreHelper.scanDownloadsDir(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                // Legacy storage: the path is reportsDir + name with no separator added, so
                // StoragePaths.reportsDir must end with one.
                File exportFolder = new File(StoragePaths.reportsDir);
                if (!exportFolder.exists()) {
                    exportFolder.mkdirs();
                }
                File exportFile = new File(StoragePaths.reportsDir + name2save);
                if (exportFile.exists())
                    exportFile.delete();

                OutputStream fos = new FileOutputStream(exportFile);
                excelSheetWriter.writeTo(fos);

            }

            // This toast shows on both storage paths; errors in the scoped branch are logged and
            // passed on to the error toast below.
            Toast.makeText(getApplicationContext(), "Excel: " + name2save, Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            // Failures from either storage branch end here, with the exception message in a toast.
            Toast.makeText(getApplicationContext(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }
}
