/*
 * Shows one sales report, chosen by the "tipe" extra, as a table, a bar chart or a pie chart, and
 * can export it as an xlsx sheet. onCreate reads the period from AppPreferences and turns it into
 * startDate and endDate. It then loads rows from TransactionRepository into the shared items list
 * and builds every view over that list. The metric buttons reload items through loadData with a
 * new metric, and highlightSelectedButton then redraws the charts from that list; getMetricValue
 * maps a metric name to a record field for both bar charts and for the values in the pie chart.
 * Changing the period, or drilling into a daily row, stores a new period and restarts the
 * activity, so every view is rebuilt from preferences instead of being patched.
 */
package com.galdanix.griyopos.view;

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
import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;

import app.adapter.SalesReportAdapter;
import dao.SettingDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import com.galdanix.griyopos.model.TransactionRecord2;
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
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Report state lives in fields (report type, metric, date range, row cap) that the click handlers,
 * chart builders and export all read, so they always describe the same data.
 */
public class VLapSalesDtl extends AppCompatActivity {

    private Button chartButton;
    private MaterialButton periodButton;
    private Button excelButton;
    private Button salesButton;
    private Button numTrxButton;
    private Button quantityButton;
    private Button discountButton;
    private Button profitButton;
    private Button pieButton;
    private Button tableButton;
    private RecyclerView recyclerView;
    private SalesReportAdapter adapter;
    /**
     * Rows shown by the table and both charts. onCreate replaces this list with the repository's
     * list before the adapter is built. Later reloads clear and refill it in place and then notify
     * the adapter.
     */
    private List<TransactionRecord2> items = new ArrayList<>();
    /**
     * The five metric buttons, in the order onCreate adds them; highlightSelectedButton greys
     * every entry before marking the chosen one.
     */
    private List<Button> statButtons = new ArrayList<>();

