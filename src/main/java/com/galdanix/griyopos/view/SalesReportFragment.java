/*
 * Builds a sales report screen for one date period. The period key is read from AppPreferences and
 * turned into start and end dates by DateRanges. refreshReport then queries TransactionRepository
 * and ExpenseDao for those dates and writes a summary card, a sales card and top-entry cards into
 * the views. onCreateView binds the views and reads currentMode, and onViewCreated then creates
 * the helpers, computes the dates, runs the first refresh and wires the buttons. The period
 * picker's OK result recomputes the dates and refreshes again, and each detail button opens
 * VLapSalesDtl with the current label, dates and filterRange.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dao.ExpenseDao;
import dao.SettingDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TransactionRecord2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

/**
 * The host must be a VNvg activity, because onCreateView, onViewCreated and onResume all cast
 * requireActivity() to it, so any other host throws ClassCastException.
 */
public class SalesReportFragment extends Fragment {

    // date range

    private String startDate = "";

    /**
     * endDate and startDate hold elements 1 and 0 of the list DateRanges.getDateRange returns.
     * Every repository query uses them unchanged, and every detail launch sends them as the date1
     * and date2 extras.
     */
    private String endDate = "";

    /**
     * Holds the key from getPeriodeStat("button"). After a picker result, "periode" in any case
     * becomes "-", but only after the dates have already been computed from the original key.
     */
    private String periodKey = "";

    // helpers

    private TransactionRepository reportHelper;

    /**
     * Provides the expense total through sumInRange, which is subtracted from net sales to get the
     * balance.
     */
    private ExpenseDao costHelper;

    /**
     * The summary card uses formatNumber, while the sales and top cards use formatCurrency.
     */
    private LocaleFormatter currencyFormatter;

    // kartu summary

    private MaterialTextView pemasukanText;

    private MaterialTextView pengeluaranText;

    private MaterialTextView balanceText;

    /**
     * Its visible label, not periodKey, is what every detail launch sends as the "periode" extra.
     */
    private MaterialButton periodeButton;

    // kartu penjualan

    private MaterialTextView penjualanKotorText;

    private MaterialTextView penjualanNumText;

    private MaterialTextView penjualanDiscountText;

    private MaterialTextView penjualanTaxText;

    private MaterialTextView profitText;

    private MaterialTextView penjualanProductNumText;

    // top product qty

    private MaterialTextView topProductQtyName;

    /**
     * Every top card's five views come from the first returned TransactionRecord2: Name from
     * getCustomerName, Total from getTotal, Transaksi from getDiscount, Num from getSubtotal and
     * Profit from getPointsRedeemed. For teknisi, a name that NumberUtils.isEmpty reports empty is
     * shown as "-".
     */
    private MaterialTextView topProductQtyTotal;

    private MaterialTextView topProductQtyProfit;

    private MaterialTextView topProductQtyNum;

    private MaterialTextView topProductQtyTransaksi;

    // top product group qty

    private MaterialTextView topProductGroupQtyName;

    private MaterialTextView topProductGroupQtyTotal;

    private MaterialTextView topProductGroupQtyProfit;

    private MaterialTextView topProductGroupQtyNum;

    private MaterialTextView topProductGroupQtyTransaksi;

    // top pelanggan qty

    private MaterialTextView topPelangganQtyName;

    private MaterialTextView topPelangganQtyTotal;

    private MaterialTextView topPelangganQtyProfit;

    private MaterialTextView topPelangganQtyNum;

    private MaterialTextView topPelangganQtyTransaksi;

    // top supplier qty

    private MaterialTextView topSupplierQtyName;

    private MaterialTextView topSupplierQtyTotal;

    private MaterialTextView topSupplierQtyProfit;

    private MaterialTextView topSupplierQtyNum;

    private MaterialTextView topSupplierQtyTransaksi;

    // top kasir qty

    private MaterialTextView topKasirQtyName;

    private MaterialTextView topKasirQtyTotal;

    private MaterialTextView topKasirQtyProfit;

    private MaterialTextView topKasirQtyNum;

    private MaterialTextView topKasirQtyTransaksi;

    // top teknisi qty

    private MaterialTextView topTeknisiQtyName;

    private MaterialTextView topTeknisiQtyTotal;

