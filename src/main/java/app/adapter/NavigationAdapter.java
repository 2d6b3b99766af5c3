/*
 * Draws a navigation menu from DashboardMenu entries. The selected entry gets the accent
 * background with white text and icon, and every other entry gets a white background with dark
 * text and icon. A tap clears every entry's selected flag, passes the tapped menu and its position
 * to the listener, and then redraws all rows. The selected flag on the model objects is the only
 * selection state this adapter keeps.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.DashboardMenu;

import java.util.List;

public class NavigationAdapter  extends RecyclerView.Adapter<NavigationAdapter.NavigationViewHolder> {

    List<DashboardMenu> menus;
    Context context;
    OnNavigationClickListener listener;

    public NavigationAdapter(Context context, List<DashboardMenu> menus, OnNavigationClickListener listener) {
        this.context = context;
        this.menus = menus;
        this.listener = listener;
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation, parent, false);
        return new NavigationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationViewHolder holder, final int position) {
        final DashboardMenu menu = menus.get(position);


        // Both branches set the background, text color and icon tint, so a recycled row never
        // keeps the other state's colors.
        if (menu.isSelected()) {
            holder.dataContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.pure_white));
            holder.iconImage.setColorFilter(ContextCompat.getColor(context, R.color.pure_white));
        } else {
            holder.dataContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.pure_white));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.font_black_primary));
            holder.iconImage.setColorFilter(ContextCompat.getColor(context, R.color.font_black_primary));
        }

        holder.nameText.setText(menu.getTitle());

        holder.iconImage.setImageResource(menu.getIconRes());

        // The position captured at bind time is the one passed to the listener.
        holder.dataContainer.setOnClickListener(v -> onNavigationClick(menu, position, v));
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Changes the DashboardMenu objects in place and does not refresh any view itself.
     */
    void clearSelection() {
        for (int i = 0; i < getItemCount(); i++) {
            DashboardMenu navItem = menus.get(i);
            navItem.setSelected(false);
        }
    }

    private void onNavigationClick(final DashboardMenu item,
                                   final int position, View view) {

        // Clearing first means a selection the listener makes is not wiped out. This method never
        // marks the tapped menu as selected, so if the listener does not, no row is highlighted
        // after the redraw.
        clearSelection();

        listener.onMenuSelected(item, position);

        // A full redraw is needed because the row that was highlighted before can be anywhere in
        // the list.
        notifyDataSetChanged();
    }

    public interface OnNavigationClickListener {
        void onMenuSelected(final DashboardMenu menu, int position);
    }

    public static class NavigationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;
        LinearLayout dataContainer;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.imgIcon);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            dataContainer = (LinearLayout) itemView.findViewById(R.id.llDataContainer);
        }


    }

}
