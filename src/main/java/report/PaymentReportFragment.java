/*
 * Shows a payment report for the chosen date range as a table, a vertical or horizontal bar chart
 * and a pie chart, and can export the rows to an Excel sheet. Rows come from PaymentStore into the
 * shared items list, and the table adapter, both bar charts, the pie chart and the export all read
 * it, so reloads refill that list in place. The mode field picks date rows ("periode") or method
 * rows ("jenis"). The sortKey field picks whether charts plot amounts ("price") or transaction
 * counts ("trx"). A period change comes back through an activity-result launcher, and most
 * refreshes go through triggerTableLoad, which clicks the table button so a single handler reloads
 * rows and redraws every chart.
 */
package report;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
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
import com.galdanix.griyopos.model.PaymentSummary;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.galdanix.griyopos.view.VFltrPeriod;
import com.galdanix.griyopos.view.VNvg;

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

import app.adapter.PaymentReportAdapter;
import dao.SettingDao;
import app.dao.PaymentStore;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.StoragePaths;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

/**
 * Lifecycle order matters: onCreateView applies the locale, creates the stores and binds views,
 * and onViewCreated loads the first rows and wires every listener, so handlers never run before
 * the fields they touch are set.
 */
public class PaymentReportFragment extends Fragment {
    private SettingDao reportHelper;
    /**
     * Source of all summary rows; both list queries take the startDate and endDate strings held
     * below.
     */
    private PaymentStore repository;

    private ScrollView itemsScroll;
    private RecyclerView recyclerView;
    private Button periodButton, chartButton, tableButton, paymentButton, numTrxButton, pieButton;
    private Button excelButton;
    private TextView descText, jenisText, periodeText;
    private View rootView;
    private LinearLayout typeLayout;

    private PaymentReportAdapter adapter;
    /**
     * Filled once in onViewCreated with the payment and transaction-count buttons; selectTab greys
     * every entry before highlighting the chosen one.
     */
    private List<Button> tabButtons = new ArrayList<>();
    /**
     * The adapter receives this same list instance in onViewCreated, so every later refresh clears
     * it and calls addAll instead of assigning a new list; otherwise the table would keep showing
     * stale rows.
     */
    private List<PaymentSummary> items = new ArrayList<>();

    /**
     * Range bounds taken from index 0 and 1 of DateRanges.getDateRange; passed unchanged to
     * PaymentStore queries, to the adapter and into the export file name.
     */
    String startDate = "";
    String endDate = "";
    /**
     * Period preference key; when it equals "periode" it is replaced by "-" before the button
     * label is built.
     */
    String periodKey = "";
    /**
     * Set to "periode" in onViewCreated before any reader runs; after that only onPeriodeClick and
     * onJenisClick change it.
     */
    String mode = ""; // jenis | periode
    /**
     * Any key other than these two makes getItemValue return 0 and leaves the pie rows in list
     * order.
     */
    String sortKey = "price"; // price | trx

    /**
     * First part of the exported file name.
     */
    String reportTitle = "";

    /**
     * Taken from DateRanges.needsDateRange for the initial period key; when true the bar chart
     * uses month labels, the bar data is padded to 12 slots and the export's first column is
     * headed with the month string.
     */
    private boolean monthly = false;