    private MaterialTextView topTeknisiQtyProfit;

    private MaterialTextView topTeknisiQtyNum;

    private MaterialTextView topTeknisiQtyTransaksi;

    // detail buttons

    private MaterialButton bugFixButton;

    private MaterialButton salesDetailButton;

    private MaterialButton topProductDetailButton;

    private MaterialButton topProductGroupDetailButton;

    private MaterialButton topCustomerDetailButton;

    private MaterialButton topSupplierDetailButton;

    private MaterialButton topKasirDetailButton;

    private MaterialButton topTeknisiDetailButton;

    // misc state

    private int intervalCounter = 0;

    private String pendingTitle = "";

    private String pendingSubtitle = "";

    // feature visibility controls

    private LinearLayout taxLayout;

    /**
     * refreshReport makes only supplierLayout visible again. taxLayout, topProductGroupLayout and
     * teknisiLayout are only ever set to GONE, so once hidden they stay hidden for the life of
     * this view even if the setting later reads "1".
     */
    private LinearLayout supplierLayout;

    private LinearLayout topProductGroupLayout;

    private LinearLayout kasirLayout;

    private LinearLayout teknisiLayout;

    // banner view

    private View bannerView;

    // set once the mode ids match and the filter value is short; swaps the detail types

    private boolean modeMatched = false;

    /**
     * When false, onViewCreated returns right after super. The helpers stay null, the dates stay
     * empty, no click listener is set and bannerView is not stored.
     */
    private boolean canInitialize = true;

    // mode ids compared in refreshReport and the detail handlers

    private String savedMode = "1";

    /**
     * Read from getAndroidId in onCreateView. savedMode starts as "1" and takes the value of the
     * same getter in onViewCreated only when canAccessAll is true, so the two match in that case
     * or when the id itself is "1".
     */
    private String currentMode = "";

    /**
     * Every detail handler sends this as the "filter_range" extra. refreshReport assigns it in
     * this order: getBrcdStr when item groups are off, getInitLang when technicians are off, then
     * SecurePrefs getTokenLoro when the mode ids match. The last assignment that applies is the
     * one kept.
     */
    private String filterRange = "";

    /**
     * The public no-argument constructor is what the Fragment framework uses when it recreates
     * this fragment.
     */
    public SalesReportFragment() {

    }

