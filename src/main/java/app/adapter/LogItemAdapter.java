/*
 * Renders stock log entries as rows showing when the change happened, whether it came from a
 * transaction, and which of sell price, base price and stock changed. Each of the three change
 * lines appears only when its before and after strings differ. A shown line joins the old and new
 * values with " >> ". Tapping a row passes the entry and its position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StockLog;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class LogItemAdapter extends RecyclerView.Adapter<LogItemAdapter.LogItemViewHolder> {

    private List<StockLog> items;
    private LogItemClickListener listener;
    private Context context;

    public LogItemAdapter(Context context,List<StockLog> items, LogItemClickListener listener) {

        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    public static class LogItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView noteText;
        TextView timeText;
        TextView sellPriceText;
        TextView buyPriceText;
        TextView stockText;
        LinearLayout dataContainer;

        public LogItemViewHolder(View itemView) {

            super(itemView);

            dataContainer = itemView.findViewById(R.id.llDataContainer);
            nameText = itemView.findViewById(R.id.tvNama);
            noteText = itemView.findViewById(R.id.tvKeterangan);
            timeText = itemView.findViewById(R.id.tvWaktu);
            sellPriceText = itemView.findViewById(R.id.tvHargaJual);
            buyPriceText = itemView.findViewById(R.id.tvHargaDasar);
            stockText = itemView.findViewById(R.id.tvStock);
        }
    }

    public interface LogItemClickListener {
        void onItemClick(StockLog itemList, int position);
    }

    private void onItemClick(StockLog itemList, int position, View v) {
        listener.onItemClick(itemList, position);
    }

    @Override
    public LogItemAdapter.LogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_item, parent, false);
        return new LogItemAdapter.LogItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogItemAdapter.LogItemViewHolder holder, int position) {
        // A new formatter is built on every bind.
        LocaleFormatter formatter= new LocaleFormatter(context);

        final StockLog itemLog = items.get(position);
        
        // The quantity field is parsed as an epoch value and formatted as the entry's date and
        // time.
        long epoch = NumberUtils.parseLongSafe(itemLog.getQuantity());
        String time = formatter.formatDateTimeEpoch(epoch);

        holder.timeText.setText(time);
        // The default title is the update-stock string. A non-empty transaction id replaces it
        // with the transaction label and "#" plus the id.
        holder.nameText.setText(R.string.update_stock);

        if(!itemLog.getTransactionId().equals("")){
            holder.nameText.setText(context.getString(R.string.transaction) + " #"+ itemLog.getTransactionId());
        }

        // Prices are compared as strings, so "5000" and "5000.0" count as different and show the
        // line.
        if (itemLog.getPreviousPrice().equals(itemLog.getNewPrice())) {
            holder.sellPriceText.setVisibility(View.GONE);
        } else {
            holder.sellPriceText.setVisibility(View.VISIBLE);
            holder.sellPriceText.setText(context.getString(R.string.sell_price) + ": " + formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemLog.getPreviousPrice())) + "  >>  "
                    + formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemLog.getNewPrice())));
        }

        if (itemLog.getPreviousBasePrice().equals(itemLog.getNewBasePrice())) {
            holder.buyPriceText.setVisibility(View.GONE);
        } else {
            holder.buyPriceText.setVisibility(View.VISIBLE);
            holder.buyPriceText.setText(context.getString(R.string.buy_price) + ": " + formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemLog.getPreviousBasePrice()))
                    + "  >>  " + formatter.formatCurrency(NumberUtils.parseDoubleSafe(itemLog.getNewBasePrice())));
        }

        if (itemLog.getPreviousStock().equals(itemLog.getNewStock())) {
            holder.stockText.setVisibility(View.GONE);
        } else {
            holder.stockText.setVisibility(View.VISIBLE);

            double oldStock = NumberUtils.parseDoubleSafe(itemLog.getPreviousStock());
            double newStock = NumberUtils.parseDoubleSafe(itemLog.getNewStock());

            // The difference is shown as a positive amount with a sign, rounded to 2 places. Old
            // 10 and new 7 gives "-" with 3; old 7 and new 10 gives "+" with 3.
            double diff = newStock - oldStock;
            String arrow = "+";

            if(oldStock>newStock){
                diff = oldStock - newStock;
                arrow = "-";
            }

            holder.stockText.setText(
                    context.getString(R.string.stock) + ": " + itemLog.getPreviousStock() + " "+arrow+" "+NumberUtils.roundToString(diff,2)+ "  >>  " + itemLog.getNewStock());
        }

        // The description is always shown as the note, whichever change lines are visible.
        holder.noteText.setText(itemLog.getDescription());

        holder.dataContainer.setOnClickListener(v -> onItemClick(itemLog, position, v));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
