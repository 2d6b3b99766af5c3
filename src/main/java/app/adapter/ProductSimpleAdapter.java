package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import dao.SettingDao;
import com.galdanix.griyopos.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists items by name. A tap on a row is passed to the ProductListener, and the list can be
 * filtered by name.
 */
public class ProductSimpleAdapter extends RecyclerView.Adapter<ProductSimpleAdapter.ProductHolder> implements Filterable {

    // region(Declaration)
    private Context context;
    private List<Item> items;
    private List<Item> filteredItems;
    private ProductListener listener;
    private String useAltLayout = "";
    // endregion

    // region(Constructor)
    public ProductSimpleAdapter(Context context, List<Item> items, SettingDao m, ProductListener listener) {
        this.context = context;
        this.items = items;
        // The filtered list starts as the same list object as items, not a copy. Until a filter
        // runs, changes to the caller's list show here directly.
        this.filteredItems = items;
        this.listener = listener;
    }
    // endregion

    // region(Method)
    private void onItemClick(Item item, int i, View v) {
        listener.onItemClick(item, i);
    }

    // LISTENER INTERFACE
    // untuk mengirim event onClick ke fragment/activity
    // block ini (interface) wajib ada
    public interface ProductListener {
        void onItemClick(Item item, int i);
    }

    // viewHolder
    // untuk menimpa id/key yang digunakan di layout xml tertentu supaya tampil sesuai dengan datanya pada method onBindViewHolder()
    // block ini (viewHolder) wajib ada
    public static class ProductHolder extends RecyclerView.ViewHolder {
        TextView tvNama;
        LinearLayout clDataContainer;

        // inisialisasi id komponen dari layout xml a_produk_simple
        public ProductHolder(View itemView) {
            super(itemView);
            tvNama = (TextView) itemView.findViewById(R.id.tvNama);
            clDataContainer = (LinearLayout) itemView.findViewById(R.id.clDataContainer);
        }
    }

    // defaultnya menggunakan layout xml a_produk_simple, ganti jika dibutuhkan layout lain untuk ditampilkan di RecyclerView
    // block ini (onCreateViewHolder) wajib ada
    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Both layouts must contain tvNama and clDataContainer, because the holder looks both up
        // regardless of which layout was inflated.
        if (useAltLayout.equals("1")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_produk_simple_1, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_produk_simple, parent, false);
        }
        return new ProductHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    // berisi event/kode yang akan dijalankan saat punya klik pada item RecyclerView
    // block ini (onBindViewHolder) wajib ada
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int i) {
        Item item = filteredItems.get(i);
        holder.tvNama.setText(item.getNama());
        holder.clDataContainer.setOnClickListener(v -> {
            onItemClick(item, i, v);
        });
    }

    @Override
    public Filter getFilter() {
        return new ProductFilter();
    }

    private class ProductFilter extends Filter {
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matches a case-insensitive substring of the item name. An empty query keeps every
            // item.
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            // Each search runs over the full item list, not the previous result.
            final List<Item> list = items;
            int count = list.size();
            final ArrayList<Item> nlist = new ArrayList<>(count);

            int i = 0;

            for (; i < list.size(); i++) {
                Item item = list.get(i);
                if (item.getNama().toLowerCase().contains(charString)) {
                    nlist.add(item);
                }
            }

            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // After filtering, the position passed to the listener is the index in the filtered
            // list, not in the original items.
            filteredItems = (ArrayList<Item>) filterResults.values;
            notifyDataSetChanged();
        }
    }
    // endregion
}
