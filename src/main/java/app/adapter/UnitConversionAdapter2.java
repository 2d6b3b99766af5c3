/*
 * Lists an item's unit conversions, one row per detail with its unit, conversion unit, amount and
 * price. Each row also shows a remainder computed against the baseQuantity given at construction.
 * Row taps and delete-button taps are forwarded separately to the listener with that row's detail.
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
import com.galdanix.griyopos.model.ItemUnitDetail;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class UnitConversionAdapter2 extends RecyclerView.Adapter<UnitConversionAdapter2.UnitConversionViewHolder> {

    Context context;
    List<ItemUnitDetail> items;
    UnitConversionListener listener;
    /**
     * Each row's amount is multiplied by this value before being subtracted from the row's price
     * in calculateRemainder.
     */
    double baseQuantity;

    private LocaleFormatter formatter;

    public UnitConversionAdapter2(Context context, List<ItemUnitDetail> items, double baseQuantity,
            UnitConversionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.baseQuantity = baseQuantity;
        this.formatter = new LocaleFormatter(context);

    }

    public interface UnitConversionListener {
        void onDeleteClick(ItemUnitDetail unitDetail);
        void onRowClick(ItemUnitDetail unitDetail);
    }

    private void onDeleteClick(ItemUnitDetail unitDetail, View v) {
        listener.onDeleteClick(unitDetail);
    }

    private void onRowClick(ItemUnitDetail unitDetail, View v) {
        listener.onRowClick(unitDetail);
    }

    @Override
    public UnitConversionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_unit_konversi, parent, false);
        return new UnitConversionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class UnitConversionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView convertedNameText;
        TextView quantityText;
        TextView priceText;
        TextView profitText;

        MaterialButton deleteButton;

        LinearLayout row;

        public UnitConversionViewHolder(View itemView) {

            super(itemView);

            nameText = itemView.findViewById(R.id.tvNamaUnit);
            convertedNameText = itemView.findViewById(R.id.tvNamaUnitKonversi);
            quantityText = itemView.findViewById(R.id.tvJumlah);
            priceText = itemView.findViewById(R.id.tvHarga);
            profitText = itemView.findViewById(R.id.tvProfit);

            deleteButton = itemView.findViewById(R.id.btnDelete);

            row=itemView.findViewById(R.id.llRow);
        }
    }

    /**
     * Returns the price minus baseQuantity times amount, formatted by the formatter. Example:
     * price 12000, baseQuantity 1000 and amount 10 gives 2000. A non-numeric price, or an
     * exception during the calculation, gives "0".
     */
    private String calculateRemainder(double baseQuantity,String price, String amount) {
        String remString = "0";
        double rem = 0;
        double priceDouble = 0;

        try {
            priceDouble = NumberUtils.parseDoubleSafe(price);
        } catch (Exception e) {
        }

        try {

            if (!NumberUtils.isNumeric(price)) {
                return remString;
            }
            rem = priceDouble - (baseQuantity * NumberUtils.parseDoubleSafe(amount));
            remString = formatter.formatNumber(rem);

        } catch (Exception e) {
        }

        return remString;
    }

    @Override
    public void onBindViewHolder(UnitConversionViewHolder holder, int position) {
        final ItemUnitDetail unitDetail = items.get(position);

        holder.nameText.setText(unitDetail.getUnitAbbreviation());
        holder.convertedNameText.setText(unitDetail.getConversionUnitAbbreviation());

        // The amount is shown as the raw string, without number formatting.
        holder.quantityText.setText(unitDetail.getAmount());

        holder.priceText.setText(formatter.formatNumber(NumberUtils.parseDoubleSafe(unitDetail.getPrice())));

        // The price is passed as the raw string so calculateRemainder can check that it is
        // numeric.
        holder.profitText.setText(calculateRemainder(baseQuantity,unitDetail.getPrice(), unitDetail.getAmount()));

        // The whole row opens the detail, while the delete button is handled separately.
        holder.row.setOnClickListener(v -> onRowClick(unitDetail, v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(unitDetail, v));

    }

}
