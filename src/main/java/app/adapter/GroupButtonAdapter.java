/*
 * Shows one button per drawable resource id in the list, using that id as the button icon. A tap
 * reports the same id and the row position to the listener and then rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;

import java.util.List;

public class GroupButtonAdapter extends RecyclerView.Adapter<GroupButtonAdapter.ViewHolder> {
    Context context;
    /**
     * Each entry is a drawable resource id; it serves both as the icon and as the value passed to
     * the listener.
     */
    List<Integer> groups;
    OnGroupButtonListener listener;

    public interface OnGroupButtonListener{
        void onButtonSelected(Integer groupId, int position);
    }

    public GroupButtonAdapter(Context context, List<Integer> groups, OnGroupButtonListener listener){
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_group_btn, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount(){ return groups.size(); }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Integer groupId = groups.get(position);
        // The id and position are captured at bind time; the full rebind after a click refreshes
        // them.
        holder.groupButton.setOnClickListener(v -> onButtonClicked(groupId, position, v));
        holder.groupButton.setIconResource(groupId);
    }

    /**
     * The listener runs first, so the rebind after it reflects any selection state it changed.
     */
    private void onButtonClicked(Integer groupId, int position, View v) {
        listener.onButtonSelected(groupId, position);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialButton groupButton;
        LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupButton = itemView.findViewById(R.id.btnGroup);
            container = itemView.findViewById(R.id.llDataContainer);
        }
    }
}
