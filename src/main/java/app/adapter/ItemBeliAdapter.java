/*
 * Lists purchase lines with name, unit, prices, expiry and a subtotal built from the buy total,
 * discount, tax and delivery. Each bind looks up the entry's name and unit by its jenis. Jenis "1"
 * entries are read through ItemDao and also show sell price and margin. Jenis "2" entries are read
 * through MaterialDao and have the sell-price block hidden. Rows come from filteredItems, which
 * starts as the caller's list; getFilter's result replaces it and redraws the list. Tapping a
 * row's data container passes the entry and its position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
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
import com.galdanix.griyopos.model.ItemBeli;
import com.galdanix.griyopos.model.Material;

import java.util.ArrayList;
import java.util.List;

import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ItemBeliAdapter extends RecyclerView.Adapter<ItemBeliAdapter.ItemBeliViewHolder> implements Filterable {

    private Context context;
    private List<ItemBeli> items;
    /**
     * The list actually displayed: the constructor shares the caller's list, and publishResults
     * swaps in the filter's new list.
     */
    private List<ItemBeli> filteredItems;
    private ItemBeliClickListener listener;
    /**
     * Queried once per bind for jenis "1" rows; otherItemRepository is queried the same way for
     * jenis "2" rows.
     */
    private ItemDao itemRepository;
    private MaterialDao otherItemRepository;

    LocaleFormatter formatter;

    public ItemBeliAdapter(Context context, List<ItemBeli> items, SettingDao miscSettings,ItemBeliClickListener listener) {
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
        itemRepository  = new ItemDao(context);
        otherItemRepository = new MaterialDao(context);
        formatter = new LocaleFormatter(context);
    }

    /**
     * Caches the row's text fields and the optional sections (expiry, discount, tax, other,
     * subtotal) that binding shows or hides.
     */
    public static class ItemBeliViewHolder extends RecyclerView.ViewHolder {

        TextView materialText;
        LinearLayout sellPriceLayout;

        TextView nameText;
        TextView quantityText;

        TextView totalBuyPriceText;
        TextView buyPriceText;
        TextView sellPriceText;
        TextView unitText;
        TextView unit2Text;
        TextView profitText;
        TextView expiryText;
        TextView taxText;
        TextView discountText;
        TextView otherText;
        TextView subtotalText;

        LinearLayout dataContainer;

        LinearLayout buyPriceLayout;
        LinearLayout expiryLayout;
        LinearLayout taxLayout;
        LinearLayout discountLayout;
        LinearLayout otherLayout;
        LinearLayout subtotalLayout;

        public ItemBeliViewHolder(View itemView) {

            super(itemView);

            materialText = itemView.findViewById(R.id.tvMaterial);
            sellPriceLayout = itemView.findViewById(R.id.llSellPrice);

            nameText = itemView.findViewById(R.id.tvNama);
            quantityText = itemView.findViewById(R.id.tvJumlah);

            totalBuyPriceText = itemView.findViewById(R.id.tvHargaBeliTotal);
            buyPriceText = itemView.findViewById(R.id.tvHargaBeli);
            sellPriceText = itemView.findViewById(R.id.tvHargaJual);
            unitText = itemView.findViewById(R.id.tvUnit);
            unit2Text = itemView.findViewById(R.id.tvUnit2);
            profitText = itemView.findViewById(R.id.tvProfit);
            expiryText = itemView.findViewById(R.id.tvExp);
            taxText = itemView.findViewById(R.id.tvPajak);
            discountText = itemView.findViewById(R.id.tvDiskon);
            otherText = itemView.findViewById(R.id.tvOther);
            subtotalText = itemView.findViewById(R.id.tvSubtotal);
            dataContainer = itemView.findViewById(R.id.clDataContainer);

            buyPriceLayout = itemView.findViewById(R.id.llBuyPrice);
            sellPriceLayout = itemView.findViewById(R.id.llSellPrice);
            expiryLayout = itemView.findViewById(R.id.llExp);
            taxLayout = itemView.findViewById(R.id.llPajak);
            discountLayout = itemView.findViewById(R.id.llDiskon);
            otherLayout = itemView.findViewById(R.id.llOther);
            subtotalLayout = itemView.findViewById(R.id.llSubtotal);
        }
    }

    public interface ItemBeliClickListener {
        void onItemClick(ItemBeli itemBeli, int position);
    }

    private void onItemClick(ItemBeli itemBeli, int position, View v) {
        listener.onItemClick(itemBeli, position);
    }

    @Override
    public ItemBeliViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_item_beli, parent, false);
        return new ItemBeliViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemBeliViewHolder holder, int position) {

        // Visibility and gravity changed in the branches below are reset first, because holders
        // are recycled and would otherwise keep the previous row's layout.
        final ItemBeli itemBeli = filteredItems.get(position);
        String name = "";

        holder.materialText.setVisibility(View.VISIBLE);
        holder.sellPriceLayout.setVisibility(View.VISIBLE);

        holder.buyPriceLayout.setGravity(Gravity.START);
        holder.taxLayout.setGravity(Gravity.START);

        // Jenis "1" entries are looked up as an Item. Their margin is sell minus buy price: sell
        // 12000 and buy 10000 shows 2000 in the profit field.
        if (itemBeli.getJenis().equals("1")) {
            
            Item item = itemRepository.findByIdWithUnit(itemBeli.getId_item());
            
            name = item.getNama().trim();
            holder.unitText.setText(item.getUnit_singkatan());

            // An empty unit abbreviation gives an empty second unit label instead of "()".
            if(!item.getUnit_singkatan().equals("")) {

                holder.unit2Text.setText("(" + item.getUnit_singkatan() + ")");
            }else{
                holder.unit2Text.setText("");
            }

            
            holder.sellPriceText
                    .setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemBeli.getHarga_jual())));

            double sellPrice = NumberUtils.parseDoubleSafe(itemBeli.getHarga_jual()) - NumberUtils.parseDoubleSafe(itemBeli.getHarga_beli());
            holder.profitText.setText(formatter.formatCurrency(sellPrice));
            holder.materialText.setVisibility(View.GONE);

        } else if (itemBeli.getJenis().equals("2")) {
            
            Material material = otherItemRepository.findById(itemBeli.getId_item());
            
            name = material.getName().trim();
            holder.unitText.setText(material.getUnitAbbreviation());

            if(!material.getUnitAbbreviation().equals("")) {

                holder.unit2Text.setText("(" + material.getUnitAbbreviation() + ")");
            }else{
                holder.unit2Text.setText("");
            }

            holder.sellPriceLayout.setVisibility(View.GONE);

            holder.buyPriceLayout.setGravity(Gravity.END);
        }

        // Name stays empty when jenis is neither "1" nor "2".
        holder.nameText.setText(name);
        holder.quantityText.setText(itemBeli.getJumlah());

        holder.totalBuyPriceText
                .setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemBeli.getHarga_beli_total())));
        holder.buyPriceText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemBeli.getHarga_beli())));

        holder.expiryLayout.setVisibility(View.VISIBLE);
        // The expiry text is set before the empty check; an empty date only hides the section.
        holder.expiryText.setText(formatter.parseLocalDate(itemBeli.getKedaluwarsa()));
        if (itemBeli.getKedaluwarsa().equals("")) {
            holder.expiryLayout.setVisibility(View.GONE);
        }

        holder.subtotalLayout.setVisibility(View.GONE);

        // Subtotal starts at the total buy price, loses the discount and gains the tax; delivery
        // is added only in the displayed text. Each section overwrites subtotalText, so the last
        // value shown includes every part present. Example: total 100000, discount 5000, tax 9500,
        // delivery 2000 shows 104500 after tax, then 106500.
        double subtotal = NumberUtils.parseDoubleSafe(itemBeli.getHarga_beli_total());

        holder.discountLayout.setVisibility(View.GONE);
        // Discount and tax are compared with the exact string "0"; any other text, even "0.0",
        // shows the section.
        if (!itemBeli.getDiskon().equals("0")) {
            holder.discountLayout.setVisibility(View.VISIBLE);

            double discount = NumberUtils.parseDoubleSafe(itemBeli.getDiskon());
            subtotal -= discount;
            holder.discountText.setText(formatter.formatCurrency(discount));
            holder.subtotalText.setText(formatter.formatCurrency(subtotal));
            holder.subtotalLayout.setVisibility(View.VISIBLE);

        }

        holder.taxLayout.setVisibility(View.GONE);
        if (!itemBeli.getPajak().equals("0")) {
            holder.taxLayout.setVisibility(View.VISIBLE);

            double tax = NumberUtils.parseDoubleSafe(itemBeli.getPajak());
            subtotal += tax;
            holder.taxText.setText(formatter.formatCurrency(tax));
            holder.subtotalText.setText(formatter.formatCurrency(subtotal));
            holder.subtotalLayout.setVisibility(View.VISIBLE);
            // With no discount, the tax section on its own aligns to the end.
            if (itemBeli.getDiskon().equals("0")) {
                holder.taxLayout.setGravity(Gravity.END);
            }

        }

        holder.otherLayout.setVisibility(View.GONE);
        double delivery = NumberUtils.parseDoubleSafe(itemBeli.getDelivery());
        // Delivery is shown only when it parses above zero, unlike discount and tax, which are
        // tested by string.
        if (delivery > 0) {
            holder.otherLayout.setVisibility(View.VISIBLE);

            holder.otherText.setText(formatter.formatCurrency(delivery));
            holder.subtotalText.setText(formatter.formatCurrency(subtotal + delivery));
            holder.subtotalLayout.setVisibility(View.VISIBLE);

        }

        holder.dataContainer.setOnClickListener(v -> onItemClick(itemBeli, position, v));
        
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new ItemBeliFilter();
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, which
     * replaces filteredItems.
     */
    private class ItemBeliFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query must be non-null, or toString throws.
            String charString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();

            List<ItemBeli> tempList = items;
            List<ItemBeli> filteredList = new ArrayList<>(tempList.size());

            // No item is matched against the query, so the result stays empty
            for (int i = 0; i < tempList.size(); i++) {
                final ItemBeli itemBeli = tempList.get(i);
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast needs values to be an ArrayList, which performFiltering always supplies.
            filteredItems = (ArrayList<ItemBeli>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
