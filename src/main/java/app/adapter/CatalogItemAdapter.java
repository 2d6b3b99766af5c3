/*
 * Renders Item rows for a catalog screen, where a CatalogAttr decides which parts appear: image,
 * price, stock and description, each switched on when its flag equals "1". onCreateViewHolder
 * picks a layout with or without an image view based on the image flag and records that choice in
 * showImage, which onBindViewHolder reads to skip all image work. Binding first hides every
 * optional view and shows it again only when its flag and data allow, because holders are recycled
 * and would otherwise keep the previous item's state.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CatalogAttr;
import com.galdanix.griyopos.model.Item;

import java.io.File;
import java.util.List;

public class CatalogItemAdapter extends RecyclerView.Adapter<CatalogItemAdapter.CatalogItemViewHolder> {
    private Context context;
    private List<Item> items;
    /**
     * Display flags, read on every create and bind, each compared to the string "1".
     */
    private CatalogAttr attributes;
    // Cleared once the layout without an image view has been inflated
    private boolean showImage = true;

    public CatalogItemAdapter(Context context, List<Item> items, CatalogAttr attributes) {
        this.context = context;
        this.items = items;
        this.attributes = attributes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogItemViewHolder holder, int position) {
        final Item item = items.get(position);
        // A new formatter is built on each bind and used for both the price and the stock figures.
        final LocaleFormatter formatter = new LocaleFormatter(context);

        if(showImage){
            if(attributes.getShow_image().equals("1")){
                // Start from the placeholder icon so a recycled holder never shows the previous
                // item's photo when this item has no file.
                holder.imageView.setImageResource(R.drawable.gift_outline);
                // The photo is looked up by item id; for example, id 42 resolves to Product_42.jpg
                // under MediaStoreHelper's base path.
                final File file = MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath() + "Product_" + item.getId_item() + ".jpg" );
                if (file.exists()) {
                    final Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.imageView.setImageBitmap(myBitmap);
                    // Clear the grey tint that a recycled holder may carry over from an item
                    // without a photo.
                    holder.imageView.setColorFilter(null);
                } else {
                    holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.grey_400));
                }
            }else{
                holder.imageView.setVisibility(View.GONE);
            }
        }

        holder.priceText.setVisibility(View.GONE);
        holder.nameText.setText(item.getNama());

        if(attributes.getShow_price().equals("1")) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getHarga())));
        }

        holder.stockText.setVisibility(View.GONE);
        if(attributes.getShow_stock().equals("1")){
            holder.stockText.setVisibility(View.VISIBLE);
            String stockString = context.getString(R.string.stock) + ": ";
            // Worked case: with stock tracked, stok_kulakan "12" and unit "pcs", the text is the
            // stock label, ": ", the formatted 12, then " pcs". With "0", the whole text is
            // replaced by the R.string.habis text and no unit is added.
            if(item.getIs_stok().equals("1")){
                if(item.getStok_kulakan().equals("0")){
                    stockString = context.getString(R.string.habis);
                }else{
                    stockString += formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getStok_kulakan()));
                }
                final String unit = item.getUnit_singkatan();
                if(!item.getStok_kulakan().equals("0")){
                    stockString += " " + unit;
                }
            }else{
                // Untracked stock clears the text so the NumberUtils.isEmpty check below can hide
                // the view.
                stockString = "";
            }
            holder.stockText.setText(stockString);
            if (NumberUtils.isEmpty(stockString)){
                holder.stockText.setVisibility(View.GONE);
            }
        }

        holder.descriptionText.setText(item.getKeterangan());
        holder.descriptionText.setVisibility(View.GONE);
        if(attributes.getShow_desc().equals("1")) {
            holder.descriptionText.setVisibility(View.VISIBLE);
            // The description stays hidden when the flag is on but the item's keterangan is empty
            // by NumberUtils.isEmpty.
            if (NumberUtils.isEmpty(item.getKeterangan())){
                holder.descriptionText.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public CatalogItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        if(attributes.getShow_image().equals("1")){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catalog, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catalog_no_image, parent, false);
            // Recorded so onBindViewHolder skips every imageView call for holders built from this
            // layout.
            showImage = false;
        }

        return new CatalogItemViewHolder(itemView);
    }

    public static class CatalogItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText, priceText, stockText, descriptionText;
        CardView cardView;

        public CatalogItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgItem);
            nameText = (TextView) itemView.findViewById(R.id.tvNama);
            priceText = (TextView) itemView.findViewById(R.id.tvHarga);
            stockText = (TextView) itemView.findViewById(R.id.tvStock);
            descriptionText = (TextView) itemView.findViewById(R.id.tvKeterangan);
            cardView = (CardView) itemView.findViewById(R.id.cvDataContainer);
        }
    }
}
