/*
 * Lists supplier debt entries, showing each entry's date, amount and note and marking it either as
 * added debt or as a payment. onCreateViewHolder inflates the row layout into a
 * SupplierDebtViewHolder. onBindViewHolder reads the Debt at that position, formats its date and
 * amount through LocaleFormatter, and sets colors and visibility from its isDebt flag and
 * description. A tap on the row container reports the Debt and its position to the
 * DebtClickListener given to the constructor.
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

public class SupplierDebtAdapter extends RecyclerView.Adapter<SupplierDebtAdapter.SupplierDebtViewHolder> {


    // ------------------------ ADAPTER VIEW HOLDER ----------------------------
    public static class SupplierDebtViewHolder extends RecyclerView.ViewHolder {
        /**
         * Class ini adalah template holder untuk ngatur View (tampilan),
         * binding sesuai segala komponen (button, textfield, dsb) ke ID nya.
         * Semua property di sini bukan String, int dsb, tapi ke View.
         */
        LinearLayout container;
        TextView dateText;
        TextView debtText;
        TextView paymentText;
        TextView addDebtText;
        TextView noteText;

        public SupplierDebtViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.clDataContainer);

            dateText = (TextView) itemView.findViewById(R.id.tvTgl);
            debtText = (TextView) itemView.findViewById(R.id.tvUtang);
            paymentText = (TextView) itemView.findViewById(R.id.tvBayarUtang);
            addDebtText = (TextView) itemView.findViewById(R.id.tvTambahUtang);
            noteText = (TextView) itemView.findViewById(R.id.tvKeterangan);
        }
    }

    // ------------------------------ VARIABEL -----------------------------
    private Context context;
    private List<Debt> debts;
    private DebtClickListener listener;
    private LocaleFormatter formatter;

    // ------------------------------- INITIALIZE ----------------------------
    public SupplierDebtAdapter(Context c, List<Debt> debts, DebtClickListener listener) {
        this.debts = debts;
        this.context = c;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
    }

    // Define the listener interface (item tap method)
    public interface DebtClickListener {
        /**
         * pos is the position at bind time, captured by the click lambda.
         */
        void onClick(Debt debt, int pos);
    }

    // method item tap ( sesuai interface diatas)
    private void onItemClick(Debt debt, int pos, View view) {
        listener.onClick(debt, pos);
    }

    // ------------------------------- INHERITED METHODS
    @Override
    public SupplierDebtAdapter.SupplierDebtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.a_debt_pemasok, parent, false);
        // Return a new holder instance
        SupplierDebtAdapter.SupplierDebtViewHolder viewHolder = new SupplierDebtAdapter.SupplierDebtViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return debts.size();
    }


    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(SupplierDebtAdapter.SupplierDebtViewHolder holder, int pos) {
        Debt debt = debts.get(pos);
        final LocaleFormatter formatter = new LocaleFormatter(context);

        // ini mengisi setText (dan/atau visibility) tiap View
        holder.dateText.setText(formatter.parseLocalDate(debt.getCreatedDate()));
        holder.debtText.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(debt.getDebt())));
        // Primary color is the default; only the added-debt case below overrides it.
        holder.debtText.setTextColor(context.getColor(R.color.colorPrimary));
        // Both labels are hidden first, since recycled holders keep the state of an earlier bind,
        // and then exactly one of them is shown.
        holder.paymentText.setVisibility(View.GONE);
        holder.addDebtText.setVisibility(View.GONE);
        // An isDebt of "1" marks added debt, with the add-debt label and the accent color. Any
        // other value, such as "0", shows the payment label in the primary color.
        if (!debt.getIsDebt().equals("1")) {
            holder.paymentText.setVisibility(View.VISIBLE);
            holder.debtText.setTextColor(context.getColor(R.color.colorPrimary));
        } else {
            // tambah utang atau bukan angsuran
            holder.addDebtText.setVisibility(View.VISIBLE);
            holder.debtText.setTextColor(context.getColor(R.color.colorAccent));
        }

        holder.noteText.setText(debt.getDescription());
        // An empty description hides the note so it takes no space. Any other text shows it,
        // undoing a hide left over from an earlier bind.
        if (debt.getDescription().equals("")) {
            holder.noteText.setVisibility(View.GONE);
        } else {
            holder.noteText.setVisibility(View.VISIBLE);
        }

        // onItemClick forwards to the listener without a check, so the listener has to be set
        // before any tap.
        holder.container.setOnClickListener((v) -> onItemClick(debt, pos, v));
    }

}