    /**
     * Registered in a field initializer so that registration happens before the fragment is
     * created, which registerForActivityResult requires. Each result is routed to onPeriodResult.
     */
    ActivityResultLauncher<Intent> periodPickerLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),

            result -> onPeriodResult(result)

    );

    /**
     * Does nothing unless the result code is RESULT_OK, so backing out of the picker keeps the old
     * period. The new period comes from AppPreferences, not from the result's data Intent.
     */
    private void onPeriodResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {

            // Any exception is swallowed, for example a date list shorter than two. Fields already
            // assigned keep their new values, and the label and refresh are skipped.
            try {

                periodKey = AppPreferences.getInstance(getActivity()).getPeriodeStat("button");

                List<String> dateRange = DateRanges.getDateRange(getActivity(), periodKey);

                startDate = dateRange.get(0);

                endDate = dateRange.get(1);

                // Runs after getDateRange, so "periode" still picks the range and "-" is used only
                // for the getRangeLabel lookup.
                if (periodKey.equalsIgnoreCase("periode")) {

                    periodKey = "-";

                }

                periodeButton.setText(DateRanges.getRangeLabel(getActivity(), periodKey));

                refreshReport();

            } catch (Exception ignored) {

            }

        }

    }

    /**
     * Launches through periodPickerLauncher rather than startActivity, so the picker's result
     * reaches onPeriodResult.
     */
    private void openPeriodPicker(View view) {

        Intent fltr = new Intent(getActivity(), VFltrPeriod.class);

        periodPickerLauncher.launch(fltr);

    }

    /**
     * Sends "top_product_price". When both mode ids match and modeMatched has been set, the second
     * putExtra overwrites the same key with "top_kasir_price".
     */
    private void openTopProductDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_product_price");

        if (savedMode.equals(currentMode) && modeMatched) {

            topProductDtl.putExtra("tipe", "top_kasir_price");

        }

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_product));

        startActivity(topProductDtl);

    }

    /**
     * This handler and the customer, supplier and kasir handlers always send their own fixed type.
     * Only the product, teknisi and sales handlers check modeMatched.
     */
    private void openTopProductGroupDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_product_group_price");

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_product_group));

        startActivity(topProductDtl);

    }

    private void openTopCustomerDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_customer_price");

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_pelanggan));

        startActivity(topProductDtl);

    }

    private void openTopSupplierDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_supplier_price");

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_supplier));

        startActivity(topProductDtl);

    }

    private void openTopKasirDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_kasir_price");

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_kasir));

        startActivity(topProductDtl);

    }

    /**
     * Sends "top_teknisi_price", which becomes "top_supplier_price" under the same mode condition,
     * with the top_staff string as subtitle.
     */
    private void openTopTeknisiDetail(View view) {

        Intent topProductDtl = new Intent(getActivity(), VLapSalesDtl.class);

        topProductDtl.putExtra("tipe", "top_teknisi_price");

        if (savedMode.equals(currentMode) && modeMatched) {

            topProductDtl.putExtra("tipe", "top_supplier_price");

        }

        topProductDtl.putExtra("periode", periodeButton.getText());

        topProductDtl.putExtra("date1", startDate);

        topProductDtl.putExtra("date2", endDate);

        topProductDtl.putExtra("filter_range", filterRange);

        topProductDtl.putExtra("subtitle", getString(R.string.top_staff));

        startActivity(topProductDtl);

    }

    private static void onBugFixClick(View view) {

    }

    /**
     * Sends "penjualan", which becomes "top_teknisi_price" when the mode ids match and modeMatched
     * is set.
     */
    private void openSalesDetail(View view) {

        Intent salesDtl = new Intent(getActivity(), VLapSalesDtl.class);

        salesDtl.putExtra("tipe", "penjualan");

        if (savedMode.equals(currentMode) && modeMatched) {

            salesDtl.putExtra("tipe", "top_teknisi_price");

        }

        salesDtl.putExtra("periode", periodeButton.getText());

        salesDtl.putExtra("date1", startDate);

        salesDtl.putExtra("date2", endDate);

        salesDtl.putExtra("filter_range", filterRange);

        salesDtl.putExtra("subtitle", getString(R.string.penjualan));

        startActivity(salesDtl);

    }

    /**
     * Needs the views bound in onCreateView and the helpers created in onViewCreated before it
     * runs. It runs once from onViewCreated and again after each OK period result, and it builds a
     * new SettingDao and rereads the settings on every call.
     */
    private void refreshReport() {

        SettingDao miscSettings = new SettingDao(getActivity());

        // getItemUseGroup is read again before the group card, and only that second read decides
        // whether the card is filled.
        if (!miscSettings.getItemUseGroup().equals("1")) {

            topProductGroupLayout.setVisibility(View.GONE);

            filterRange = AppPreferences.getInstance(getActivity()).getBrcdStr();

        }

        // summary

        double sales = reportHelper.getTotalRevenue(startDate, endDate);

        double netSales = reportHelper.getNetRevenue(startDate, endDate);

        double costs = costHelper.sumInRange(startDate, endDate);

        // For example, a net of 500000 with costs of 120000 gives 380000. The balance goes
        // negative when costs exceed net sales.
        double balance = netSales - costs;

        double taxPrice = reportHelper.getTotalTax(startDate, endDate);

        double discountPrice = reportHelper.getTotalDiscount(startDate, endDate);

        int transactionCount = reportHelper.countTransactionsInRange(startDate, endDate);

        double profitAmount = reportHelper.getProfitForRange(startDate, endDate);

        double productNum = reportHelper.getTotalQuantitySold(startDate, endDate);

        // This runs after the group check, so with both settings off filterRange ends as the
        // getInitLang value, until the mode check below may replace it.
        if (!miscSettings.getTrxUseTeknisi().equals("1")) {

            teknisiLayout.setVisibility(View.GONE);

            filterRange = AppPreferences.getInstance(getActivity()).getInitLang();

        }

        // The income field shows net sales, while gross sales appear only on the sales card.
        pemasukanText.setText(currencyFormatter.formatNumber(netSales));

        pengeluaranText.setText(currencyFormatter.formatNumber(costs));

        balanceText.setText(currencyFormatter.formatNumber(balance));

        // sales details

        if (netSales > 0) {

            // The sales card depends on net sales rather than gross. At zero or below, every
            // figure reads "0" and the detail button is hidden, even if gross sales, tax or
            // discount are nonzero.
            salesDetailButton.setVisibility(View.VISIBLE);

            penjualanKotorText.setText(currencyFormatter.formatCurrency(sales));

            penjualanNumText.setText(String.valueOf(transactionCount));

            penjualanProductNumText.setText(NumberUtils.toPlainString(productNum));

            penjualanDiscountText.setText(currencyFormatter.formatCurrency(discountPrice));

            penjualanTaxText.setText(currencyFormatter.formatCurrency(taxPrice));

            profitText.setText(currencyFormatter.formatCurrency(profitAmount));

        } else {

            salesDetailButton.setVisibility(View.GONE);

            penjualanKotorText.setText("0");

            penjualanNumText.setText("0");

            penjualanProductNumText.setText("0");

            penjualanDiscountText.setText("0");

            penjualanTaxText.setText("0");

            profitText.setText("0");

        }

        // top product qty

        List<TransactionRecord2> topProductQty = reportHelper.getTopItems("price", startDate, endDate, 1);

        // Each limited query passes "price" and a limit of 1, and only get(0) is read. An empty
        // list resets the card to "0" or an empty name and hides its detail button.
        if (topProductQty.size() > 0) {

            topProductDetailButton.setVisibility(View.VISIBLE);

            topProductQtyName.setText(topProductQty.get(0).getCustomerName());

            // Total, Num and Profit go through parseDoubleSafe before formatting, but Transaksi
            // shows the getDiscount string as is.
            topProductQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topProductQty.get(0).getTotal())));

            topProductQtyTransaksi.setText(topProductQty.get(0).getDiscount());

            topProductQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topProductQty.get(0).getSubtotal())));

            topProductQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topProductQty.get(0).getPointsRedeemed())));

        } else {

            topProductDetailButton.setVisibility(View.GONE);

            topProductQtyName.setText("");

            topProductQtyTotal.setText("0");

            topProductQtyTransaksi.setText("0");

            topProductQtyNum.setText("0");

            topProductQtyProfit.setText("0");

        }

        // top product group qty

        if (savedMode.equals(currentMode)) {

            // This comes after both setting-based assignments, so when the ids match this value
            // replaces them for every later detail launch.
            filterRange = SecurePrefs.getInstance(getActivity()).getTokenLoro();

        }

        // When the setting is not "1", the group card's views are not written and keep their
        // previous text inside the hidden layout.
        if (miscSettings.getItemUseGroup().equals("1")) {

            List<TransactionRecord2> topProductGroupQty = reportHelper.getTopGroups("price", startDate, endDate, 1);

            if (topProductGroupQty.size() > 0) {

                topProductGroupDetailButton.setVisibility(View.VISIBLE);

                topProductGroupQtyName.setText(topProductGroupQty.get(0).getCustomerName());

                topProductGroupQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topProductGroupQty.get(0).getTotal())));

                topProductGroupQtyTransaksi.setText(topProductGroupQty.get(0).getDiscount());

                topProductGroupQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topProductGroupQty.get(0).getSubtotal())));

                topProductGroupQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topProductGroupQty.get(0).getPointsRedeemed())));

            } else {

                topProductGroupDetailButton.setVisibility(View.GONE);

                topProductGroupQtyName.setText("");

                topProductGroupQtyTotal.setText("0");

                topProductGroupQtyTransaksi.setText("0");

                topProductGroupQtyNum.setText("0");

                topProductGroupQtyProfit.setText("0");

            }

        }

        // top pelanggan

        List<TransactionRecord2> topDong = reportHelper.getCustomerReportSorted("price", startDate, endDate);

        // getCustomerReportSorted takes no limit, so the whole sorted list is fetched and only the
        // first row is shown.
        if (topDong.size() > 0) {

            topCustomerDetailButton.setVisibility(View.VISIBLE);

            topPelangganQtyName.setText(topDong.get(0).getCustomerName());

            topPelangganQtyTransaksi.setText(topDong.get(0).getDiscount());

            topPelangganQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topDong.get(0).getTotal())));

            topPelangganQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topDong.get(0).getSubtotal())));

            topPelangganQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topDong.get(0).getPointsRedeemed())));

        } else {

            topCustomerDetailButton.setVisibility(View.GONE);

            topPelangganQtyName.setText("");

            topPelangganQtyTransaksi.setText("0");

            topPelangganQtyTotal.setText("0");

            topPelangganQtyNum.setText("0");

            topPelangganQtyProfit.setText("0");

        }

        // top suplier

        if (savedMode.equals(currentMode) && filterRange.length() < 50) {

            // modeMatched is never reset, so after one refresh meets the condition it stays true
            // through later period changes. The check uses filterRange as assigned above: a
            // 40-character value sets it and a 50-character one does not.
            modeMatched = true;

        }

        // Without supplier sales in the range, the whole layout is hidden and the supplier views
        // and button are left as they were; with them it is shown again.
        if (reportHelper.hasSupplierSales(startDate, endDate)) {

            supplierLayout.setVisibility(View.VISIBLE);

            // Queried only after hasSupplierSales is true, but the result can still be empty,
            // which falls back to the zero state.
            List<TransactionRecord2> topSupllier = reportHelper.getTopSuppliers("price", startDate, endDate, 1);

            if (topSupllier.size() > 0) {

                topSupplierDetailButton.setVisibility(View.VISIBLE);

                topSupplierQtyName.setText(topSupllier.get(0).getCustomerName());

                topSupplierQtyTransaksi.setText(topSupllier.get(0).getDiscount());

                topSupplierQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topSupllier.get(0).getTotal())));

                topSupplierQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topSupllier.get(0).getSubtotal())));

                topSupplierQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topSupllier.get(0).getPointsRedeemed())));

            } else {

                topSupplierDetailButton.setVisibility(View.GONE);

                topSupplierQtyName.setText("");

                topSupplierQtyTransaksi.setText("0");

                topSupplierQtyTotal.setText("0");

                topSupplierQtyNum.setText("0");

                topSupplierQtyProfit.setText("0");

            }

        } else {

            supplierLayout.setVisibility(View.GONE);

        }

        // top kasir

        List<TransactionRecord2> topKasir = reportHelper.getTopUsers("price", startDate, endDate, 1);

        // The kasir card's layout is never hidden, so it is always filled or reset.
        if (topKasir.size() > 0) {

            topKasirDetailButton.setVisibility(View.VISIBLE);

            topKasirQtyName.setText(topKasir.get(0).getCustomerName());

            topKasirQtyTransaksi.setText(topKasir.get(0).getDiscount());

            topKasirQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topKasir.get(0).getTotal())));

            topKasirQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topKasir.get(0).getSubtotal())));

            topKasirQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topKasir.get(0).getPointsRedeemed())));

        } else {

            topKasirDetailButton.setVisibility(View.GONE);

            topKasirQtyName.setText("");

            topKasirQtyTransaksi.setText("0");

            topKasirQtyTotal.setText("0");

            topKasirQtyNum.setText("0");

            topKasirQtyProfit.setText("0");

        }

        // top teknisi

        List<TransactionRecord2> topTeknisi = reportHelper.getTopTechnicians("price", startDate, endDate, 1);

        if (topTeknisi.size() > 0) {

            topTeknisiDetailButton.setVisibility(View.VISIBLE);

            String teknisiName = topTeknisi.get(0).getCustomerName();

            // Only this card replaces an empty name with "-"; the other cards show an empty name
            // as is.
            if (NumberUtils.isEmpty(teknisiName)) {

                teknisiName = "-";

            }

            topTeknisiQtyName.setText(teknisiName);

            topTeknisiQtyTransaksi.setText(topTeknisi.get(0).getDiscount());

            topTeknisiQtyTotal.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topTeknisi.get(0).getTotal())));

            topTeknisiQtyNum.setText(NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(topTeknisi.get(0).getSubtotal())));

            topTeknisiQtyProfit.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(topTeknisi.get(0).getPointsRedeemed())));

        } else {

            topTeknisiDetailButton.setVisibility(View.GONE);

            topTeknisiQtyName.setText("");

            topTeknisiQtyTransaksi.setText("0");

            topTeknisiQtyTotal.setText("0");

            topTeknisiQtyNum.setText("0");

            topTeknisiQtyProfit.setText("0");

        }

        // Tax is still queried and written to penjualanTaxText before this, so only its container
        // is hidden.
        if (!miscSettings.getPajakGunakan().equals("1")) {

            taxLayout.setVisibility(View.GONE);

        }

    }

    @Override

    public void onResume() {

        // Restarts the banner on every resume with the view stored in onViewCreated, which runs
        // earlier in the lifecycle.
        super.onResume();

        ((VNvg) requireActivity()).runAdmobBanner(bannerView);

    }

    @Override

    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(itemView, savedInstanceState);

        // The guard comes after super, so the framework's own view setup still runs when
        // initialization is skipped.
        if (!canInitialize) {

            return;

        }

        // New instances

        reportHelper = new TransactionRepository(getActivity());

        costHelper = new ExpenseDao(getActivity());

        currencyFormatter = new LocaleFormatter(getActivity());

        // Same steps as onPeriodResult, but "periode" is not mapped to "-" for the label and there
        // is no try, so a malformed date list throws here.
        periodKey = AppPreferences.getInstance(getActivity()).getPeriodeStat("button");

        List<String> dateRange = DateRanges.getDateRange(getActivity(), periodKey);

        startDate = dateRange.get(0);

        endDate = dateRange.get(1);

        periodeButton.setText(DateRanges.getRangeLabel(getActivity(), periodKey));

        // Only with canAccessAll does savedMode take the device id that currentMode already holds,
        // which is what makes the later mode checks pass.
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {

            savedMode = AppPreferences.getInstance(getActivity()).getAndroidId();

        }

        // The first refresh runs before any listener is set, so the cards are filled before any
        // detail button can be pressed.
        refreshReport();

        // Stored for onResume, which shows the banner again on that same view.
        bannerView = itemView;

        ((VNvg) requireActivity()).runAdmobBanner(itemView);

        periodeButton.setOnClickListener(this::openPeriodPicker);

        topProductDetailButton.setOnClickListener(this::openTopProductDetail);

        topProductGroupDetailButton.setOnClickListener(this::openTopProductGroupDetail);

        topCustomerDetailButton.setOnClickListener(this::openTopCustomerDetail);

        topSupplierDetailButton.setOnClickListener(this::openTopSupplierDetail);

        topKasirDetailButton.setOnClickListener(this::openTopKasirDetail);

        topTeknisiDetailButton.setOnClickListener(this::openTopTeknisiDetail);

        bugFixButton.setOnClickListener(SalesReportFragment::onBugFixClick);

        salesDetailButton.setOnClickListener(this::openSalesDetail);

        // the builder is configured but never shown

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                ReportMenuFragment reportMenuFragment = new ReportMenuFragment();

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, reportMenuFragment).addToBackStack(null).commit();

            }

        });

    }

    @Nullable

    @Override

    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {

        // attachToRoot is false because the framework attaches the returned view to the container.
        View root = inflater.inflate(R.layout.laporan_penjualan, container, false);

        // Writes the "ID_LAPORAN" action to AppPreferences each time this view is created.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LAPORAN");

        ((VNvg) requireActivity()).titleView.setText(R.string.report_sales);

        // Read here, before onViewCreated may set savedMode, so both mode ids are ready by the
        // first refresh.
        currentMode = AppPreferences.getInstance(getActivity()).getAndroidId();

        // Every view that refreshReport writes must be bound here, because the first refresh runs
        // from onViewCreated right after this returns.
        periodeButton = root.findViewById(R.id.btnPeriode);

        pemasukanText = root.findViewById(R.id.tvPemasukan);

        pengeluaranText = root.findViewById(R.id.tvPengeluaran);

        balanceText = root.findViewById(R.id.tvBalance);

        penjualanKotorText = root.findViewById(R.id.tvPenjualanKotor);

        penjualanNumText = root.findViewById(R.id.tvPenjualanNum);

        penjualanDiscountText = root.findViewById(R.id.tvPenjualanDiscount);

        penjualanTaxText = root.findViewById(R.id.tvPenjualanTax);

        profitText = root.findViewById(R.id.tvProfit);

        penjualanProductNumText = root.findViewById(R.id.tvPenjualanProductNum);

        topProductQtyName = root.findViewById(R.id.tvTopProductQtyName);

        topProductQtyTotal = root.findViewById(R.id.tvTopProductQtyTotal);

        topProductQtyProfit = root.findViewById(R.id.tvTopProductQtyProfit);

        topProductQtyNum = root.findViewById(R.id.tvTopProductQtyNum);

        topProductQtyTransaksi = root.findViewById(R.id.tvTopProductQtyTransaksi);

        topProductGroupQtyName = root.findViewById(R.id.tvTopProductGroupQtyName);

        topProductGroupQtyTotal = root.findViewById(R.id.tvTopProductGroupQtyTotal);

        topProductGroupQtyProfit = root.findViewById(R.id.tvTopProductGroupQtyProfit);

        topProductGroupQtyNum = root.findViewById(R.id.tvTopProductGroupQtyNum);

        topProductGroupQtyTransaksi = root.findViewById(R.id.tvTopProductGroupQtyTransaksi);

        topPelangganQtyName = root.findViewById(R.id.tvTopPelangganQtyName);

        topPelangganQtyTotal = root.findViewById(R.id.tvTopPelangganQtyTotal);

        topPelangganQtyProfit = root.findViewById(R.id.tvTopPelangganQtyProfit);

        topPelangganQtyTransaksi = root.findViewById(R.id.tvTopPelangganQtyTransaksi);

        topPelangganQtyNum = root.findViewById(R.id.tvTopPelangganQtyNum);

        topSupplierQtyName = root.findViewById(R.id.tvTopSupplierQtyName);

        topSupplierQtyTotal = root.findViewById(R.id.tvTopSupplierQtyTotal);

        topSupplierQtyProfit = root.findViewById(R.id.tvTopSupplierQtyProfit);

        topSupplierQtyTransaksi = root.findViewById(R.id.tvTopSupplierQtyTransaksi);

        topSupplierQtyNum = root.findViewById(R.id.tvTopSupplierQtyNum);

        topKasirQtyName = root.findViewById(R.id.tvTopKasirQtyName);

        topKasirQtyTotal = root.findViewById(R.id.tvTopKasirQtyTotal);

        topKasirQtyProfit = root.findViewById(R.id.tvTopKasirQtyProfit);

        topKasirQtyTransaksi = root.findViewById(R.id.tvTopKasirQtyTransaksi);

        topKasirQtyNum = root.findViewById(R.id.tvTopKasirQtyNum);

        topTeknisiQtyName = root.findViewById(R.id.tvTopTeknisiQtyName);

        topTeknisiQtyTotal = root.findViewById(R.id.tvTopTeknisiQtyTotal);

        topTeknisiQtyProfit = root.findViewById(R.id.tvTopTeknisiQtyProfit);

        topTeknisiQtyTransaksi = root.findViewById(R.id.tvTopTeknisiQtyTransaksi);

        topTeknisiQtyNum = root.findViewById(R.id.tvTopTeknisiQtyNum);

        bugFixButton = root.findViewById(R.id.btnBugFix);

        salesDetailButton = root.findViewById(R.id.btnDetailSales);

        topProductDetailButton = root.findViewById(R.id.btnDetailTopProductQty);

        topProductGroupDetailButton = root.findViewById(R.id.btnDetailTopProductGroupQty);

        topCustomerDetailButton = root.findViewById(R.id.btnDetailTopCustomerQty);

        topSupplierDetailButton = root.findViewById(R.id.btnDetailTopSupplierQty);

        topKasirDetailButton = root.findViewById(R.id.btnDetailTopKasirQty);

        topTeknisiDetailButton = root.findViewById(R.id.btnDetailTopTeknisiQty);

        taxLayout = root.findViewById(R.id.llTax);

        supplierLayout = root.findViewById(R.id.llSupplier);

        topProductGroupLayout = root.findViewById(R.id.llTopProductGroup);

        kasirLayout = root.findViewById(R.id.llKasir);

        teknisiLayout = root.findViewById(R.id.llTeknisi);

        return root;

    }

}
