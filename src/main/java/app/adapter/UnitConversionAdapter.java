/*
 * Lists unit conversions in a RecyclerView, one row each with the unit name, the name of the unit
 * it converts to and the amount. Taps on a row and on its delete button go to a
 * UnitActionListener. The adapter never changes the list itself, so any removal after onDelete has
 * to happen outside it and be followed by a notify call before the rows update.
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
import com.galdanix.griyopos.model.UnitConversion;

import java.util.List;

public class UnitConversionAdapter extends RecyclerView.Adapter<UnitConversionAdapter.UnitConversionViewHolder> {
    Context context;
    UnitActionListener listener;
    List<UnitConversion> units;

    /**
     * onSelect fires for a tap anywhere on the row and onDelete only for the delete button; both
     * receive the bound UnitConversion.
     */
    public interface UnitActionListener {
        void onSelect(UnitConversion unit);
        void onDelete(UnitConversion unit);
    }

    public UnitConversionAdapter(Context context, List<UnitConversion> units,UnitActionListener listener) {
        this.context = context;
        this.units = units;
        this.listener=listener;
    }

    private void onDeleteClick(UnitConversion unit, View view) {
        this.listener.onDelete(unit);
    }
    private void onRowClick(UnitConversion unit, View view) {
        this.listener.onSelect(unit);
    }

    @Override
    public void onBindViewHolder(UnitConversionAdapter.UnitConversionViewHolder holder, int position) {
        UnitConversion _unit=units.get(position);
        holder.nameText.setText(_unit.getUnitName());
        holder.conversionNameText.setText(_unit.getConversionUnitName());
        holder.quantityText.setText(_unit.getAmount());

        // Both listeners are replaced on every bind so a recycled holder reports the item it now
        // shows rather than its previous one.
        holder.rowLayout.setOnClickListener(v -> onRowClick(_unit,v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(_unit,v));
    }

    @Override
    public UnitConversionAdapter.UnitConversionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
     View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_unit_konversi, parent, false);
     return new UnitConversionAdapter.UnitConversionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Holds the views of one a_unit_konversi row, looked up once when the holder is created.
     */
    public static class UnitConversionViewHolder extends RecyclerView.ViewHolder {
        TextView  nameText, conversionNameText,quantityText;;
        LinearLayout rowLayout;
        MaterialButton deleteButton;

        public UnitConversionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvNamaUnit);
            conversionNameText = itemView.findViewById(R.id.tvNamaUnitKonversi);
            quantityText = itemView.findViewById(R.id.tvJumlah);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            rowLayout = itemView.findViewById(R.id.llRow);
        }
    }
}
