/*
 * Shows HargaLain entries in RecyclerView rows: the name, the price formatted as currency, and the
 * difference between that price and a total fixed at construction. Row taps and the delete button
 * go through private helpers to the HargaLainListener's onEdit and onDelete, passing the bound
 * entry. One LocaleFormatter is built in the constructor and shared by all rows and by
 * calcDifference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class HargaLainAdapter extends RecyclerView.Adapter<HargaLainAdapter.HargaLainViewHolder> {
    Context context;
    List<HargaLain> items;
    HargaLainListener listener;
    /**
     * Reference value subtracted from each entry's price in calcDifference; it is the same for
     * every row and is set only by the constructor.
     */
    double total;
    private LocaleFormatter formatter;

    public HargaLainAdapter(Context context, List<HargaLain> items, double total, HargaLainListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.total = total;
        this.formatter = new LocaleFormatter(context);
    }

    /**
     * Callback Interface
     */
    public interface HargaLainListener {
        void onEdit(HargaLain lain);

        void onDelete(HargaLain lain);
    }

    // --- ListItem ClickListener ---
    private void onEditClick(HargaLain lain, View view) {
        listener.onEdit(lain);
    }

    private void onDeleteClick(HargaLain lain, View view) {
        listener.onDelete(lain);
    }

    /**
     * Formats the difference between the given harga and total; "0" if harga is not numeric.
     */
    private String calcDifference(double total, String harga) {
        String result = "0";

        try {
            // The price string first goes through formatNumberString, and both the parse and the
            // numeric check below run on that result, not on the raw input.
            String val = formatter.formatNumberString(harga);

            double a = 0d;
            try {
                a = NumberUtils.parseDoubleSafe(val);
            } catch (Exception e) {
            }

            // A value that fails isNumeric returns "0" even if parsing produced a number. With
            // total 12000, a price of 15000 gives 3000 and a price of 9000 gives -3000, each
            // passed through formatNumber.
            if (!NumberUtils.isNumeric(val)) return "0";

            a = a - total;
            result = formatter.formatNumber(a);

        } catch (Exception e) {
        }

        // Any exception from formatting or parsing leaves result at its initial "0".
        return result;
    }

    @Override
    public void onBindViewHolder(HargaLainViewHolder holder, int position) {
        HargaLain lain = items.get(position);
        holder.nama.setText(lain.getNama());
        // The price column parses the raw price directly, while the difference column goes through
        // calcDifference's own formatting path.
        holder.harga.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(lain.getHarga())));
        holder.profit.setText(calcDifference(total, lain.getHarga()));

        // Set click listener untuk mengedit lain
        holder.llRow.setOnClickListener(view -> onEditClick(lain, view));

        // Set delete button
        holder.btnDelete.setOnClickListener(view -> onDeleteClick(lain, view));

    }

    @Override
    public HargaLainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_hrg_lain, parent, false);
        HargaLainViewHolder vh = new HargaLainViewHolder(view);

        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class HargaLainViewHolder extends RecyclerView.ViewHolder {
        TextView nama, harga, profit;
        MaterialButton btnDelete;
        LinearLayout llRow;

        public HargaLainViewHolder(View view) {
            super(view);
            nama = view.findViewById(R.id.tvNama);
            harga = view.findViewById(R.id.tvHarga);
            profit = view.findViewById(R.id.tvProfit);
            btnDelete = view.findViewById(R.id.btnDelete);
            llRow = view.findViewById(R.id.llRow);
        }
    }

}
