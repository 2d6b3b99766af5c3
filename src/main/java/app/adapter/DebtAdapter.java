/*
 * Lists Debt records, one row per supplier with the amount owed and the last payment date, and
 * reports taps with the item and its position to an OnDebtClickListener. During each bind, a
 * LocaleFormatter built from the stored Context formats the money and the date.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Debt;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class DebtAdapter  extends RecyclerView.Adapter<DebtAdapter.DebtViewHolder> {
    private List<Debt> debts;
    private Context context;
    private OnDebtClickListener listener;

    public interface OnDebtClickListener {
        void onDebtSelected(Debt item, int position);
    }

    public DebtAdapter(Context context, List<Debt> debts, OnDebtClickListener listener) {
        this.debts = debts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public DebtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_debt, parent, false);
        return new DebtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DebtViewHolder holder, int position) {
        // The whole bind runs in one try block: if any step throws, the rest of that row's setup,
        // including its click listener, is skipped and no error leaves this method.
        try {
            final Debt item = debts.get(position);

            // A new formatter is created for every row that is bound.
            LocaleFormatter formatter = new LocaleFormatter(context);

            holder.supplierText.setText(item.getSupplierName());
            // Only a parsed debt above zero is shown as currency, so 25000 is formatted while 0, a
            // negative amount or whatever parseDoubleSafe returns for unreadable text all show the
            // no_debt2 string.
            if (NumberUtils.parseDoubleSafe(item.getDebt()) > 0) {
                holder.debtText.setText(formatter.formatCurrency(
                        NumberUtils.parseDoubleSafe(item.getDebt())));
            } else {
                holder.debtText.setText(R.string.no_debt2);
            }

            String showData = formatter.parseLocalDate(item.getLastPaymentDate());
            holder.dateText.setText(showData);

            // The position captured here at bind time is the one passed back to onDebtSelected.
            holder.container.setOnClickListener(v -> onDebtClick(item, position, v));
        } catch (Exception ex) {
        }


    }

    @Override
    public int getItemCount() {
        return debts.size();
    }

    private void onDebtClick(final Debt item,
                             final int position, View view) {

        listener.onDebtSelected(item, position);
    }

    public static class DebtViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView supplierText;
        TextView debtText;
        TextView dateText;

        public DebtViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            supplierText = itemView.findViewById(R.id.tvPemasok);
            debtText = itemView.findViewById(R.id.tvUtang);
            dateText = itemView.findViewById(R.id.tvTgl);
        }


    }
}
