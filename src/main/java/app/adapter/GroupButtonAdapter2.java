/*
 * Binds a list of item groups to Material buttons, one per group, and forwards a tap to the
 * caller's listener before redrawing every row. Groups with id "0" or ns flag "1" become text
 * buttons sized to their content. All other groups show only an icon, looked up through
 * AppPreferences from the group's icon number. The measured height of the id "0" button is stored
 * in buttonWidth and reused as the fixed width of the icon buttons, so their width depends on the
 * id "0" row having been bound first in the same adapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemGroup;

import java.util.List;

import app.prefs.AppPreferences;
import app.util.NumberUtils;

public class GroupButtonAdapter2 extends RecyclerView.Adapter<GroupButtonAdapter2.GroupButtonViewHolder> {
    Context context;
    List<ItemGroup> items;
    GroupClickListener listener;
    /**
     * Pixel width for icon-only buttons. It is set from the id "0" button's measured height, or to
     * 150 if measuring throws, and is 0 until either happens.
     */
    int buttonWidth;

    public GroupButtonAdapter2(Context context, List<ItemGroup> items, GroupClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    public interface GroupClickListener {
        void onItemClick(ItemGroup itemGroup, int position);
    }

    /**
     * The listener runs first, then notifyDataSetChanged rebinds every row so each button's colour
     * reflects any change to the groups' active state.
     */
    private void onItemClick(ItemGroup itemGroup, int position, View v) {
        listener.onItemClick(itemGroup, position);
        notifyDataSetChanged();
    }

    @Override
    public GroupButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_group_btn, parent, false);
        return new GroupButtonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GroupButtonViewHolder holder, int position) {

        final ItemGroup itemGroup = items.get(position);

        holder.button.setOnClickListener(v -> onItemClick(itemGroup, position, v));

        try {

            // The icon string is parsed to an index into the icon table kept in preferences; the
            // text is cleared below, so these rows show only the icon.
            int iconPosition = NumberUtils.parseIntSafe(itemGroup.getIcon());
            AppPreferences prefs = AppPreferences.getInstance(context);
            holder.button.setIconResource(prefs.getIconId(iconPosition));

            if (itemGroup.isActive()) {
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.colorAccent, null));
            } else {
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.grey_700, null));
            }

            holder.button.setText(null);

            // Id "0" and ns-flag "1" rows are text buttons: the icon is removed and the text
            // becomes the "all" string, which is replaced by the group name for ns-flag rows.
            if (itemGroup.getId().equals("0") || itemGroup.getNsFlag().equals("1")) {

                
                holder.button.setIconResource(0);


                holder.button.setText(R.string.all );

                if(itemGroup.getNsFlag().equals("1")){
                    holder.button.setText(itemGroup.getName());
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                // The 10-pixel end margin keeps a gap between neighbouring buttons.
                layoutParams.setMarginEnd(10);
                holder.button.setLayoutParams(layoutParams);

                // The "all" button's measured height sets the width of the icon buttons
                try {
                    if (itemGroup.getId().equals("0")) {
                        holder.button.setDrawingCacheEnabled(true);
                        // UNSPECIFIED lets the button report its natural size from its text and
                        // padding, so icon buttons end up as wide as this text button is tall.
                        holder.button.measure(View.MeasureSpec.UNSPECIFIED,
                                View.MeasureSpec.UNSPECIFIED);
                        buttonWidth = holder.button.getMeasuredHeight();
                    }
                } catch (Exception e) {
                    buttonWidth = 150;
                }

            } else {
                // Icon rows take the stored buttonWidth; while it is still 0 they get zero width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        buttonWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                layoutParams.setMarginEnd(10);
                holder.button.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds the group button and its container from the a_group_btn layout.
     */
    public static class GroupButtonViewHolder extends RecyclerView.ViewHolder {


        LinearLayout dataContainer;
        MaterialButton button;

        public GroupButtonViewHolder(View itemView) {
            super(itemView);

            button = itemView.findViewById(R.id.btnGroup);
            dataContainer = itemView.findViewById(R.id.llDataContainer);
        }
    }
}
