/*
 * Shows a list of integer amounts as tappable chips, each with a minus button, and passes taps
 * back to the caller. onCreateViewHolder inflates one row layout into a NominalViewHolder.
 * onBindViewHolder labels the chip from the value and wires both click targets to the
 * NominalClickListener given to the constructor. Tapping the label reports onPlusClick and tapping
 * the minus button reports onMinusClick, each with the bound value and its position. The adapter
 * reads the caller's list directly, so changes to that list show only after the adapter is
 * notified of them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.util.List;

public class NominalAdapter extends RecyclerView.Adapter<NominalAdapter.NominalViewHolder> {


    // ------------------------ ADAPTER VIEW HOLDER ----------------------------
    public static class NominalViewHolder extends RecyclerView.ViewHolder {
        /**
         * Class ini adalah template holder untuk ngatur View (tampilan),
         * binding sesuai segala komponen (button, textfield, dsb) ke ID nya.
         * Semua property di sini bukan String, int dsb, tapi ke View.
         */
        TextView valueText;
        Button minusButton;
        LinearLayout container;

        public NominalViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.tvNominal);
            minusButton = (Button) itemView.findViewById(R.id.btnMinus);
            container = (LinearLayout) itemView.findViewById(R.id.llDataContainer);

        }
    }

    // ------------------------------- INITIALIZE ----------------------------
    Context context;
    List<Integer> values;

    /**
     * The listener has to be non-null before any row is tapped, since both click paths call it
     * without a check.
     */
    public NominalAdapter(Context c, List<Integer> values, NominalClickListener listener) {
        this.context = c;
        this.values = values;
        this.listener = listener;
    }


    // Define listener member variable
    NominalClickListener listener;

    // Define the listener interface (item tap method)
    public interface NominalClickListener {
        /**
         * Called when the amount label itself is tapped; pos is the adapter position captured when
         * the row was bound.
         */
        void onPlusClick(Integer value, int pos);

        void onMinusClick(Integer value, int pos);
    }

    // method item tap ( sesuai interface diatas)

    private void onPlusClick(Integer value, int pos, View view) {
        listener.onPlusClick(value, pos);
    }


    private void onMinusClick(Integer value, int pos, View view) {
        listener.onMinusClick(value, pos);
    }


    // ------------------------------- INHERITED METHODS

    @Override
    public void onBindViewHolder(NominalAdapter.NominalViewHolder holder, int pos) {
        Integer value = values.get(pos);

        // ini mengisi setText (dan/atau visibility) tiap View
        holder.valueText.setOnClickListener((v) -> onPlusClick(value, pos, v));
        // Clears any icon left from an earlier bind, because holders are recycled and a row that
        // once showed the zero value would otherwise keep its refresh icon.
        holder.valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Each test divides by a denomination and matches only a quotient of exactly 1, so the
        // first match picks the label. For 150000 the million and 500000 tests give 0 and 150000 /
        // 100000 gives 1, so it shows "100K". For 2000 the 1000 test gives 2, nothing matches, and
        // it is shown as "2000".
        if (value / 1000000 == 1) holder.valueText.setText("1M");
        else if (value / 500000 == 1) holder.valueText.setText("500K");
        else if (value / 100000 == 1) holder.valueText.setText("100K");
        else if (value / 50000 == 1) holder.valueText.setText("50K");
        else if (value / 20000 == 1) holder.valueText.setText("20K");
        else if (value / 10000 == 1) holder.valueText.setText("10K");
        else if (value / 5000 == 1) holder.valueText.setText("5K");
        else if (value / 1000 == 1) holder.valueText.setText("1K");
        else if (value == 0) {
            // Zero shows no text, only the refresh icon at the start of the label.
            holder.valueText.setText("");
            holder.valueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.refresh_circle_white, 0, 0, 0);
        } else holder.valueText.setText(String.valueOf(value));

        // Both lambdas capture value and pos from this bind, so a rebind of the holder replaces
        // them with the new row's data.
        holder.minusButton.setOnClickListener((v) -> onMinusClick(value, pos, v));
    }

    @Override
    public NominalAdapter.NominalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.a_nominal, parent, false);
        // Return a new holder instance
        NominalAdapter.NominalViewHolder viewHolder = new NominalAdapter.NominalViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

}
