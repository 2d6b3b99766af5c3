/*
 * Shows items for selection with an optional code, a price and an optional stock line. The
 * settings read once in the constructor decide what appears. A full bind sets the content and the
 * click listener. A bind whose first payload is an Item refreshes the content only and keeps the
 * existing listener. Tapping a row reports the item and its position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ItemSelectAdapter2 extends RecyclerView.Adapter<ItemSelectAdapter2.ItemSelectViewHolder>
{
    private List<Item> items;
    private ItemSelectAdapter2.ItemSelectListener listener;
    private Context context;

    String showCode = "";
    String showStock = "";
    String currency = "";

    LocaleFormatter formatter;



    public ItemSelectAdapter2(Context context, List<Item> items, ItemSelectAdapter2.ItemSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        formatter = new LocaleFormatter(context);

        // Settings are read once here, so changes made while the adapter exists do not affect it.
        SettingDao miscSettings = new SettingDao(context);
        currency = miscSettings.getTrxShowImage();
        showCode = miscSettings.getItemUseCode();
        showStock = miscSettings.getItemUseStock();
    }

    public interface ItemSelectListener
    {
        void onItemSelected(Item item, int position);
    }

    @NonNull
    @Override
    public ItemSelectAdapter2.ItemSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_item_select, parent, false);

        return new ItemSelectAdapter2.ItemSelectViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemSelectAdapter2.ItemSelectViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any other payload falls back to the base class, which performs a full bind through the
        // two-argument method.
        if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof Item)) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Row content is re-read from the list at this position. The payload object only
            // triggers the partial refresh, and its contents are not used.
            Item item = items.get(position);
            bindItem(holder, item, position);
        }
    }

    private void bindItem(@NonNull ItemSelectViewHolder holder, @NonNull Item item, int position) {

        // The background, image and code are reset on every bind. The image stays hidden because
        // nothing here shows it again.
        holder.container.setBackgroundColor(Color.TRANSPARENT);
        holder.imageView.setVisibility(View.GONE);
        holder.codeView.setVisibility(View.GONE);

        // The code appears only when the code setting is "1" and the item has a non-empty code.
        if (showCode.equals("1"))
        {
            if (!item.getKode().equals(""))
            {
                holder.codeView.setText(item.getKode());
                holder.codeView.setVisibility(View.VISIBLE);
            }
        }


        holder.nameView.setText(item.getNama());

        double harga = NumberUtils.parseDoubleSafe(item.getHarga());
        String formattedHarga = formatter.formatCurrency(harga);

        holder.priceView.setText(formattedHarga);

        holder.stockView.setVisibility(View.GONE);
        // Stock is shown when the stock setting is "1" and the item's stock flag is not "0".
        if (showStock.equals("1"))
        {
            holder.stockView.setVisibility(View.VISIBLE);

            if (item.getIs_stok().equals("0"))
            {
                holder.stockView.setVisibility(View.GONE);
            }
            else
            {
                String stok = context.getString(R.string.stock) + ": ";

                // Decimal items show stock rounded to two places, and others use the plain number
                // form. Either is followed by the unit abbreviation, for example "<stock label>:
                // 12 pcs".
                if (item.getIs_decimal().equals("1"))
                    stok = stok + NumberUtils.roundToString(NumberUtils.parseDoubleSafe(item.getStok_kulakan()), 2);
                else
                    stok = stok + NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(item.getStok_kulakan()));

                stok = stok + " " + item.getUnit_singkatan();

                holder.stockView.setText(stok);
            }
        }



    }

    @Override
    public void onBindViewHolder(@NonNull ItemSelectAdapter2.ItemSelectViewHolder holder, int position) {
        final Item item = items.get(position);

        bindItem(holder, item, position);

        // The listener is set only on a full bind, so a payload refresh keeps the one from the
        // last full bind and its position.
        holder.container.setOnClickListener(v -> onItemClick(item, position, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemSelectViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;
        ImageView imageView;
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView stockView;

        public ItemSelectViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llContainer);
            imageView = itemView.findViewById(R.id.imgItem);
            nameView = itemView.findViewById(R.id.tvNama);
            codeView = itemView.findViewById(R.id.tvKode);
            priceView = itemView.findViewById(R.id.tvHarga);
            stockView = itemView.findViewById(R.id.tvStock);


        }
    }

    private void onItemClick(Item item, final int position, View view)
    {
        listener.onItemSelected(item, position);
    }
}
