/*
 * Builds a per-transaction report for a single item. Each row shows a transaction's date, then the
 * customer and quantity for every line of that transaction whose item id equals itemId, then the
 * sales and profit of those lines. Binding a row queries TransaksiDetailDao for the lines and
 * ItemDao for each matching item, so every bind reads from the data layer. Per-row sales and
 * profit are stored by position in rowTotals and summed into totalSales and totalProfit, which
 * appear in the footer of the last position. The header row shows only at position 0, and a tap on
 * a row hands its TransactionRecord to the ReportClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.TransaksiDetail;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionRepository;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.ReportViewHolder> {


    // ------------------------ ADAPTER VIEW HOLDER ----------------------------
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TableRow headerRow;
        TableRow footerRow;
        TextView nameText;
        TextView itemsText;
        TextView salesText;
        TextView deliveryText;
        TextView profitText;
        TextView profitTotalText;
        TextView salesTotalText;

        public ReportViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llContainer);

            headerRow = (TableRow) itemView.findViewById(R.id.llHeader);
            footerRow = (TableRow) itemView.findViewById(R.id.llFooter);
            nameText = (TextView) itemView.findViewById(R.id.tvNama);
            itemsText = (TextView) itemView.findViewById(R.id.tvItem);
            salesText = (TextView) itemView.findViewById(R.id.tvSales);
            deliveryText = (TextView) itemView.findViewById(R.id.tvDelivery);
            profitText = (TextView) itemView.findViewById(R.id.tvProfit);
            profitTotalText = (TextView) itemView.findViewById(R.id.tvProfitTotal);
            salesTotalText = (TextView) itemView.findViewById(R.id.tvSalesTotal);
        }
    }

    // ------------------------------ VARIABEL -----------------------------
    private String periodStart = "", periodEnd = "";
    /**
     * Filled from SettingDao in the constructor; stockEnabled is compared with "1" to decide
     * whether quantities carry a unit name.
     */
    private String storeName = "", stockEnabledPlaceholder = "";
    private String stockEnabled = "";
    private String startDate, itemId;
    /**
     * Sums of sales and profit over the rows bound so far, each position counted once. The footer
     * shows these sums when the last row binds.
     */
    double totalSales = 0, totalProfit = 0;
    /**
     * Maps a position to {sales, profit}. Each bind puts a new pair that replaces the old one, so
     * rebinding a row never counts it twice.
     */
    private final Map<Integer, double[]> rowTotals = new HashMap<>();
    private Context context;
    private List<TransactionRecord> items;
    private ReportClickListener listener;
    private TransactionRepository headerDao;
    private TransaksiDetailDao transactionDao;
    private ItemDao itemDao;

    // ------------------------------- INITIALIZE ----------------------------
    public ReportItemAdapter(Context c, List<TransactionRecord> items, String startDate, String itemId, ReportClickListener listener) {
        this.items = items;
        this.context = c; // context ini dibutuhkan untuk memanggil string dari strings.xml
        this.listener = listener;

        this.startDate = startDate;
        this.itemId = itemId;

        // The stock setting is read once here, so a later change to it shows only in a newly built
        // adapter.
        SettingDao miscSet = new SettingDao(c);
        this.storeName = miscSet.getPajakGunakan();
        this.stockEnabled = miscSet.getItemUseStock();

        headerDao = new TransactionRepository(c);
        transactionDao = new TransaksiDetailDao(c);
        itemDao = new ItemDao(c);
    }

    // Define the listener interface (item tap method)
    public interface ReportClickListener {
        void onClick(TransactionRecord data);
    }

    // method item tap ( sesuai interface diatas)
    private void onItemClick(TransactionRecord data, View view) {
        listener.onClick(data);
    }

    // ------------------------------- INHERITED METHODS
    @Override
    public ReportItemAdapter.ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.a_lap_itm, parent, false);
        ReportItemAdapter.ReportViewHolder viewHolder = new ReportItemAdapter.ReportViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces the item id that rows are filtered on; rows already on screen change only when they
     * are rebound.
     */
    public void setFilter(String name, String start, String end) {
        itemId = name;
        periodStart = start;
        periodEnd = end;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ReportItemAdapter.ReportViewHolder holder, int pos) {
        TransactionRecord data = items.get(pos);
        LocaleFormatter formatter = new LocaleFormatter(context);

        // ini mengisi setText (dan/atau visibility) tiap View

        holder.footerRow.setVisibility(View.GONE);
        // The footer is hidden first and the header is shown only at position 0, because recycled
        // holders keep the visibility from their last bind.
        if (pos > 0)
            holder.headerRow.setVisibility(View.GONE);
        else
            holder.headerRow.setVisibility(View.VISIBLE);

        holder.nameText.setText(formatter.parseLocalDate(data.getCreatedDate()));

        List<TransaksiDetail> transactions = transactionDao.listByTransaksi(data.getTransactionId());

        // i walks every line of the transaction, while iTemp counts only the matching lines and
        // decides when a newline goes before the next entry.
        int i = 0, iTemp = 0;
        double profit = 0, sales = 0;
        String transactionItems = "";
        String measurement = "";
        for (i = 0; i < transactions.size(); i++) {
            TransaksiDetail transactionDetail = transactions.get(i);
            if (!transactionDetail.getId_item().equals(itemId)) continue; // kalau bukan item yang dicari

            Item item = itemDao.findById(transactionDetail.getId_item());

            double qty = NumberUtils.parseDoubleSafe(transactionDetail.getJumlah()),
                    cost = NumberUtils.parseDoubleSafe(transactionDetail.getHarga()),
                    costPrice = NumberUtils.parseDoubleSafe(transactionDetail.getHarga_pokok());
            double realPay = NumberUtils.parseDoubleSafe(transactionDetail.getRekap_harga_detail());
            double discPercent = NumberUtils.parseDoubleSafe(transactionDetail.getDiskon()),
                    discNum = NumberUtils.parseDoubleSafe(transactionDetail.getDiskon_num());

            if (iTemp > 0) transactionItems += "\n";
            double bilangan = NumberUtils.parseDoubleSafe(transactionDetail.getRekap_harga_detail());

            // The plain unit name is the default; a variant line replaces it below.
            measurement = transactionDetail.getSatuan().toLowerCase();

            // kalau behuran
            if (!transactionDetail.getId_unit_var().equals("0")) {
                // A line whose unit variant id is not "0" uses the variant unit, price and
                // quantity. Its profit subtracts the variant cost price once, without multiplying
                // it by qty.
                measurement = transactionDetail.getSatuan_var().toLowerCase();
                cost = NumberUtils.parseDoubleSafe(transactionDetail.getHarga_var());
                qty = NumberUtils.parseDoubleSafe(transactionDetail.getJumlah_var());
                profit += realPay - NumberUtils.parseDoubleSafe(transactionDetail.getHarga_pokok_var());

            }
            // kalau normal
            else {
                // Example: qty 3, cost price 7000 and a paid amount of 27000 give 27000 - 21000 =
                // 6000 profit for this line.
                profit += realPay - (costPrice * qty);
            }
            // This is the price before discount. Example: quantity 3 at 10000 gives 30000. Sales
            // and profit are added up over all matching lines.
            sales += (qty * cost);

            // The unit is kept only when both the item's stock flag and the stock setting are "1".
            // Otherwise the quantity shows as a bare number followed by a space.
            if (!item.getIs_stok().equals("1") || !stockEnabled.equals("1")) measurement = "";

            String quantity = NumberUtils.toPlainString(qty) + " " + measurement;


            String custName = data.getCustomerName();
            // Customer id "1" is shown as the localized no-customer text instead of its stored
            // name.
            if (data.getCustomerId().equals("1")) {
                custName = context.getString(R.string.no_customer);
            }

            transactionItems += custName + ": " + quantity;

            iTemp++;
        }

        holder.itemsText.setText(transactionItems);
        holder.salesText.setText(formatter.formatNumber(sales));
        holder.profitText.setText(formatter.formatNumber(profit));

        // The totals are rebuilt from the map on every bind. Keys at or past the current list size
        // are skipped, so rows left over from a longer list stop counting after the list shrinks.
        // Example: rows 0, 1 and 2 bound with sales 100, 200 and 300 give totalSales 600.
        rowTotals.put(pos, new double[]{sales, profit});
        totalSales = 0;
        totalProfit = 0;
        for (Map.Entry<Integer, double[]> entry : rowTotals.entrySet()) {
            if (entry.getKey() >= items.size()) continue;
            totalSales += entry.getValue()[0];
            totalProfit += entry.getValue()[1];
        }


        // Only the last position shows the footer; the test is true only for pos equal to size
        // minus one.
        if (pos >= items.size() - 1) {
            holder.footerRow.setVisibility(View.VISIBLE);
            holder.salesTotalText.setText(formatter.formatNumber(totalSales));
            holder.profitTotalText.setText(formatter.formatNumber(totalProfit));
        }


        // The captured record is the one bound here, so a tap reports this row's transaction.
        holder.container.setOnClickListener((v) -> onItemClick(data, v));
    }

}
