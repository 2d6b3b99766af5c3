/*
 * Lists Item products in RecyclerView rows and supports name search through Filterable. The full
 * list passed in is kept in items, and rows bind to shownItems. Both start as the same list, and
 * ProdukFilter replaces shownItems with a filtered copy built from items on each run. Whether to
 * show item codes and stock is read from SettingDao once, in the constructor, as "1" or other
 * flags. Taps and long presses go to ProdukListener with the item and its position in shownItems.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import java.util.ArrayList;
import java.util.List;

import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ProdukCatalogAdapter extends RecyclerView.Adapter<ProdukCatalogAdapter.ProdukViewHolder> implements Filterable {
    private Context context;
    /**
     * items is never reassigned after construction, so every filter run starts from the full list;
     * after filtering, shownItems may be a new ArrayList.
     */
    private List<Item> items, shownItems;
    private ProdukListener listener;
    private String query = "", showCode = "", showStock = "";
    private LocaleFormatter formatter;

    public ProdukCatalogAdapter(Context context, List<Item> items, SettingDao misc, ProdukListener listener) {
        this.context = context;
        this.items = items;
        this.shownItems = items;
        this.listener = listener;
        // The settings are read only here, so a later change takes effect only in a newly built
        // adapter.
        this.showCode = misc.getItemUseCode();
        this.showStock = misc.getItemUseStock();
        this.formatter = new LocaleFormatter(context);
    }

    // --- ListItem ClickListener ---
    private void onItemClick(Item item, int position, View view) {
        listener.onItemClick(item, position);
    }

    private boolean onItemLongClick(Item item, int position, View view) {
        listener.onItemLongClick(item, position);
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for the same gesture.
        return true;
    }

    @Override
    public void onBindViewHolder(ProdukViewHolder holder, int position) {
        Item item = shownItems.get(position);
        String produk = item.getNama();

        //tampilkan kode
        if (showCode.equals("1") && !NumberUtils.isEmpty(item.getKode())) {
            // With codes enabled and a non-empty code, code "A01" and name "Tea" display as "A01 -
            // Tea".
            produk = item.getKode() + " - " + produk;
        }

        // Set nama
        holder.nama.setText(produk);

        //stok
        String stok = context.getString(R.string.stock) + ": " + item.getStok_kulakan() + " " + item.getUnit_singkatan();
        holder.stock.setText(stok);
        // The stock line is made visible first and hidden again unless both the global stock
        // setting and the item's is_stok flag equal "1", so a reused row never keeps the previous
        // row's state.
        holder.stock.setVisibility(View.VISIBLE);

        // Stok hanya untuk metode stok tetap
        if (!showStock.equals("1") || !item.getIs_stok().equals("1"))
            holder.stock.setVisibility(View.GONE);

        // Set harga
        double harga = NumberUtils.parseDoubleSafe(item.getHarga());
        holder.harga.setText(formatter.formatCurrency(harga));

        // Set keterangan if available
        String keterangan = item.getKeterangan();
        // The same show-then-hide pattern applies here: the description is hidden when
        // NumberUtils.isEmpty reports it empty.
        holder.keterangan.setVisibility(View.VISIBLE);
        holder.keterangan.setText(keterangan);
        if (NumberUtils.isEmpty(keterangan))
            holder.keterangan.setVisibility(View.GONE);

        // Set click listener for the item
        holder.dataContainer.setOnClickListener(view -> onItemClick(item, position, view));
        // position here indexes shownItems, so after filtering it can differ from the item's index
        // in items.
        holder.dataContainer.setOnLongClickListener(view -> onItemLongClick(item, position, view));
    }

    @Override
    public ProdukViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_produk_catalog, parent, false);
        ProdukViewHolder vh = new ProdukViewHolder(view);

        return vh;

    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new ProdukFilter();
    }

    public static class ProdukViewHolder extends RecyclerView.ViewHolder {
        TextView nama, harga, stock, keterangan;
        LinearLayout dataContainer;

        public ProdukViewHolder(View view) {
            super(view);
            nama = view.findViewById(R.id.tvNama);
            harga = view.findViewById(R.id.tvHarga);
            stock = view.findViewById(R.id.tvStock);
            keterangan = view.findViewById(R.id.tvKeterangan);
            dataContainer = view.findViewById(R.id.clDataContainer);
        }
    }

    /**
     * Callback Interface
     */
    public interface ProdukListener {
        void onItemClick(Item item, int position);

        void onItemLongClick(Item item, int position);
    }

    /**
     * Filter Implementation - Search and Filter Data
     */
    private class ProdukFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test on the name only. An empty query
            // matches every item, because every string contains "".
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Item> list = items;
            int count = list.size();
            final ArrayList<Item> newlist = new ArrayList<>(count);
            Item item;

            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if (item.getNama().toLowerCase().contains(filterString)) {
                    newlist.add(item);
                }
            }
            results.values = newlist;
            results.count = newlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Android's Filter calls publishResults on the UI thread, where shownItems is swapped
            // for the filtered list and the whole list is redrawn.
            shownItems = (ArrayList<Item>) results.values;
            notifyDataSetChanged();
        }
    }

}
