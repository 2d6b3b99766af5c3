/*
 * Renders a list of CashFlow records as RecyclerView rows, one a_cash_flow layout per entry, and
 * passes taps to a CashFlowClickListener with the record and its adapter position. Each row shows
 * date and time, an amount in either the in or the out column, a cash or non-cash label, a
 * description taken from whichever reference field is filled, and a grey background for cancelled
 * or deleted entries. The public summary strings are not computed here. The caller assigns them,
 * and only the row bound at the last position copies them into its footer, along with delivery and
 * admin-fee sections switched by SettingDao values.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dao.SettingDao;
import app.util.DrawableColor;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.CashFlow;

import java.util.List;

// ============================================================
// Cash Flow Adapter
// ============================================================

public class CashFlowAdapter extends RecyclerView.Adapter<CashFlowAdapter.CashFlowViewHolder> {
    /**
     * Kept by reference rather than copied, so getItemCount and the last-row test both read its
     * current size; the caller must notify the adapter after changing the list.
     */
    private List<CashFlow> cashList;
    private Context context;
    private CashFlowClickListener listener;

    /**
     * Footer summary texts, already formatted by the caller and copied verbatim into the last row,
     * with no arithmetic done here. They are read only when that row binds, so a new value shows
     * only after the last row is bound again.
     */
    public String inNonCashType, inSubtotalCash, inSubtotalNonCash, outSubtotalCash, outSubtotalNonCash;
    public String totalIn, totalOut, balanceIn, balanceOut;
    public String profit, netProfit, expense1, delivery, netDelivery, adminFee, expense2;

    LocaleFormatter formatter;

    public CashFlowAdapter(Context context, List<CashFlow> cashList, CashFlowClickListener listener) {
        this.cashList = cashList;
        this.context = context;
        this.listener = listener;
        this.formatter = new LocaleFormatter(context);
        // The delivery and admin-fee settings are queried on every bind of the last row rather
        // than cached, so a changed setting shows the next time that row binds.
        this.settings = new SettingDao(context);

    }

    @Override
    public CashFlowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_cash_flow, parent, false);
        return new CashFlowViewHolder(view);
    }

    private SettingDao settings;


    @Override
    public int getItemCount() {
        return cashList.size();
    }


    // ============================================================
    // Setup Click Handler
    // ============================================================
    
    private void handleCashClick(CashFlow cashFlow, int position, View v) {
        // The view argument is not used. The listener receives the record and the position
        // captured when the row was bound.
        listener.onCashClick(cashFlow, position);
    }
    
    @Override
    public void onBindViewHolder(CashFlowViewHolder holder, int position) {
        // Holders are recycled, so every view whose visibility or text differs between rows is
        // reset in this method before it is set for this record. Dropping a reset would carry
        // state over from the row the holder showed before.
        CashFlow cashFlow = cashList.get(position);

        // Setup click listener for container
        holder.container.setOnClickListener(v -> handleCashClick(cashFlow, position, v));

        // Hide status indicators
        holder.statusIn.setVisibility(View.GONE);
        holder.statusOut.setVisibility(View.GONE);

        // Format date and time
        long unixTime = NumberUtils.parseLongSafe(cashFlow.getLastUpdate());
        // The time of day comes from lastUpdate parsed as a long, while the date comes from the
        // separate CDate field; the two are joined with a single space.
        String formattedTime = formatter.formatTime(unixTime);
        String formattedDate = formatter.formatDateBySeparator(cashFlow.getCDate()) + " " + formattedTime;

        // Setup text fields
        holder.date.setText(formattedDate);
        holder.description.setText(cashFlow.getNote());

        // Reset price fields
        holder.priceIn.setText("");
        holder.priceOut.setText("");

        // Get formatted amount
        String tunaiValue = cashFlow.getTunai();
        // Only the exact string "0" counts as no cash, and in that case the non-cash amount is
        // shown instead. For example, tunai "0" with nonTunai "25000" shows 25000, while tunai
        // "25000" shows 25000 whatever nonTunai holds.
        String tunaiAmount = tunaiValue.equals("0") ? cashFlow.getNonTunai() : tunaiValue;
        String formattedAmount = formatter.formatNumber(NumberUtils.parseDoubleSafe(tunaiAmount));

        // Setup price and icon based on IN/OUT
        holder.priceIn.setVisibility(View.VISIBLE);
        holder.priceOut.setVisibility(View.VISIBLE);

        // Only the exact value "in" goes to the in column; every other value, including an empty
        // one, is treated as outgoing. Both price views were made visible above and one is hidden
        // here, so each row shows exactly one amount column.
        if (cashFlow.getInOut().equals("in")) {
            holder.priceOut.setVisibility(View.GONE);
            holder.priceIn.setText(formattedAmount);
            // An incoming entry with an empty transaction id gets the single-cash icon, and one
            // tied to a transaction gets the multiple-cash icon.
            holder.typeIcon.setImageResource(cashFlow.getTransactionId().equals("") ? R.drawable.cash_plus_white : R.drawable.ic_cash_multiple_white);
            Drawable background = holder.typeIcon.getBackground();
            // The icon's existing background drawable is recoloured through DrawableColor with a
            // fixed colour; outgoing rows below use a different one.
            DrawableColor.setDrawableColor(background, "#1b5e20");
        } else {
            holder.priceIn.setVisibility(View.GONE);
            holder.priceOut.setText(formattedAmount);
            holder.typeIcon.setImageResource(R.drawable.cash_minus_white);
            Drawable background = holder.typeIcon.getBackground();
            DrawableColor.setDrawableColor(background, "#b71c1c");
        }

        // Setup cash/non-cash label
        if (cashFlow.getTunai().equals("0")) {
            // This uses the same exact "0" test on tunai as the amount choice above, so the label
            // always matches which amount was shown.
            holder.cashLabel.setText(R.string.non_cash);
            holder.cashLabel.setTextColor(ContextCompat.getColor(context, R.color.blue_900));
            holder.cashLabel.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_blue_sm, null));

            // A non-empty payment type replaces the generic non-cash wording and keeps the styling
            // just set.
            if (!NumberUtils.isEmpty(cashFlow.getPaymentType())) {
                holder.cashLabel.setText(cashFlow.getPaymentType());
            }
        } else {
            holder.cashLabel.setText(R.string.cash);
            holder.cashLabel.setTextColor(ContextCompat.getColor(context, R.color.green_900));
            holder.cashLabel.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_green_sm, null));
        }

        // Setup description
        holder.description.setVisibility(View.VISIBLE);

        // The description sources are applied in order, and the later ones win: first the note set
        // earlier, then the transaction reference, then the expense name, then the supplier
        // payment text. An entry with both an expense name and a supplier name therefore shows the
        // supplier text.
        if (!(cashFlow.getPaymentId().equals(""))) {
            String nomorTrx = (cashFlow.getTransactionId());

            String transactionText = context.getString(R.string.transaction) + " #" + nomorTrx;

            holder.description.setText(transactionText);
        }

        if (!(cashFlow.getExpenseName().equals(""))) {
            holder.description.setText(cashFlow.getExpenseName());
        }

        if (!(cashFlow.getSupplierName().equals(""))) {
            String paymentText = context.getString(R.string.pembayaran) + ": " + cashFlow.getSupplierName();

            holder.description.setText(paymentText);

        }

        // The description is hidden when every source above left it empty.
        if (holder.description.getText().toString().equals("")) {
            holder.description.setVisibility(View.GONE);
        }

        // Set background color
        int backgroundColor = context.getResources().getColor(R.color.grey_50, null);

        // Check cancellation status
        if (cashFlow.getIsCancelBayar().contentEquals("1")
                || cashFlow.getIsDeleteBiaya().equals("1")
                || cashFlow.getIsDelete().equals("1")) {

            // If any one of the three flags equals "1", the row turns grey and a cancellation note
            // is added after whatever description was chosen. When isCancelBayar is "1", the
            // cancelled-payment wording replaces the general one.
            backgroundColor = context.getResources().getColor(R.color.grey_400, null);

            String transactionId = cashFlow.getTransactionId();

            String cancelledText = holder.description.getText().toString()
                    + " - " + context.getString(R.string.transaksi_dibatalkan);

            if (cashFlow.getIsCancelBayar().contentEquals("1")) {
                cancelledText = holder.description.getText().toString()
                        + " - " + context.getString(R.string.payment_cancelled);

            }
            holder.description.setText(cancelledText);
        }

        // Show status indicator based on deduction
        if (cashFlow.getDeduction().equals("1")) {
            // A deduction of "1" shows the in indicator and "2" shows the out indicator. Any other
            // value leaves both hidden from the reset at the top of this method.
            holder.statusIn.setVisibility(View.VISIBLE);
        }

        if (cashFlow.getDeduction().equals("2")) {
            holder.statusOut.setVisibility(View.VISIBLE);
        }

        // The background is applied once, after the cancellation check, so the grey override wins
        // over the default light background.
        holder.container.setBackgroundColor(backgroundColor);

        // Handle bottom layout (last item)
        holder.bottomLayout.setVisibility(View.GONE);

        // This is true only at the final position, because positions never exceed size minus one.
        // With a single row, position 0 is both first and last and shows the footer.
        if (position >= cashList.size() - 1) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.deliveryLayout.setVisibility(View.GONE);

            // Each optional footer section is hidden first and shown only when its setting is
            // exactly "1".
            if (settings.getTrxUseDelivery().equals("1")) {
                holder.deliveryLayout.setVisibility(View.VISIBLE);
            }

            holder.adminFeeLayout.setVisibility(View.GONE);
            if (settings.getTrxUseAdminFee().equals("1")) {
                holder.adminFeeLayout.setVisibility(View.VISIBLE);
            }

            // Setup totals
            holder.inNonCashType.setText(inNonCashType);
            holder.inSubtotalCash.setText(inSubtotalCash);
            holder.outSubtotalCash.setText(outSubtotalCash);
            holder.inSubtotalNonCash.setText(inSubtotalNonCash);
            holder.outSubtotalNonCash.setText(outSubtotalNonCash);
            holder.totalIn.setText(totalIn);
            holder.totalOut.setText(totalOut);
            holder.balanceIn.setText(balanceIn);
            holder.balanceOut.setText(balanceOut);
            holder.profit.setText(profit);
            holder.expense1.setText(expense1);
            holder.netProfit.setText(netProfit);
            holder.delivery.setText(delivery);
            holder.expense2.setText(expense2);
            holder.netDelivery.setText(netDelivery);
            holder.adminFee.setText(adminFee);
        }

    }

    // ============================================================
    // ViewHolder Class
    // ============================================================
    public static class CashFlowViewHolder extends RecyclerView.ViewHolder {
        /**
         * The footer views are part of every row's layout; only the last row makes bottomLayout
         * visible.
         */
        LinearLayout container, bottomLayout, deliveryLayout, adminFeeLayout;
        TextView date, description, priceIn, priceOut;
        TextView statusIn, statusOut;
        TextView cashLabel, inSubtotalCash, inSubtotalNonCash, outSubtotalCash, outSubtotalNonCash;
        TextView totalIn, totalOut, balanceIn, balanceOut;
        TextView profit, netProfit, expense1, delivery, netDelivery, adminFee, expense2;
        TextView inNonCashType;
        ImageView typeIcon;


        /**
         * Each view is looked up once per holder so that binds reuse the references. statusIn and
         * statusOut map to the ids tv2 and tv3.
         */
        public CashFlowViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            bottomLayout = itemView.findViewById(R.id.llBottom);
            deliveryLayout = itemView.findViewById(R.id.llDelivery);
            adminFeeLayout = itemView.findViewById(R.id.llAdminFee);
            date = itemView.findViewById(R.id.tvTanggal);
            description = itemView.findViewById(R.id.tvKeterangan);
            priceIn = itemView.findViewById(R.id.tvHargaIn);
            priceOut = itemView.findViewById(R.id.tvHargaOut);
            cashLabel = itemView.findViewById(R.id.tvTunai);
            typeIcon = itemView.findViewById(R.id.imgTrx);
            statusIn = itemView.findViewById(R.id.tv2);
            statusOut = itemView.findViewById(R.id.tv3);

            inSubtotalCash = itemView.findViewById(R.id.tvInSubtotalTunai);
            inSubtotalNonCash = itemView.findViewById(R.id.tvInSubtotalNonTunai);
            outSubtotalCash = itemView.findViewById(R.id.tvOutSubtotalTunai);
            outSubtotalNonCash = itemView.findViewById(R.id.tvOutSubtotalNonTunai);
            totalIn = itemView.findViewById(R.id.tvTotalIn);
            totalOut = itemView.findViewById(R.id.tvTotalOut);
            balanceIn = itemView.findViewById(R.id.tvBalanceIn);
            balanceOut = itemView.findViewById(R.id.tvBalanceOut);
            profit = itemView.findViewById(R.id.tvProfit);
            netProfit = itemView.findViewById(R.id.tvNetProfit);
            expense1 = itemView.findViewById(R.id.tvPengeluaran1);
            delivery = itemView.findViewById(R.id.tvDelivery);
            netDelivery = itemView.findViewById(R.id.tvNetDelivery);
            adminFee = itemView.findViewById(R.id.tvAdminFee);
            expense2 = itemView.findViewById(R.id.tvPengeluaran2);
            inNonCashType = itemView.findViewById(R.id.tvJenisInNonTunai);
        }
    }


    /**
     * Implemented by the host screen, which receives the record and the adapter position captured
     * at bind time.
     */
    public interface CashFlowClickListener {
        void onCashClick(CashFlow cashFlow, int position);
    }

}
