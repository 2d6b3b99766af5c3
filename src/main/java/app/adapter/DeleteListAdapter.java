/*
 * Lists Technician entries by name and reports a tap on a row, together with that row's position,
 * to an ItemClickListener. It inflates the same row layout as CatalogAdapter but hides the delete
 * button on every bind, so rows here act only as selectable entries.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Technician;

import java.util.List;

public class DeleteListAdapter extends RecyclerView.Adapter<DeleteListAdapter.DeleteViewHolder> {
    List<Technician> items;
    Context context;
    ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * Receives the tapped technician and the adapter position it had when the row was last
         * bound.
         */
        void onItemClick(Technician method, int position);
    }

    public DeleteListAdapter(Context context, List<Technician> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public DeleteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_name, parent, false);
        return new DeleteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeleteViewHolder holder, int position) {
        final Technician item = items.get(position);
        // Hidden on each bind because the shared row layout includes a delete button that this
        // list does not use.
        holder.deleteButton.setVisibility(View.GONE);
        holder.nameText.setText(item.getName());
        // The position comes from this bind call; for example, the third row reports 2.
        holder.container.setOnClickListener(view -> dispatchClick(item, position, view));
    }

    private void dispatchClick(Technician method, int position, View view) {
        listener.onItemClick(method, position);
    }

    public static class DeleteViewHolder extends RecyclerView.ViewHolder{
        LinearLayout container;
        TextView nameText;
        Button deleteButton;
        public DeleteViewHolder(@NonNull View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.clDataContainer);
            nameText = (TextView) itemView.findViewById(R.id.tvNama);
            deleteButton = (Button) itemView.findViewById(R.id.btnDelete);
        }
    }
}
