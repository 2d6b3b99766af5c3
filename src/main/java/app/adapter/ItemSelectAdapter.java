/*
 * Binds item rows for a picker: name, price as currency and, depending on the flags, the item code
 * and a stock line. Variant items show their unit in the name and their variant price instead. A
 * full bind also sets the click listener, while a bind carrying an Item payload only redoes the
 * text and visibility and keeps the listener from the last full bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.util.List;

/**
 * Item picker list. Whether code and stock are shown depends on SettingDao values read once in
 * the constructor.
 */
public class ItemSelectAdapter extends RecyclerView.Adapter<ItemSelectAdapter.ViewHolder> {
    private List<Item> items;
    private Context context;
    private OnItemSelectListener listener;
    /**
     * These flags hold the strings read from SettingDao. Only "1" turns a part on; anything else,
     * including the empty default, leaves it off.
     */
    String showCode = "";
    String showStock = "";
    String pricingMode = "";
    LocaleFormatter formatter;

    public interface OnItemSelectListener {
        void onItemSelected(Item item, int position);
    }

    public ItemSelectAdapter(Context context, List<Item> items, OnItemSelectListener listener) {
        this.items=items;
        this.context = context;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
        // Settings are read only here. A change in SettingDao appears only in a newly created
        // adapter.
        SettingDao misc = new SettingDao(context);
        pricingMode = misc.getTrxShowImage();
        showCode = misc.getItemUseCode();
        showStock = misc.getItemUseStock();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_item_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = items.get(position);
        bindItem(holder, item, position);
        holder.container.setOnClickListener(v -> onItemClicked(item, position, v));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes on the payloads given to notifyItemChanged. When the first payload
        // is an Item, the row is redrawn from the list entry at position, not from the payload
        // object. Any other case goes to super, which runs the full bind.
        if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Item) {
            Item item = items.get(position);
            bindItem(holder, item, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void bindItem(@NonNull ViewHolder holder, Item item, int position) {
        // Background, image and code are reset on every bind because holders are recycled. The
        // code is then shown only when the flag is "1" and the item code is not empty.
        holder.container.setBackgroundColor(0);
        holder.imageView.setVisibility(View.GONE);
        holder.codeText.setVisibility(View.GONE);
        if(showCode.equals("1")){
            if(!item.getKode().equals("")){
                holder.codeText.setText(item.getKode());
                holder.codeText.setVisibility(View.VISIBLE);
            }
        }
        holder.nameText.setText(item.getNama());
        double harga = NumberUtils.parseDoubleSafe(item.getHarga());
        String formatHarga = formatter.formatCurrency(harga);
        holder.priceText.setText(formatHarga);
        holder.stockText.setVisibility(View.GONE);
        // The stock line needs both the stock flag "1" and an item that tracks stock (is_stok not
        // "0"). It reads as the stock label, the amount and the unit abbreviation; decimal items
        // get the amount rounded to two places, others a plain number.
        if(showStock.equals("1")){
            holder.stockText.setVisibility(View.VISIBLE);
            if(item.getIs_stok().equals("0")){
                holder.stockText.setVisibility(View.GONE);
            }else{
                String stokText = context.getString(R.string.stock)+": ";
                if(item.getIs_decimal().equals("1")){
                    stokText += NumberUtils.roundToString(NumberUtils.parseDoubleSafe(item.getStok_kulakan()),2);
                }else{
                    stokText += NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(item.getStok_kulakan()));
                }
                stokText += " "+item.getUnit_singkatan();
                holder.stockText.setText(stokText);
            }
        }
        // Variant rows override everything above. The stock line is always hidden, even when the
        // flag would show it, the name gets the unit in brackets, and harga_varian replaces the
        // base price. For name "Rice" and unit "kg", the name reads "Rice (kg)".
        if(item.getIs_varian().equals("1")){
            holder.stockText.setVisibility(View.GONE);
            holder.stockText.setText(item.getUnit_singkatan());

            String itemName = item.getNama()+" ("+item.getUnit_singkatan()+")";
            holder.nameText.setText(itemName);
            harga = NumberUtils.parseDoubleSafe(item.getHarga_varian());
            formatHarga = formatter.formatCurrency(harga);
            holder.priceText.setText(formatHarga);
        }
    }

    private void onItemClicked(Item item, int position, View v) {
        listener.onItemSelected(item, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView imageView;
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView stockText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            imageView = itemView.findViewById(R.id.imgItem);
            nameText = itemView.findViewById(R.id.tvNama);
            codeText = itemView.findViewById(R.id.tvKode);
            priceText = itemView.findViewById(R.id.tvHarga);
            stockText = itemView.findViewById(R.id.tvStock);
        }
    }
}
