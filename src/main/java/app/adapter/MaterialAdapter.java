/*
 * Lists ItemMaterial rows with name, amount and unit, plus a cost equal to the latest stock buy
 * price from StockDao times the amount, and a running total. Each bind recomputes totalAmount from
 * the first displayed row through its own. Only the last displayed row reveals the total layout,
 * so the visible total is the cost of every displayed row. Name search goes through getFilter:
 * items stays the full list, while filteredItems holds the current matches that the count, the
 * binds and the sums all read. Edit and delete taps are forwarded with the material and its bound
 * position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemMaterial;

import java.util.ArrayList;
import java.util.List;

import app.dao.StockDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialViewHolder> implements Filterable {

    private Context context;
    private List<ItemMaterial> items;
    /**
     * This starts as the same list object as items; a filter run replaces it with a new list.
     */
    private List<ItemMaterial> filteredItems;
    private MaterialListener listener;
    /**
     * This holds the sum of the costs of the displayed rows up to the row bound last.
     */
    private double totalAmount;
    /**
     * This StockDao supplies each material's latest buy price.
     */
    private StockDao settings;
    private LocaleFormatter formatter;

    public MaterialAdapter(Context context, List<ItemMaterial> items, MaterialListener listener){
        this.context = context;
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
        settings = new StockDao(context);
        formatter = new LocaleFormatter(context);
    }

    @NonNull
    @Override
    public MaterialAdapter.MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a_item_material,viewGroup, false);
        return new MaterialViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialAdapter.MaterialViewHolder holder, int position) {
        final ItemMaterial material = filteredItems.get(position);

        holder.totalLayout.setVisibility(View.GONE);

        String stHpp = settings.findLatestStock(material.getMaterialId()).getBuyPrice();
        // A row's cost is buy price times amount, both parsed from strings, e.g. 500 × 2 = 1000.
        final double pemakaian = NumberUtils.parseDoubleSafe(stHpp)*NumberUtils.parseDoubleSafe(material.getAmount());
        // The sum is rebuilt from scratch here, so rows bound in any order each get their own
        // prefix sum; e.g. costs 1000 and 600 give 1000 on row 0 and 1600 on row 1.
        totalAmount = sumUpTo(position);

        holder.nameText.setText(material.getMaterialName());
        // The amount string is shown as stored, unlike the costs, which go through formatCurrency.
        holder.qtyText.setText(material.getAmount());
        holder.unitText.setText(material.getUnitAbbrev());

        holder.priceText.setText(formatter.formatCurrency(pemakaian));
        holder.totalText.setText(formatter.formatCurrency(totalAmount));
        // The total row becomes visible once the position reaches the last index of the displayed
        // list.
        if(position>=filteredItems.size()-1){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
        holder.container.setOnClickListener(v -> handleEditClick(material,position,v));
        holder.deleteButton.setOnClickListener(v -> handleDeleteClick(material,position,v));
    }

    /**
     * The loop includes position and does one StockDao lookup per row, so binding position p costs
     * p+1 lookups.
     */
    private double sumUpTo(int position){
        double sum = 0;
        for(int i=0; i<=position; i++){
            ItemMaterial m = filteredItems.get(i);
            String hpp = settings.findLatestStock(m.getMaterialId()).getBuyPrice();
            sum += NumberUtils.parseDoubleSafe(hpp)*NumberUtils.parseDoubleSafe(m.getAmount());
        }
        return sum;
    }

    private void handleEditClick(ItemMaterial itemMaterial, int position, View view){
        listener.onEditClick(itemMaterial, position);
    }

    private void handleDeleteClick(ItemMaterial itemMaterial, int position, View view){
        listener.onDeleteClick(itemMaterial, position);
    }


    /**
     * Zeroes the total; each bind sums it again from the first displayed row.
     */
    public void resetTotal(){
        totalAmount = 0;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public static class MaterialViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView qtyText;
        TextView unitText;
        TextView priceText;
        TextView totalText;
        MaterialButton deleteButton;
        LinearLayout container;
        LinearLayout totalLayout;
        public MaterialViewHolder(View v){
            super(v);
            nameText = v.findViewById(R.id.tvNama);
            qtyText = v.findViewById(R.id.tvJumlahMaterial);
            unitText = v.findViewById(R.id.tvUnit);
            priceText = v.findViewById(R.id.tvHarga);
            totalText = v.findViewById(R.id.tvTotal);
            deleteButton = v.findViewById(R.id.btnDelete);
            container = v.findViewById(R.id.clDataContainer);
            totalLayout = v.findViewById(R.id.llTotal);
        }
    }

    public interface MaterialListener{
        void onEditClick(ItemMaterial itemMaterial, int position);
        void onDeleteClick(ItemMaterial itemMaterial, int position);
    }

    @Override
    public Filter getFilter() {
        return new MaterialFilter();
    }

    private class MaterialFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a lowercase substring test, so an empty query keeps every material.
            String query = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            // Each run starts from the full items list rather than the previous matches, so both
            // narrowing and widening a query work.
            List<ItemMaterial> filtered = new ArrayList<>(items.size());
            for(int i=0; i<items.size(); i++){
                ItemMaterial mat = items.get(i);
                if(mat.getMaterialName().toLowerCase().contains(query)){
                    filtered.add(mat);
                }
            }
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast matches the ArrayList built in performFiltering; notifyDataSetChanged
            // rebinds every row, so the totals are recomputed.
            filteredItems = (ArrayList<ItemMaterial>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
