/*
 * Android fragment showing an expense summary for a date range: income, expense, their difference,
 * the expense count and the top expense entry. onCreateView inflates the layout and binds every
 * view field, which onViewCreated needs. onViewCreated then creates the data helpers, turns the
 * stored period into date1 and date2, and calls loadSummary. The period button opens a picker
 * activity, and an OK result re-reads the stored period and reloads the summary. The two detail
 * buttons start a detail activity carrying the current range and label.
 */
package report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.AmountPair;
import com.galdanix.griyopos.view.VFltrPeriod;
import com.galdanix.griyopos.view.VLapExpnsDtl;
import com.galdanix.griyopos.view.VNvg;

import java.util.List;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.dao.ExpenseDao;
import app.dao.TransactionRepository;

import app.prefs.AppPreferences;

import app.util.DateRanges;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ExpenseReportFragment extends Fragment {

    /**
     * Start and end of the range as returned by DateRanges. They are passed to every query and
     * detail intent, and stay empty strings until onViewCreated sets them.
     */
    private String date1 = "";
    private String date2 = "";
    /**
     * Assigned only when a picker result arrives.
     */
    private String periodKey = "";

    private View rootView;

    private MaterialButton btnPeriod;

    private MaterialTextView tvIncome, tvExpense, tvBalance;

    private MaterialTextView tvExpenseTotal;
    private MaterialTextView tvExpenseQty;

    private MaterialTextView tvTopExpenseName;
    private MaterialTextView tvTopExpenseTotal;
    private MaterialTextView tvTopExpenseCount;

    private MaterialButton btnDetailExpense;
    private MaterialButton btnDetailTopExpense;

    private TransactionRepository sumRepository;
    private ExpenseDao transactionRepository;
    private LocaleFormatter currencyFormatter;

    /**
     * Registered while the fragment is being constructed, which is when registerForActivityResult
     * must be called.
     */
    ActivityResultLauncher<Intent> periodLauncher = registerForActivityResult(new StartActivityForResult(), this::onPeriodPicked);

    /**
     * The chosen period is read back from preferences rather than from the result intent. Any
     * exception is swallowed, leaving the previous range, label and figures in place.
     */
    private void onPeriodPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                periodKey = AppPreferences.getInstance(getActivity())
                        .getPeriodeStat("button");
                List<String> range = DateRanges.getDateRange(getActivity(), periodKey);
                date1 = range.get(0);
                date2 = range.get(1);
                // The range is computed with the stored key first; only the label lookup sees
                // "periode" replaced by "-".
                if (periodKey.equalsIgnoreCase("periode")) periodKey = "-";
                btnPeriod.setText(DateRanges.getRangeLabel(getActivity(), periodKey));
                loadSummary();
            } catch (Exception ignored) {}
        }
    }

    private void onPeriodClick(View v) {
        Intent i = new Intent(getActivity(), VFltrPeriod.class);
        periodLauncher.launch(i);
    }

    /**
     * Both detail buttons send the same extras and differ only in "tipe" and the subtitle string.
     */
    private void onExpenseDetailClick(View v) {
        Intent i = new Intent(getActivity(), VLapExpnsDtl.class);
        i.putExtra("tipe", "pengeluaran");
        i.putExtra("periode", btnPeriod.getText());
        i.putExtra("date1", date1);
        i.putExtra("date2", date2);
        i.putExtra("subtitle", getString(R.string.pengeluaran));
        startActivity(i);
    }

    private void onTopExpenseClick(View v) {
        Intent i = new Intent(getActivity(), VLapExpnsDtl.class);
        i.putExtra("tipe", "top_pengeluaran");
        i.putExtra("periode", btnPeriod.getText());
        i.putExtra("date1", date1);
        i.putExtra("date2", date2);
        i.putExtra("subtitle", getString(R.string.top_pengeluaran));
        startActivity(i);
    }

    /**
     * Reuses the view saved in onViewCreated, since onResume receives no view.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that onResume can pass the same view later.
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        // These helpers are created anew each time the view is created, and loadSummary depends on
        // them.
        sumRepository = new TransactionRepository(getActivity());
        transactionRepository = new ExpenseDao(getActivity());
        currencyFormatter = new LocaleFormatter(getActivity());

        // Uses the same preference key as onPeriodPicked, so the initial range matches the last
        // picked period.
        String period = AppPreferences.getInstance(getActivity())
                .getPeriodeStat("button");

        List<String> range = DateRanges.getDateRange(getActivity(), period);
        date1 = range.get(0);
        date2 = range.get(1);
        btnPeriod.setText(DateRanges.getRangeLabel(getActivity(), period));

        btnPeriod.setOnClickListener(this::onPeriodClick);
        btnDetailExpense.setOnClickListener(this::onExpenseDetailClick);
        btnDetailTopExpense.setOnClickListener(this::onTopExpenseClick);

        loadSummary();
    }

    /**
     * Queries run synchronously, and each visible figure is then overwritten, so a reload never
     * shows stale values.
     */
    private void loadSummary() {
        double income = sumRepository.getNetRevenue(date1, date2);
        double expense = transactionRepository.sumInRange(date1, date2);
        int txCount = transactionRepository.countInRange(date1, date2);

        tvIncome.setText(currencyFormatter.formatNumber(income));
        tvExpense.setText(currencyFormatter.formatNumber(expense));
        // Balance is income minus expense; for example, 500000 - 120000 shows 380000.
        tvBalance.setText(currencyFormatter.formatNumber(income - expense));

        // Hidden first, then shown only when at least one expense exists in the range. The total
        // reuses the already formatted expense text.
        btnDetailExpense.setVisibility(View.GONE);
        if (txCount > 0) {
            btnDetailExpense.setVisibility(View.VISIBLE);
            tvExpenseTotal.setText(tvExpense.getText().toString());
            tvExpenseQty.setText(String.valueOf(txCount));
        } else {
            tvExpenseTotal.setText("0");
            tvExpenseQty.setText("0");
        }

        // Only the first entry of the result is used.
        List<AmountPair> topList = transactionRepository.topItemsByRange("price", date1, date2, 1);
        btnDetailTopExpense.setVisibility(View.GONE);
        if (topList.size() > 0) {
            btnDetailTopExpense.setVisibility(View.VISIBLE);
            tvTopExpenseName.setText(topList.get(0).getLabel());
            tvTopExpenseTotal.setText(currencyFormatter.formatCurrency(
                    NumberUtils.parseDoubleSafe(topList.get(0).getValue())));
            tvTopExpenseCount.setText(topList.get(0).getTotal());
        } else {
            tvTopExpenseName.setText("");
            tvTopExpenseTotal.setText("0");
            tvTopExpenseCount.setText("0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the view. The fragment
        // action stored here is "ID_LAPORAN".
        View view = inflater.inflate(R.layout.laporan_pengeluaran, container, false);
        AppPreferences.getInstance(getActivity())
                .setFragmentAction("ID_LAPORAN");

        btnPeriod = view.findViewById(R.id.btnPeriode);
        tvIncome = view.findViewById(R.id.tvPemasukan);
        tvExpense = view.findViewById(R.id.tvPengeluaran);
        tvBalance = view.findViewById(R.id.tvBalance);

        tvExpenseTotal = view.findViewById(R.id.tvPengeluaranTotal);
        tvExpenseQty = view.findViewById(R.id.tvPengeluaranQty);

        tvTopExpenseName = view.findViewById(R.id.tvTopPengeluaranName);
        tvTopExpenseTotal = view.findViewById(R.id.tvTopPengeluaranTotal);
        tvTopExpenseCount = view.findViewById(R.id.tvTopPengeluaranNumTransaksi);

        btnDetailExpense = view.findViewById(R.id.btnDetailPengeluaran);
        btnDetailTopExpense = view.findViewById(R.id.btnDetailTopPengeluaran);

        return view;
    }
}
