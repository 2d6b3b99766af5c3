/*
 * Shows a list of Item rows in a RecyclerView with the a_imp_itm layout and handles no clicks. The
 * constructor keeps the context and the list, getItemCount reads the list's size,
 * onCreateViewHolder inflates one row, and onBindViewHolder fills each text view from the item's
 * string getters. Only the first row shows the header block. Price and stock cells turn red when
 * NumberUtils.isNumeric rejects their text, so bad values stand out in the list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.Item;

import java.util.List;

public class ItemDetailAdapter  extends RecyclerView.Adapter<ItemDetailAdapter.ItemDetailHolder> {

    // region(Declaration)
    private Context context;
    /**
     * The list is kept by reference, so changes to it appear only after the adapter is notified.
     */
    List<Item> items;
    // endregion

    // region(Constructor)
    public ItemDetailAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }
    // endregion

    // region(Method)
    @Override
    public int getItemCount() {
        // Every item is counted; this adapter has no filtering.
        return items.size();
    }

    // viewHolder
    // untuk menimpa id/key yang digunakan di layout xml tertentu supaya tampil sesuai dengan datanya pada method onBindViewHolder()
    // block ini (viewHolder) wajib ada
    public static class ItemDetailHolder extends RecyclerView.ViewHolder {
        TextView tvNama;
        TextView tvStock;
        TextView tvHargaDasar;
        TextView tvHargaJual;
        TextView tvGroup;
        TextView tvUnit;
        TextView tvBarcode;
        TextView tvKode;
        TextView tvNonStock;

        /**
         * Header block that onBindViewHolder shows only on position 0.
         */
        LinearLayout llHeader;

        // inisialisasi id komponen dari layout xml a_imp_itm
        public ItemDetailHolder(View itemView) {
            super(itemView);
            tvNama = (TextView) itemView.findViewById(R.id.tvNama);
            tvStock = (TextView) itemView.findViewById(R.id.tvStock);
            tvHargaDasar = (TextView) itemView.findViewById(R.id.tvHargaDasar);
            tvHargaJual = (TextView) itemView.findViewById(R.id.tvHargaJual);
            tvGroup = (TextView) itemView.findViewById(R.id.tvGroup);
            tvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
            tvBarcode = (TextView) itemView.findViewById(R.id.tvBarcode);
            tvKode = (TextView) itemView.findViewById(R.id.tvKode);
            tvNonStock = (TextView) itemView.findViewById(R.id.tvNonStock);
            llHeader = (LinearLayout) itemView.findViewById(R.id.llHeader);
        }
    }

    // defaultnya menggunakan layout xml a_imp_itm, ganti jika dibutuhkan layout lain untuk ditampilkan di RecyclerView
    // block ini (onCreateViewHolder) wajib ada
    @NonNull
    @Override
    public ItemDetailAdapter.ItemDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_imp_itm, parent, false);
        return new ItemDetailAdapter.ItemDetailHolder(view);
    }

    // berisi event/kode yang akan dijalankan saat punya klik pada item RecyclerView
    // block ini (onBindViewHolder) wajib ada
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ItemDetailAdapter.ItemDetailHolder holder, int i) {
        Item item = items.get(i);
        // Hidden first because holders are recycled: a holder that once showed row 0 would
        // otherwise keep its header when it is reused for a later row.
        holder.llHeader.setVisibility(View.GONE);
        if (i == 0) {
            holder.llHeader.setVisibility(View.VISIBLE);
        }
        holder.tvNama.setText(item.getNama());
        // Prices and stock are shown as raw strings without number formatting, so non-numeric text
        // appears as it is and is then coloured red below.
        holder.tvHargaDasar.setText(item.getHarga_dasar());
        holder.tvHargaJual.setText(item.getHarga());
        holder.tvStock.setText(item.getStok());
        holder.tvGroup.setText(item.getGroup_nama());
        holder.tvUnit.setText(item.getUnit_nama());
        holder.tvBarcode.setText(item.getBarcode());
        holder.tvKode.setText(item.getKode());
        // The drawable is cleared first for recycled holders. The check icon is then added for any
        // is_stok value other than exactly "1".
        holder.tvNonStock.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (!item.getIs_stok().equals("1")) {
            holder.tvNonStock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_circle_black_24dp,0, 0, 0);
        }

        // All four colours are reset to black before the checks below; otherwise a red left by an
        // earlier item would stick to a reused holder.
        holder.tvNama.setTextColor(context.getColor(R.color.font_black_primary));
        holder.tvHargaDasar.setTextColor(context.getColor(R.color.font_black_primary));
        holder.tvHargaJual.setTextColor(context.getColor(R.color.font_black_primary));
        holder.tvStock.setTextColor(context.getColor(R.color.font_black_primary));

        if (!NumberUtils.isNumeric(item.getHarga_dasar())) {
            holder.tvHargaDasar.setTextColor(context.getColor(R.color.red_900));
        }
        if (!NumberUtils.isNumeric(item.getHarga())) {
            holder.tvHargaJual.setTextColor(context.getColor(R.color.red_900));
        }
        if (!NumberUtils.isNumeric(item.getStok())) {
            holder.tvStock.setTextColor(context.getColor(R.color.red_900));
        }
    }
    // endregion
}
