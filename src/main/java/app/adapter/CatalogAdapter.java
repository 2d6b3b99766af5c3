/*
 * Shows a list of Catalog entries, one row per entry with its name, and passes user actions to a
 * CatalogActionListener supplied by the owner. onCreateViewHolder inflates the row layout, the
 * holder caches its three child views, and onBindViewHolder sets new click handlers on every bind,
 * so a recycled row always reports the catalog it now shows. The adapter keeps the caller's list
 * by reference, so the caller must notify the adapter after changing it.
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

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Catalog;

import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder>{
    private List<Catalog> catalogs;
    private Context context;
    private CatalogActionListener listener;

    public CatalogAdapter(Context context, List<Catalog> catalogs, CatalogActionListener listener){
        this.catalogs = catalogs;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Callbacks for the two row actions: tapping the row body and tapping its delete button.
     */
    public interface CatalogActionListener{
        void onDelete(Catalog catalog);
        void onItemClick(Catalog catalog);
    }

    @NonNull
    @Override
    public CatalogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_name, parent, false);
        return new CatalogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogViewHolder holder, int position) {
        // The catalog is held in a final local so both lambdas below deliver this row's object
        // rather than looking up an index later.
        final Catalog catalog = catalogs.get(position);
        holder.nameText.setText(catalog.getNama());
        holder.container.setOnClickListener(view -> dispatchClick(catalog, view));
        holder.deleteButton.setOnClickListener(view -> dispatchDelete(catalog, view));
    }

    private void dispatchClick(Catalog catalog, View view) {
        listener.onItemClick(catalog);
    }

    private void dispatchDelete(Catalog catalog, View view) {
        listener.onDelete(catalog);
    }

    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        MaterialButton deleteButton;
        public CatalogViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.clDataContainer);
            nameText = (TextView) itemView.findViewById(R.id.tvNama);
            deleteButton = (MaterialButton) itemView.findViewById(R.id.btnDelete);
        }
    }
}
