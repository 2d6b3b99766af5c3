/*
 * Shows payments with their time, type, total and amount paid, plus either the shortfall or the
 * change due. Cancelled payments replace the note with a cancelled message and hide the remaining
 * line. Payments whose return id is not "0" hide the total, take the accent colour and show their
 * note as the type. For a positive return id, the note is rebuilt from the return record and its
 * unit, loaded through TransaksiReturDao and UnitDao. Tapping a row hands the payment and its
 * position to the listener.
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
import com.galdanix.griyopos.model.MeasurementUnit;
import com.galdanix.griyopos.model.Payment;
import com.galdanix.griyopos.model.TransaksiRetur;

import java.util.List;

import app.dao.TransaksiReturDao;
import app.dao.UnitDao;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {
    private Context context;
    private List<Payment> items;
    private PaymentClickListener listener;

    public PaymentAdapter(Context context, List<Payment> items, PaymentClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        TextView paymentTypeText;

        TextView noteText;
        TextView priceText;
        TextView paidText;
        TextView remainingText;
        LinearLayout dataContainer;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            dataContainer = itemView.findViewById(R.id.clDataContainer);
            timeText = itemView.findViewById(R.id.tvWaktu);
            paymentTypeText = itemView.findViewById(R.id.tvJenisBayar);
            noteText = itemView.findViewById(R.id.tvKeterangan);
            priceText = itemView.findViewById(R.id.tvHarga);
            paidText = itemView.findViewById(R.id.tvDibayar);
            remainingText = itemView.findViewById(R.id.tvSisa);

        }
    }

    public interface PaymentClickListener {
        void onItemClick(Payment payment, int position);
    }

    private void onItemClick(Payment payment, int position, View v) {
        listener.onItemClick(payment, position);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_pembayaran, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {

        final Payment payment = items.get(position);
        LocaleFormatter formatter = new LocaleFormatter(context);
        double price = NumberUtils.parseDoubleSafe(payment.getPrice());
        double paid = NumberUtils.parseDoubleSafe(payment.getPaid());
        double returnAmount = NumberUtils.parseDoubleSafe(payment.getChange());

        // Negative change is clamped to zero so the change line never shows a negative amount.
        if (returnAmount < 0) {
            returnAmount = 0;
        }

        // The created-by value is parsed as an epoch and formatted as the payment time.
        long timeLong = NumberUtils.parseLongSafe(payment.getCreatedBy());

        String time = formatter.formatDateTimeEpoch(timeLong);

        holder.timeText.setText(time);
        holder.paymentTypeText.setText(payment.getPaymentType());
        holder.noteText.setText(payment.getNote());
        holder.priceText.setText(context.getString(R.string.total) + " " + formatter.formatCurrency(price));
        holder.paidText.setText(formatter.formatCurrency(paid));
        // Remaining text and colour are reset first because holders are recycled.
        holder.remainingText.setText("");

        holder.remainingText.setTextColor(context.getResources().getColor(R.color.font_black_primary, null));

        double remaining = price - paid;
        // The 0.0001 threshold ignores floating-point leftovers. Price 100 and paid 99.99995 shows
        // nothing, while paid 60 shows a shortfall of 40 in the accent colour. Change appears only
        // when paid exceeds price, and it uses the stored change value rather than paid minus
        // price.
        if (remaining >= 0.0001) {
            holder.remainingText.setText(context.getString(R.string.kurang) + " " + formatter.formatCurrency(remaining));

            holder.remainingText.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
        } else if (paid > price) {
            holder.remainingText.setText(context.getString(R.string.kembalian) + " " + formatter.formatCurrency(returnAmount));
        }

        holder.noteText.setTextColor(context.getResources().getColor(R.color.font_black_primary, null));
        holder.remainingText.setVisibility(View.VISIBLE);

        // This check comes after the remaining line is built, so a cancelled payment hides that
        // line whatever the amounts.
        if (payment.getIsCanceled().equals("1")) {
            holder.noteText.setText(R.string.payment_cancelled);
            holder.noteText.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
            holder.remainingText.setVisibility(View.GONE);
        }

        // Colours that the return branch turns to accent are reset here for recycled holders.
        holder.paidText.setTextColor(context.getResources().getColor(R.color.font_black_primary, null));
        holder.paymentTypeText.setTextColor(context.getResources().getColor(R.color.font_black_primary, null));

        holder.priceText.setVisibility(View.VISIBLE);

        // Any return id other than the string "0" marks a return payment.
        if (!payment.getReturnId().equals("0")) {


            holder.priceText.setVisibility(View.GONE);

            holder.paidText.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
            holder.paymentTypeText.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
            holder.noteText.setTextColor(context.getResources().getColor(R.color.colorAccent, null));

            holder.paymentTypeText.setText(payment.getNote());

            // The id must be an integer string here; Integer.parseInt throws NumberFormatException
            // otherwise.
            int returnId = Integer.parseInt(payment.getReturnId());

            if (returnId > 0) {
                TransaksiReturDao TransaksiReturDao = new TransaksiReturDao(context);
                TransaksiRetur retur = TransaksiReturDao.findById(String.valueOf(returnId));
                UnitDao UnitDao = new UnitDao(context);

                MeasurementUnit measurementUnit = UnitDao.findById(retur.getId_unit());

                String noteString;
                // The note is the item name cut to 15 characters by the formatter, a space, then
                // the returned quantity and unit abbreviation, for example "Sugar 2kg". The
                // return's description follows on a new line when it is not empty.
                noteString = formatter.truncate(retur.getNama_item(), 15)+" "+retur.getRetur_jumlah()+ measurementUnit.getAbbreviation();

                if(!NumberUtils.isEmpty(retur.getKeterangan())){
                    noteString+="\n"+retur.getKeterangan();
                }

                holder.noteText.setText(noteString);
            }

        }

        holder.dataContainer.setOnClickListener(v -> onItemClick(payment, position, v));

    }
}
