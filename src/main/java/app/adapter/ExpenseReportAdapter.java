/*
 * Renders an expense report as a table: each AmountPair becomes a row with its label, total and
 * value. The first row also shows the column header, and the last row also shows a totals footer.
 * reportType chooses the header caption and how the label is formatted. The footer totals are not
 * summed from the list but come from ExpenseDao queries over startDate and endDate, so
 * setDateRange should run before rows are bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.AmountPair;

import java.util.List;

import app.dao.ExpenseDao;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ExpenseReportAdapter  extends RecyclerView.Adapter<ExpenseReportAdapter.ExpenseViewHolder> {
    /**
     * Both bounds start empty, and they are passed to ExpenseDao unchanged if setDateRange is
     * never called.
     */
    private String startDate = "";
    private String endDate = "";
    private List<AmountPair> expenses;
    private Context context;
    private OnExpenseClickListener listener;
    /**
     * Checked with equals on every bind, so it must not be null; the values tested are
     * "top_pengeluaran" and "pengeluaran".
     */
    private String reportType;

    public interface OnExpenseClickListener {
        void onExpenseSelected(AmountPair item);
    }

    public ExpenseReportAdapter(Context context, List<AmountPair> expenses, String reportType, OnExpenseClickListener listener) {
        this.expenses = expenses;
        this.context = context;
        this.listener = listener;
        this.reportType = reportType;
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_lap_expense_dtl, parent, false);
        return new ExpenseViewHolder(view);
    }

    public void setDateRange(String start, String end) {
        startDate = start;
        endDate = end;
    }

    @Override
    public void onBindViewHolder(ExpenseViewHolder holder, int position) {
        final AmountPair item = expenses.get(position);

        LocaleFormatter formatter = new LocaleFormatter(context);

        TableRow currentHeader = holder.headerRow;
        // Header and footer rows sit inside every item layout, so their visibility is set on each
        // bind to undo what a recycled holder showed before.
        if (position > 0) {
            currentHeader.setVisibility(View.GONE);
        } else {
            currentHeader.setVisibility(View.VISIBLE);

            // For any other reportType, the header caption keeps what the layout or an earlier
            // bind put there.
            if (reportType.equals("top_pengeluaran")) {
                holder.headerNamaText.setText(context.getString(R.string.name));
            } else {
                if (reportType.equals("pengeluaran")) {
                    holder.headerNamaText.setText(context.getString(R.string.tgl));
                }
            }
        }

        holder.numTrxText.setText(item.getTotal());
        // The value is parsed with parseDoubleSafe and then formatted as a plain number, not as
        // currency.
        holder.pengeluaranText.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getValue())));

        holder.namaText.setText(item.getLabel());

        if (reportType.equals("pengeluaran")) {
            //deteksi format tgl

            String showData = "";
            // The label's length chooses the format: more than eight characters, for example ten,
            // goes through parseLocalDate, and eight or fewer goes through formatMonthYear. The
            // label set above is replaced only for this report type.
            if (item.getLabel().length() > 8) {
                showData = formatter.parseLocalDate(item.getLabel());
            } else {
                //bulan
                showData = formatter.formatMonthYear(item.getLabel());
            }

            holder.namaText.setText(showData);

        }

        holder.container.setOnClickListener(v -> onItemClick(item, v));

        // This is true only at the last position; in a one-item list, position 0 gets both the
        // header and the footer.
        if (position >= expenses.size() - 1) {
            TableRow currentFooter = holder.footerRow;


            // The DAO is created and queried each time the last row is bound, so scrolling that
            // row back into view runs both queries again.
            ExpenseDao expenseDao = new ExpenseDao(context);
            double total = expenseDao.sumInRange(startDate, endDate);
            int totalTrx = expenseDao.countInRange(startDate, endDate);


            holder.numTrxTotalText.setText(String.valueOf(totalTrx));

            holder.pengeluaranTotalText.setText(formatter.formatNumber(total));

            currentFooter.setVisibility(View.VISIBLE);
        } else {
            TableRow currentFooter = holder.footerRow;
            currentFooter.setVisibility(View.GONE);
        }




    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    private void onItemClick(final AmountPair item, View v) {
        listener.onExpenseSelected(item);
    }

    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TableRow headerRow;
        TableRow footerRow;

        TextView namaText;
        TextView numTrxText;
        TextView pengeluaranText;

        TextView headerNamaText;
        TextView pengeluaranTotalText;
        TextView numTrxTotalText;


        public ExpenseViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            headerRow = itemView.findViewById(R.id.llHeader);
            footerRow = itemView.findViewById(R.id.llFooter);

            namaText = itemView.findViewById(R.id.tvNama);
            numTrxText = itemView.findViewById(R.id.tvNumTrx);
            pengeluaranText = itemView.findViewById(R.id.tvPengeluaran);

            headerNamaText = itemView.findViewById(R.id.tvHeaderNama);

            pengeluaranTotalText = itemView.findViewById(R.id.tvPengeluaranTotal);
            numTrxTotalText = itemView.findViewById(R.id.tvNumTrxTotal);
        }


    }
}