    private  TransactionRepository repository;
    private ScrollView scrollItems;
    private LinearLayout typeLayout;
    private TextView typeDescText;
    private TextView overlappingTrxText;
    private TextView excelText;
    private LocaleFormatter localeFormatter;
    /**
     * Period bounds returned by DateRanges.getDateRange; every repository query, the adapter and
     * the export file name use them.
     */
    String startDate = "";
    String endDate = "";
    /**
     * Period key from preferences. The value "periode" is shown as "-", and "range" stops
     * setupBarChart from installing a custom x-axis formatter.
     */
    String periodKey = "";
    /**
     * Report type from the "tipe" extra; string compares on it choose the queries, the chart kind,
     * the export columns and the row-click behaviour.
     */
    String reportType = "";
    /**
     * Current metric, one of "price", "trx", "qty", "diskon" or "profit"; getMetricValue and
     * fillPieChart read it to pick the record field.
     */
    String metric = "price";
    /**
     * Row cap passed to the top-N queries. onCreate lowers it to defaultMaxItems when filterRange
     * is shorter than 10 characters, and each metric button sets its own smaller cap when
     * filterRange is empty.
     */
    private int maxItems = 10000;
    /**
     * True when DateRanges.needsDateRange accepts the period key. It switches the bar chart to
     * month labels padded to twelve bars and changes the export's first header to the month label.
     */
    private boolean monthlyMode = false;
    private String filterRange = "";
    /**
     * Cap that onCreate applies when filterRange has fewer than 10 characters.
     */
    private int defaultMaxItems = 10;
    /**
     * Result of canAccessAll; decides whether the Excel button can appear and whether the extra
     * visibility checks at the end of onCreate run.
     */
    private boolean fullAccess = false;
    /**
     * Title from the "subtitle" extra; it is also the first part of the export file name.
     */
    private String subtitle;
    LineChart lineChart;
    BarChart barChart;
    HorizontalBarChart hBarChart;
    PieChart pieChart;
    /**
     * Launcher for the period filter screen; its callback restarts the activity whatever the
     * result.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    public VLapSalesDtl() {
        super();
        // AndroidX requires registerForActivityResult to be called before the activity reaches the
        // started state, so it is done in the constructor and not in a click handler.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleFilterResult);
    }

    /**
     * Builds the sheet in three blocks and saves it as an xlsx file: a header row, one row per
     * item, then total rows fetched from the repository. The header and data rows must add the
     * same optional columns under the same conditions, or values shift under the wrong headings.
     */
    private void exportExcel() {
        ExcelSheetWriter writer = new ExcelSheetWriter();
        SettingDao miscSettings = new SettingDao(getApplicationContext());
        String taxApplied = miscSettings.getPajakGunakan();
        String adminFeeApplied = miscSettings.getTrxUseAdminFee();

        // The first header cell names the row key. It is a date by default and a month in monthly
        // sales mode; otherwise it is name, item, group, customer or supplier, by report type.
        // Types not listed keep the date label.
        var firstCellLabel = getString(R.string.tgl);
        switch (reportType) {
            case "penjualan":
                if (monthlyMode) {
                    firstCellLabel = getString(R.string.month);
                }
                break;
            case "top_teknisi_qty":
            case "top_teknisi_price":
            case "top_kasir_qty":
            case "top_kasir_price":
                firstCellLabel = getString(R.string.name);
                break;
            case "item_stat":
            case "top_product_qty":
            case "top_product_price":
                firstCellLabel = getString(R.string.item);
                break;
            case "top_product_group_price":
            case "top_product_group_qty":
                firstCellLabel = getString(R.string.group_item);
                break;
            case "pelanggan_stat":
            case "top_customer_qty":
            case "top_customer_price":
                firstCellLabel = getString(R.string.customer);
                break;
            case "top_supplier_qty":
            case "top_supplier_price":
                firstCellLabel = getString(R.string.supplier);
                break;
        }

        // Delivery, tax and admin columns are offered only for sales, customer, cashier and
        // technician reports; the tax and admin columns also need their settings to be "1".
        boolean includeDelivery = false;
        boolean includeTax = false;
        boolean includeAdmin = false;
        if (
                reportType.equals("penjualan") ||
                        reportType.equals("top_customer_price") || reportType.equals("top_customer_qty") ||
                        reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty") ||
                        reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty")
        ) {
            includeDelivery = true;
            includeTax = true;
            includeAdmin = true;
        }

        // Example for "penjualan" with tax and admin fee enabled: date, sales, transactions,
        // items, delivery, discount, tax, net sales, admin fee and profit, which is ten headings
        // in columns 0 to 9.
        writer.setCell(0, 0, firstCellLabel);
        int colIndex = 1;
        // A product code column follows the first column only when item codes are enabled and the
        // first label is the item label; showItemCode repeats this test for the data and total
        // rows.
        if (miscSettings.getItemUseCode().equals("1") && firstCellLabel.equals(getString(R.string.item))) {
            writer.setCell(0, colIndex, getString(R.string.product_code));
            colIndex++;
        }
        writer.setCell(0, colIndex, getString(R.string.sales));
        colIndex++;
        writer.setCell(0, colIndex, getString(R.string.transaction));
        colIndex++;
        writer.setCell(0, colIndex, getString(R.string.item_s));
        colIndex++;
        if (includeDelivery) {
            writer.setCell(0, colIndex, getString(R.string.delivery));
            colIndex++;
        }
        writer.setCell(0, colIndex, getString(R.string.discount));
        colIndex++;
        if (taxApplied.equals("1") && includeTax) {
            writer.setCell(0, colIndex, getString(R.string.pajak));
            colIndex++;
            writer.setCell(0, colIndex, getString(R.string.penjualan_bersih));
            colIndex++;
        }
        if (adminFeeApplied.equals("1") && includeAdmin) {
            writer.setCell(0, colIndex, getString(R.string.admin_fee));
            colIndex++;
        }
        // colIndex is left on the profit column, so the receivables heading for customer reports
        // goes one place to its right.
        writer.setCell(0, colIndex, getString(R.string.profit));
        if (reportType.equals("top_customer_price") || reportType.equals("top_customer_qty")) {
            writer.setCell(0, colIndex + 1, getString(R.string.piutang));
        }

        boolean showItemCode = (miscSettings.getItemUseCode().equals("1") && firstCellLabel.equals(getString(R.string.item)));
        int rowCounter = 0;
        double customerOutstandingTotal = 0;

        // Data rows start at row 1. Each record fills the columns in header order, taking total,
        // discount, subtotal, date, change, service charge, points earned, time and points
        // redeemed by position. This is the same getter-to-metric mapping that getMetricValue
        // uses.
        for (TransactionRecord2 record : items) {
            rowCounter++;
            int columnIndex = 0;
            // Names pass through NumberUtils.replaceAmpersand before they are written.
            writer.setCell(rowCounter, columnIndex, NumberUtils.replaceAmpersand(record.getCustomerName())); columnIndex++;
            if (showItemCode) {
                writer.setCell(rowCounter, columnIndex, NumberUtils.replaceAmpersand(record.getTransactionCode())); columnIndex++;
            }
            writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getTotal())); columnIndex++;
            writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getDiscount())); columnIndex++;
            writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getSubtotal())); columnIndex++;
            if (includeDelivery) {
                writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getDate())); columnIndex++;
            }
            writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getChange())); columnIndex++;
            if (taxApplied.equals("1") && includeTax) {
                writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getServiceCharge())); columnIndex++;
                writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getPointsEarned())); columnIndex++;
            }
            if (adminFeeApplied.equals("1") && includeAdmin) {
                writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getTime())); columnIndex++;
            }
            writer.setCell(rowCounter, columnIndex, NumberUtils.parseDoubleSafe(record.getPointsRedeemed()));
            // Customer reports add each customer's receivable over the period, queried per row by
            // the record's id. A running total is kept for the totals row.
            if (reportType.equals("top_customer_price") || reportType.equals("top_customer_qty")) {
                columnIndex++;
                double outstanding = 0;
                outstanding = repository.getCustomerDebtInRange(record.getTransactionId(), startDate, endDate);
                writer.setCell(rowCounter, columnIndex, outstanding);
                customerOutstandingTotal += outstanding;
            }
        }
        // Last data row; the summary rows are placed relative to it.
        int summaryRowIndex = rowCounter;
        // Flags for the extra summary rows below the item rows
        boolean summaryDelivery;
        boolean summaryTax;
        boolean summaryDiscount;
        // Cashier, customer and technician reports leave out the delivery, tax and discount
        // summary rows; every other type may get them.
        if (reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty") ||
        reportType.equals("top_customer_price") || reportType.equals("top_customer_qty") ||
        reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty")) {
            summaryDelivery = false;
            summaryTax = false;
            summaryDiscount = false;
        } else {
            summaryDelivery = true;
            summaryTax = true;
            summaryDiscount = true;
        }
        // The admin fee summary row is written only for product and product-group reports.
        boolean includeDynamicTransactions = false;
        if (reportType.equals("top_product_price") ||
                reportType.equals("top_product_qty") ||
                reportType.equals("top_product_group_qty") ||
                reportType.equals("top_product_group_price")) {
            includeDynamicTransactions = true;
        }

        double deliveryFee = 0;
        double taxAmount = 0;
        double discountAmount = 0;
        double salesTotal = 0;
        double netSalesTotal = 0;
        double adminFeeTotal = 0;
        int transactionCount = 0;
        double totalQuantity = 0;
        double profitTotal = 0;
        double discountAdjustment = 0;

        // Sales and customer reports fetch the period totals. Product, group, supplier, cashier
        // and technician reports fetch the same totals plus getTotalDiscountPlus. Any other type
        // leaves every total at zero, so its totals row shows zeros.
        if (reportType.equals("penjualan") || reportType.equals("top_customer_price") || reportType.equals("top_customer_qty")) {
            salesTotal = repository.getTotalRevenue(startDate, endDate);
            netSalesTotal = repository.getNetRevenue(startDate, endDate);
            taxAmount = repository.getTotalTax(startDate, endDate);
            discountAmount = repository.getTotalDiscount(startDate, endDate);
            transactionCount = repository.countTransactionsInRange(startDate, endDate);
            totalQuantity = repository.getTotalQuantitySold(startDate, endDate);
            profitTotal = repository.getProfitForRange(startDate, endDate);
            deliveryFee = repository.getTotalDelivery(startDate, endDate);
            adminFeeTotal = repository.getTotalAdminFee(startDate, endDate);
        } else if (reportType.equals("top_product_price") ||
                reportType.equals("top_product_qty") ||
                reportType.equals("top_product_group_qty") ||
                reportType.equals("top_product_group_price") ||
                reportType.equals("top_supplier_price") ||
                reportType.equals("top_supplier_qty") ||
                reportType.equals("top_kasir_price") ||
                reportType.equals("top_kasir_qty") ||
                reportType.equals("top_teknisi_price") ||
                reportType.equals("top_teknisi_qty")
        ) {
            salesTotal = repository.getTotalRevenue(startDate, endDate);
            netSalesTotal = repository.getNetRevenue(startDate, endDate);
            taxAmount = repository.getTotalTax(startDate, endDate);
            discountAmount = repository.getTotalDiscount(startDate, endDate);
            transactionCount = repository.countTransactionsInRange(startDate, endDate);
            totalQuantity = repository.getTotalQuantitySold(startDate, endDate);
            profitTotal = repository.getProfitForRange(startDate, endDate);
            discountAdjustment = repository.getTotalDiscountPlus(startDate, endDate);
            deliveryFee = repository.getTotalDelivery(startDate, endDate);
            adminFeeTotal = repository.getTotalAdminFee(startDate, endDate);
        }

        // Sales reports go straight to the totals row. For other types one blank row is left after
        // the data, and the summary rows follow. Example: five data rows put the delivery row at
        // row 7 and a tax row at 8 when tax is positive, which puts the totals row at 10.
        if (!reportType.equals("penjualan")) {
            summaryRowIndex += 2;

            // The delivery row reuses summaryRowIndex without advancing it, while each later row
            // advances first, so the rows stay contiguous.
            if (summaryDelivery) {
                colIndex = 0;
                writer.setCell(summaryRowIndex, colIndex, getString(R.string.delivery));
                // When there is a product code column, the blank code cell keeps the amounts
                // aligned under the sales column.
                if (showItemCode) {
                    colIndex++; writer.setCell(summaryRowIndex, colIndex, "");
                }
                colIndex++;
                writer.setCell(summaryRowIndex, colIndex, deliveryFee);
            }

            if (taxAmount > 0 && summaryTax) {
                summaryRowIndex++;
                colIndex = 0;
                writer.setCell(summaryRowIndex, colIndex, getString(R.string.pajak));
                if (showItemCode) {
                    colIndex++; writer.setCell(summaryRowIndex, colIndex, "");
                }
                colIndex++;
                writer.setCell(summaryRowIndex, colIndex, taxAmount);
            }

            // Only product, group, supplier and other non-person types reach this row, and for
            // them includeDelivery and includeTax are false. The steps of 3 and 1 therefore move
            // from the sales column to the discount column and then to the profit column. Without
            // an item code that is sales at 1, discount at 4 and profit at 5. The discount is
            // written negative under sales and profit and positive under discount.
            if (discountAdjustment > 0 && summaryDiscount) {
                summaryRowIndex++;
                colIndex = 0;
                writer.setCell(summaryRowIndex, colIndex, getString(R.string.discount));
                if (showItemCode) {
                    colIndex++; writer.setCell(summaryRowIndex, colIndex, "");
                }
                colIndex++;
                double negativeDiscount = discountAdjustment * -1;
                writer.setCell(summaryRowIndex, colIndex, negativeDiscount);
                colIndex += includeDelivery ? 4 : 3;
                writer.setCell(summaryRowIndex, colIndex, discountAdjustment);
                colIndex += taxApplied.equals("1") && includeTax ? 3 : 1;
                writer.setCell(summaryRowIndex, colIndex, negativeDiscount);
            }

            // Uses the same column steps as the discount row to put the negated admin fee under
            // profit; the blank cells under sales and discount keep the row's layout.
            if (adminFeeTotal > 0 && includeDynamicTransactions) {
                summaryRowIndex++;
                colIndex = 0;
                writer.setCell(summaryRowIndex, colIndex, getString(R.string.admin_fee));
                if (showItemCode) {
                    colIndex++; writer.setCell(summaryRowIndex, colIndex, "");
                }
                colIndex++;
                writer.setCell(summaryRowIndex, colIndex, "");
                colIndex += includeDelivery ? 4 : 3;
                writer.setCell(summaryRowIndex, colIndex, "");
                colIndex += taxApplied.equals("1") && includeTax ? 3 : 1;
                writer.setCell(summaryRowIndex, colIndex, adminFeeTotal * -1);
            }
        }

        // The totals row sits two rows below the last summary row, or below the last data row for
        // sales reports, and fills the header columns in the same order.
        int transactionsRowIndex = summaryRowIndex + 2;
        colIndex = 0;

        writer.setCell(transactionsRowIndex, colIndex, getString(R.string.total));
        if (showItemCode) {
            colIndex++; writer.setCell(transactionsRowIndex, colIndex, "");
        }
        colIndex++;
        writer.setCell(transactionsRowIndex, colIndex, salesTotal);
        colIndex++;
        // The transaction count goes under the transaction heading and the total quantity under
        // the items heading.
        writer.setCell(transactionsRowIndex, colIndex, transactionCount);
        colIndex++;
        writer.setCell(transactionsRowIndex, colIndex, totalQuantity);
        colIndex++;
        if (includeDelivery) {
            writer.setCell(transactionsRowIndex, colIndex, deliveryFee);
            colIndex++;
        }
        writer.setCell(transactionsRowIndex, colIndex, discountAmount);
        colIndex++;
        if (taxApplied.equals("1") && includeTax) {
            writer.setCell(transactionsRowIndex, colIndex, taxAmount);
            colIndex++;
            writer.setCell(transactionsRowIndex, colIndex, netSalesTotal);
            colIndex++;
        }
        if (adminFeeApplied.equals("1") && includeAdmin) {
            writer.setCell(transactionsRowIndex, colIndex, adminFeeTotal);
            colIndex++;
        }
        writer.setCell(transactionsRowIndex, colIndex, profitTotal);

        // The receivables total is written only when positive, one column right of profit, as in
        // the header.
        if (customerOutstandingTotal > 0) {
            writer.setCell(transactionsRowIndex, colIndex + 1, customerOutstandingTotal);
        }

        try {
            // The file name joins the subtitle, the period button text and startDate, so exports
            // of the same report and period overwrite one another.
            String fileName = subtitle + " " + periodButton.getText() + " " + startDate + ".xlsx";

            // On scoped storage, any earlier file with the same base name is deleted from the
            // downloads collection and a new entry is inserted. The workbook bytes are then
            // written through the content resolver. A null insert result raises an IOException
            // carrying the file name.
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    MediaStoreHelper.deleteFilesByName(getApplicationContext(), NumberUtils.stripFileExtension(fileName));
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = MediaStoreHelper.excelValues(fileName);
                    Uri uri = resolver.insert(MediaStoreHelper.getDownloadsUri(), values);
                    OutputStream fos;
                    if (uri != null) {
                        fos = getContentResolver().openOutputStream(uri);
                        fos.write(writer.toByteStream().toByteArray());
                        fos.close();
                    } else {
                        throw new IOException(fileName);
                    }
                    MediaStoreHelper.scanDownloadsDir(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so the outer catch shows the error toast and not the success toast.
                    throw e;
                }
            } else
            {
                // Legacy storage writes into StoragePaths.reportsDir, creating it if needed and
                // deleting any existing file of the same name. The path is built by plain
                // concatenation, so the file lands inside the folder only if reportsDir ends with
                // a separator.
                String dirPath = StoragePaths.reportsDir;
                File pdfDir = new File(dirPath);
                if (!pdfDir.exists()) {
                    pdfDir.mkdirs();
                }
                File pdfFile = new File(dirPath + fileName);
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                writer.writeTo(new FileOutputStream(pdfFile));
            }

            // The success toast appears only if no step above threw; a failure in either branch
            // ends in the error toast with the exception message.
            Toast.makeText(getApplicationContext(), "Excel: " + fileName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every bar is its own data set holding one entry, so each bar gets its own color and legend
     * label. Values are drawn with AmountFormatter, which hides zeros.
     */
    private BarDataSet createBarDataSet(String productName, ArrayList<BarEntry> values, int color) {
        BarDataSet barDataSet = new BarDataSet(values, productName);
        barDataSet.setDrawIcons(false);
        barDataSet.setColor(color);
        barDataSet.setValueTextSize(9f);
        barDataSet.setValueFormatter(new AmountFormatter());
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        barDataSet.setFormSize(15f);
        return barDataSet;
    }

    /**
     * Maps the metric name to a record field and truncates the parsed number toward zero; if
     * NumberUtils.parseDoubleSafe yields 12.7, the result is 12. An unknown metric or any
     * exception gives 0, so such rows draw as empty bars.
     */
    private long getMetricValue(TransactionRecord2 record, String metric) {
        var result = 0L;
        String selectedMetric = metric;
        try {
            String value;
            switch (selectedMetric) {
                case "trx":
                    value = record.getDiscount();
                    break;
                case "qty":
                    value = record.getSubtotal();
                    break;
                case "diskon":
                    value = record.getChange();
                    break;
                case "profit":
                    value = record.getPointsRedeemed();
                    break;
                case "price":
                    value = record.getTotal();
                    break;
                default:
                    return result;
            }
            result = (long) NumberUtils.parseDoubleSafe(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * X-axis labels for daily bars. The value is cast to int; zero prints as "0", and any other
     * value prints as the number followed by spaces, a line break and a middle dot.
     */
    private static class DotLabelFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int intValue = (int) value;
            try {
                if (intValue == 0) {
                    return "0";
                } else {
                    return intValue + "    \n \u00b7";
                }
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Treats the axis value as a zero-based month index in a fixed year, so 0 prints "Jan" and 11
     * prints "Dec" as US month abbreviations. Calendar is lenient by default, so 12 rolls into the
     * next January.
     */
    private static class MonthAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            try {
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
                Calendar calendar = Calendar.getInstance();
                calendar.set(2020, (int) value, 1);
                return monthFormat.format(calendar.getTime());
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }

    /**
     * Y-axis labels in short form. Rounded values above one million are divided by a million,
     * rounded to one place by NumberUtils.roundToString and given an "M". Smaller values are
     * grouped with Indonesian separators, where the grouping mark is a dot, and whole thousands
     * and millions are replaced: 2000 becomes "2.000" then "2K", exactly 1000000 becomes "1M",
     * 1500 stays "1.500", and 0 becomes an empty label.
     */
    private static class CompactNumberFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            int intValue = Math.round(value);
            if (intValue > 1000000){
                return NumberUtils.roundToString((double) (value/1000000), 1) + "M";
            }
            var lang = "in";
            var country = "ID";
            var rpFormatted = String.valueOf(intValue);
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(new Locale(lang, country));
            var decimalFormat = new DecimalFormat("#,###", symbols);
            rpFormatted = decimalFormat.format(NumberUtils.parseDoubleSafe(rpFormatted));
            String[] millOrThou = {".000.000", ".000"};
            String[] millOrThouReplc = {"M", "K"};
            // ".000.000" is replaced before ".000"; in the other order, "1.000.000" would turn
            // into "1KK".
            for (int i = 0; i < millOrThou.length; ++i) {
                rpFormatted = rpFormatted.replace(millOrThou[i], millOrThouReplc[i]);
            }
            rpFormatted = rpFormatted.replaceAll("\\.0$", "");
            if (rpFormatted.equals("0")) rpFormatted = "";
            return rpFormatted;
        }
    }

    /**
     * Non-static because it reads the activity's localeFormatter. A value that formats as "0"
     * becomes an empty string, so zero padding bars show no label.
     */
    private class AmountFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            String rpFormatted = String.valueOf(value);
            rpFormatted = localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(rpFormatted));
            if (rpFormatted.equals("0")) rpFormatted = "";
            return rpFormatted;
        }
    }

    /**
     * Any return from the period filter, including a cancel, restarts the screen so that onCreate
     * reads the period from preferences again.
     */
    private void handleFilterResult(ActivityResult result) {
        restartActivity();
    }

    /**
     * Marks the chart tab and hides every content view and the Excel button. It then shows the
     * vertical bar chart and metric buttons for sales reports, or the horizontal bar chart for all
     * others.
     */
    private void showChartView(View v) {
        chartButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        scrollItems.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        lineChart.setVisibility(View.GONE);
        excelButton.setVisibility(View.GONE);
        if (reportType.equals("penjualan")) {
            typeLayout.setVisibility(View.VISIBLE);
            barChart.setVisibility(View.VISIBLE);
        } else {
            hBarChart.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows only the pie chart with the metric buttons; the Excel button stays hidden here, as in
     * the chart view.
     */
    private void showPieView(View v) {
        pieButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        tableButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));

        scrollItems.setVisibility(View.GONE);
        pieChart.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        excelButton.setVisibility(View.GONE);

        typeLayout.setVisibility(View.VISIBLE);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Positive-button handler of the confirmation dialog; runs the whole export before returning.
     */
    private void exportExcelConfirmed(DialogInterface dialog, int which) {
        exportExcel();
    }
    /**
     * Asks for storage permission and stops if it is not yet granted, so the user taps again after
     * granting. The dialog text depends on whether scoped storage applies.
     */
    private void onExcelClick(View v) {
        PermissionHelper.requestStoragePermission(this);
        if (!PermissionHelper.hasStoragePermission(this)) {
            return;
        }

        String msg = getResources().getString(R.string.file_excel_will_be_generated);
        if (MediaStoreHelper.requiresScopedStorage()) {
            msg = getResources().getString(R.string.file_excel_will_be_generated_Q);
        }

        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setNegativeButton(android.R.string.no, VLapSalesDtl::dismissDialog)
                .setPositiveButton(android.R.string.yes, this::exportExcelConfirmed)
                .show();
    }
    /**
     * Product rows open item statistics and customer rows open customer statistics, each passing
     * the row id. In a sales report, a row whose name is at most 8 characters becomes the new
     * period in preferences and the screen restarts on it. Longer names do nothing.
     */
    private void onItemClick(TransactionRecord2 item) {
        if (reportType.equals("top_product_qty") || reportType.equals("top_product_price")) {
            Intent intent = new Intent(this, VItmStat.class);
            intent.putExtra("id_item", item.getTransactionId());
            startActivity(intent);
        } else if (reportType.equals("top_customer_qty") || reportType.equals("top_customer_price")) {
            Intent intent = new Intent(this, VPlgnStat.class);
            intent.putExtra("id_pelanggan", item.getTransactionId());
            startActivity(intent);
        } else if (reportType.equals("penjualan")) {
            if (item.getCustomerName().length() <= 8) {
                AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
                prefs.setPeriodeStat("button", item.getCustomerName());
                restartActivity();
            }
        }
    }

    /**
     * Launches the period filter through resultLauncher so its return reaches handleFilterResult.
     */
    private void openPeriodFilter(View v) {
        Intent intent = new Intent(getApplicationContext(), VFltrPeriod.class);
        resultLauncher.launch(intent);
    }

    /**
     * Shows the table and, for full-access users, the Excel button. For sales reports the daily
     * rows are queried again and the metric buttons are hidden; other report types keep their
     * current items.
     */
    private void showTableView(View v) {
        tableButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        pieButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        chartButton.setBackgroundColor(getResources().getColor(R.color.green_100, null));
        scrollItems.setVisibility(View.VISIBLE);
        lineChart.setVisibility(View.GONE);
        barChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);
        pieChart.setVisibility(View.GONE);
        if (fullAccess) {
            excelButton.setVisibility(View.VISIBLE);
        }

        if (reportType.equals("penjualan")) {
            items.clear();
            items.addAll(repository.getDailyReport(startDate, endDate));
            adapter.notifyDataSetChanged();
            typeLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Each metric handler follows the same order: set the cap when filterRange is empty, set the
     * metric, reload items, then redraw through highlightSelectedButton. The redraw must come
     * after loadData so the charts read the new rows. The caps are 5 for sales and discount, 7 for
     * transactions, and 6 for quantity and profit.
     */
    private void onSalesClick(View v) {
        if (NumberUtils.isEmpty(filterRange))
            maxItems = 5;
        metric = "price";
        loadData(reportType, metric, startDate, endDate, maxItems);
        highlightSelectedButton(salesButton);
        typeDescText.setText(R.string.penjualan);
    }

    private void onNumTrxClick(View v) {
        if (NumberUtils.isEmpty(filterRange)) maxItems = 7;
        metric = "trx";
        loadData(reportType, metric, startDate, endDate, maxItems);
        highlightSelectedButton(numTrxButton);
        typeDescText.setText(R.string.transaction);
    }

    private void onQuantityClick(View v) {
        if (NumberUtils.isEmpty(filterRange)) maxItems = 6;
        metric = "qty";
        loadData(reportType, metric, startDate, endDate, maxItems);
        highlightSelectedButton(quantityButton);
        typeDescText.setText(R.string.item_s);
    }

    private void onDiscountClick(View v) {
        if (NumberUtils.isEmpty(filterRange)) maxItems = 5;
        metric = "diskon";
        loadData(reportType, metric, startDate, endDate, maxItems);
        highlightSelectedButton(discountButton);
        typeDescText.setText(R.string.discount);
    }

    private void onProfitClick(View v) {
        if (NumberUtils.isEmpty(filterRange)) maxItems = 6;
        metric = "profit";
        loadData(reportType, metric, startDate, endDate, maxItems);
        highlightSelectedButton(profitButton);
        typeDescText.setText(R.string.profit);
    }

    /**
     * Besides recoloring the buttons, this rebuilds the bar and pie charts from items and metric,
     * so every metric click refreshes all charts even while they are hidden.
     */
    private void highlightSelectedButton(Button selectedButton) {
        // Reset all buttons
        for (int i = 0; i < statButtons.size(); i++) {
            statButtons.get(i).setBackgroundColor(getResources().getColor(R.color.grey_100, null));
        }
        // Highlight the selected button
        selectedButton.setBackgroundColor(getResources().getColor(R.color.amber_300, null));
        if (reportType.equals("penjualan")) {
            setupBarChart();
            fillBarChart();
        } else {
            setupHorizontalBarChart();
            fillHorizontalBarChart();
        }
        setupPieChart();
        fillPieChart();
    }

    /**
     * Configures the vertical bar chart: touch off, left axis only starting from zero, and no
     * legend. Month labels use 13 forced labels and day labels one per item; a "range" period
     * keeps the library's default labels.
     */
    private void setupBarChart() {
        // setup chart grafik harian
        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);
        barChart.setHorizontalScrollBarEnabled(true);
        barChart.getAxisRight().setEnabled(false);
        barChart.getAxisLeft().setEnabled(true);
        barChart.setDrawGridBackground(false);
        barChart.setPadding(0, 0, 0, 0);
        barChart.setViewPortOffsets(110f, 20, 20, 120f);
        barChart.setScaleYEnabled(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(false);
        xAxis.setGranularity(1f);
        if (!periodKey.equals("range")) {
            if (monthlyMode) {
                xAxis.setLabelCount(13, true);
                xAxis.setValueFormatter(new MonthAxisFormatter());
            } else {
                xAxis.setLabelCount(items.size(), false);
                xAxis.setValueFormatter(new DotLabelFormatter());
            }
        }
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(new CompactNumberFormatter());
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(1f);
        yAxis.setDrawLabels(true);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Adds one data set per item at x = 1, 2, 3 and so on, in list order, all in the same red. The
     * loop ends when items.get throws past the last index, so an empty list gives an empty chart.
     */
    private void fillBarChart() {
        // Data untuk grafik harian
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        int index = 0;
        int currXPosition = 0;
        ArrayList<BarEntry> data = new ArrayList<>();
        while (true) {
            try {
                var item = items.get(index);
                data = new ArrayList<>();
                long metricValue = getMetricValue(item, metric);
                data.add(new BarEntry(++currXPosition, metricValue));
                String productName = item.getCustomerName();
                try {
                    // Names are cut to 20 characters; substring throws on shorter names, and then
                    // the full name is kept.
                    productName = item.getCustomerName().substring(0, 20);
                } catch (Exception e) {
                }
                int iColorIdx = getColor(R.color.red_900);
                BarDataSet barDataSet = createBarDataSet(productName, data, iColorIdx);
                dataSets.add(barDataSet);
            } catch (Exception e) {
                break;
            }
            index++;
        }

        // Monthly mode adds zero bars after the real ones up to x = 12. For example, five months
        // get bars 6 to 12 added, so the year fills twelve slots.
        if (monthlyMode) {
            index = items.size();
            while (true) {
                try {
                    index++;
                    if (index > 12) break;
                    data = new ArrayList<>();
                    data.add(new BarEntry(index, 0f));
                    int iColorIdx = getColor(R.color.red_900);
                    BarDataSet barDataSet = createBarDataSet("", data, iColorIdx);
                    dataSets.add(barDataSet);
                } catch (Exception e) {
                    break;
                }
            }
        }

        BarData combinedData = new BarData(dataSets);
        barChart.setData(combinedData);

        barChart.animateXY(300, 300);
        barChart.invalidate();
    }

    /**
     * Horizontal bars have no category labels; each item's name appears in the vertical legend on
     * the right instead. The value axis starts at zero with compact labels.
     */
    private void setupHorizontalBarChart() {
        hBarChart.setPinchZoom(false);
        hBarChart.setTouchEnabled(false);
        hBarChart.setDescription(null);
        hBarChart.setHorizontalScrollBarEnabled(true);
        hBarChart.getAxisRight().setEnabled(false);
        hBarChart.setDrawGridBackground(false);
        hBarChart.setFitBars(false);
        hBarChart.setPadding(0,0,0,0);
        hBarChart.setX(0);
        hBarChart.setViewPortOffsets(10f, 0, 0, 0);
        XAxis xAxis = hBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawLabels(false);

        YAxis yAxis = hBarChart.getAxisLeft();
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setAxisMinimum(0f);
        yAxis.setValueFormatter(new CompactNumberFormatter());
        yAxis.setGranularityEnabled(true);

        YAxis rightAxis = hBarChart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);

        Legend legend = hBarChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setYOffset(30f);
        legend.setXOffset(0f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);
    }

    /**
     * Colors cycle through 22 fixed colors by item index. At least ten slots are always filled:
     * with fewer than ten items, zero bars with color 0 take the lowest positions so the real bars
     * stay at the top.
     */
    private void fillHorizontalBarChart() {
        List<Integer> colors = new ArrayList<>();
        int iColorIdx = 0;
        int index = 0;
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        colors.clear();
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.red_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.green_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.yellow_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.grey_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.cyan_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.purple_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.amber_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.brown_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.indigo_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.blue_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.black55));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.deep_orange_400));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.green_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.red_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.yellow_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.grey_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.cyan_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.purple_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.amber_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.brown_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.indigo_700));
        colors.add(ContextCompat.getColor(getApplicationContext(), R.color.blue_700));
        ArrayList<BarEntry> data = new ArrayList<>();
        int currXPosition;
        var lenData = 10;
        // Pad with empty bars when there are fewer than 10 items
        if (items.size() < lenData) {
            lenData -= items.size();
            currXPosition = lenData;
        } else {
            currXPosition = 0;
            lenData = 0;
        }
        index = 0;
        while (index < lenData) {
            index++;
            data = new ArrayList<>();
            data.add(new BarEntry(index, 0f));
            BarDataSet barDataSet = createBarDataSet("", data, 0);
            dataSets.add(barDataSet);
        }
        index = 0;
        var maxValue2 = 0L;
        while (true) {
            try{
                data = new ArrayList<>();
                var item = items.get(index);
                var metricValue2 = getMetricValue(item, metric);
                if (metricValue2 > maxValue2) {
                    maxValue2 = metricValue2;
                }
                data.add(new BarEntry(items.size()-index + currXPosition, metricValue2));
                // With 22 colors, the 23rd item reuses the first color.
                iColorIdx = (index % colors.size());
                String productName = item.getCustomerName();
                try {
                    productName = item.getCustomerName().substring(0, 20);
                } catch (Exception e) {
                }
                BarDataSet barDataSet = createBarDataSet(productName, data, colors.get(iColorIdx));
                dataSets.add(barDataSet);
                index++;
            } catch (Exception e) {
                break;
            }
        }

        // The granularity is the power of ten that matches the largest value: 250 gives 100, 45000
        // gives 10000, and anything from a million up gives a million. A maximum of 10 or less
        // gives 1, since the first test needs more than 10.
        YAxis yAxis = hBarChart.getAxisLeft();
        var maxValue5 = maxValue2;
        var yAxisStepValue = 10;
        if (maxValue5 > 10 && maxValue5 < 100) {
            yAxisStepValue = 10; // In Tens
        } else {
            if (maxValue5 >= 100 && maxValue5 < 1000) {
                yAxisStepValue = 100; // In Hundreds
            } else {
                if (maxValue5 >= 1000 && maxValue5 < 10000) {
                    yAxisStepValue = 1000; // In Thousands
                } else {
                    if (maxValue5 >= 10000 && maxValue5 < 100000) {
                        yAxisStepValue = 10000; // In Tens of Thousands
                    } else {
                        if (maxValue5 >= 100000 && maxValue5 < 1000000) {
                            yAxisStepValue = 100000; // In Lakhs
                        } else {
                            if (maxValue5 >= 1000000) {
                                yAxisStepValue = 1000000; // In Millions
                            } else {
                                yAxisStepValue = 1; // In Single Units
                            }
                        }
                    }
                }
            }
        }
        yAxis.setGranularityEnabled(true);
        yAxis.setGranularity(yAxisStepValue);

        BarData combinedData = new BarData(dataSets);
        hBarChart.setData(combinedData);

        hBarChart.animateXY(300, 300);
        hBarChart.invalidate();
    }

    /**
     * Called before setContentView so views inflated afterwards resolve strings in the saved
     * language. It also sets the JVM default locale and updates the application's resources.
     */
    private void applyLocale() {
        // Step 1: Retrieve the saved locale preference
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());

        String savedLocale = prefs.getLang();
        // Step 2: Create a Locale object based on the saved preference
        Configuration config = getResources().getConfiguration();

        Locale locale = new Locale(savedLocale);
        Locale.setDefault(locale);
        config.locale = locale;

        // Update the resources configuration
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Also update the application context configuration
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Pie values are shown as percents. The hole is disabled, so the hole and transparent-circle
     * settings do not show while it stays off.
     */
    private void setupPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(false); // switched off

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

        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        pieChart.setEntryLabelColor(Color.GRAY);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * Sorts a copy of items by the current metric, largest first, so items keeps the order the
     * table and bar charts use. Each record is then copied into a new TransactionRecord2 holding
     * only its name and its truncated metric value. The sum of all values is kept for the
     * remainder slice.
     */
    private void fillPieChart() {
        LocaleFormatter localeFormatter = new LocaleFormatter(getApplicationContext());
        ArrayList<PieEntry> entries = new ArrayList<>();

        List<TransactionRecord2> sortedItems = new ArrayList<>(items);

        // Sort descending by the selected metric
        switch (metric) {
            case "price":
                Collections.sort(sortedItems, (t1, t2) ->
                        Double.compare(NumberUtils.parseDoubleSafe(t2.getTotal()), NumberUtils.parseDoubleSafe(t1.getTotal())));
                break;
            case "qty":
                Collections.sort(sortedItems, (t1, t2) ->
                        Double.compare(NumberUtils.parseDoubleSafe(t2.getSubtotal()), NumberUtils.parseDoubleSafe(t1.getSubtotal())));
                break;
            case "trx":
                Collections.sort(sortedItems, (t1, t2) ->
                        Double.compare(NumberUtils.parseDoubleSafe(t2.getDiscount()), NumberUtils.parseDoubleSafe(t1.getDiscount())));
                break;
            case "diskon":
                Collections.sort(sortedItems, (t1, t2) ->
                        Double.compare(NumberUtils.parseDoubleSafe(t2.getChange()), NumberUtils.parseDoubleSafe(t1.getChange())));
                break;
            case "profit":
                Collections.sort(sortedItems, (t1, t2) ->
                        Double.compare(NumberUtils.parseDoubleSafe(t2.getPointsRedeemed()), NumberUtils.parseDoubleSafe(t1.getPointsRedeemed())));
                break;
        }

        // Slice limit before the remainder. The loop below stops once i exceeds this number,
        // giving up to 13 slices for sales reports and 9 for other reports.
        var maxChartItemShowsLen = (reportType.equals("penjualan")) ? 12 : 8;

        ArrayList<TransactionRecord2> topItems = new ArrayList<>();
        long topItemsTotalPrice= 0;
        long totalPrice = 0;
        TransactionRecord2 item;

        for (int i = 0; i < sortedItems.size(); i++) {
            item = sortedItems.get(i);
            long metricValue = getMetricValue(item, metric);
            totalPrice += metricValue;
            // Storing the value in the total field lets the slice loop read it from getTotal
            // whatever the metric is.
            TransactionRecord2 newItem = new TransactionRecord2();
            newItem.setCustomerName(item.getCustomerName());
            newItem.setTotal(String.valueOf(metricValue));
            topItems.add(newItem);
        }

        // Stops at the first value at or below zero; because the list is sorted, the values after
        // it are not positive either.
        for (int i = 0; i < topItems.size(); i++) {
            if (i > maxChartItemShowsLen) break;
            item = topItems.get(i);
            long metricValue3 = (long) NumberUtils.parseDoubleSafe(item.getTotal());
            if (metricValue3 <= 0) break;
            String productName = item.getCustomerName();
            try {
                if (item.getCustomerName().length() > 20) {
                    productName = item.getCustomerName().substring(0, 20);
                }
                // Sales labels are turned into readable dates: names longer than 8 characters go
                // through parseLocalDate and shorter ones through formatMonthYear. A failure keeps
                // the raw name.
                if (reportType.equals("penjualan")) {
                    if (productName.length() > 8) {
                        productName = localeFormatter.parseLocalDate(productName);
                    } else {
                        productName = localeFormatter.formatMonthYear(productName);
                    }
                }
            } catch (Exception e) {
            }
            entries.add(new PieEntry(metricValue3, productName));
            topItemsTotalPrice += metricValue3;
        }
        // Example for a product report with ten positive items: the first nine become slices and
        // the tenth item's value becomes the "other" slice. A remainder of zero or less adds no
        // slice, and negative values still count in the total.
        long metricValue4 = totalPrice - topItemsTotalPrice;
        if (metricValue4 > 0) entries.add(new PieEntry(metricValue4, getString(R.string.other)));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);

        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);

        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Reloads items for the current type and metric. The parameters shadow the fields of the same
     * names. Sales reports have no branch, so for them items is left unchanged; customer reports
     * ignore maxItems.
     */
    private void loadData(String reportType, String metric, String startDate, String endDate, int maxItems) {
        if (reportType.equals("top_product_price") || reportType.equals("top_product_qty")) {
            items.clear();
            items.addAll(repository.getTopItems(metric, startDate, endDate, maxItems));
            adapter.notifyDataSetChanged();
        } else if (reportType.equals("top_product_group_price") || reportType.equals("top_product_group_qty")) {
            items.clear();
            items.addAll(repository.getTopGroups(metric, startDate, endDate, maxItems));
            adapter.notifyDataSetChanged();
        } else if (reportType.equals("top_customer_price") || reportType.equals("top_customer_qty")) {
            items.clear();
            items.addAll(repository.getCustomerReportSorted(metric, startDate, endDate));
            adapter.notifyDataSetChanged();
        } else if (reportType.equals("top_supplier_price") || reportType.equals("top_supplier_qty")) {
            items.clear();
            items.addAll(repository.getTopSuppliers(metric, startDate, endDate, maxItems));
            adapter.notifyDataSetChanged();
        } else if (reportType.equals("top_teknisi_price") || reportType.equals("top_teknisi_qty")) {
            items.clear();
            items.addAll(repository.getTopTechnicians(metric, startDate, endDate, maxItems));
            adapter.notifyDataSetChanged();
        } else if (reportType.equals("top_kasir_price") || reportType.equals("top_kasir_qty")) {
            items.clear();
            items.addAll(repository.getTopUsers(metric, startDate, endDate, maxItems));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restarts with the launching intent so the tipe, subtitle and filter_range extras survive.
     * Transitions are disabled on both sides so the reload does not animate.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }

    /**
     * The setup order matters: locale before inflation, views before listeners, the period before
     * any query, items before the adapter, and the adapter before the first chart and table calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        setContentView(R.layout.laporan_sales_dtl);

        repository = new TransactionRepository(getApplicationContext());
        localeFormatter = new LocaleFormatter(getApplicationContext());
        fullAccess = AppPreferences.getInstance(getApplicationContext()).canAccessAll();

        typeLayout = findViewById(R.id.llTipe);
        periodButton = findViewById(R.id.btnPeriode);
        chartButton = findViewById(R.id.btnChart);
        pieButton = findViewById(R.id.btnPie);
        tableButton = findViewById(R.id.btnTable);
        salesButton = findViewById(R.id.btnSales);
        numTrxButton = findViewById(R.id.btnNumTrx);
        discountButton = findViewById(R.id.btnDiskon);
        profitButton = findViewById(R.id.btnProfit);
        quantityButton = findViewById(R.id.btnJumlah);
        excelButton = findViewById(R.id.btnExcel);
        typeDescText = findViewById(R.id.tvTipeDesc);
        overlappingTrxText = findViewById(R.id.tvOverlappingTrx);
        excelText = findViewById(R.id.tvExcel);
        scrollItems = findViewById(R.id.scrollItems);
        lineChart = findViewById(R.id.lineChart);
        barChart = findViewById(R.id.barChart);
        hBarChart = findViewById(R.id.hBarChart);
        pieChart = findViewById(R.id.pieChart);
        recyclerView = findViewById(R.id.rvList);
        pieButton.setVisibility(View.GONE);
        excelButton.setVisibility(View.GONE);
        if (fullAccess) {
            excelButton.setVisibility(View.VISIBLE);
            excelText.setVisibility(View.GONE);
        }

        statButtons.add(salesButton);
        statButtons.add(numTrxButton);
        statButtons.add(quantityButton);
        statButtons.add(discountButton);
        statButtons.add(profitButton);

        scrollItems.setVisibility(View.GONE);
        lineChart.setVisibility(View.GONE); // switch off
        barChart.setVisibility(View.GONE);
        hBarChart.setVisibility(View.GONE);

        // Get periode filter from preferences
        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
        // The stored period key becomes start and end dates. needsDateRange is checked on the raw
        // key, before "periode" is renamed for the button label.
        periodKey = prefs.getPeriodeStat("button");
        monthlyMode = DateRanges.needsDateRange(periodKey);
        List<String> dateRange = DateRanges.getDateRange(getApplicationContext(), periodKey);
        startDate = dateRange.get(0);
        endDate = dateRange.get(1);
        if (periodKey.equalsIgnoreCase("periode")) periodKey = "-";
        periodButton.setText(DateRanges.getRangeLabel(getApplicationContext(), periodKey));

        // The three extras come from the caller; filter_range decides the row cap.
        reportType = getIntent().getStringExtra("tipe");
        subtitle = getIntent().getStringExtra("subtitle");
        filterRange = getIntent().getStringExtra("filter_range");
        setTitle(subtitle);

        chartButton.setOnClickListener(this::showChartView);
        pieButton.setOnClickListener(this::showPieView);
        periodButton.setOnClickListener(this::openPeriodFilter);
        // maxItems stays at 10000 only when filterRange has at least 10 characters.
        if (filterRange.length() < 10) maxItems = defaultMaxItems;
        tableButton.setOnClickListener(this::showTableView);
        salesButton.setOnClickListener(this::onSalesClick);
        numTrxButton.setOnClickListener(this::onNumTrxClick);
        quantityButton.setOnClickListener(this::onQuantityClick);
        discountButton.setOnClickListener(this::onDiscountClick);
        profitButton.setOnClickListener(this::onProfitClick);
        excelButton.setOnClickListener(this::onExcelClick);

        // Runs the initial query for each type; top lists are capped at 1000 here and not at
        // maxItems. The qty variants for technicians, cashiers and suppliers are not listed, so
        // they start with the empty list until a metric button reloads it. The
        // overlapping-transactions note is hidden for customer and sales reports.
        switch (reportType) {
            case "top_customer_price":
                items = repository.getCustomerReportSorted("price", startDate, endDate);
                overlappingTrxText.setVisibility(View.GONE);
                break;
            case "top_customer_qty":
                items = repository.getCustomerReportSorted("qty", startDate, endDate);
                overlappingTrxText.setVisibility(View.GONE);
                break;
            case "top_product_price":
                items = repository.getTopItems("price", startDate, endDate, 1000);
                break;
            case "top_product_qty":
                items = repository.getTopItems("qty", startDate, endDate, 1000);
                break;
            case "top_product_group_price":
                items = repository.getTopGroups("price", startDate, endDate,1000);
                break;
            case "top_product_group_qty":
                items = repository.getTopGroups("qty", startDate, endDate,1000);
                break;
            case "top_teknisi_price":
                items = repository.getTopTechnicians("price", startDate, endDate,1000);
                break;
            case "top_kasir_price":
                items = repository.getTopUsers("price", startDate, endDate, 1000);
                break;
            case "top_supplier_price":
                items = repository.getTopSuppliers("price", startDate, endDate, 1000);
                break;
            case "penjualan":
                items = repository.getDailyReport(startDate, endDate);
                overlappingTrxText.setVisibility(View.GONE);
                break;
        }

        // The adapter also receives the date range, and it routes row taps to onItemClick.
        adapter = new SalesReportAdapter(this, items, reportType, this::onItemClick);
        adapter.setDateRange(startDate, endDate);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));

        // Show default charts
        if (reportType.equals("penjualan")) {
            setupBarChart();
            fillBarChart();
        } else {
            setupHorizontalBarChart();
            fillHorizontalBarChart();
        }
        setupPieChart();
        fillPieChart();
        typeDescText.setText(R.string.penjualan);
        // callOnClick runs showTableView, so the table is the first view shown; the charts were
        // filled above while hidden.
        tableButton.callOnClick();
        // Highlights the sales metric and redraws the charts without calling loadData, so the
        // first view keeps the rows from the initial query.
        highlightSelectedButton(salesButton);
        runAdmobBanner(findViewById(android.R.id.content).getRootView());

        // For full-access users, each button's visibility then follows a comparison of values
        // cached on App with values from SecurePrefs. The chart and Excel buttons appear only on a
        // match, and the pie button only when the SecurePrefs key is empty. Any exception leaves
        // the visibility set earlier.
        if (fullAccess) {
            try {
                App app = (App) getApplication();
                if (app.cachedUrl.equals(SecurePrefs.getInstance(getApplicationContext()).getTokenSiji())) {
                    chartButton.setVisibility(View.VISIBLE);
                } else {
                    chartButton.setVisibility(View.GONE);
                }
                if (app.cachedToken.equals(SecurePrefs.getInstance(getApplicationContext()).getTokenLoro())) {
                    excelButton.setVisibility(View.VISIBLE);
                } else {
                    excelButton.setVisibility(View.GONE);
                }
                if (NumberUtils.isEmpty(SecurePrefs.getInstance(getApplicationContext()).getKey())) {
                    pieButton.setVisibility(View.VISIBLE);
                } else {
                    pieButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow; requireNonNull throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts like the back button; the call still falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Users with full or ad-free access get the banner frame hidden. Everyone else gets a banner
     * loaded by App into the banner frame and the background layout. Failures in either path are
     * ignored.
     */
    public void runAdmobBanner(View rootView) {
        if (AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()) {
            try {
                FrameLayout adContainerView = rootView.findViewById(R.id.banner_frame);
                adContainerView.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }
        try {
            FrameLayout bannerFrame = findViewById(R.id.banner_frame);
            LinearLayout frameBg = rootView.findViewById(R.id.llFrameBg);
            App app = (App) getApplication();
            app.loadBanner(bannerFrame, frameBg);
        } catch (Exception e) {
        }
    }
}
