/*
 * Lists PaymentType entries, each row showing the type's name and its group, and passes a tapped
 * row's PaymentType and position to a PaymentTypeListener. The caller's list is held by reference
 * and read on every count and bind, so the caller must notify the adapter after editing it.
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
import com.galdanix.griyopos.model.PaymentType;

import java.util.List;

public class PaymentTypeAdapter extends RecyclerView.Adapter<PaymentTypeAdapter.PaymentTypeViewHolder> {
    Context context;
    List<PaymentType> items;

    /**
     * Single callback for a row tap. The position is the one from bind time, matching the index in
     * the list passed to the constructor.
     */
    public interface PaymentTypeListener {
        void onItemClick(PaymentType payment, int position);
    }

    PaymentTypeListener listener;

    public PaymentTypeAdapter(Context context, List<PaymentType> items, PaymentTypeListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PaymentTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_jnsbyr, parent, false);
        return new PaymentTypeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentTypeViewHolder holder, int position) {
        final PaymentType pt = items.get(position);
        holder.nameText.setText(pt.getName());
        holder.groupText.setText(pt.getGroup());
        // A new listener is set on each bind so a recycled row reports the payment type it
        // currently shows.
        holder.container.setOnClickListener(view -> dispatchClick(pt, position, view));
    }

    private void dispatchClick(PaymentType paymentType, int pos, View view) {
        listener.onItemClick(paymentType, pos);
    }

    public static class PaymentTypeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, groupText;
        LinearLayout container;

        public PaymentTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvNama);
            groupText = (TextView) itemView.findViewById(R.id.tvGroup);
            container = (LinearLayout) itemView.findViewById(R.id.clDataContainer);
        }
    }
}
