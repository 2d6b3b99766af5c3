/*
 * Binds a purchase list grouped by month, with fields of each record driving the layout.
 * getApprovedBy decides whether the row opens a month header and divider, the values from
 * getBranch and getWarehouse fill the header's sum and count, and getIsProcessed switches between
 * the paid and unpaid notes. All binding runs inside one try block that swallows any exception.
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

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Purchase2;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {
    Context context;
    List<Purchase2> items;
    OnPurchaseListener listener;
    LocaleFormatter formatter;

    public interface OnPurchaseListener{
        void onPurchaseSelected(Purchase2 purchase, int position);
    }

    public PurchaseAdapter(Context context, List<Purchase2> items, OnPurchaseListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_pembelian, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount(){ return items.size(); }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // If any step throws, the steps after it do not run, so the row keeps what the recycled
        // view last held and gets no new click listener.
        try {

            Purchase2 purchase = items.get(position);
            // "1" shows the month header and divider, "top" shows only the header, and any other
            // value hides both. A new month block therefore starts only on rows the data marks.
            if(purchase.getApprovedBy().contentEquals("1")){
                holder.topRow.setVisibility(View.VISIBLE);
                holder.transDivider.setVisibility(View.VISIBLE);
            }else{
                if(purchase.getApprovedBy().contentEquals("top")){
                    holder.topRow.setVisibility(View.VISIBLE);
                }else{
                    holder.topRow.setVisibility(View.GONE);
                }
                holder.transDivider.setVisibility(View.GONE);
            }
            // The getBranch value is parsed and formatted as currency for the month sum; the
            // getWarehouse text goes straight into the count label.
            holder.sumPriceText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(purchase.getBranch())));
            holder.sumNumText.setText(purchase.getWarehouse());
            String tgl = formatter.parseLocalDate(purchase.getCreatedDate());
            // The month label is cleared first. The date in words, "day month year", gives
            // "month year" whatever date separator is set.
            holder.monthText.setText("");
            // The month label takes words two and three of the split. A non-empty date with fewer
            // than three words throws here, and the catch then leaves the rest of the row unbound.
            if(!tgl.contentEquals("")){
                String[] splitted = tgl.split(" ");
                tgl = splitted[0];
                String bulan = splitted[1]+" "+splitted[2];
                holder.monthText.setText(bulan);
            }

            holder.idText.setText("#"+purchase.getIdPurchase());
            // The date label reformats the created date with the configured separator, replacing
            // the worded value split above.
            tgl = formatter.formatDateBySeparator(purchase.getCreatedDate());
            holder.supplierText.setText(purchase.getSupplierName());
            holder.dateText.setText(tgl);
            holder.noteText.setText(purchase.getDescription());
            holder.totalText.setText(formatter.formatCurrency(NumberUtils.parseDoubleSafe(purchase.getTotal())));

            // Unpaid is the default, and only isProcessed "1" swaps to the paid note. Both notes
            // are set on every bind so a recycled view does not keep the other state.
            holder.noteUnpaidText.setVisibility(View.VISIBLE);
            holder.notePaidText.setVisibility(View.GONE);
            if(purchase.getIsProcessed().equals("1")){
                holder.notePaidText.setVisibility(View.VISIBLE);
                holder.noteUnpaidText.setVisibility(View.GONE);
            }

            holder.noteText.setVisibility(View.VISIBLE);
            // The note row is hidden when NumberUtils.isEmpty judges the description empty.
            if(NumberUtils.isEmpty(purchase.getDescription())){
                holder.noteText.setVisibility(View.GONE);
            }

            holder.container.setOnClickListener(v -> onPurchaseClicked(purchase, position, v));

        }catch (Exception ignored){}
    }

    private void onPurchaseClicked(Purchase2 purchase, int position, View v) {
        listener.onPurchaseSelected(purchase, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        LinearLayout topRow;
        TextView monthText;
        TextView sumPriceText;
        TextView sumNumText;
        TextView noteUnpaidText;
        TextView notePaidText;
        TextView supplierText;
        TextView idText;
        TextView dateText;
        TextView noteText;
        TextView totalText;
        LinearLayout transDivider;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            topRow = itemView.findViewById(R.id.llTop);
            monthText = itemView.findViewById(R.id.tvBulan);
            sumPriceText = itemView.findViewById(R.id.tvSumPricePerBulan);
            sumNumText = itemView.findViewById(R.id.tvSumNumPerBulan);
            noteUnpaidText = itemView.findViewById(R.id.tvNoteBelum);
            notePaidText = itemView.findViewById(R.id.tvNoteSudah);
            supplierText = itemView.findViewById(R.id.tvPemasok);
            idText = itemView.findViewById(R.id.tvID);
            dateText = itemView.findViewById(R.id.tvTgl);
            noteText = itemView.findViewById(R.id.tvKeterangan);
            totalText = itemView.findViewById(R.id.tvTotal);
            transDivider = itemView.findViewById(R.id.dvdTrans);
        }
    }
}
