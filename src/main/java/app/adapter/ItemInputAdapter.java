/*
 * Shows the items chosen for a transaction and forwards row, delete and minus taps to an
 * ItemActionListener. Each row shows quantity, name, optional code, price, a struck-out original
 * price, the variant unit and the expiry date. Three display flags are read from settings once in
 * the constructor. Each row's layout is picked in onCreateViewHolder from the screen's physical
 * diagonal. The list is held by reference and never copied, so callers change it and notify the
 * adapter themselves.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import java.util.List;

import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ItemInputAdapter extends RecyclerView.Adapter<ItemInputAdapter.ItemViewHolder> {

    private List<Item> items;
    private Context context;
    private ItemActionListener listener;
    LocaleFormatter lf;
    /**
     * Each of these three flags turns its part of the row on only when it equals "1".
     */
    String showItemCode = "";
    String showNumbering = "";
    String showExpiry = "";

    public ItemInputAdapter(Context context, List<Item> items, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        lf = new LocaleFormatter(context);
        SettingDao ms = new SettingDao(context);
        showItemCode = ms.getItemUseCode();
        showNumbering = ms.getTrxShowUrut();
        showExpiry = ms.getTrxShowExpired();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        try {
            // Screens with a diagonal of 6.5 inches or more get the tablet layout
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Inches come from pixels divided by dots per inch on each axis. A 1080×2340 screen at
            // 400 dpi gives 2.7 and 5.85 inches, a diagonal of about 6.44, so the phone layout is
            // used.
            float yInch= dm.heightPixels/dm.ydpi;
            float xInch= dm.widthPixels/dm.xdpi;
            double diagonalInch = Math.sqrt(xInch * xInch + yInch * yInch);
            if (diagonalInch >= 6.5) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_input_transaksi_selected_tab, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_input_transaksi_selected, parent, false);
            }
        } catch(Exception e) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_input_transaksi_selected, parent, false);
        }

        return new ItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Item item = items.get(position);
        // The tag joins item id and stock id as strings, so "12" and "5" give "125".
        holder.container.setTag(item.getId_item() + item.getId_stok());

        // Whole-number items drop the fraction by truncation, so 2.0 shows "2". Decimal items and
        // the custom item with id "0" go through roundToString with 3.
        if(!item.getIs_decimal().equals("1") && !item.getId_item().equals("0")) {
            holder.quantityText.setText(String.valueOf(item.getJumlah().intValue()));
        } else {
            holder.quantityText.setText(NumberUtils.roundToString(item.getJumlah(), 3));
        }

        String n = item.getNama();
        // Numbering is added only when the list holds more than one row, so a single item shows no
        // "1." prefix.
        if(showNumbering.equals("1") && items.size()> 1) {
            n = (position + 1) + ". " + n;
        }

        holder.nameText.setText(n);
        holder.codeText.setVisibility(View.GONE);
        if(showItemCode.equals("1") && !item.getKode().equals("")) {
            holder.codeText.setText(item.getKode());
            holder.codeText.setVisibility(View.VISIBLE);
        }

        double d_harga = NumberUtils.parseDoubleSafe(item.getHarga());
        String nf_harga = new LocaleFormatter(context).formatCurrency(d_harga);

        holder.priceText.setText(nf_harga);
        holder.originalPriceText.setVisibility(View.GONE);
        holder.unitVariantText.setVisibility(View.GONE);

        // Variant rows replace the base price with the variant price per unit abbreviation and
        // never show the original price.
        if(item.getIs_varian().equals("1")) {
            holder.unitVariantText.setVisibility(View.VISIBLE);
            holder.unitVariantText.setText(item.getUnit_nama());
            double d_harga_var = NumberUtils.parseDoubleSafe(item.getHarga_varian());
            String nf_harga_var = lf.formatCurrency(d_harga_var) + "/" + item.getUnit_singkatan();
            holder.priceText.setText(nf_harga_var);
        } else {
            // The original price appears, struck through, only when its text differs from the
            // current price text. The two are compared as strings, and the custom item with id "0"
            // never shows it.
            if(!item.getHarga_ori().contentEquals(item.getHarga()) && !item.getId_item().contentEquals("0")) {
                double d_harga_ori = NumberUtils.parseDoubleSafe(item.getHarga_ori());
                String nf_harga_ori = new LocaleFormatter(context).formatCurrency(d_harga_ori);
                holder.originalPriceText.setText(nf_harga_ori);
                holder.originalPriceText.setVisibility(View.VISIBLE);
                // The strike flag is ORed in and never cleared, so a recycled view keeps it; the
                // view itself is hidden again on every bind before this check.
                holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        holder.expiredText.setVisibility(View.GONE);
        // An empty expiry string hides the line; otherwise the stored date is passed through
        // parseLocalDate before display.
        if(showExpiry.equals("1") && !item.getTgl_exp().equals("")) {
            String tgl_exp = lf.parseLocalDate(item.getTgl_exp());
            holder.expiredText.setText("Exp: " + tgl_exp);
            holder.expiredText.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every bind so a recycled holder always points at its current item.
        holder.container.setOnClickListener(view -> onItemSelected(item, view));
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(item, view));
        holder.minusButton.setOnClickListener(view -> onMinusClicked(item, view));

    }

    private void onItemSelected(Item item, View view) {
        listener.onItemClick(item);
    }

    private void onDeleteClicked(Item item, View view) {
        listener.onDeleteClick(item);
    }

    private void onMinusClicked(Item item, View view) {
        listener.onMinusClick(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        TextView codeText;
        TextView unitVariantText;
        TextView priceText;
        TextView originalPriceText;
        TextView expiredText;
        TextView quantityText;
        ImageView minusButton;
        ImageView deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            nameText = itemView.findViewById(R.id.tvNama);
            codeText = itemView.findViewById(R.id.tvKode);
            unitVariantText = itemView.findViewById(R.id.tvUnitVar);
            priceText = itemView.findViewById(R.id.tvHarga);
            originalPriceText = itemView.findViewById(R.id.tvHargaOri);
            expiredText = itemView.findViewById(R.id.tvExpired);
            quantityText = itemView.findViewById(R.id.tvJumlah);
            minusButton = itemView.findViewById(R.id.btnMinus);
            deleteButton = itemView.findViewById(R.id.btnDelete);
        }
    }

    public interface ItemActionListener {
        void onMinusClick(Item item);
        void onDeleteClick(Item item);
        void onItemClick(Item item);
    }
}
