/*
 * Displays a plain list of strings, one text view per row, with no click handling. The list is
 * held by reference and read on each count and bind, so changes made by the caller show only after
 * the adapter is notified.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    private ArrayList<String> items;

    public StringListAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        // Each string is shown as is, with no formatting.
        final String item = items.get(position);
        holder.textView.setText(item);
    }

    @NonNull
    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_temporary, parent, false);
        return new StringViewHolder(itemView);
    }

    /**
     * Caches the row's container and text view so binding avoids repeated view lookups.
     */
    public static class StringViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView textView;

        public StringViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.llDataContainer);
            textView = (TextView) itemView.findViewById(R.id.tvTemporary1);
        }
    }
}
