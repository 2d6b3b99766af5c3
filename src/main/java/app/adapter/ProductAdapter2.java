/*
 * Shows Material entries with name, stock, unit and formatted purchase price, and supports name
 * search through Android's Filterable contract. Two list references are kept: allProducts, the
 * full list from the constructor, and shownProducts, which the adapter counts and binds from. The
 * filter reads allProducts in performFiltering and swaps shownProducts in publishResults, then
 * redraws, so each search starts again from the full list rather than narrowing the last result.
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

import app.util.LocaleFormatter;
import app.util.NumberUtils;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter2 extends RecyclerView.Adapter<ProductAdapter2.ProductViewHolder> implements Filterable {
    /**
     * Both start as the same list object; only shownProducts is ever reassigned.
     */
    private List<Material> allProducts, shownProducts;
    private Context context;
    /**
     * Created once in the constructor and reused for every price.
     */
    private LocaleFormatter formatter;
    private ProductClickListener listener;

    public interface ProductClickListener {
        void onItemClick(Material item, int position);
    }

    public ProductAdapter2(Context context, List<Material> products, ProductClickListener listener){
        this.context = context;
        this.allProducts = products;
        this.shownProducts = products;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_material, parent, false);
        return new ProductViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return shownProducts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductViewHolder productViewHolder, final int i) {
        final Material data = shownProducts.get(i);
        productViewHolder.nameText.setText(data.getName());
        productViewHolder.stockText.setText(data.getStock());
        productViewHolder.unitText.setText(data.getUnitAbbreviation());
        // The same unit abbreviation fills two views in the row layout.
        productViewHolder.unit2Text.setText(data.getUnitAbbreviation());
        // The purchase price is parsed from text with parseDoubleSafe before currency formatting.
        final double priceValue = NumberUtils.parseDoubleSafe(data.getPurchasePrice());
        productViewHolder.priceText.setText(formatter.formatCurrency(priceValue));
        // The position given to the listener indexes shownProducts, so after a search it can
        // differ from the item's index in allProducts.
        productViewHolder.container.setOnClickListener(view -> dispatchClick(data, i, view));
    }

    private void dispatchClick(Material data, int position, View view) {
        listener.onItemClick(data, position);
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter object, and all of them share this adapter's lists.
        return new ProductFilter();
    }

    private class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on the name. With names Salt, Sugar
            // and Rice, the query "SU" becomes "su" and keeps only Sugar, while an empty query
            // keeps every item.
            String textStr = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List<Material> list = allProducts;

            int count = list.size();
            final ArrayList<Material> filteredList = new ArrayList<>(count);

            Material filterableString;
            for(int i=0; i < list.size(); i++){
                filterableString = list.get(i);
                if(filterableString.getName().toLowerCase().contains(textStr)){
                    filteredList.add(filterableString);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown list with the new ArrayList;
            // allProducts stays untouched.
            shownProducts = (ArrayList<Material>) results.values;
            notifyDataSetChanged();
        }

    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder{

        TextView nameText, unitText, unit2Text, priceText, stockText;
        LinearLayout container;

        public ProductViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tvNama);
            unitText = (TextView) view.findViewById(R.id.tvUnit);
            unit2Text = (TextView) view.findViewById(R.id.tvUnit2);
            priceText = (TextView) view.findViewById(R.id.tvHarga);
            stockText = (TextView) view.findViewById(R.id.tvStock);
            container = (LinearLayout) view.findViewById(R.id.clDataContainer);
        }
    }
}
