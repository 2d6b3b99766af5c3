/*
 * Lists measurement units with name, abbreviation and a decimal marker, and reports the tapped
 * unit to the listener. The listener's second argument is named jenisUsaha, but the adapter passes
 * the row position captured at bind time.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;

import java.util.List;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {
    Context context;
    List<MeasurementUnit> units;
    OnUnitListener listener;

    public interface OnUnitListener{
        /**
         * jenisUsaha receives the row position from onUnitClicked, not any value read from the
         * unit.
         */
        void onUnitSelected(MeasurementUnit unit, int jenisUsaha);
    }

    public UnitAdapter(Context context, List<MeasurementUnit> units, OnUnitListener listener){
        this.context = context;
        this.units = units;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_unit, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount(){
        return units.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MeasurementUnit unit = units.get(position);
        holder.nameText.setText(unit.getName());
        holder.abbrevText.setText(unit.getAbbreviation());
        // Only the exact string "1" shows the decimal marker. The marker is set both ways on each
        // bind so a recycled row drops the previous unit's marker.
        if(unit.getIsDecimal().equals("1")){
            holder.decimalText.setVisibility(View.VISIBLE);
        }else{
            holder.decimalText.setVisibility(View.GONE);
        }
        // The listener is set again on each bind so a recycled row reports the unit it now shows.
        holder.container.setOnClickListener(v -> onUnitClicked(unit, position, v));
    }

    private void onUnitClicked(MeasurementUnit unit, int position, View v) {
        listener.onUnitSelected(unit, position);
    }

    /**
     * View lookups happen once per holder and are reused across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView nameText;
        TextView abbrevText;
        TextView decimalText;

        public ViewHolder(@NonNull View itemView){
            super(itemView);
            nameText = itemView.findViewById(R.id.tvNamaUnit);
            abbrevText = itemView.findViewById(R.id.tvSingkatan);
            decimalText = itemView.findViewById(R.id.tvDecimal);
            container = itemView.findViewById(R.id.clDataContainer);
        }

    }
}
