/*
 * Shows a list of icon keys as tappable icons, each labelled with its own key. Binding picks the
 * icon's image and background by key. A tap reports the key and its row position to the listener,
 * then rebinds every row so any state the listener changed shows across the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;

import java.util.List;

public class AddTransaksiIconAdapter extends RecyclerView.Adapter<AddTransaksiIconAdapter.ViewHolder> {
    /**
     * Each string is both the label text and the key that the switch in onBindViewHolder matches
     * against.
     */
    List<String> items;
    Context context;
    OnIconClickListener listener;

    public AddTransaksiIconAdapter(Context context, List<String> items, OnIconClickListener listener){
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_addtransaksi_icon, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = items.get(position);
        // The position is captured when the row is bound; the full rebind after each click keeps
        // it current.
        holder.iconView.setOnClickListener(v -> onIconClicked(item, position, v));
        holder.nameText.setText(item);
        // Only "ori" uses a foreground image on a circle background. The other keys clear the
        // image with 0 before setting their background, because a recycled view may still hold the
        // cart image from an "ori" row.
        switch (item){
            case "ori":
                holder.iconView.setImageResource(R.drawable.ic_add_shopping_cart_white_24dp);
                holder.iconView.setBackgroundResource(R.drawable.bg_circle);
                break;
            case "daruma":
                holder.iconView.setImageResource(0);
                holder.iconView.setBackgroundResource(R.drawable.darumamelek);
                break;
            case "matroska":
                holder.iconView.setImageResource(0);
                holder.iconView.setBackgroundResource(R.drawable.matroska_4);
                break;
            case "cat":
                holder.iconView.setImageResource(0);
                holder.iconView.setBackgroundResource(R.drawable.cat_3);
                break;
            case "plus_circle":
                holder.iconView.setImageResource(0);
                holder.iconView.setBackgroundResource(R.drawable.plus_circle_3);
                break;
            case "plus_square":
                holder.iconView.setImageResource(0);
                holder.iconView.setBackgroundResource(R.drawable.plus_square_5);
                break;
        }
    }

    /**
     * The listener runs before notifyDataSetChanged, so whatever it changes in the list or in its
     * own state is seen when all rows are rebound.
     */
    private void onIconClicked(String item, int position, View v) {
        listener.onIconSelected(item, position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount(){ return items.size();}

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;
        LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.btnAddTransaksi);
            nameText = itemView.findViewById(R.id.tvNama);
            container = itemView.findViewById(R.id.llDataContainer);
        }
    }

    public interface OnIconClickListener{
        void onIconSelected(String item, int position);
    }
}
