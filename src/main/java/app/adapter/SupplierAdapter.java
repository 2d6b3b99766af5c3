/*
 * Lists suppliers in a RecyclerView, binding each supplier's name, phone and address into the
 * a_pemasok row layout. Taps are reported to a SupplierClickListener with the supplier and its
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Supplier;

import java.util.List;

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> {

    Context context;
    List<Supplier> items;
    SupplierClickListener listener;

    public SupplierAdapter(Context context, List<Supplier> items, SupplierClickListener listener){
        this.context = context;
        this.items =  items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SupplierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_pemasok, parent, false);
        return new SupplierAdapter.SupplierViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SupplierViewHolder holder, int position) {
        Supplier item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.phoneText.setText(item.getPhone());
        holder.addressText.setText(item.getAddress());
        // Made visible before the empty check because holders are recycled; otherwise a row that
        // once held an empty address would stay hidden.
        holder.addressText.setVisibility(View.VISIBLE);
        if (item.getAddress().equals(""))
            holder.addressText.setVisibility(View.GONE);
        // The position is the one captured at bind time, so it can be out of date if the list
        // changes without a rebind.
        holder.container.setOnClickListener(v -> {
            listener.onItemClick(item, position);
        });
    }

    public interface SupplierClickListener{
        /**
         * Receives the tapped supplier and the adapter position it was bound at.
         */
        void onItemClick(Supplier supplier, int position);
    }

    public static class SupplierViewHolder extends RecyclerView.ViewHolder{

        ConstraintLayout container;
        TextView nameText, phoneText, addressText;

        public SupplierViewHolder(@NonNull View itemView){
            super(itemView);

            container = itemView.findViewById(R.id.clDataContainer);
            nameText = itemView.findViewById(R.id.tvNama);
            phoneText = itemView.findViewById(R.id.tvNoHP);
            addressText = itemView.findViewById(R.id.tvAlamat);
        }
    }
}
