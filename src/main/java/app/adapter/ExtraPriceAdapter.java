/*
 * Lays out HargaLain entries as tappable name labels whose background marks selection: an accent
 * fill when isSelected is true and a dark grey fill otherwise. A tap on a row passes its entry to
 * the ExtraPriceListener. The adapter itself never changes isSelected, so a new selection shows
 * only after the caller updates the entries and the rows are bound again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;

import java.util.List;

import app.util.LocaleFormatter;

public class ExtraPriceAdapter extends RecyclerView.Adapter<ExtraPriceAdapter.ExtraPriceViewHolder> {
    Context context;
    List<HargaLain> items;
    ExtraPriceListener listener;
    private LocaleFormatter formatter;

    public ExtraPriceAdapter(Context context, List<HargaLain> items, ExtraPriceListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.formatter = new LocaleFormatter(context);
    }

    @NonNull
    @Override
    public ExtraPriceAdapter.ExtraPriceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a_hrg_lain_btn,viewGroup, false);
        return new ExtraPriceViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ExtraPriceViewHolder holder, int position) {
        HargaLain data = items.get(position);

        String nama = data.getNama();

        holder.nameText.setText(nama);
        // getDrawable is called with a null theme for both backgrounds; the choice is made on
        // every bind, so a reused label drops the previous item's fill.
        holder.nameText.setBackground(data.isSelected()?context.getResources().getDrawable(R.drawable.bg_rounded_fill_coloraccent, null):context.getResources().getDrawable(R.drawable.bg_rounded_fill_grey_dark, null));


        // The listener sits on the row container rather than the label and captures this bind's
        // entry.
        holder.itemContainer.setOnClickListener(v -> handleItemClick(data,v));
    }

    /**
     * The view argument is not forwarded.
     */
    private void handleItemClick(HargaLain hargaLain, View v){
        listener.onItemClick(hargaLain);
    }

    public static class ExtraPriceViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        LinearLayout itemContainer;

        public ExtraPriceViewHolder(View view){
            super(view);
            nameText = view.findViewById(R.id.tvNama);
            itemContainer = view.findViewById(R.id.llRow);
        }
    }

    public interface ExtraPriceListener{
        void onItemClick(HargaLain item);
    }
}
