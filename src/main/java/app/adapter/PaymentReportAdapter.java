/*
 * Renders a payment report as a table and sends row taps to a PaymentReportListener. The first row
 * also shows a header and the last row also shows a grand-total footer. reportType decides both
 * the header label and how each row's label is formatted. The footer totals come from a
 * PaymentStore query over the range given to setDateRange. That method must therefore be called
 * before the last row binds, or the query receives empty strings.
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
import com.galdanix.griyopos.model.PaymentSummary;

import java.util.List;

import app.dao.PaymentStore;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class PaymentReportAdapter extends RecyclerView.Adapter<PaymentReportAdapter.PaymentReportViewHolder> {

    private List<PaymentSummary> transactions;
    private Context context;
    private PaymentReportListener listener;
    private String startDate = "";
    private String endDate = "";
    /**
     * Only "periode" is checked; any other value is treated as a per-method report.
     */
    public String reportType;

    public PaymentReportAdapter(Context context, List<PaymentSummary> transactions, String reportType, PaymentReportListener listener) {
        this.transactions = transactions;
        this.context = context;
        this.listener = listener;
        this.reportType = reportType;
    }

    @Override
    public PaymentReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_lap_pembayaran, parent, false);

        return new PaymentReportViewHolder(v);

    }

    public void setDateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(PaymentReportViewHolder holder, int position) {
        final PaymentSummary trx = transactions.get(position);

        LocaleFormatter lf = new LocaleFormatter(context);

        // The header sits inside every row's layout and is shown only at position 0, rather than
        // being a separate view type.
        if (position > 0) {
            holder.headerRow.setVisibility(View.GONE);
        } else {
            holder.headerRow.setVisibility(View.VISIBLE);
            if (reportType.equals("periode")) {
                holder.headerNameText.setText(context.getString(R.string.tgl));
            } else {
                holder.headerNameText.setText(context.getString(R.string.method));
            }
        }

        holder.transactionCountText.setText(trx.getNumTrx());
        Double d_cn = NumberUtils.parseDoubleSafe(trx.getTotal());
        String nf_cn = lf.formatNumber(d_cn);
        holder.expenseText.setText(nf_cn);

        holder.nameText.setText(trx.getLabel());
        if (reportType.equals("periode")) {
            String dt = "";
            // For period reports, a label of 9 or more characters goes through parseLocalDate and
            // a shorter one goes through formatMonthYear.
            if (trx.getLabel().length() > 8) {
                dt = lf.parseLocalDate(trx.getLabel());
            } else {
                dt = lf.formatMonthYear(trx.getLabel());
            }

            holder.nameText.setText(dt);
        } else {
            // In method reports an empty label is shown as the non_cash text.
            if (NumberUtils.isEmpty(trx.getLabel())) {
                holder.nameText.setText(context.getString(R.string.non_cash));
            }
        }

        holder.container.setOnClickListener(view -> {
            onRowClick(trx, view);
        });

        // Only the last row shows the footer. Its totals are queried again on each bind of that
        // row rather than summed from the list, so they cover the whole date range.
        if (position >= transactions.size() - 1) {
            PaymentStore trxSum = new PaymentStore(context);
            double total = trxSum.sumByDateRange(startDate, endDate);
            int numTrx = trxSum.countByDateRange(startDate, endDate);
            holder.transactionCountTotalText.setText(String.valueOf(numTrx));
            String nf_total = lf.formatNumber(total);
            holder.expenseTotalText.setText(nf_total);

            holder.footerRow.setVisibility(View.VISIBLE);
        } else {
            holder.footerRow.setVisibility(View.GONE);
        }

    }

    private void onRowClick(PaymentSummary data, View view) {
        listener.onItemClick(data);
    }

    public static class PaymentReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TableRow headerRow;
        TableRow footerRow;
        TextView nameText;
        TextView transactionCountText;
        TextView expenseText;
        TextView headerNameText;
        TextView expenseTotalText;
        TextView transactionCountTotalText;

        public PaymentReportViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            headerRow = itemView.findViewById(R.id.llHeader);
            footerRow = itemView.findViewById(R.id.llFooter);
            nameText = itemView.findViewById(R.id.tvNama);
            transactionCountText = itemView.findViewById(R.id.tvNumTrx);
            expenseText = itemView.findViewById(R.id.tvPengeluaran);
            headerNameText = itemView.findViewById(R.id.tvHeaderNama);
            expenseTotalText = itemView.findViewById(R.id.tvPengeluaranTotal);
            transactionCountTotalText = itemView.findViewById(R.id.tvNumTrxTotal);
        }
    }

    public interface PaymentReportListener {
        void onItemClick(PaymentSummary data);
    }
}