    LineChart lineChart;
    BarChart barChart;
    HorizontalBarChart horizontalBarChart;
    PieChart pieChart;

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * constructed, which the Activity Result API requires before the fragment is started; results
     * go to onPeriodPicked.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPeriodPicked);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.laporan_payment, container, false);
        // Records this screen's action key in the shared preferences object.
        AppPreferences.getInstance(getContext()).setFragmentAction("ID_LAPORAN_PAYMENT");
        // Runs before any getString call in onViewCreated, so the report title and labels read
        // later come from the saved language.
        applyLocale();
        repository = new PaymentStore(getContext());
        reportHelper = new SettingDao(getContext());

        typeLayout = view.findViewById(R.id.llTipe);
        periodButton = view.findViewById(R.id.btnPeriode);
        chartButton = view.findViewById(R.id.btnChart);
        tableButton = view.findViewById(R.id.btnTable);
        pieButton = view.findViewById(R.id.btnPie);
        paymentButton = view.findViewById(R.id.btnPembayaran);
        numTrxButton = view.findViewById(R.id.btnNumTrx);
        excelButton = view.findViewById(R.id.btnExcel);
        descText = view.findViewById(R.id.tvTipeDesc);

        itemsScroll = view.findViewById(R.id.scrollItems);

        lineChart = view.findViewById(R.id.lineChart);
        barChart = view.findViewById(R.id.barChart);
        horizontalBarChart = view.findViewById(R.id.hBarChart);
        pieChart = view.findViewById(R.id.pieChart);

        recyclerView = view.findViewById(R.id.rvList);

        jenisText = view.findViewById(R.id.tvJenis);
        periodeText = view.findViewById(R.id.tvPeriode);

        // The pie and Excel buttons start hidden and become visible only when canAccessAll returns
        // true.
        pieButton.setVisibility(View.GONE);
        excelButton.setVisibility(View.GONE);
        if (AppPreferences.getInstance(getContext()).canAccessAll()) {
            pieButton.setVisibility(View.VISIBLE);
            excelButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onResume can pass the same root view to the host activity's banner routine.
        this.rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(rootView);

        tabButtons.add(paymentButton);
        tabButtons.add(numTrxButton);

        // The table and the line and bar charts start hidden; the triggerTableLoad call further
        // down shows the table and hides every chart, including the pie.
        itemsScroll.setVisibility(View.GONE);

        lineChart.setVisibility(View.GONE);
        horizontalBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);

        // Reads the period stored under the "button" key, the same key onPeriodPicked reads after
        // the picker returns.
        periodKey = AppPreferences.getInstance(getContext()).getPeriodeStat("button");
        monthly = DateRanges.needsDateRange(periodKey);

        // Expects at least two entries: the start date at index 0 and the end date at index 1.
        List<String> dates = DateRanges.getDateRange(getContext(), periodKey);
        startDate = dates.get(0);
        endDate = dates.get(1);

        // Uses default-locale toLowerCase, and applyLocale has already changed that default;
        // onPeriodPicked uses equalsIgnoreCase for the same check.
        if (periodKey.toLowerCase().equals("periode"))
            periodKey = "-";
        periodButton.setText(DateRanges.getRangeLabel(getContext(), periodKey));

        // Forced to "periode" on every view creation, so the switch below always takes the date
        // branch on the first load.
        mode = "periode";

        reportTitle = getString(R.string.report_payment);

        periodButton.setOnClickListener(this::openPeriodPicker);
        periodeText.setOnClickListener(v -> onPeriodeClick(v));
        jenisText.setOnClickListener(v -> onJenisClick(v));
        chartButton.setOnClickListener(v -> showBarChartView(v));
        pieButton.setOnClickListener(v -> showPieChartView(v));
        tableButton.setOnClickListener(v -> showTableView(v));
        paymentButton.setOnClickListener(v -> onPaymentClick(v));
        numTrxButton.setOnClickListener(v -> onTrxClick(v));
        excelButton.setOnClickListener(v -> onExportClick(v));

        switch (mode) {
            case "periode":
                items = repository.listSummaryByDate(startDate, endDate);
                break;
            case "jenis":
                items = repository.listSummaryByMethod("price", startDate, endDate);
                break;
        }

        // The callback passed is ignoreItem, an empty method, so whatever the adapter reports
        // through it is dropped.
        adapter = new PaymentReportAdapter(getContext(), items, mode, PaymentReportFragment::ignoreItem);
        adapter.setDateRange(startDate, endDate);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Axis setup must precede data loading because setupBarChart picks the x-axis formatter
        // and label count from monthly and the current item count.
        if (mode.equals("periode")) {
            setupBarChart();
            loadBarData();
        } else {
            setupHorizontalBarChart();
            loadHorizontalBarData();
        }

        setupPieChart();
        loadPieData();

        // triggerTableLoad reloads items and redraws all charts; selectTab then highlights the
        // payment tab and sets up and loads the charts again from the refreshed list.
        descText.setText(R.string.pembayaran);
        triggerTableLoad();
        selectTab(paymentButton);

        // The same downloads scan that exportExcel runs after a scoped-storage write.
        MediaStoreHelper.scanDownloadsDir(getContext());
    }

    /**
     * Only toggles visibility and button colours; the chart data was already loaded by the last
     * table load or tab selection. Date rows show the vertical chart together with the type row,
     * and method rows show the horizontal chart.
     */
    private void showBarChartView(View v) {
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        itemsScroll.setVisibility(View.GONE);
        horizontalBarChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);

        horizontalBarChart.setVisibility(View.GONE);
        lineChart.setVisibility(View.GONE);

        if (mode.equals("periode")) {
            typeLayout.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.VISIBLE);
        } else {
            horizontalBarChart.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Central refresh path, reached from the table button and through triggerTableLoad. It reloads
     * items for the current mode, notifies the adapter and redraws every chart even though only
     * the table ends up visible.
     */
    private void showTableView(View v) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        itemsScroll.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        horizontalBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);

        // The adapter's report type is synced to mode before querying, so rows render in the same
        // mode they were fetched for.
        adapter.reportType = mode;
        if (adapter.reportType.equals("periode")) {
            items.clear();
            items.addAll(this.repository.listSummaryByDate(startDate, endDate));
        } else {
            // Method rows are fetched with an empty sort key and then sorted here by amount,
            // descending: amounts "500", "1200" and "80" end up as 1200, 500, 80. This order holds
            // whatever sortKey is set to.
            items.clear();
            items.addAll(this.repository.listSummaryByMethod("", startDate, endDate));
            Collections.sort(items, new Comparator<PaymentSummary>() {
                public int compare(PaymentSummary o1, PaymentSummary o2) {
                    return Double.compare(NumberUtils.parseDoubleSafe(o2.getAmount()),
                            NumberUtils.parseDoubleSafe(o1.getAmount()));
                }
            });
        }
        adapter.notifyDataSetChanged();

        // The vertical chart keeps its earlier axis setup and only receives new data, while the
        // horizontal chart is set up again before loading.
        if (mode.equals("periode")) {
            loadBarData();
        } else {
            setupHorizontalBarChart();
            loadHorizontalBarData();
        }
        loadPieData();
    }

    /**
     * Like showBarChartView this only switches views; the pie data comes from the most recent
     * refresh.
     */
    private void showPieChartView(View v) {
        pieButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        itemsScroll.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);

        lineChart.setVisibility(View.GONE);
        horizontalBarChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
    }

    /**
     * Empty callback handed to the adapter; the PaymentSummary passed in is ignored.
     */
    private static void ignoreItem(PaymentSummary paymentSummary) {
    }

    /**
     * Greys every tab, highlights the chosen one, then rebuilds the bar chart for mode and the pie
     * chart. Callers set sortKey first, so the charts plot the matching value.
     */
    private void selectTab(Button selected) {
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setBackgroundColor(getResources().getColor(R.color.grey_100, null));
        }
        selected.setBackgroundColor(getResources().getColor(R.color.amber_300, null));

        if (mode.equals("periode")) {
            setupBarChart();
            loadBarData();
        } else {
            setupHorizontalBarChart();
            loadHorizontalBarData();
        }
        setupPieChart();
        loadPieData();
    }

    /**
     * Opens the VFltrPeriod screen through the launcher; the chosen period is read back from
     * AppPreferences in onPeriodPicked, not from the result intent.
     */
    private void openPeriodPicker(View v) {
        Intent intent = new Intent(getContext(), VFltrPeriod.class);
        launcher.launch(intent);
    }

    /**
     * Ignores any result other than RESULT_OK. On OK it re-reads the period key, recomputes both
     * dates, passes them to the adapter, relabels the period button and reloads. Any exception
     * returns without reloading, and fields assigned before that point keep their new values.
     */
    private void onPeriodPicked(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK)
            return;
        try {
            periodKey = AppPreferences.getInstance(getContext()).getPeriodeStat("button");
            List<String> dates = DateRanges.getDateRange(getContext(), periodKey);
            startDate = dates.get(0);
            endDate = dates.get(1);
            adapter.setDateRange(startDate, endDate);

            if (periodKey.equalsIgnoreCase("periode"))
                periodKey = "-";
            periodButton.setText(DateRanges.getRangeLabel(getContext(), periodKey));

            triggerTableLoad();

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Switches to date rows and reloads; sortKey and the highlighted tab stay as they were.
     */
    private void onPeriodeClick(View v) {
        mode = "periode";
        triggerTableLoad();
    }

    /**
     * Switches to method rows and reloads; showTableView then orders them by amount.
     */
    private void onJenisClick(View v) {
        mode = "jenis";
        triggerTableLoad();
    }

    /**
     * Sets amount plotting. In "jenis" mode the rows are re-queried with that key before selectTab
     * redraws the charts; in "periode" mode only the charts change, because date rows are not
     * queried by key.
     */
    private void onPaymentClick(View v) {
        sortKey = "price";
        if (mode.equals("jenis")) {
            items.clear();
            items.addAll(repository.listSummaryByMethod(sortKey, startDate, endDate));
            adapter.notifyDataSetChanged();
        }
        selectTab(paymentButton);
        descText.setText(R.string.pembayaran);
    }

    /**
     * Same flow as onPaymentClick with "trx", so the charts plot transaction counts and the
     * description shows the transaction label.
     */
    private void onTrxClick(View v) {
        sortKey = "trx";
        if (mode.equals("jenis")) {
            items.clear();
            items.addAll(repository.listSummaryByMethod(sortKey, startDate, endDate));
            adapter.notifyDataSetChanged();
        }
        selectTab(numTrxButton);
        descText.setText(R.string.transaction);
    }

    /**
     * Runs the table button's listener synchronously, which is showTableView, so period and mode
     * changes share one reload path and leave the table as the visible view.
     */
    private void triggerTableLoad() {
        tableButton.callOnClick();
    }

    /***
     * CHARTS *
     ***/

    private void setupBarChart() {
        // Configures the vertical bar chart: touch is off, only the left axis is shown, viewport
        // offsets are fixed and x labels sit at the bottom. The x formatter depends on monthly,
        // giving month names or counts under each bar.
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);
        barChart.setHorizontalScrollBarEnabled(true);

        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.setPadding(0, 0, 0, 0);
        // Fixed pixel offsets for left, top, right and bottom leave room for the left axis labels
        // and the two-line x labels; once set, the chart stops computing its own offsets.
        barChart.setViewPortOffsets(110f, 20f, 20f, 120f);
        barChart.setScaleYEnabled(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGranularityEnabled(false);
        xAxis.setGranularity(1f);

        ValueFormatter formatter;
        if (monthly) {
            // Monthly mode forces exactly 13 x labels, each passed through MonthAxisFormatter.
            xAxis.setLabelCount(13, true);
            formatter = new MonthAxisFormatter();
        } else {
            // One label per row, not forced, so the axis may place fewer labels than there are
            // bars.
            xAxis.setLabelCount(items.size(), false);
            formatter = new BarCountFormatter();
        }

        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisMinimum(0f);
        // Y values go through RupiahAxisFormatter, which shortens trailing thousands and blanks
        // zero.
        leftAxis.setValueFormatter(new RupiahAxisFormatter());
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);
        leftAxis.setDrawLabels(true);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Truncates the axis value to an int and prints it over a dot on a second line: 3.0 becomes
     * "3", four spaces, a newline and " ·". Any value that truncates to 0, such as 0.6, prints
     * just "0".
     */
    private static class BarCountFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int count = (int) value;

            try {
                if (count == 0)
                    return "0";

                return count + "    \n" + " ·";
            } catch (Exception e) {
            }

            return String.valueOf(value);
        }
    }

    /**
     * Maps an axis value to a short month name by setting a Calendar to day 1 of that month in a
     * fixed year. Calendar months are zero-based, so 0 gives "Jan" and 11 gives "Dec". The cast
     * truncates, so 2.7 gives "Mar", and a lenient Calendar rolls 12 over to "Jan".
     */
    private static class MonthAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int month = (int) value;

            try {
                // The month names use a fixed US English locale whatever language applyLocale set.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
                Calendar cal = Calendar.getInstance();
                cal.set(2020, month, 1);
                return sdf.format(cal.getTime());
            } catch (Exception e) {
            }

            return String.valueOf(value);
        }
    }

    /**
     * Groups digits with the Indonesian locale's dot separator, then shortens trailing zero
     * groups: 3000 becomes "3.000" and then "3K"; 2000000 becomes "2.000.000" and then "2M";
     * 1500000 becomes "1.500.000" and then "1.500K". Zero returns an empty label.
     */
    private static class RupiahAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // Rounds to a whole number first, so the formatted text never carries a fraction.
            String str = String.valueOf(Math.round(value));
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));
            DecimalFormat df = new DecimalFormat("#,###", symbols);
            str = df.format(NumberUtils.parseDoubleSafe(str)).replace(".000.000", "M").replace(".000", "K")
                    .replaceAll("\\.0+(?=[KM]?$)", "");
            if (str.equals("0"))
                return "";
            return str;
        }
    }

    /**
     * Builds one data set per row, each holding a single bar at x = index + 1 with the row's
     * sortKey value and labelled with up to 20 characters of the name. Separate data sets let each
     * bar carry its own label.
     */
    private void loadBarData() {
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        for (int k = 0; k < items.size(); k++) {
            try {
                ArrayList<BarEntry> barEntries = new ArrayList<>();
                PaymentSummary item = items.get(k);
                long value = getItemValue(item, sortKey);
                barEntries.add(new BarEntry(k + 1, value));

                String label = item.getName();
                try {
                    if (item.getName().length() > 20)
                        label = item.getName().substring(0, 20);
                } catch (Exception ex) {
                }

                BarDataSet barDataSet = createBarDataSet(
                        label,
                        barEntries,
                        getContext().getColor(R.color.red_900));
                dataSets.add(barDataSet);
            } catch (Exception e) {
                // A row that throws ends the loop, so later rows are dropped while earlier ones
                // still plot.
                break;
            }
        }

        // Pads monthly charts with zero bars up to x = 12: three rows give real bars at 1 to 3 and
        // empty sets at 4 to 12. With 12 or more rows the pre-increment skips the loop entirely.
        if (monthly) {
            int k = items.size();
            while (++k <= 12) {
                ArrayList<BarEntry> barEntries = new ArrayList<>();
                barEntries.add(new BarEntry(k, 0));
                BarDataSet barDataSet = createBarDataSet(
                        "",
                        barEntries,
                        getContext().getColor(R.color.red_900));
                dataSets.add(barDataSet);
            }
        }

        BarData barData = new BarData(dataSets);
        barChart.setData(barData);
        barChart.animateXY(300, 300);
        barChart.invalidate();
    }

    /**
     * Returns the amount for "price" or the transaction count for "trx", truncated toward zero by
     * the long cast, so "1999.9" gives 1999. Any other key, or an exception while parsing, gives
     * 0.
     */
    private long getItemValue(PaymentSummary item, String layoutMode) {
        try {
            switch (layoutMode) {
            case "price":
                return (long) NumberUtils.parseDoubleSafe(item.getAmount());
            case "trx":
                return (long) NumberUtils.parseDoubleSafe(item.getTrxCount());
            }
        } catch (Exception ex) {
        }
        return 0L;
    }

    /**
     * Configures the horizontal chart used for method rows: touch and pinch zoom are on, bars are
     * fitted, the value axis uses Rupiah shorthand and a vertical legend at bottom right lists
     * each method's colour.
     */
    private void setupHorizontalBarChart() {
        horizontalBarChart.setPinchZoom(true);
        horizontalBarChart.setTouchEnabled(true);
        horizontalBarChart.setDescription(null);
        horizontalBarChart.setHorizontalScrollBarEnabled(true);
        horizontalBarChart.getAxisRight().setEnabled(false);
        horizontalBarChart.setDrawGridBackground(false);
        // Fitting bars pads the x range by half a bar width at each end, so the edge bars are not
        // cut.
        horizontalBarChart.setFitBars(true);

        XAxis xAxis = horizontalBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(10f);
        xAxis.setAxisMinimum(0f);
        xAxis.setAvoidFirstLastClipping(false);

        YAxis leftAxis = horizontalBarChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setValueFormatter(new RupiahAxisFormatter());
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = horizontalBarChart.getAxisRight();
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setAxisMinimum(0f);

        Legend legend = horizontalBarChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setYOffset(30f);
        legend.setXOffset(0f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);
    }

    /**
     * Plots one coloured data set per row, giving row 0 the highest x position and the last row
     * the lowest. Lists shorter than 10 get placeholder bars with value 0 and colour 0, which is
     * transparent, at the low positions.
     */
    private void loadHorizontalBarData() {
        List<Integer> colors = new ArrayList<>();

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        colors.clear();
        // 22 colours in total; row i takes colour i % 22, so the 23rd row reuses the first colour.
        colors.add(ContextCompat.getColor(getContext(), R.color.red_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.green_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.yellow_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.grey_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.cyan_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.purple_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.amber_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.brown_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.indigo_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.blue_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.black55));
        colors.add(ContextCompat.getColor(getContext(), R.color.deep_orange_400));
        colors.add(ContextCompat.getColor(getContext(), R.color.green_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.red_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.yellow_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.grey_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.cyan_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.purple_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.amber_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.brown_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.indigo_700));
        colors.add(ContextCompat.getColor(getContext(), R.color.blue_700));

        // k counts the placeholders. Four rows give k = 6, with placeholders at x 1 to 6 and real
        // bars at 4 - 0 + 6 = 10, then 9, 8 and 7. With 10 or more rows k stays 0 and the bars run
        // from size down to 1.
        int k = 0;
        if (items.size() < 10) {
            k = 10 - items.size();

            // empty placeholder bars so that short lists still fill the chart
            for (int i = 0, limit = (10 - items.size()); i < limit; i++) {
                ArrayList<BarEntry> barEntries = new ArrayList<>();

                barEntries.add(new BarEntry(i + 1, 0));
                BarDataSet barDataSet = createBarDataSet("", barEntries, 0);

                dataSets.add(barDataSet);
            }
        }

        long largest = 0;
        for (int i = 0; i < items.size(); i++) {
            try {
                PaymentSummary item = items.get(i);
                ArrayList<BarEntry> barEntries = new ArrayList<>();

                long value = 0;
                try {
                    switch (sortKey) {
                    case "price":
                        value = (long) NumberUtils.parseDoubleSafe(items.get(i).getAmount());
                        break;
                    case "trx":
                        value = (long) NumberUtils.parseDoubleSafe(items.get(i).getTrxCount());
                        break;
                    }
                } catch (Exception ex) {
                    value = 0;
                }

                // The largest value drives the value-axis step chosen below.
                if (value > largest)
                    largest = value;

                barEntries.add(new BarEntry(items.size() - i + k, value));
                int colorIndex = i % colors.size();
                BarDataSet barDataSet = createBarDataSet(item.getName(), barEntries, colors.get(colorIndex));
                dataSets.add(barDataSet);

            } catch (Exception ex) {
                break;
            }

        }

        YAxis leftAxis = horizontalBarChart.getAxisLeft();
        // Picks the power of ten at or below the largest value, capped at 1,000,000: a largest
        // value of 4,500 gives 1000, 250,000 gives 100000 and 7 gives 1. A largest value of
        // exactly 10 also gives 1, because the first test needs more than 10.
        int interval = largest > 10 && largest < 100 ? 10
                : largest >= 100 && largest < 1000 ? 100
                        : largest >= 1000 && largest < 10000 ? 1000
                                : largest >= 10000 && largest < 100000 ? 10000
                                        : largest >= 100000 && largest < 1000000 ? 100000
                                                : largest >= 1000000 ? 1000000 : 1;
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(interval);

        BarData barData = new BarData(dataSets);
        horizontalBarChart.setData(barData);
        horizontalBarChart.animateXY(300, 300);
    }

    /**
     * Configures percent values with no description and no hole, rotation and tap highlighting on,
     * and a vertical legend at top right outside the chart; the Y animation starts here on every
     * setup call.
     */
    private void setupPieChart() {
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
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.animateY(500, Easing.EaseInOutQuad);

        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        pieChart.setEntryLabelColor(Color.GRAY);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Sorts a copy of the rows by sortKey value, descending, and gives each leading row its own
     * slice. The rest are folded into an "other" slice, so the slices always add up to the total.
     */
    private void loadPieData() {
        LocaleFormatter formatter = new LocaleFormatter(getContext());
        ArrayList<PieEntry> entries = new ArrayList<>();
        List<PaymentSummary> sortedData;
        Comparator<PaymentSummary> comparator;
        // Sorting a copy leaves items, and with it the table order, unchanged.
        sortedData = new ArrayList<>(items);

        switch (sortKey) {
        case "price":
            comparator = new Comparator<PaymentSummary>() {
                @Override
                public int compare(PaymentSummary o1, PaymentSummary o2) {
                    return Double.compare(NumberUtils.parseDoubleSafe(o2.getAmount()),
                            NumberUtils.parseDoubleSafe(o1.getAmount()));
                }
            };
            Collections.sort(sortedData, comparator);
            break;
        case "trx":
            comparator = new Comparator<PaymentSummary>() {
                @Override
                public int compare(PaymentSummary o1, PaymentSummary o2) {
                    return Double.compare(NumberUtils.parseDoubleSafe(o2.getTrxCount()),
                            NumberUtils.parseDoubleSafe(o1.getTrxCount()));
                }
            };
            Collections.sort(sortedData, comparator);
            break;
        }

        int max_top = mode.equals("periode") ? 12 : 8;
        // Each record serves only as a name and value pair for the slice loop below.
        ArrayList<TransactionRecord2> data = new ArrayList<>();
        long total = 0;
        for (int k = 0; k < sortedData.size(); k++) {
            PaymentSummary item = sortedData.get(k);
            long value = getItemValue(item, sortKey);
            // The total covers every row, including rows that never get their own slice.
            total += value;

            TransactionRecord2 record = new TransactionRecord2();
            record.setCustomerName(item.getName());
            record.setTotal(String.valueOf(value));

            data.add(record);
        }

        long subtotal = 0;
        for (int k = 0; k < data.size(); k++) {
            // The break fires only once k exceeds max_top, so indices 0 to max_top pass: up to 13
            // named slices in "periode" and 9 in "jenis".
            if (k > max_top)
                break;
            TransactionRecord2 record = data.get(k);
            long val = (long) NumberUtils.parseDoubleSafe(record.getTotal());
            // Because the copy is sorted in descending order, the first non-positive value ends
            // the slice loop, and that row and all rows after it count toward the remainder.
            if (val <= 0)
                break;

            String label = record.getCustomerName();
            try {
                if (record.getCustomerName().length() > 20)
                    label = record.getCustomerName().substring(0, 20);
                // Date-mode names are shown as dates: labels longer than 8 characters are parsed
                // as full dates and shorter ones as month and year. If formatting throws, the
                // label keeps the truncated raw name.
                if (mode.equals("periode"))
                    label = label.length() > 8 ? formatter.parseLocalDate(label)
                            : formatter.formatMonthYear(label);
            } catch (Exception e2) {
            }
            entries.add(new PieEntry(val, label));
            subtotal += val;
        }

        // With 12 method rows totalling 1000 and the first nine summing to 900, an "other" slice
        // of 100 is added; when every row got its own slice the remainder is 0 and no extra slice
        // is added.
        long remaining = total - subtotal;
        if (remaining > 0) {
            entries.add(new PieEntry(remaining, getString(R.string.other)));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // Concatenates the library's colour templates; the chart cycles through this list when
        // there are more slices than colours.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter(pieChart));
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.GRAY);

        pieChart.setData(pieData);
        // Clears any highlight left over from the previous data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Shared by both bar charts and by their placeholder bars; value labels are switched off and
     * the colour applies to the whole set.
     */
    private BarDataSet createBarDataSet(String name, ArrayList<BarEntry> barEntries, int color) {
        BarDataSet dataSet = new BarDataSet(barEntries, name);
        dataSet.setDrawValues(false);
        dataSet.setColor(color);
        dataSet.setValueTextSize(9f);
        dataSet.setValueFormatter(new PieValueFormatter());
        dataSet.setFormLineWidth(1f);
        dataSet.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f }, 0f));
        dataSet.setFormSize(15f);
        return dataSet;
    }

    /**
     * Non-static so it can reach the fragment's context for LocaleFormatter. It converts the float
     * to text and back before formatting, and returns an empty string when the formatted result is
     * "0".
     */
    private class PieValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            String val = new LocaleFormatter(getContext()).formatNumber(
                    NumberUtils.parseDoubleSafe(String.valueOf(value)));
            if (val.equals("0"))
                return "";
            return val;
        }
    }

    /***
     * CHARTS, END *
     ***/

    private void onExportClick(View v) {
        // Export continues only if hasStoragePermission is true right after the request call;
        // otherwise this tap does nothing more.
        PermissionHelper.requestStoragePermission(requireActivity());
        if (!PermissionHelper.hasStoragePermission(requireActivity()))
            return;

        String message = getResources().getString(R.string.file_excel_will_be_generated);
        // Scoped-storage devices get a different message, matching the MediaStore branch in
        // exportExcel.
        if (MediaStoreHelper.requiresScopedStorage())
            message = getResources().getString(R.string.file_excel_will_be_generated_Q);

        // Only the positive button leads to exportExcel; the negative one just dismisses the
        // dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setNegativeButton(android.R.string.no,
                        (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> onExportConfirmed(dialog, which)).show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onExportConfirmed(DialogInterface dialog, int which) {
        exportExcel();
    }

    /**
     * Writes a header in row 0 and one row per item from row 1, then a totals row two below the
     * last item row, leaving one blank row. Three items fill rows 1 to 3 and the totals land in
     * row 5. The totals sum amounts and counts over every item in the current list.
     */
    private void exportExcel() {
        ExcelSheetWriter excel = new ExcelSheetWriter();

        // The first column header follows mode: the method string for "jenis", and the month or
        // date string for "periode" depending on monthly.
        String headerDate = getString(R.string.tgl);
        switch (mode) {
        case "periode":
            headerDate = monthly ? getString(R.string.month) : getString(R.string.tgl);
            break;
        case "jenis":
            headerDate = getString(R.string.method);
            break;
        }
        excel.setCell(0, 0, headerDate);
        excel.setCell(0, 1, getString(R.string.total));
        excel.setCell(0, 2, getString(R.string.jumlah_b));

        int idx = 0;
        double total = 0;
        double trx = 0;
        for (PaymentSummary item : items) {
            idx++;

            // Names pass through replaceAmpersand before they are written to the sheet.
            String name = NumberUtils.replaceAmpersand(item.getName());
            double val = NumberUtils.parseDoubleSafe(item.getAmount());
            double cnt = NumberUtils.parseDoubleSafe(item.getTrxCount());

            excel.setCell(idx, 0, name);
            excel.setCell(idx, 1, val);
            excel.setCell(idx, 2, cnt);

            total += val;
            trx += cnt;
        }

        idx += 2;
        excel.setCell(idx, 0, getString(R.string.total));
        excel.setCell(idx, 1, total);
        excel.setCell(idx, 2, trx);

        try {
            // Builds the file name from the report title, the period button label and the start
            // date, with an ".xlsx" extension.
            String fileName = reportTitle + " " + periodButton.getText() + " " + startDate + ".xlsx";

            // On scoped storage, Downloads entries matching the name without its extension are
            // deleted, a new MediaStore row is inserted, and the workbook bytes are written to its
            // URI. A null URI becomes an IOException carrying the file name, which the error toast
            // then shows.
            if (MediaStoreHelper.requiresScopedStorage()) {

                try {
                    MediaStoreHelper.deleteFilesByName(getContext(), NumberUtils.stripFileExtension(fileName));

                    ContentResolver resolver = getContext().getContentResolver();
                    ContentValues cv = MediaStoreHelper.excelValues(fileName);
                    Uri ur = resolver.insert(MediaStoreHelper.getDownloadsUri(), cv);
                    if (ur != null) {
                        OutputStream outputStream = getContext().getContentResolver().openOutputStream(ur);
                        outputStream.write(excel.toStream().toByteArray());
                        outputStream.close();
                    } else {
                        throw new IOException(fileName);
                    }

                    MediaStoreHelper.scanDownloadsDir(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown after logging so the outer catch shows the error toast instead of
                    // the success one.
                    throw e;
                }

            } else {

                // The path is built by plain string concatenation with the file name, so
                // reportsDir has to end with a separator for the file to land inside it.
                String storageDir = StoragePaths.reportsDir;
                File dir = new File(storageDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File file = new File(storageDir + fileName);
                // Deleting an existing file first means a repeated export with the same name
                // replaces the earlier file.
                if (file.exists()) {
                    file.delete();
                }

                OutputStream outputStream = new FileOutputStream(file);
                excel.write(outputStream);
            }

            // Reached only when neither branch threw.
            Toast.makeText(
                    getContext(),
                    "Excel: " + fileName,
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(
                    getContext(),
                    "Error " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the saved language and applies it to the process default locale and to both the
     * fragment's and the context's resources. Changing the default affects every later
     * default-locale call, such as the toLowerCase check in onViewCreated.
     */
    private void applyLocale() {
        String lang = AppPreferences.getInstance(getContext()).getLang();

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        Resources appResources = getContext().getResources();
        appResources.updateConfiguration(config, appResources.getDisplayMetrics());
    }

    /**
     * Re-runs the host activity's banner routine with the root view saved in onViewCreated, so the
     * same VNvg host requirement applies here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }
}
