/*
 * Binds one customer's sales transactions for a chosen period into a report list, one row per
 * transaction. The constructor reads settings and creates the data-access objects once, and each
 * bind reuses them to look up line items and totals. Row 0 shows the table header. The last row
 * also shows a footer with revenue, profit and outstanding debt for the customer and date range
 * set through setFilter. Tapping a row hands its transaction to the listener.
 */
package app.adapter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.TransactionRecord;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.List;

import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.TransaksiDetailDao;
import app.dao.TransactionRepository;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class CustomerReportAdapter extends RecyclerView.Adapter<CustomerReportAdapter.CustomerReportViewHolder> {


    private List<TransactionRecord> transactions;
    private CustomerReportAdapter.CustomerReportListener listener;
    private Context context;

    private String periodLabel;
    private String customerId;
    /**
     * Both range bounds start empty and only change through setFilter, so the footer queries use
     * empty bounds until it is called.
     */
    private String startDate = "";
    private String endDate = "";
    private String paymentSetting = "";
    private String stockEnabled;

    private TransactionRepository reportQuery;
    private TransaksiDetailDao detailDao;
    private ItemDao itemDao;


    private String extraFilter = "";

    public CustomerReportAdapter(Context context,
                                 List<TransactionRecord> transactions,
                                 String periodLabel,
                                 String customerId,
                                 CustomerReportListener listener) {
        this.transactions = transactions;
        this.context = context;
        this.listener = listener;

        this.periodLabel = periodLabel;
        this.customerId = customerId;

        SettingDao miscSettings = new SettingDao(context);
        paymentSetting = miscSettings.getPajakGunakan();
        // "1" here, together with an item's own stock flag, decides whether unit names appear
        // after quantities in the items column.
        stockEnabled = miscSettings.getItemUseStock();

        reportQuery = new TransactionRepository(context);
        detailDao = new TransaksiDetailDao(context);
        itemDao = new ItemDao(context);

    }

    public static class CustomerReportViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;

        TableRow headerRow;


        TableRow footerRow;
        TextView nameView;
        TextView itemsView;
        TextView salesView;
        TextView statusView;
        TextView deliveryView;
        TextView profitView;

        TextView profitTotalView;
        TextView salesTotalView;
        TextView statusTotalView;

        public CustomerReportViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llContainer);
            headerRow = itemView.findViewById(R.id.llHeader);
            footerRow = itemView.findViewById(R.id.llFooter);
            nameView = itemView.findViewById(R.id.tvNama);
            itemsView = itemView.findViewById(R.id.tvItem);
            salesView = itemView.findViewById(R.id.tvSales);
            statusView = itemView.findViewById(R.id.tvStatus);
            deliveryView = itemView.findViewById(R.id.tvDelivery);
            profitView = itemView.findViewById(R.id.tvProfit);

            profitTotalView = itemView.findViewById(R.id.tvProfitTotal);
            salesTotalView = itemView.findViewById(R.id.tvSalesTotal);
            statusTotalView = itemView.findViewById(R.id.tvStatusTotal);
        }
    }

    /**
     * Every row uses the same layout, which holds the header, body and footer sections together.
     */
    @NonNull
    @Override
    public CustomerReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_lap_plgn, parent, false);
        return new CustomerReportAdapter.CustomerReportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerReportViewHolder holder, int position) {
        final TransactionRecord transaction = transactions.get(position);

        LocaleFormatter formatter = new LocaleFormatter(context);

        TransaksiDetail detail;

        // Holders are recycled, so the footer is hidden first and shown again only on the last
        // row, and the header is set both ways.
        holder.footerRow.setVisibility(View.GONE);
        if (position > 0)
            holder.headerRow.setVisibility(View.GONE);
        else
            holder.headerRow.setVisibility(View.VISIBLE);

        // The last row also shows the totals for the selected customer and period
        if (position >= transactions.size() - 1)
        {
            // Each value goes through sqlEscapeString, which wraps it in single quotes and doubles
            // any quote inside it. For example, customer "7" gives " AND id_pelanggan='7' ...". A
            // null customerId becomes the quoted text 'null' through String.valueOf.
            String sfilter = " AND id_pelanggan=" + DatabaseUtils.sqlEscapeString(String.valueOf(customerId)) +
                    " AND c_date>=" + DatabaseUtils.sqlEscapeString(String.valueOf(startDate)) +
                    " AND c_date<=" + DatabaseUtils.sqlEscapeString(String.valueOf(endDate));

            holder.footerRow.setVisibility(View.VISIBLE);
            holder.salesTotalView.setText(formatter.formatNumber(Double.valueOf(reportQuery.getRevenueTotal(sfilter))));
            holder.profitTotalView.setText(formatter.formatNumber(Double.valueOf(reportQuery.getTotalProfit(sfilter))));

            // Debt comes from the repository for the same customer and range, not from the per-row
            // amounts below.
            double debtTotal = reportQuery.getCustomerDebtInRange(customerId, startDate, endDate);

            // The debt status is shown only when something is owed; zero or a negative total hides
            // it.
            if (debtTotal > 0)
            {
                String status = context.getString(R.string.kurang) + " " + formatter.formatNumber(debtTotal);
                holder.statusTotalView.setVisibility(View.VISIBLE);
                holder.statusTotalView.setText(status);
                holder.statusTotalView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
            else
            {
                holder.statusTotalView.setVisibility(View.GONE);
            }
        }



        // The row's first column shows the transaction's localized creation date, not a name.
        String tgl_jual = formatter.parseLocalDate(transaction.getCreatedDate());

        holder.nameView.setText(tgl_jual);

        // Each transaction triggers one detail query, plus one item lookup per detail line.
        // findById must return an item, because its stock flag is read below.
        List<TransaksiDetail> list = detailDao.listByTransaksi(transaction.getTransactionId());

        String items = "";

        for (int i = 0; i < list.size(); i++)
        {
            detail = list.get(i);

            // Lines are joined with newlines, so three details give three lines, each in the form
            // "name: quantity unit".
            if (i > 0)
                items += "\n";

            Item item = itemDao.findById(detail.getId_item());

            String satuan = detail.getSatuan();
            // A detail with a variant unit (id not "0") shows the variant's unit name in lower
            // case instead of the base unit.
            if (!detail.getId_unit_var().equals("0"))
                satuan = detail.getSatuan_var().toLowerCase();

            // The unit is dropped when either the item or the app-wide stock setting is not "1",
            // leaving "name: quantity ".
            if (!item.getIs_stok().equals("1") || !stockEnabled.equals("1"))
                satuan = "";

            items += detail.getNama_item() + ": " + detail.getJumlah() + " " + satuan;
        }

        holder.itemsView.setText(items);



        String total_harga = formatter.formatNumber(Double.valueOf(NumberUtils.parseDoubleSafe(transaction.getTotalPrice())));

        holder.salesView.setText(total_harga);

        // Unparseable amounts go through parseDoubleSafe before the comparison.
        double totalPrice = NumberUtils.parseDoubleSafe(transaction.getTotalPrice());
        double paid = NumberUtils.parseDoubleSafe(transaction.getPaid());

        // A total of 50000 with 20000 paid shows the shortfall label followed by 30000 formatted.
        // Exact or over payment hides the status.
        if (totalPrice > paid)
        {
            holder.statusView.setVisibility(View.VISIBLE);
            String status = context.getString(R.string.kurang) + " " + formatter.formatNumber(totalPrice - paid);

            // With nothing paid, the "not paid yet" text replaces the shortfall amount.
            if (paid <= 0) status = context.getString(R.string.not_paid_yet);

            holder.statusView.setText(status);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

        }
        else
        {
            holder.statusView.setVisibility(View.GONE);
        }


        String profit = formatter.formatNumber(Double.valueOf(NumberUtils.parseDoubleSafe(transaction.getProfit())));

        holder.profitView.setText(profit);


        // The lambda captures this row's transaction, so a tap reports the record bound here.
        holder.container.setOnClickListener(v-> onItemClick(transaction, v));
    }


    public interface CustomerReportListener
    {
        void onItemClick(TransactionRecord transaction);
    }

    private void onItemClick(TransactionRecord transaction, View view)
    {
        listener.onItemClick(transaction);
    }


    /**
     * Stores the footer's filter only. Nothing is redrawn here, so the new values apply the next
     * time the last row is bound.
     */
    public void setFilter(String customerId, String start, String end)
    {
        this.customerId = customerId;
        startDate = start;
        endDate = end;


    }





    @Override
    public int getItemCount() {
        return transactions.size();
    }
}
