/*
 * Lists point entries as tappable rows, each showing the entry's name and its points on two lines.
 * The shared row layout's delete button is always hidden. A tap reports the entry and its bound
 * position to the listener.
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
import com.galdanix.griyopos.model.Poin;

import java.util.List;

public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHolder> {

    List<Poin> points;
    PointListener listener;
    Context context;

    public PointAdapter(Context context, List<Poin> points, PointListener listener) {
        this.context = context;
        this.points = points;
        this.listener = listener;
    }

    public interface PointListener
    {
        void onItemClick(Poin point, int position);
    }

    public static class PointViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;
        TextView nameView;
        Button deleteButton;

        public PointViewHolder(@NonNull View itemView)
        {
            super(itemView);

            container = itemView.findViewById(R.id.clDataContainer);
            nameView = itemView.findViewById(R.id.tvNama);
            deleteButton = itemView.findViewById(R.id.btnDelete);
        }
    }

    @NonNull
    @Override
    public PointAdapter.PointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The generic name-row layout is reused, which is why its delete button has to be hidden
        // on every bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_name, parent, false);
        return new PointAdapter.PointViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PointAdapter.PointViewHolder holder, final int position) {

        final Poin gp = points.get(position);

        holder.deleteButton.setVisibility(View.GONE);

        // The two-line text is the name, then the lower-cased points label with the value, for
        // example "<name>\n<points label>: 150".
        String point = gp.getNama() + "\n" +
                context.getString(R.string.poin).toLowerCase() + ": " +
                gp.getPoin();

        holder.nameView.setText(point);
        // The lambda captures this bind's entry and position, which are reported as they were when
        // the row was bound.
        holder.container.setOnClickListener(v->onItemClick(gp, position, v));

    }

    private void onItemClick(Poin point, int position, View view)
    {
        listener.onItemClick(point, position);
    }

    @Override
    public int getItemCount() {
        return points.size();
    }
}
