/*
 * Renders MaterialLog history entries as rows: a timestamp, a title, an optional sell-price change
 * line, an optional stock change line and a description. Each bind builds a LocaleFormatter from
 * the stored Context and reads string resources for the labels. Tapping a row calls
 * LogMaterialListener.onItemClick with the entry and its adapter position, routed through
 * onEditClick.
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
import com.galdanix.griyopos.model.MaterialLog;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class LogMaterialAdapter extends RecyclerView.Adapter<LogMaterialAdapter.LogMaterialViewHolder> {
    private Context context;
    private List<MaterialLog> entries;
    private LogMaterialListener listener;

    public LogMaterialAdapter(Context context, List<MaterialLog> entries, LogMaterialListener listener) {
        this.entries = entries;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Callback Interface
     */
    public interface LogMaterialListener {
        void onItemClick(MaterialLog item, int position);
    }

    // --- ListItem ClickListener ---
    private void onEditClick(MaterialLog item, int position, View view) {
        listener.onItemClick(item, position);
    }

    @Override
    public LogMaterialAdapter.LogMaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_material, parent, false);
        LogMaterialAdapter.LogMaterialViewHolder vh = new LogMaterialAdapter.LogMaterialViewHolder(view);

        return vh;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(LogMaterialAdapter.LogMaterialViewHolder holder, int position) {
        LocaleFormatter formatter = new LocaleFormatter(context);
        MaterialLog materialLog = entries.get(position);

        //set waktu
        String waktu = formatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(materialLog.getQuantity()));
        holder.waktu.setText(waktu);

        //set nama
        holder.nama.setText(R.string.update_stock);
        // The title was just set to the update-stock text and is replaced by the transaction
        // label, " #" and the ID only when the ID is non-empty; setting the default first matters
        // because holders are reused.
        if (!materialLog.getTransactionId().equals("")) {
            String nama = context.getString(R.string.transaction) + " #" + materialLog.getTransactionId();
            holder.nama.setText(nama);
        }

        //set harga
        if (materialLog.getPreviousPrice().equals(materialLog.getNewPrice())) {
            holder.hargaJual.setVisibility(View.GONE);
        } else {
            holder.hargaJual.setVisibility(View.VISIBLE);
            // When the prices differ, both are parsed and formatted as currency around a "  >>  "
            // arrow, old price on the left. Equality is tested on the raw strings, so values such
            // as "10" and "10.0" count as different and the line is shown.
            String sellPrice = context.getString(R.string.sell_price) + ": " + formatter.formatCurrency(NumberUtils.parseDoubleSafe(materialLog.getPreviousPrice())) + "  >>  " + formatter.formatCurrency(NumberUtils.parseDoubleSafe(materialLog.getNewPrice()));
            holder.hargaJual.setText(sellPrice);
        }

        //set stock
        if (materialLog.getPreviousStock().equals(materialLog.getNewStock())) {
            holder.stock.setVisibility(View.GONE);
        } else {
            holder.stock.setVisibility(View.VISIBLE);
            // The stock line shows the previous raw value, a sign, the absolute change and the new
            // raw value; like the price line, it is hidden only when the two strings are equal.
            double previousStock = NumberUtils.parseDoubleSafe(materialLog.getPreviousStock());
            double newStock = NumberUtils.parseDoubleSafe(materialLog.getNewStock());
            double diff = newStock - previousStock;

            String operation = "+";
            // diff is kept non-negative by swapping the operands when stock fell. Previous 10 and
            // new 7 give operation "-" and diff 3, so the line reads previous 10, "-", 3 (passed
            // to roundToString with 2 places), then new 7.
            if (previousStock > newStock) {
                operation = "-";
                diff = previousStock - newStock;
            }

            String stockQty = context.getString(R.string.stock) + ": " + materialLog.getPreviousStock() + " " + operation + " " + NumberUtils.roundToString(diff, 2) + "  >>  " + materialLog.getNewStock();
            holder.stock.setText(stockQty);
        }

        //set keterangan
        holder.keterangan.setText(materialLog.getDescription());

        // Set click listener for the item
        holder.llDataContainer.setOnClickListener(view -> onEditClick(materialLog, position, view));
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so onBindViewHolder only
     * sets their content.
     */
    public static class LogMaterialViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llDataContainer;
        TextView nama, keterangan, waktu, hargaJual, stock;

        public LogMaterialViewHolder(View view) {
            super(view);
            llDataContainer = view.findViewById(R.id.llDataContainer);
            nama = view.findViewById(R.id.tvNama);
            keterangan = view.findViewById(R.id.tvKeterangan);
            waktu = view.findViewById(R.id.tvWaktu);
            hargaJual = view.findViewById(R.id.tvHargaJual);
            stock = view.findViewById(R.id.tvStock);
        }
    }

}
