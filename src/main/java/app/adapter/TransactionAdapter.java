/*
 * Binds transaction records into list rows, mixing per-record fields with display flags read from
 * SettingDao in the constructor and again in reloadPreferences. Rows come from
 * filteredTransactions. It starts as the same list as transactions and is replaced by
 * TransactionFilter results, which match customer names case-insensitively against the full list.
 * Most badges are set to visible or gone on each bind so recycled holders don't keep old state.
 * The cancelled-record block runs last and overrides the status chip and several badges. Taps
 * reach TransactionClickListener with the record and its bind-time position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.StatusColor;
import com.galdanix.griyopos.model.TransactionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.DrawableColor;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> implements Filterable {
    /**
     * The unfiltered source list; every filter pass searches this list, never the previous result.
     */
    private List<TransactionRecord> transactions;
    /**
     * What the rows actually show. It is the same reference as transactions until a filter
     * publishes a new ArrayList.
     */
    private List<TransactionRecord> filteredTransactions;
    private TransactionClickListener listener;
    private Context context;
    /**
     * Formats currency amounts, the row time and the group date header.
     */
    private LocaleFormatter currencyFormatter;
    private String searchText = "";
    /**
     * Each display flag starts false and becomes true only when its setting string is exactly "1".
     */
    private boolean showTable = false;
    private boolean showInvoicePrefix = false;
    private boolean showTechnician = false;
    private boolean showInternalNote = false;
    private boolean showExternalNote = false;
    private boolean showDailyTotal = false;
    private boolean showRetryCount = false;
    private int currentYear;

    public TransactionAdapter(Context context, List<TransactionRecord> transactions, TransactionClickListener listener) {
        this.transactions = transactions;
        this.filteredTransactions = transactions;
        this.listener = listener;
        this.context = context;
        this.currentYear = Calendar.getInstance().get(Calendar.YEAR);
        this.currencyFormatter = new LocaleFormatter(context);
        // Any setting value other than "1", such as "0" or an empty string, leaves the matching
        // flag false.
        SettingDao miscSettings = new SettingDao(this.context);
        if (miscSettings.getTrxUseTable().equals("1")) this.showTable = true;
        if (miscSettings.getListTrxShowCode().equals("1")) this.showInvoicePrefix = true;
        if (miscSettings.getTrxUseTeknisi().equals("1")) this.showTechnician = true;
        if (miscSettings.getListTrxShowNoteInt().equals("1")) this.showInternalNote = true;
        if (miscSettings.getListTrxShowNoteExt().equals("1")) this.showExternalNote = true;
        if (miscSettings.getListTrxShowOmset().equals("1")) this.showDailyTotal = true;
        if (miscSettings.getTrxUseQueue().equals("1")) this.showRetryCount = true;
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_transaksi, parent, false);
        return new TransactionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        final TransactionRecord transaction = filteredTransactions.get(position);

        // The group marker has three cases: "1" shows the date header and the divider, "top" shows
        // the header without the divider, and any other value hides both.
        if (transaction.getFirstGroupDate().contentEquals("1")) {
            holder.topSection.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            if (transaction.getFirstGroupDate().contentEquals("top")) {
                holder.topSection.setVisibility(View.VISIBLE);
            } else {
                holder.topSection.setVisibility(View.GONE);
            }
            holder.divider.setVisibility(View.GONE);
        }

        // The id label is built in stages: first "#" plus the id, then the code prefix, then the
        // queue suffix. For example, id 42, code "INV" and queue "3" give "INV#42 [3]".
        String idString = "#" + transaction.getTransactionId();
        holder.idText.setText(idString);
        // The group price string is parsed to a double and shown as currency; this text is hidden
        // further down unless showDailyTotal is on.
        holder.dailyPriceText.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(transaction.getGroupPrice())));
        holder.dailyCountText.setText(transaction.getGroupNumber());
        holder.nameText.setText(transaction.getCustomerName());
        // The colour is reset to black on every bind, so a recycled row that showed a free-form
        // name in the accent colour returns to normal.
        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.font_black_primary));

        // A non-empty free-form name replaces the customer name and is drawn in the accent colour.
        if (!NumberUtils.isEmpty(transaction.getCustomerFreeName())) {
            holder.nameText.setText(transaction.getCustomerFreeName());
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        //percent sign if process
        String percentSign = "";
        // The suffix depends on status. Status "1" with progress "5" gives "#5". Status "2" with
        // progress "40" gives "40%". Empty progress gives no "#" or "%", and any other status
        // gives an empty suffix.
        if (transaction.getJobStatus().contentEquals("2") && !transaction.getJobProgress().contentEquals("")) percentSign = "%";

        //progress suffix for status 1 and 2, with a hashtag for status 1
        String hashtag = "";
        if (transaction.getJobStatus().contentEquals("1") || transaction.getJobStatus().contentEquals("2")) {
            if (transaction.getJobStatus().contentEquals("1") && !transaction.getJobProgress().contentEquals("")) hashtag = "#";
            hashtag += transaction.getJobProgress() + percentSign;
        }

        // The label and suffix are always joined by a space, so an empty suffix leaves a trailing
        // space.
        holder.statusText.setText(AppPreferences.getInstance(context).getStatusLabel(transaction.getJobStatus()) + " " + hashtag);
        DrawableColor.setDrawableColor(holder.statusText.getBackground(), StatusColor.getStatusColor(transaction.getJobStatus()));
        holder.statusText.setTextColor(Color.parseColor(StatusColor.getStatusTextColor(transaction.getJobStatus())));
        holder.statusText.setVisibility(View.VISIBLE);
        // The status chip is hidden unless the progress setting is "1"; the cancelled block below
        // can still force it visible.
        if (!AppPreferences.getInstance(context).getTrxUserProgress().equals("1")) holder.statusText.setVisibility(View.GONE);

        if (transaction.getIsPriority().contentEquals("1"))
            holder.vipText.setVisibility(View.VISIBLE);
        else
            holder.vipText.setVisibility(View.GONE);

        if (transaction.getDiscountType().equals("1"))
            holder.discountText.setVisibility(View.VISIBLE);
        else
            holder.discountText.setVisibility(View.GONE);

        // Only a negative parsed profit shows the loss badge; zero does not.
        if (NumberUtils.parseDoubleSafe(transaction.getProfit()) < 0)
            holder.lossText.setVisibility(View.VISIBLE);
        else
            holder.lossText.setVisibility(View.GONE);

        // The note badge shows when either the internal or the order note is non-empty.
        if (transaction.getInternalNote().equals("") && transaction.getOrderNote().equals(""))
            holder.noteText.setVisibility(View.GONE);
        else
            holder.noteText.setVisibility(View.VISIBLE);

        if (!transaction.getPlannedFinish().equals(""))
            holder.deadlineText.setVisibility(View.VISIBLE);
        else
            holder.deadlineText.setVisibility(View.GONE);

        if (!transaction.getIsDelivery().equals(""))
            holder.deliveryText.setVisibility(View.VISIBLE);
        else
            holder.deliveryText.setVisibility(View.GONE);

        // Reset to GONE first, so a recycled row hides the badge unless this record is non-cash.
        holder.nonCashText.setVisibility(View.GONE);
        if (!transaction.getIsNonCash().equals(""))
            holder.nonCashText.setVisibility(View.VISIBLE);

        // The table badge is hidden by default and also when the table number is "-", which this
        // code treats as no table.
        holder.tableText.setVisibility(View.GONE);
        if (showTable) {
            if (transaction.getTableNumber().equals("-")) {
                holder.tableText.setVisibility(View.GONE);
            } else {
                String tableNumber = transaction.getTableNumber();
                holder.tableText.setText(tableNumber);
                holder.tableText.setVisibility(View.VISIBLE);
            }
        }

        // The code prefix goes in front before the queue suffix is added, so the suffix always
        // stays at the end.
        if (showInvoicePrefix) {
            idString = transaction.getTransactionCode() + idString;
            holder.idText.setText(idString);
        }

        if (showRetryCount) {
            // A queue number of "0" adds no suffix.
            if (!transaction.getQueueNumber().equals("0")){
                idString = idString + " [" + transaction.getQueueNumber() + "]";
                holder.idText.setText(idString);
            }
        }

        // The technician text is only written when the setting is on; otherwise the view keeps
        // whatever text it already had.
        if (showTechnician) holder.technicianText.setText(transaction.getTechnicianName());

        holder.returnStatusText.setVisibility(View.GONE);
        if (transaction.getIsReturn().equals("1")) holder.returnStatusText.setVisibility(View.VISIBLE);
        
        holder.detailsText.setText(transaction.getInfoDetails());
        holder.totalText.setText(currencyFormatter.formatCurrency(NumberUtils.parseDoubleSafe(transaction.getTotalPrice())));
        holder.paymentStatusText.setText("");
        // DiscountCalculator decides whether the record counts as paid. Otherwise the row shows
        // the remaining amount, total minus paid: total 50000 and paid 20000 give "- " plus 30000
        // formatted as currency.
        if (DiscountCalculator.isFullyPaid(transaction)) {
            holder.paymentStatusText.setText(this.context.getString(R.string.lunas));
            holder.paymentStatusText.setTextColor(ContextCompat.getColor(context, R.color.green_900));
        } else {
            double totPrice = NumberUtils.parseDoubleSafe(transaction.getTotalPrice());
            double paid = NumberUtils.parseDoubleSafe(transaction.getPaid());
            String unpaidStatus = "- " + currencyFormatter.formatCurrency(totPrice - paid);
            holder.paymentStatusText.setText(unpaidStatus);
            holder.paymentStatusText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        }

        // The long parsed from getQuantity is what formatTime turns into the row's time; the group
        // header date is uppercased.
        String time = currencyFormatter.formatTime(NumberUtils.parseLongSafe(transaction.getQuantity()));
        String inputDate = currencyFormatter.parseLocalDate(transaction.getCreatedDate());
        String topDate = inputDate.toUpperCase();
        holder.dateText.setText(time);
        holder.topDateText.setText(topDate);

        // Both note blocks are hidden first and shown only when their setting is on and the note
        // is non-empty.
        holder.noteIntLayout.setVisibility(View.GONE);
        holder.noteExtLayout.setVisibility(View.GONE);
        if (showInternalNote)
            if (!NumberUtils.isEmpty(transaction.getInternalNote())) {
                // Runs of whitespace, including line breaks, collapse to single spaces: "a\n\n  b"
                // becomes "a b", so the note stays on one line.
                holder.noteIntText.setText(transaction.getInternalNote().replaceAll("\\s+"," "));
                holder.noteIntLayout.setVisibility(View.VISIBLE);
            }

        if (showExternalNote)
            if (!NumberUtils.isEmpty(transaction.getOrderNote())) {
                holder.noteExtText.setText(transaction.getOrderNote().replaceAll("\\s+"," "));
                holder.noteExtLayout.setVisibility(View.VISIBLE);
            }

        // Reset to VISIBLE before hiding, so a later reloadPreferences that turns the setting on
        // takes effect on rebound rows.
        holder.dailyPriceText.setVisibility(View.VISIBLE);
        if (!showDailyTotal) holder.dailyPriceText.setVisibility(View.GONE);

        // The normal row shade; cancelled records switch to grey_400, and the colour is applied
        // unconditionally below so recycled rows drop the cancelled shade.
        int backgroundColor = context.getResources().getColor(R.color.grey_50, null);

        // This block runs after all other bindings so it can override them. It forces the status
        // chip visible even when the progress setting hid it, replaces its text and colours, and
        // hides the badges listed. The return badge and daily total are left untouched.
        if (transaction.getIsCancel().contentEquals("1")) {
            holder.statusText.setVisibility(View.VISIBLE);
            backgroundColor = context.getResources().getColor(R.color.grey_400, null);
            holder.statusText.setText(context.getString(R.string.transaksi_dibatalkan));
            DrawableColor.setDrawableColor(holder.statusText.getBackground(), "#000000");
            // The text colour is borrowed from the status "1" text colour to sit on the black chip
            // background.
            holder.statusText.setTextColor(Color.parseColor(StatusColor.getStatusTextColor("1")));
            holder.vipText.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.GONE);
            holder.deliveryText.setVisibility(View.GONE);
            holder.lossText.setVisibility(View.GONE);
            holder.deadlineText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            holder.nonCashText.setVisibility(View.GONE);
            holder.tableText.setVisibility(View.GONE);
        }

        holder.container.setBackgroundColor(backgroundColor);

        //Set click listener
        holder.container.setOnClickListener(view -> notifyItemClicked(transaction, position, view));
    }

    private void notifyItemClicked(TransactionRecord transaction, int position, View view) {
        listener.onTransactionSelected(transaction, position);
    }

    /**
     * Every flag is cleared before rereading, so a setting turned off since construction takes
     * effect. This method does not notify the adapter, so bound rows keep their old look until the
     * caller triggers a redraw.
     */
    public void reloadPreferences() {
        this.showDailyTotal = false;
        this.showInternalNote = false;
        this.showExternalNote = false;
        this.showInvoicePrefix = false;
        this.showTable = false;
        this.showTechnician = false;
        this.showRetryCount = false;
        SettingDao miscSettings = new SettingDao(this.context);
        if (miscSettings.getTrxUseTable().equals("1")) this.showTable = true;
        if (miscSettings.getListTrxShowCode().equals("1")) this.showInvoicePrefix = true;
        if (miscSettings.getTrxUseTeknisi().equals("1")) this.showTechnician = true;
        if (miscSettings.getListTrxShowNoteInt().equals("1")) this.showInternalNote = true;
        if (miscSettings.getListTrxShowNoteExt().equals("1")) this.showExternalNote = true;
        if (miscSettings.getListTrxShowOmset().equals("1")) this.showDailyTotal = true;
        if (miscSettings.getTrxUseQueue().equals("1")) this.showRetryCount = true;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count shrinks after a narrowing filter.
        return filteredTransactions.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a fresh filter each call; filtering results are held only in
        // filteredTransactions.
        return new TransactionFilter();
    }

    private class TransactionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The query and customer names are both lowercased, so "ANI" matches "Ani". An empty
            // query matches every record because contains("") is true. Free-form names are not
            // searched.
            String filterString = charSequence.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Android's Filter runs performFiltering on a worker thread and publishResults on the
            // UI thread, so this loop reads transactions off the UI thread.
            final List<TransactionRecord> list = transactions;
            final ArrayList<TransactionRecord> nlist = new ArrayList<>(list.size());

            for (int i = 0; i < list.size(); i++) {
                final TransactionRecord transactionRecord = list.get(i);
                String customerName = transactionRecord.getCustomerName().toLowerCase();

                if (customerName.contains(filterString)) {
                    nlist.add(transactionRecord);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast holds because performFiltering always stores an ArrayList. The rows redraw
            // from this new list, and transactions is left unchanged.
            filteredTransactions= (ArrayList<TransactionRecord>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public interface TransactionClickListener {
        void onTransactionSelected(TransactionRecord transaction, int position);
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets text,
     * colours and visibility.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        LinearLayout topSection;
        LinearLayout noteIntLayout;
        LinearLayout noteExtLayout;
        TextView idText;
        TextView dateText;
        TextView dailyPriceText;
        TextView dailyCountText;
        TextView topDateText;
        TextView nameText;
        TextView detailsText;
        TextView statusText;
        TextView vipText;
        TextView lossText;
        TextView noteText;
        TextView deadlineText;
        TextView deliveryText;
        TextView nonCashText;
        TextView discountText;
        TextView totalText;
        TextView paymentStatusText;
        TextView tableText;
        TextView technicianText;
        TextView noteIntText;
        TextView noteExtText;
        TextView returnStatusText;
        LinearLayout divider;

        public TransactionViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.clDataContainer);
            topSection = view.findViewById(R.id.llTop);
            noteIntLayout = view.findViewById(R.id.llNoteInt);
            noteExtLayout = view.findViewById(R.id.llNoteExt);
            topSection = view.findViewById(R.id.llTop);
            idText = view.findViewById(R.id.tvIdTransaksi);
            dateText = view.findViewById(R.id.tvTglTransaksi);
            dailyPriceText = view.findViewById(R.id.tvSumPricePerTgl);
            dailyCountText = view.findViewById(R.id.tvSumNumPerTgl);
            topDateText = view.findViewById(R.id.tvTglTransaksiTop);
            nameText = view.findViewById(R.id.tvNama);
            detailsText = view.findViewById(R.id.tvDetails);
            statusText = view.findViewById(R.id.tvStatus);
            vipText = view.findViewById(R.id.tvVIP);
            lossText = view.findViewById(R.id.tvRugi);
            noteText = view.findViewById(R.id.tvCatatan);
            deadlineText = view.findViewById(R.id.tvDeadline);
            deliveryText = view.findViewById(R.id.tvDelivery);
            nonCashText = view.findViewById(R.id.tvNonCash);
            discountText = view.findViewById(R.id.tvDiskon);
            totalText = view.findViewById(R.id.tvTotal);
            paymentStatusText = view.findViewById(R.id.tvStatusBayar);
            tableText = view.findViewById(R.id.tvMeja);
            technicianText = view.findViewById(R.id.tvTeknisi);
            noteIntText = view.findViewById(R.id.tvNoteInt);
            noteExtText = view.findViewById(R.id.tvNoteExt);
            technicianText = view.findViewById(R.id.tvTeknisi);
            returnStatusText = view.findViewById(R.id.tvStatusRetur);
            divider = view.findViewById(R.id.dvdTrans);
        }
    }
}
