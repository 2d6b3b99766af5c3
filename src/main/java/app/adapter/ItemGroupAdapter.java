/*
 * Lists item groups as tappable rows, each with a name and a button. The button shows either the
 * group's name or an icon from app preferences. Taps report the group and its bound position to
 * the listener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemGroup;

import java.util.List;

import app.prefs.AppPreferences;
import app.util.NumberUtils;

public class ItemGroupAdapter extends RecyclerView.Adapter<ItemGroupAdapter.ItemGroupViewHolder>
{
    List<ItemGroup> groups;
    ItemGroupListener listener;
    Context context;

    public ItemGroupAdapter(Context context, List<ItemGroup> groups, ItemGroupListener listener)
    {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    public interface ItemGroupListener {
        void onItemClick(ItemGroup group, int position);
    }

    public static class ItemGroupViewHolder extends RecyclerView.ViewHolder
    {
        MaterialTextView nameView;
        MaterialButton groupButton;
        LinearLayout container;

        public ItemGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvNamaItem);
            groupButton = itemView.findViewById(R.id.btnGroup);
            container = itemView.findViewById(R.id.llDataContainer);
        }
    }

    @NonNull
    @Override
    public ItemGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_group_item, parent, false);
        return new ItemGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemGroupViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final ItemGroup group = groups.get(position);

        try
        {
            // The click listener is attached before anything that can fail, so the row stays
            // tappable even if a later step throws.
            holder.container.setOnClickListener(v-> onItemClick(group, position, v));

            holder.nameView.setText(group.getName());
            // The button text is cleared first, so icon rows do not keep a name left from a
            // recycled holder.
            holder.groupButton.setText("");

            // Groups flagged "1" show their name on the button with the icon removed, since
            // resource 0 clears it. Others show only an icon.
            if (group.getNsFlag().equals("1"))
            {
                holder.groupButton.setIconResource(0);
                holder.groupButton.setText(group.getName());
            }
            else
            {
                final AppPreferences preferences = AppPreferences.getInstance(context);
                // The stored icon value is parsed as an int and mapped to a drawable id by
                // AppPreferences.
                holder.groupButton.setIconResource(preferences.getIconId(NumberUtils.parseIntSafe(group.getIcon())));
            }
        }
        catch (Exception e) {}


    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    private void onItemClick(ItemGroup group, final int position, View view)
    {
        listener.onItemClick(group, position);
    }
}
