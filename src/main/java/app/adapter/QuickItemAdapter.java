/*
 * Shows Item lines with quantity, unit price, subtotal and discounts in the item_quick layout, and
 * passes row taps to a QuickItemListener. The constructor reads the unit and code display settings
 * once through SettingDao, so a later change to those settings shows only in a new adapter.
 * onBindViewHolder collapses rows whose quantity is zero or less, formats numbers with
 * LocaleFormatter, and gets a quantity-based discount from DiscountCalculator. It writes that
 * discount back into the Item, so binding a row also changes the model object. getItemCount counts
 * every item, hidden rows included.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import dao.SettingDao;
import app.prefs.DiscountCalculator;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.Item;

import java.util.List;

public class QuickItemAdapter extends RecyclerView.Adapter<QuickItemAdapter.QuickItemHolder> {

    // region(Declaration)
    private Context context;
    /**
     * Held by reference; the position passed to the listener indexes into this list.
     */
    private List<Item> items;
    private QuickItemListener listener;
    /**
     * Display flags where only the exact value "1" turns the feature on. They are filled once in
     * the constructor.
     */
    private String showUnit = "";
    private String showCode = "";
    private SettingDao settings;
    // endregion

    // region(Constructor)
    public QuickItemAdapter(Context context, List<Item> items, QuickItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        settings = new SettingDao(context);
        showUnit = settings.getItemUseUnit();
        showCode = settings.getItemUseCode();
    }
    // endregion

    // region(Method)
    private void onItemClick(Item item, int i, View v) {
        listener.onItemClick(item, i);
    }

    // LISTENER INTERFACE
    // untuk mengirim event onClick ke fragment/activity
    // block ini (interface) wajib ada
    public interface QuickItemListener {
        void onItemClick(Item item, int i);
    }

    // viewHolder
    // untuk menimpa id/key yang digunakan di layout xml tertentu supaya tampil sesuai dengan datanya pada method onBindViewHolder()
    // block ini (viewHolder) wajib ada
    public static class QuickItemHolder extends RecyclerView.ViewHolder {
        TextView tvNama;
        TextView tvKode;
        TextView tvUnit;
        TextView tvJumlah;
        TextView tvUnitVar;
        TextView tvItemNote;
        TextView tvHargaSatuan;
        TextView tvHargaOri;
        TextView tvSubtotal;
        TextView tvDiskon;
        TextView tvDiskonNum;
        ImageView btnDelete;
        /**
         * Row root: its visibility and layout size are changed to collapse zero-quantity rows, and
         * it receives the tap.
         */
        LinearLayout clDataContainer;

        // inisialisasi id komponen dari layout xml item_quick
        public QuickItemHolder(View itemView) {
            super(itemView);
            tvJumlah = (TextView) itemView.findViewById(R.id.tvJumlah);
            tvUnit = itemView.findViewById(R.id.tvSatuan);
            tvNama = itemView.findViewById(R.id.tvNama);
            tvKode = itemView.findViewById(R.id.tvKode);
            tvUnitVar = itemView.findViewById(R.id.tvUnitVar);
            tvItemNote = itemView.findViewById(R.id.tvItemNote);
            tvHargaSatuan = itemView.findViewById(R.id.tvHargaSatuan);
            tvHargaOri = itemView.findViewById(R.id.tvHargaOri);
            tvSubtotal = itemView.findViewById(R.id.tvSubtotal);
            tvDiskon = itemView.findViewById(R.id.tvDiskon);
            tvDiskonNum = itemView.findViewById(R.id.tvDiskonNum);
            clDataContainer = itemView.findViewById(R.id.clDataContainer);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }

    // defaultnya menggunakan layout xml item_quick, ganti jika dibutuhkan layout lain untuk ditampilkan di RecyclerView
    // block ini (onCreateViewHolder) wajib ada
    @NonNull
    @Override
    public QuickItemAdapter.QuickItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quick, parent, false);
        return new QuickItemAdapter.QuickItemHolder(view);
    }

    // berisi event/kode yang akan dijalankan saat punya klik pada item RecyclerView
    // block ini (onBindViewHolder) wajib ada
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull QuickItemAdapter.QuickItemHolder holder, int i) {
        Item item = items.get(i);
        double jumlah = item.getJumlah();

        // Zero or negative quantities still take a position in getItemCount, so the row is hidden
        // and given 0×0 layout params to take no space. The early return skips all the binding
        // below.
        if (jumlah <= 0) {
            holder.clDataContainer.setVisibility(View.GONE);
            holder.clDataContainer.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return;
        }

        // Restores visibility and full-width, wrap-content size, because a recycled holder may
        // have been collapsed for an earlier zero-quantity item.
        holder.clDataContainer.setVisibility(View.VISIBLE);
        holder.clDataContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        LocaleFormatter localeFormatter = new LocaleFormatter(context);

        holder.tvNama.setText(item.getNama());

        // The code shows only when the setting is "1" and the item's code is non-empty. It is
        // hidden first for recycled holders.
        holder.tvKode.setVisibility(View.GONE);
        if (showCode.equals("1")) {
            if (!item.getKode().equals("")) {
                holder.tvKode.setText(item.getKode());
                holder.tvKode.setVisibility(View.VISIBLE);
            }
        }

        // Decimal items, and lines whose id_item is "0", keep their fraction. Others are cut by
        // intValue, which truncates: 2.7 shows as "2".
        if (item.getIs_decimal().contentEquals("1") || item.getId_item().contentEquals("0")) {
            holder.tvJumlah.setText(NumberUtils.toPlainString(item.getJumlah()));
        } else {
            holder.tvJumlah.setText(String.valueOf(item.getJumlah().intValue()));
        }

        // The note line is shown only when the note is non-empty.
        holder.tvItemNote.setVisibility(View.GONE);
        if (!item.getItem_note().equals("")) {
            holder.tvItemNote.setVisibility(View.VISIBLE);
            holder.tvItemNote.setText(item.getItem_note());
        }

        // The unit abbreviation is lowercased, so "PCS" shows as "pcs".
        holder.tvUnit.setVisibility(View.GONE);
        if (showUnit.equals("1")) {
            holder.tvUnit.setVisibility(View.VISIBLE);
            holder.tvUnit.setText(item.getUnit_singkatan().toLowerCase());
        }

        // update subtotal
        double harga = NumberUtils.parseDoubleSafe(item.getHarga());

        // Line total before any discount, for example 3 × 2500 = 7500. Discounts are shown
        // separately and are not subtracted here.
        double subtotal = (jumlah * harga);
        boolean is_unit_var = item.getIs_varian().equals("1") ? true : false;

        holder.tvDiskonNum.setVisibility(View.GONE);
        // Applies only to items flagged for quantity pricing that are not variants.
        // calculateItemTotal gives the line total, and the gap to quantity × price is the
        // discount. For example, quantity 3 at 2500 is 7500; if the calculator returns 7000, the
        // row shows "- 500".
        if (item.isUse_num_available() && is_unit_var == false) {
            double diskon_num = DiscountCalculator.calculateItemTotal(item, jumlah, harga, NumberUtils.parseDoubleSafe(item.getJumlah_num()), NumberUtils.parseDoubleSafe(item.getHarga_jual_num()));
            double discount_num = (item.getJumlah() * harga) - diskon_num;
            if (discount_num > 0) {
                String discountNumText = "- " + localeFormatter.formatNumber(discount_num);
                // Saved back into the item only when positive, so other code reading getDiskon_num
                // sees the value from the latest bind.
                item.setDiskon_num(String.valueOf(discount_num));
                holder.tvDiskonNum.setVisibility(View.VISIBLE);
                holder.tvDiskonNum.setText(discountNumText);
            }
        }

        // harga satuan per item
        String hargaSatuan = localeFormatter.formatNumber(harga);
        holder.tvHargaSatuan.setText(hargaSatuan);

        // total subtotal
        holder.tvSubtotal.setText(localeFormatter.formatNumber(Double.valueOf(subtotal)));

        // diskon
        double diskon = NumberUtils.parseDoubleSafe(item.getDiskon());
        // The item's own discount is shown only when above zero; otherwise the text is emptied so
        // a recycled holder shows no old value.
        holder.tvDiskon.setVisibility(View.GONE);
        if (diskon > 0) {
            holder.tvDiskon.setVisibility(View.VISIBLE);
            String discountText = "- " + localeFormatter.formatNumber(diskon);
            holder.tvDiskon.setText(discountText);
        } else {
            holder.tvDiskon.setText("");
        }

        // harga original sebelum diskon
        holder.tvHargaOri.setVisibility(View.GONE);
        holder.tvUnitVar.setVisibility(View.GONE);
        // Variant rows also show the unit name, and the unit price text is set again from
        // getHarga.
        if (item.getIs_varian().equals("1")) {
            holder.tvUnitVar.setVisibility(View.VISIBLE);
            holder.tvUnitVar.setText(item.getUnit_nama());
            String hargaSatuanVar = localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga()));
            holder.tvHargaSatuan.setText(hargaSatuanVar);
        }

        // The struck-through original price appears when the formatted original and selling prices
        // differ and id_item isn't "0". The comparison is on formatted text, so raw strings that
        // format the same count as equal.
        String hargaOri = localeFormatter.formatNumberString(item.getHarga_ori());
        String sellPrice = localeFormatter.formatNumberString(item.getHarga());
        if (!hargaOri.equals(sellPrice) && !item.getId_item().equals("0")) {
            hargaOri = localeFormatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga_ori()));
            holder.tvHargaOri.setText(hargaOri);
            holder.tvHargaOri.setVisibility(View.VISIBLE);
            // The OR adds the strike-through flag while keeping the view's other paint flags.
            holder.tvHargaOri.setPaintFlags(holder.tvHargaOri.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // intinya kode dibawah ini bisa untuk menyimpan data di constraint ke variable kelas lain
        holder.clDataContainer.setOnClickListener(v -> {
            // The listener gets the item and the position it was bound at.
            onItemClick(item, i, v);
        });
    }

    @Override
    public int getItemCount() {
        // Includes zero-quantity items, which onBindViewHolder collapses instead of leaving out.
        return items.size();
    }
    // endregion
}
