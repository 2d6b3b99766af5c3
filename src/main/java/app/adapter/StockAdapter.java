/*
 * Shows the stock purchase batches (StockPurchase) of one Item: purchase date, quantity, supplier,
 * buy price, profit against the item's sell price, and an expiry date when one is set. Batches
 * with stock of 0 or less get a grey background and a delete button. allItems holds the full list
 * and shownItems the rows on screen; StockFilter rebuilds shownItems from allItems by matching the
 * purchase-date text. Row taps and delete presses go to StockListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;

import java.util.ArrayList;
import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> implements Filterable {
    private Context context;
    /**
     * The Item whose getHarga value is the sell price each batch's profit is measured against.
     */
    private Item item;
    private List<StockPurchase> allItems, shownItems;
    private StockListener listener;
    private LocaleFormatter formatter;

    public StockAdapter(Context context, Item item, List<StockPurchase> allItems, StockListener listener) {
        this.context = context;
        this.allItems = allItems;
        this.shownItems = allItems;
        this.listener = listener;
        this.formatter = new LocaleFormatter(context);
        this.item = item;
    }

    // --- ListItem ClickListener ---
    private void onItemClick(StockPurchase stockPurchase, int position, View view) {
        listener.onItemClick(stockPurchase, position);
    }

    private void onDeleteClick(StockPurchase stockPurchase, View view) {
        listener.onDelete(stockPurchase);
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        StockPurchase stockPurchase = shownItems.get(position);
        // Both dates in the row go through formatter.parseLocalDate before display; the stock text
        // is shown as stored.
        holder.tglBeli.setText(formatter.parseLocalDate(stockPurchase.getPurchaseDate()));
        holder.stock.setText(stockPurchase.getStock());
        holder.pemasok.setText(stockPurchase.getSupplierName());
        holder.hargaBeli.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(stockPurchase.getBuyPrice())));

        //profit
        double hargaBeli = NumberUtils.parseDoubleSafe(stockPurchase.getBuyPrice());
        // Profit is the item's sell price minus this batch's buy price, and the percentage is
        // taken against the buy price: sell 12000 and buy 10000 give 2000 and about 20%.
        double profit = NumberUtils.parseDoubleSafe(item.getHarga()) - hargaBeli;
        double profitPersen = (profit / hargaBeli) * 100;
        holder.profit.setText(formatter.formatCurrency(profit));
        String profitText = "(" + NumberUtils.roundToString(profitPersen, 1) + "%)";
        holder.profitPersen.setText(profitText);
        holder.profitPersen.setVisibility(View.VISIBLE);
        // With a buy price of 0, the double division gives Infinity or NaN instead of throwing,
        // and the percent label is hidden for that case. The label is made visible first because
        // holders are reused.
        if (hargaBeli == 0) {
            holder.profitPersen.setVisibility(View.GONE);
        }

        // Set click listener
        holder.dataContainer.setOnClickListener(view -> onItemClick(stockPurchase, position, view));

        // Set click listener
        holder.btnDelete.setOnClickListener(view -> onDeleteClick(stockPurchase, view));

        // Set background color based on stock value
        double stock = NumberUtils.parseDoubleSafe(shownItems.get(position).getStock());
        // Rows default to white with the delete button hidden. Stock of 0 or less switches to grey
        // and shows delete, so only depleted batches offer deletion.
        int bgColor = context.getResources().getColor(R.color.pure_white, null);
        holder.btnDelete.setVisibility(View.GONE);
        if (stock <= 0) {
            bgColor = context.getResources().getColor(R.color.grey_200, null);
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
        holder.dataContainer.setBackgroundColor(bgColor);

        // Set pemasok visibility
        if (stockPurchase.getSupplierName().equals("")) {
            // An empty supplier name hides the supplier line; both branches set visibility so a
            // reused row is correct either way.
            holder.pemasok.setVisibility(View.GONE);
        } else {
            holder.pemasok.setVisibility(View.VISIBLE);
        }

        //exp.date
        holder.llExp.setVisibility(View.GONE);
        // The expiry block is hidden by default and shown with the formatted date only when the
        // expiry string is non-empty.
        if (!stockPurchase.getExpiryDate().equals("")) {
            holder.llExp.setVisibility(View.VISIBLE);
            holder.tglExp.setText(formatter.parseLocalDate(stockPurchase.getExpiryDate()));
        }
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_stock_item, parent, false);
        StockViewHolder vh = new StockViewHolder(view);

        return vh;
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new StockFilter();
    }

    public static class StockViewHolder extends RecyclerView.ViewHolder {
        TextView tglBeli, tglExp, stock, hargaBeli, pemasok, profit, profitPersen;
        LinearLayout dataContainer, llExp;
        Button btnDelete;

        public StockViewHolder(View view) {
            super(view);
            tglBeli = view.findViewById(R.id.tvTglBeli);
            tglExp = view.findViewById(R.id.tvTglExp);
            stock = view.findViewById(R.id.tvStock);
            hargaBeli = view.findViewById(R.id.tvHargaBeli);
            profit = view.findViewById(R.id.tvProfit);
            profitPersen = view.findViewById(R.id.tvProfitPersen);
            pemasok = view.findViewById(R.id.tvPemasok);
            btnDelete = view.findViewById(R.id.btnDelete);
            dataContainer = view.findViewById(R.id.clDataContainer);
            llExp = view.findViewById(R.id.llExp);
        }
    }

    /**
     * Callback Interface
     */
    public interface StockListener {
        void onItemClick(StockPurchase stock, int position);

        void onDelete(StockPurchase stock);
    }

    /**
     * Filter Implementation - Search and Filter Data
     */
    private class StockFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Filtering is a case-insensitive substring test on the raw purchase-date string, not
            // the formatted date shown in the row. An empty query keeps every batch.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<StockPurchase> list = allItems;
            int count = list.size();
            final ArrayList<StockPurchase> newlist = new ArrayList<>(count);
            StockPurchase stock;

            for (int i = 0; i < list.size(); i++) {
                stock = list.get(i);
                if (stock.getPurchaseDate().toLowerCase().contains(filterString)) {
                    newlist.add(stock);
                }
            }
            results.values = newlist;
            results.count = newlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // The filtered list replaces shownItems, and allItems stays untouched for the next
            // query.
            shownItems = (ArrayList<StockPurchase>) results.values;
            notifyDataSetChanged();
        }
    }
}
