/*
 * Lists MaterialStock batches in the a_stock_item layout, passes row taps and delete taps to a
 * StockBatchListener, and filters by purchase-date text. It holds two lists: batches is the full
 * source, and filteredBatches starts as that same list and is replaced by each filter result.
 * getItemCount and onBindViewHolder read filteredBatches, but performFiltering always reads
 * batches, so each query runs over the full list instead of narrowing the last result. Batches
 * with stock zero or below are greyed out, and only those show the delete button.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.MaterialStock;

import java.util.ArrayList;
import java.util.List;

public class StockBatchAdapter  extends RecyclerView.Adapter<StockBatchAdapter.StockBatchHolder> implements Filterable {

    // region(Declaration)
    private Context context;
    /**
     * The full source that every filter pass reads.
     */
    private List<MaterialStock> batches;
    /**
     * What is displayed and counted; it is the same list as batches until a filter result replaces
     * it.
     */
    private List<MaterialStock> filteredBatches;
    private StockBatchListener listener;
    /**
     * One formatter is built in the constructor and reused for every bind.
     */
    private LocaleFormatter formatter;
    // endregion

    // region(Constructor)
    public StockBatchAdapter(Context context, List<MaterialStock> batches, StockBatchListener listener) {
        this.context = context;
        this.batches = batches;
        filteredBatches = batches;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
    }
    // endregion

    // region(Method)
    private void onItemClick(MaterialStock ms, int i, View v) {
        listener.onItemClick(ms, i);
    }

    /**
     * A delete sends only the batch, with no position, to the listener.
     */
    private void onDeleteClick(MaterialStock ms, View v) {
        listener.onDeleteClick(ms);
    }

    // LISTENER INTERFACE
    // untuk mengirim event onClick ke fragment/activity
    // block ini (interface) wajib ada
    public interface StockBatchListener {
        void onItemClick(MaterialStock ms, int i);

        void onDeleteClick(MaterialStock ms);
    }

    // viewHolder
    // untuk menimpa id/key yang digunakan di layout xml tertentu supaya tampil sesuai dengan datanya pada method onBindViewHolder()
    // block ini (viewHolder) wajib ada
    public static class StockBatchHolder extends RecyclerView.ViewHolder {
        TextView purchaseDateText;
        TextView expDateText;
        TextView stockText;
        TextView priceText;
        TextView supplierText;
        Button deleteButton;
        LinearLayout dataContainer;
        /**
         * Always hidden by onBindViewHolder.
         */
        LinearLayout profitLayout;
        LinearLayout expLayout;

        // inisialisasi id komponen dari layout xml a_stock_item
        public StockBatchHolder(View itemView) {
            super(itemView);
            purchaseDateText = itemView.findViewById(R.id.tvTglBeli);
            expDateText = itemView.findViewById(R.id.tvTglExp);
            stockText = itemView.findViewById(R.id.tvStock);
            priceText = itemView.findViewById(R.id.tvHargaBeli);
            supplierText = itemView.findViewById(R.id.tvPemasok);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            dataContainer = itemView.findViewById(R.id.clDataContainer);
            profitLayout = itemView.findViewById(R.id.llProfit);
            expLayout = itemView.findViewById(R.id.llExp);
        }
    }

    // defaultnya menggunakan layout xml a_stock_item, ganti jika dibutuhkan layout lain untuk ditampilkan di RecyclerView
    // block ini (onCreateViewHolder) wajib ada
    @NonNull
    @Override
    public StockBatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_stock_item, parent, false);
        return new StockBatchHolder(view);
    }

    // berisi event/kode yang akan dijalankan saat punya klik pada item RecyclerView
    // block ini (onBindViewHolder) wajib ada
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull StockBatchHolder holder, int i) {
        // Read from the filtered list, so a position refers to what is shown, not to the full
        // source.
        MaterialStock ms = filteredBatches.get(i);
        holder.purchaseDateText.setText(formatter.parseLocalDate(ms.getPurchaseDate()));
        holder.stockText.setText(ms.getStock());
        holder.supplierText.setText(ms.getSupplierName());
        // The buy price string is parsed to a double and then formatted as currency.
        holder.priceText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(ms.getBuyPrice())));
        holder.profitLayout.setVisibility(View.GONE);

        // The captured position is only valid for filteredBatches as it was at bind time.
        holder.dataContainer.setOnClickListener(v -> onItemClick(ms, i, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(ms, v));

        int colorLabel;
        double stock = NumberUtils.parseDoubleSafe(filteredBatches.get(i).getStock());
        // White background and a hidden delete button are set on every bind, so a recycled holder
        // never keeps the grey state of an empty batch.
        colorLabel = context.getResources().getColor(R.color.pure_white, null);
        holder.deleteButton.setVisibility(View.GONE);

        // Stock of zero or below, for example "0" or "-2", greys the row and shows the delete
        // button.
        if (stock <= 0) {
            colorLabel = context.getResources().getColor(R.color.grey_200, null);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.dataContainer.setBackgroundColor(colorLabel);

        // The supplier line hides when the name is empty and is shown again otherwise, so
        // recycling can't leave it hidden.
        if (ms.getSupplierName().equals("")) {
            holder.supplierText.setVisibility(View.GONE);
        } else {
            holder.supplierText.setVisibility(View.VISIBLE);
        }

        holder.expLayout.setVisibility(View.GONE);
        // The expiry row appears only when an expiry date is stored; it is hidden first for
        // recycled holders.
        if (!ms.getExpiryDate().equals("")) {
            holder.expLayout.setVisibility(View.VISIBLE);
            holder.expDateText.setText(formatter.parseLocalDate(ms.getExpiryDate()));
        }
    }

    @Override
    public int getItemCount() {
        return filteredBatches.size();
    }

    @Override
    public Filter getFilter() {
        return new StockBatchFilter();
    }

    private class StockBatchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The lowercased query is matched as a substring of the stored purchase-date string,
            // not of the text parseLocalDate shows, so a query must follow the stored format. An
            // empty query matches every batch, because contains("") is always true.
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            final List<MaterialStock> list = batches;
            int count = list.size();
            // Sized to the full list, which is the largest possible result.
            final ArrayList<MaterialStock> nlist = new ArrayList<>(count);

            int i = 0;

            for (; i < list.size(); i++) {
                MaterialStock item = list.get(i);
                if (item.getPurchaseDate().toLowerCase().contains(charString)) {
                    nlist.add(item);
                }
            }

            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast matches the ArrayList built in performFiltering. notifyDataSetChanged then
            // redraws all rows, because the whole list was swapped.
            filteredBatches = (ArrayList<MaterialStock>) filterResults.values;
            notifyDataSetChanged();
        }
    }
    // endregion
}
