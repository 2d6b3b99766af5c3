/*
 * Shows OptionEntry menu items as icon-and-label tiles in a RecyclerView using the item_menu
 * layout, passing taps and long presses to a MenuClickListener. The icon's resource id is taken
 * from the entry's sortOrder value, and the circle behind each icon is picked by the row's
 * position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.OptionEntry;

import java.util.List;

// ============================================================
// Menu Adapter
// ============================================================

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<OptionEntry> menuItems;
    private Context context;
    private MenuClickListener listener;

    public MenuAdapter(Context context, List<OptionEntry> menuItems, MenuClickListener listener) {
        this.context = context;
        this.menuItems = menuItems;
        this.listener = listener;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    // ============================================================
    // Click Handlers
    // ============================================================

    private boolean handleMenuLongClick(OptionEntry entry, int position, View v) {
        listener.onMenuClick(entry, position);
        // Returning true consumes the long press, so the same gesture does not also trigger the
        // tap handler.
        return true;
    }

    private void handleMenuClick(OptionEntry entry, int position, View v) {
        listener.onMenuLongClick(entry, position);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        OptionEntry menuEntry = menuItems.get(position);

        // Set menu label
        holder.label.setText(menuEntry.getLabel());
        // Marking the label selected is what lets a TextView set to marquee scrolling actually
        // scroll; without it, such a label stays still.
        holder.label.setSelected(true);

        // Set icon
        holder.icon.setImageResource(menuEntry.getSortOrder());

        // Set background color based on position
        Drawable background = context.getDrawable(R.drawable.bg_circle_blue);

        // For non-negative positions, (position + 3) % 3 equals position % 3, so every third row
        // starting at position 1 is red and all others are blue. Positions 1, 4 and 7 are red; 0,
        // 2, 3 and 5 are blue.
        if ((position + 3) % 3 == 1) {
            background = context.getDrawable(R.drawable.bg_circle_red);
        }

        // The background is set on every bind so that a recycled tile takes the colour of its new
        // position.
        holder.itemLayout.setBackground(background);
        // Setup click listeners
        holder.mainLayout.setOnClickListener(v -> handleMenuClick(menuEntry, position, v));
        holder.mainLayout.setOnLongClickListener(v -> handleMenuLongClick(menuEntry, position, v));
    }

    /**
     * Both callbacks receive the entry and the position captured at bind time.
     */
    public interface MenuClickListener {
        void onMenuClick(OptionEntry menuEntry, int position);
        void onMenuLongClick(OptionEntry menuEntry, int position);
    }

    // ============================================================
    // ViewHolder Class
    // ============================================================
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        LinearLayout mainLayout, itemLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgIcon);
            label = itemView.findViewById(R.id.tvMenu);
            mainLayout = itemView.findViewById(R.id.llMain);
            itemLayout = itemView.findViewById(R.id.llItem);
        }
    }
}
