/*
 * Shows a searchable list of Item products in a RecyclerView using the a_stok_produk layout and
 * reports taps to an ItemClickListener. The display options for code, stock, group and unit are
 * read from SettingDao once in the constructor, so later setting changes take effect only in a new
 * adapter. The Filterable filter matches item names against a query and swaps in a new displayed
 * list, while the original list stays in place for the next search. Product photos are looked up
 * in storage by item id and decoded while a row binds.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// ============================================================
// Item Adapter with Filtering
// ============================================================

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder>
        implements Filterable {

    /**
     * All three fields start as the same list passed in. Only displayedItems is replaced, by the
     * filter, so getItems and every new search keep working on the full unfiltered list.
     */
    private List<Item> allItems;
    private List<Item> sourceItems;
    private List<Item> displayedItems;

    private Context context;
    private ItemClickListener listener;
    private SettingDao settings;

    /**
     * The code, stock, group and unit flags enable their part of the row only when they equal
     * exactly "1".
     */
    private String showCode = "", showPriceFlag = "", showStock = "";
    private String showGroup = "", showUnit = "";
    String showPurchasePrice = "";
    String showSellPrice = "";

    private LocaleFormatter formatter;

    public ItemAdapter(Context context, List<Item> items, SettingDao settings, ItemClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.sourceItems = items;
        this.displayedItems = items;
        this.listener = listener;
        this.settings = settings;

        this.showCode = settings.getItemUseCode();
        this.showPriceFlag = settings.getItemUseBarcode();
        this.showStock = settings.getItemUseStock();
        this.showGroup = settings.getItemUseGroup();
        this.showUnit = settings.getItemUseUnit();
        this.showPurchasePrice = settings.getItemUseMaterial();
        this.showSellPrice = settings.getItemUseMaterialShowList();
        this.formatter = new LocaleFormatter(context);

    }

    @Override
    public int getItemCount() {
        // This counts the filtered list, so the positions given to bind and to the click listener
        // are positions in the filtered list, not in getItems.
        return displayedItems.size();
    }

    public List<Item> getItems() {
        // Returns the full list as it was given, regardless of any active filter.
        return allItems;
    }

    // ============================================================
    // Click Handler
    // ============================================================

    private void handleItemClick(Item item, int position, View v) {
        listener.onItemClick(item, position);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item item = this.displayedItems.get(position);


        // Positions 0 to 20 have need_sync set to "x" on the item itself, which makes their photo
        // load below. An item bound at a later position shows a photo only if its flag is already
        // "x", and this adapter never clears the flag.
        if (position <= 20) {
            item.setNeed_sync("x");
        }

        // Handle image
        holder.itemImage.setVisibility(View.GONE);

        if (item.getNeed_sync().equals("x")) {

            try {

                // The photo is expected as Product_ plus the item id plus .jpg under the
                // MediaStoreHelper base path. A missing file leaves the image hidden from the
                // reset above, and any exception is caught so that binding continues.
                File fileImg = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath()  + "Product_" + item.getId_item() + ".jpg");

                if (fileImg.exists()) {

                    holder.itemImage.setVisibility(View.VISIBLE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(fileImg.getAbsolutePath());
                    holder.itemImage.setImageBitmap(myBitmap);
                }

            } catch (Exception ex) {

            }
        }

        // Set name
        holder.name.setText(item.getNama());

        // Set code
        holder.code.setVisibility(View.GONE);
        if (showCode.equals("1")) {
            holder.code.setText(item.getKode());
            // The code text is set whenever codes are enabled, but the view is shown only when the
            // code is non-empty.
            if (!item.getKode().equals("")) {
                holder.code.setVisibility(View.VISIBLE);
            }
        }

        // Set stock
        holder.stock.setVisibility(View.GONE);
        // The unit abbreviation gets a leading space and is appended only when units are enabled.
        // For example, unit "pcs" adds the suffix " pcs"; otherwise nothing is added.
        String unitAbbr = showUnit.equals("1") ? " " + item.getUnit_singkatan() : "";

        // Stock appears only when both the global stock setting and the item's own is_stok flag
        // are "1".
        if (showStock.equals("1") && item.getIs_stok().equals("1")) {
            holder.stock.setVisibility(View.VISIBLE);
            double stock = NumberUtils.parseDoubleSafe(item.getStok_kulakan());

            String stockText = context.getString(R.string.stock) + ": "
                    + NumberUtils.roundToString(stock, 3) + unitAbbr;
            holder.stock.setText(stockText);
        }

        // Set group
        if (showGroup.equals("1") && !item.getGroup_nama().contentEquals("")) {
            holder.group.setVisibility(View.VISIBLE);
            String groupText = context.getString(R.string.group) + ": " + item.getGroup_nama();
            holder.group.setText(groupText);
        } else {
            holder.group.setVisibility(View.GONE);
        }

        // Set price
        holder.price.setText(formatter.formatCurrency(
                NumberUtils.parseDoubleSafe(item.getHarga())));

        // Set barcode indicator
        holder.barcode.setVisibility(View.GONE);
        // The barcode view serves only as an indicator. It becomes visible when the item has a
        // barcode, and its text is not set here.
        if (!NumberUtils.isEmpty(item.getBarcode())) {
            holder.barcode.setVisibility(View.VISIBLE);
        }

        // Set background color based on status
        int backgroundColor;
        // Inactive items, where is_not_aktif is "1", get a grey background and all others get
        // white. The colour is set on every bind because holders are recycled.
        if (item.getIs_not_aktif().equals("1")) {
            backgroundColor = context.getColor(R.color.grey_200);
        } else {
            backgroundColor = context.getColor(R.color.pure_white);
        }
        holder.container.setBackgroundColor(backgroundColor);

        // Setup click listener
        holder.container.setOnClickListener(v -> handleItemClick(item, position, v));
    }

    // ============================================================
    // View Creation and Filtering
    // ============================================================

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_stok_produk, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new ItemFilter();
    }

    /**
     * Matching is a case-insensitive substring test of each name against the full source list, so
     * both narrowing and widening a query start from all items. An empty query matches every item,
     * because every string contains the empty string.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            List<Item> filteredList = new ArrayList<>(sourceItems.size());

            for (int i = 0; i < sourceItems.size(); i++) {
                Item item = sourceItems.get(i);
                if (item.getNama().toLowerCase().contains(query)) {
                    filteredList.add(item);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the displayed list is replaced, and the whole list is redrawn; the source list
            // and the full list stay unchanged.
            displayedItems = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }

    // ============================================================
    // ViewHolder
    // ============================================================

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView numberLabel, name, code, stock, group, price, barcode;
        ImageView itemImage;

        LinearLayout container;

        /**
         * Each view is looked up once per holder so that binds reuse the references.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            numberLabel = itemView.findViewById(R.id.tvNumber);
            itemImage = itemView.findViewById(R.id.imgItem);
            name = itemView.findViewById(R.id.tvNama);
            code = itemView.findViewById(R.id.tvKode);
            stock = itemView.findViewById(R.id.tvStock);
            group = itemView.findViewById(R.id.tvGroup);
            price = itemView.findViewById(R.id.tvHarga);
            barcode = itemView.findViewById(R.id.tvBarcode);
            container = itemView.findViewById(R.id.clDataContainer);

        }
    }

    // ============================================================
    // Click Listener Interface
    // ============================================================

    public interface ItemClickListener {
        void onItemClick(Item item, int position);
    }
}
