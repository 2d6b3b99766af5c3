/*
 * Builds a stock report table in a RecyclerView. Each row shows a running number, the name (plus
 * the code when enabled), unit, stock, buy and sell prices, last incoming and expiry dates, and
 * the buy-price value of the stock. The first row also shows the table header, and the last row
 * shows a footer whose totals come from ItemDao queries and the public grandTotal field. The
 * code-display setting is read once from SettingDao in the constructor, and row taps go to
 * StockReportListener.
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
import com.galdanix.griyopos.model.Item;

import java.util.List;

import app.dao.ItemDao;
import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class StockReportAdapter extends RecyclerView.Adapter<StockReportAdapter.StockReportViewHolder> {
    private List<Item> items;
    /**
     * Read only for the footer's buy total. Nothing in this class assigns it after its initial 0,
     * so the footer shows 0 unless a caller sets it before the last row binds.
     */
    public double grandTotal = 0;
    private Context context;
    private StockReportListener listener;
    private String showCode = "";
    private LocaleFormatter formatter;

    public StockReportAdapter(Context context, List<Item> items, StockReportListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.formatter = new LocaleFormatter(context);

        this.showCode = new SettingDao(context).getItemUseCode();
    }

    /**
     * Callback Interface
     */
    public interface StockReportListener {
        void onItemClick(Item item, int position);
    }

    // --- ListItem ClickListener ---
    private void onItemClick(Item item, int position, View view) {
        listener.onItemClick(item, position);
    }

    @Override
    public void onBindViewHolder(StockReportViewHolder holder, int position) {
        // Any exception during binding is caught and dropped, leaving the row with whatever was
        // set before the failing step.
        try {
            Item item = items.get(position);

            //no urut
            holder.number.setText((position + 1) + ". ");
            holder.nama.setText(item.getNama());

            //tampilkan kode
            if (showCode.equals("1") && !item.getKode().equals("")) {
                // When codes are enabled and the code is non-empty, the name is replaced by the
                // name and the code on a second line.
                holder.nama.setText(item.getNama() + "\n" + item.getKode());
            }

            holder.unit.setText(item.getUnit_singkatan());

            //stock
            double stock = NumberUtils.parseDoubleSafe(item.getStok_kulakan());
            // A whole stock value such as 12.0 goes through formatInteger; a fractional one such
            // as 2.5 goes to formatDecimalAdaptive with 3 as its second argument.
            if (stock % 1 == 0) {
                holder.stock.setText(formatter.formatInteger(stock));
            } else {
                holder.stock.setText(formatter.formatDecimalAdaptive(stock, 3));
            }

            //Harga kulakan - jika harga kulakan_real = 0 dan stok habis tampilkan harga kulakan akhir
            String hrgKulakan = item.getHarga_kulakan_real();
            // Buy-price fallback: getHarga_kulakan_real is used unless it is exactly the string
            // "0" and stock is 0 or less, in which case getHarga_kulakan_akhir is taken. If the
            // chosen value still parses to 0 or less, getHarga_dasar is used. For example, real
            // "0", stock 0 and akhir "0" end on the dasar value.
            if (hrgKulakan.equals("0") && stock <= 0) hrgKulakan = item.getHarga_kulakan_akhir();
            //jika masih <= 0 pakai harga dasar
            if (NumberUtils.parseDoubleSafe(hrgKulakan) <= 0) hrgKulakan = item.getHarga_dasar();

            holder.hargaBeli.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(hrgKulakan)));

            //Harga jual
            holder.hargaJual.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga())));

            //Last Incoming
            holder.lastIncoming.setText(formatter.parseLocalDate(item.getTgl_kulakan()));

            //Expired Date
            holder.expired.setText(formatter.parseLocalDate(item.getTgl_exp()));

            //Stock Harga Beli
            double stockHrgBeli = NumberUtils.parseDoubleSafe(hrgKulakan) * stock;
            // The stock's buy value is the chosen buy price times stock: 2500 × 4 gives 10000.
            holder.stockHargaBeli.setText(formatter.formatNumber(stockHrgBeli));

            // Set click listener for the item
            holder.container.setOnClickListener(view -> onItemClick(item, position, view));

            //tampilkan dan sembunyikan header
            if (position > 0) {
                // Only the first row shows the table header. Both branches set visibility because
                // holders are recycled.
                holder.header.setVisibility(View.GONE);
            } else {
                holder.header.setVisibility(View.VISIBLE);
            }

            //tampilkan dan sembunyikan footer
            if (position >= items.size() - 1) {
                // The footer appears only on the last row, for example position 4 of 5 items. Each
                // time that row binds, a new ItemDao is created and queried for the stock summary
                // (with "|" as the argument) and for the stock value text.
                holder.footer.setVisibility(View.VISIBLE);
                //set text footer
                ItemDao dao = new ItemDao(context);
                holder.stockTotal.setText(dao.getStockSummary("|"));
                holder.beliTotal.setText(formatter.formatCurrency(grandTotal));
                holder.jualTotal.setText(dao.getStockValueText());
            } else {
                holder.footer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public StockReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_stock_laporan, parent, false);
        StockReportViewHolder vh = new StockReportViewHolder(view);

        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class StockReportViewHolder extends RecyclerView.ViewHolder {
        TextView number, nama, unit, stock, stockTotal, hargaBeli, hargaJual, lastIncoming, expired, stockHargaBeli, headerNama, beliTotal, jualTotal;
        LinearLayout container, header, footer;

        public StockReportViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.llContainer);
            header = view.findViewById(R.id.llHeader);
            footer = view.findViewById(R.id.llFooter);
            number = view.findViewById(R.id.tvNo);
            nama = view.findViewById(R.id.tvNama);
            unit = view.findViewById(R.id.tvUnit);
            stock = view.findViewById(R.id.tvStock);
            stockTotal = view.findViewById(R.id.tvStockTotal);
            hargaBeli = view.findViewById(R.id.tvHargaBeli);
            hargaJual = view.findViewById(R.id.tvHargaJual);
            lastIncoming = view.findViewById(R.id.tvLastIncoming);
            expired = view.findViewById(R.id.tvExpired);
            stockHargaBeli = view.findViewById(R.id.tvStockHargaBeli);
            headerNama = view.findViewById(R.id.tvHeaderNama);
            beliTotal = view.findViewById(R.id.tvBeliTotal);
            jualTotal = view.findViewById(R.id.tvJualTotal);
        }
    }

}
