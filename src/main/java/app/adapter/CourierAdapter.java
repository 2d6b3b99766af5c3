/*
 * Shows a list of Template entries as rows, each with its name and a fixed bike icon, and passes
 * taps to an OnCourierActionListener. onBindViewHolder sends a tap on the row container to
 * onCourierSelected and a tap on the delete button to onCourierDelete, each through a small
 * private handler.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Template;

import java.util.List;

public class CourierAdapter  extends RecyclerView.Adapter<CourierAdapter.CourierViewHolder> {

    /**
     * The given list is kept as it is, and getItemCount and onBindViewHolder read it directly, so
     * the caller must notify the adapter after changing it.
     */
    private List<Template> couriers;
    private Context context;
    private OnCourierActionListener listener;

    public interface OnCourierActionListener {
        void onCourierDelete(Template item);

        void onCourierSelected(Template item);
    }

    public CourierAdapter(Context context, List<Template> couriers, OnCourierActionListener listener) {
        this.couriers = couriers;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CourierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_name, parent, false);
        return new CourierViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourierViewHolder holder, int position) {
        final Template courier = couriers.get(position);

        holder.nameText.setText(courier.getName());
        // Puts the icon to the left of the name; the three nulls leave the top, right and bottom
        // drawables empty.
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(
                context.getDrawable(R.drawable.bike_fast), null, null, null);
        // The delete button is hidden on every bind, so the listener set below can only fire if
        // something else makes the button visible.
        holder.deleteButton.setVisibility(View.GONE);

        // Each listener captures the Template bound at this moment, so a recycled holder reports
        // the item it currently shows.
        holder.container.setOnClickListener(v -> onCourierClick(courier, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(courier, v));
    }

    @Override
    public int getItemCount() {
        return couriers.size();
    }

    private void onDeleteClick(final Template item, View view) {
        listener.onCourierDelete(item);
    }

    private void onCourierClick(final Template item, View view) {
        listener.onCourierSelected(item);
    }

    public static class CourierViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameText;
        MaterialButton deleteButton;

        /**
         * Looks up the three child views once per inflated row so that each bind reuses them.
         */
        public CourierViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            nameText = itemView.findViewById(R.id.tvNama);
            deleteButton = itemView.findViewById(R.id.btnDelete);
        }


    }
}
