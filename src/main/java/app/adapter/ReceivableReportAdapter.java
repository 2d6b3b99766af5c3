/*
 * Renders a receivables report as table rows. A header appears on the first row only and a footer
 * with the total debt on the last row only; each row shows the customer name with address,
 * transaction id, date and remaining debt. Rows with nothing left to pay are hidden. Each bind
 * looks up the customer through CustomerDao, the last row also queries TransactionRepository for
 * the total, and both a tap and a long press go to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.List;

import app.dao.CustomerDao;
import app.dao.TransactionRepository;

import app.util.NumberUtils;
import app.util.LocaleFormatter;

public class ReceivableReportAdapter extends RecyclerView.Adapter<ReceivableReportAdapter.ViewHolder> {
    private List<TransactionRecord> items;
    private Context context;
    private OnReceivableListener listener;
    private CustomerDao customerRepo;

    public interface OnReceivableListener {
        void onReceivableSelected(TransactionRecord receivable);
        void onReceivableLongSelected(TransactionRecord receivable);
    }

    public ReceivableReportAdapter(Context context, List<TransactionRecord> items, OnReceivableListener listener) {
        this.items=items;
        this.context = context;
        this.listener = listener;
        this.customerRepo = new CustomerDao(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_lap_piutang, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TransactionRecord data = items.get(position);
        LocaleFormatter formatter = new LocaleFormatter(context);

        View header = holder.headerRow;
        // The header sits in every row's layout, so on each bind it is shown at position 0 and
        // hidden everywhere else.
        if(position>0){
            header.setVisibility(View.GONE);
        }else{
            header.setVisibility(View.VISIBLE);
        }

        String pelanggan = data.getCustomerName();
        // The customer record is fetched by id on every bind; a non-empty address is added on a
        // new line under the name.
        Pelanggan pel = customerRepo.findById(data.getCustomerId());
        if(!NumberUtils.isEmpty(pel.getAlamat())){
            pelanggan += "\n"+pel.getAlamat();
        }
        holder.nameText.setText(pelanggan);
        holder.transactionText.setText("#"+data.getTransactionId());

        // Rows without a transaction id show "-" for both the date and the id, overwriting the "#"
        // text set above. Otherwise the date is formatted from the getQuantity value read as a
        // long.
        if(NumberUtils.isEmpty(data.getTransactionId())){
            holder.dateText.setText("-");
            holder.transactionText.setText("-");
        }else{
            String tgl = formatter.formatDate(NumberUtils.parseLongSafe(data.getQuantity()));
            holder.dateText.setText(tgl);
        }
        // Debt is total price minus paid: a total of "150000" and paid "50000" give 100000,
        // formatted as a number rather than as currency.
        double debt = NumberUtils.parseDoubleSafe(data.getTotalPrice())-NumberUtils.parseDoubleSafe(data.getPaid());
        holder.debtText.setText(formatter.formatNumber(debt));

        // Only the last position shows the footer. Its total comes from getFilteredDebt on a new
        // TransactionRepository, not from summing the rows shown.
        if(position>=items.size()-1){
            TransactionRepository transRepo = new TransactionRepository(context);
            double totalDebt = transRepo.getFilteredDebt();
            holder.totalText.setText(formatter.formatNumber(totalDebt));
            holder.footerRow.setVisibility(View.VISIBLE);
        }else{
            //hide if not latest item
            holder.footerRow.setVisibility(View.GONE);
        }

        // This is the same value as the debt. For example, a total of 150000 with 150000 paid
        // gives 0, so the container is hidden.
        double remaining = NumberUtils.parseDoubleSafe(data.getTotalPrice())-NumberUtils.parseDoubleSafe(data.getPaid());
        holder.container.setVisibility(View.VISIBLE);
        if(remaining <= 0){
            //hide if remaining is 0 or less
            holder.container.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(v -> onItemClicked(data, v));
        holder.container.setOnLongClickListener(v -> onItemLongClicked(data, v));
    }

    private void onItemClicked(TransactionRecord data, View v) {
        listener.onReceivableSelected(data);
    }

    /**
     * Returning true consumes the long press, so no plain click follows it.
     */
    private boolean onItemLongClicked(TransactionRecord data, View v) {
        listener.onReceivableLongSelected(data);
        return true;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TableRow headerRow;
        TableRow footerRow;
        TextView headerNameText;
        TextView nameText;
        TextView totalText;
        TextView dateText;
        TextView transactionText;
        TextView debtText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            headerRow = itemView.findViewById(R.id.llHeader);
            footerRow = itemView.findViewById(R.id.llFooter);
            nameText = itemView.findViewById(R.id.tvNama);
            dateText = itemView.findViewById(R.id.tvTgl);
            transactionText = itemView.findViewById(R.id.tvTransaksi);
            debtText = itemView.findViewById(R.id.tvPiutang);
            headerNameText = itemView.findViewById(R.id.tvHeaderNama);
            totalText = itemView.findViewById(R.id.tvPiutangTotal);
        }
    }
}
