/*
 * Shows a list of Selection items as chips, each labelled with the status label that
 * AppPreferences gives for the item's id and coloured by that id when selected, grey otherwise. A
 * tap passes the Selection and its position to the FilterChipListener, then redraws every chip.
 * Whatever selection state the listener changes in the list it shares with this adapter therefore
 * appears on the next bind. The adapter keeps the list reference it was given and reads it on each
 * bind.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Selection;

import java.util.List;

import app.prefs.AppPreferences;

public class FilterChipAdapter extends RecyclerView.Adapter<FilterChipAdapter.FilterChipViewHolder> {
    private Context context;
    private List<Selection> filterItems;
    private FilterChipListener listener;

    public FilterChipAdapter(Context context, List<Selection> filterItems, FilterChipListener listener) {
        this.context = context;
        this.filterItems = filterItems;
        this.listener = listener;
    }

    @Override
    public FilterChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterChipViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

    @Override
    public void onBindViewHolder(FilterChipViewHolder holder, int position) {
        final Selection selection = filterItems.get(position);
        // The int id is turned into a string key for the label lookup, so id 3 looks up "3".
        String label = AppPreferences.getInstance(context).getStatusLabel(String.valueOf(selection.getId()));
        holder.chip.setText(label);

        //Set click listener
        holder.chip.setOnClickListener(view -> onFilterChipClicked(selection, position, view));

        if (selection.isSelected()) {
            // colorAntri is the starting value, so id 1 and any id outside 1 to 4 (for example 5)
            // both get the colorAntri background.
            int color = R.color.colorAntri;
            if (selection.getId() == 1) color = R.color.colorAntri;
            else if (selection.getId() == 2) color = R.color.colorProses;
            else if (selection.getId() == 3) color = R.color.colorSelesai;
            else if (selection.getId() == 4) color = R.color.colorDiambil;

            holder.chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(context, color)));
            holder.chip.setTextColor(ContextCompat.getColor(context, R.color.font_white_primary));
        } else {
            // Both branches set background and text colour, so a recycled chip that was last bound
            // as selected does not keep its coloured look.
            holder.chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_grey_100)));
            holder.chip.setTextColor(ContextCompat.getColor(context, R.color.blue_grey_500));
        }
    }

    private void onFilterChipClicked(Selection selection, int position, View view) {
        // The listener runs first, so any selection change it makes is already in the list when
        // the rows are redrawn below.
        listener.onFilterChipSelected(selection, position);
        // Redraws every row rather than just the tapped one, so changes the listener made to other
        // items' selection flags are shown too.
        notifyDataSetChanged();
    }

    public interface FilterChipListener {
        void onFilterChipSelected(Selection selection, int position);
    }

    public static class FilterChipViewHolder extends RecyclerView.ViewHolder {
        Chip chip;

        public FilterChipViewHolder(View view) {
            super(view);
            chip = view.findViewById(R.id.cItemFilter);
        }
    }
}
