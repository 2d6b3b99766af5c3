/*
 * Lists Material stock rows in a RecyclerView using the a_stock_laporan layout and passes taps to
 * a StockReportClickListener. Each row shows a number, name, unit, stock, prices, dates and the
 * purchase value of the remaining stock. Every row's layout carries a header and a footer: the
 * header shows only on the first row and the footer only on the last, where totals are fetched
 * from MaterialDao as that row binds. The selling-price views are hidden in each holder's
 * constructor and never shown again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dao.MaterialDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;

import java.util.List;

// ============================================================
// Stock Report Adapter
// ============================================================

public class StockReportAdapter2 extends RecyclerView.Adapter<StockReportAdapter2.StockReportViewHolder> {
    /**
     * Kept by reference, so the row count and the last-row test follow the caller's current list.
     */
    private List<Material> stockList;
    private Context context;
    private StockReportClickListener listener;

    public StockReportAdapter2(Context context, List<Material> stockList, StockReportClickListener listener) {
        this.stockList = stockList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public StockReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_stock_laporan, parent, false);
        return new StockReportViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stockList.size();
    }

    // ============================================================
    // Setup Click Handler
    // ============================================================

    private void handleStockClick(Material material, View v) {
        listener.onStockClick(material);
    }

    @Override
    public void onBindViewHolder(StockReportViewHolder holder, int position) {
        // Row numbers are 1-based, so position 0 shows "1. " and position 9 shows "10. ". A new
        // LocaleFormatter is built for each bound row.
        Material material = this.stockList.get(position);

        // Inisialisasi LocaleFormatter
        LocaleFormatter formatter = new LocaleFormatter(this.context);

        // Set data ke view
        holder.number.setText((position + 1) + ". ");
        holder.name.setText(material.getName());
        holder.unit.setText(material.getUnitAbbreviation());

        // Set stock
        if (NumberUtils.parseDoubleSafe(material.getPurchaseStock()) % 1 == 0) {
            // The % 1 test above sends whole values such as 12.0 to formatInteger, and fractional
            // ones such as 2.5 to formatDecimalAdaptive with 3 as its second argument.
            holder.stock.setText(formatter.formatInteger(
                    NumberUtils.parseDoubleSafe(material.getPurchaseStock())));
        } else {
            holder.stock.setText(formatter.formatDecimalAdaptive(
                    NumberUtils.parseDoubleSafe(material.getPurchaseStock()), 3));
        }

        // Set prices
        holder.buyPrice.setText(formatter.formatNumber(
                NumberUtils.parseDoubleSafe(material.getPurchasePrice())));
        holder.sellPrice.setText(formatter.formatNumber(
                NumberUtils.parseDoubleSafe(material.getPrice())));

        // Set dates
        holder.lastIncoming.setText(formatter.parseLocalDate(material.getPurchaseDate()));
        // Both dates pass through parseLocalDate before display.
        holder.expired.setText(formatter.parseLocalDate(material.getExpiryDate()));

        // Calculate and set stock value
        double totalBuyValue = NumberUtils.parseDoubleSafe(material.getPurchasePrice())
                * NumberUtils.parseDoubleSafe(material.getPurchaseStock());
        // The purchase value is purchase price times stock for this row; for example, price 1500
        // and stock 4 give 6000.
        holder.stockBuyValue.setText(formatter.formatNumber(totalBuyValue));

        // Setup click listener
        holder.container.setOnClickListener(v -> handleStockClick(material, v));

        // Handle header visibility
        LinearLayout header = holder.header;
        // Header visibility is set in both directions on every bind, because a recycled holder can
        // move between the first position and later ones.
        if (position > 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            holder.headerStockBuyValue.setText(context.getString(R.string.buy_price_remain_mat));
        }

        // Handle footer visibility and populate summary
        LinearLayout footer = holder.footer;
        // This runs at the last position only. The totals come from a new MaterialDao queried each
        // time this row binds, not from summing stockList, so they reflect what that DAO returns
        // rather than only the listed rows.
        if (position >= this.stockList.size() - 1) {
            footer.setVisibility(View.VISIBLE);

            MaterialDao materialDao = new MaterialDao(context);
            double totalStock = materialDao.getTotalStock();
            holder.stockTotal.setText(materialDao.getStockSummary("|"));
            holder.buyTotal.setText(materialDao.getFormattedStockValue());

            // The footer label reuses the same string as the header's purchase-value column.
            holder.buyLabel.setText(context.getString(R.string.buy_price_remain_mat));
        } else {
            footer.setVisibility(View.GONE);
        }

    }

    /**
     * Called with the bound material only; no position is passed.
     */
    public interface StockReportClickListener {
        void onStockClick(Material material);
    }

    // ============================================================
    // ViewHolder Class
    // ============================================================
    public static class StockReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container, header, footer;
        LinearLayout sellPriceLayout;
        TextView number, name, stock, unit, stockTotal, buyPrice, sellPrice, lastIncoming, expired, stockBuyValue;
        TextView headerName, headerSellPrice, headerStockBuyValue, buyTotal, buyLabel;


        /**
         * Each new holder hides the selling-price column and its header once, and binds never show
         * it, so the column stays hidden even though its text is still filled.
         */
        public StockReportViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            header = itemView.findViewById(R.id.llHeader);
            footer = itemView.findViewById(R.id.llFooter);
            sellPriceLayout = itemView.findViewById(R.id.llSellPrice);
            number = itemView.findViewById(R.id.tvNo);
            name = itemView.findViewById(R.id.tvNama);
            stock = itemView.findViewById(R.id.tvStock);
            unit = itemView.findViewById(R.id.tvUnit);
            stockTotal = itemView.findViewById(R.id.tvStockTotal);
            buyPrice = itemView.findViewById(R.id.tvHargaBeli);
            sellPrice = itemView.findViewById(R.id.tvHargaJual);
            lastIncoming = itemView.findViewById(R.id.tvLastIncoming);
            expired = itemView.findViewById(R.id.tvExpired);
            stockBuyValue = itemView.findViewById(R.id.tvStockHargaBeli);
            headerName = itemView.findViewById(R.id.tvHeaderNama);
            headerSellPrice = itemView.findViewById(R.id.tvHeaderHargaJual);
            headerStockBuyValue = itemView.findViewById(R.id.tvHeaderStockHargaBeli);
            buyTotal = itemView.findViewById(R.id.tvBeliTotal);
            buyLabel = itemView.findViewById(R.id.tvBeliLabel);

            sellPrice.setVisibility(View.GONE);
            headerSellPrice.setVisibility(View.GONE);
            sellPriceLayout.setVisibility(View.GONE);
        }
    }
}
