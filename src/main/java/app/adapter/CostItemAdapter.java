/*
 * Shows expense items with their name and unit, and passes the tapped item and its row position to
 * the listener. The list is held by reference, so after changing it the caller must notify the
 * adapter for the count and rows to follow.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;

import java.util.List;

public class CostItemAdapter extends RecyclerView.Adapter<CostItemAdapter.ViewHolder> {
    Context context;
    List<ExpenseItem> items;
    OnCostItemListener listener;

    public interface OnCostItemListener{
        void onCostItemSelected(ExpenseItem costItem, int position);
    }

    public CostItemAdapter(Context context, List<ExpenseItem> items, OnCostItemListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_biaya_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExpenseItem costItem = items.get(position);
        // The click listener is set on every bind so a recycled row reports the item it now shows;
        // the position is the one the row had when it was bound.
        holder.container.setOnClickListener(v -> onCostItemClicked(costItem, position, v));
        holder.itemNameText.setText(costItem.getName());
        holder.unitText.setText(costItem.getUnit());
    }

    /**
     * Only forwards the click. The list is not rebound afterwards, so any change the listener
     * makes needs its own notify call.
     */
    private void onCostItemClicked(ExpenseItem costItem, int position, View v) {
        listener.onCostItemSelected(costItem, position);
    }

    /**
     * The fields are private but the adapter can still read them, because the holder is nested in
     * it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialTextView itemNameText;
        private MaterialTextView unitText;
        private ConstraintLayout container;

        public ViewHolder(@NonNull View itemView){
            super(itemView);
            itemNameText = itemView.findViewById(R.id.tvNamaItem);
            unitText = itemView.findViewById(R.id.tvSatuan);
            container = itemView.findViewById(R.id.clDataContainer);
        }

    }
}
