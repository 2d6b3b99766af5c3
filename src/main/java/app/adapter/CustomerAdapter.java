/*
 * Lists customers in a RecyclerView and reports taps to a CustomerActionListener. Each row shows
 * the name and, where data allows, points, phone, address, discount and outstanding balance.
 * Settings read once in the constructor decide whether the points area appears at all. The full
 * list and the filtered list start as the same reference. CustomerFilter always searches the full
 * list by name and swaps in a new result list, and from then on getItemCount and binding use only
 * that filtered list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.DiscountModel;
import com.galdanix.griyopos.model.Pelanggan;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import dao.SettingDao;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> implements Filterable {
    /**
     * Full source list; filtering reads it but never changes it.
     */
    private List<Pelanggan> customers;
    /**
     * Rows actually shown; it aliases customers until a filter result replaces it with a new
     * ArrayList.
     */
    private List<Pelanggan> filteredCustomers;
    private Context context;
    private CustomerActionListener listener;
    LocaleFormatter lf;
    SettingDao ms;
    /**
     * Read once from settings, so a changed setting only takes effect in a newly built adapter.
     */
    private boolean showPoints = false;

    public CustomerAdapter(Context context, List<Pelanggan> customers, CustomerActionListener listener) {
        this.context = context;
        this.customers = customers;
        this.filteredCustomers = customers;
        this.listener = listener;

        lf = new LocaleFormatter(context);

        ms = new SettingDao(context);
        // Only the exact string "1" enables points; any other value keeps the points area hidden.
        if(ms.getTrxUsePoin().equals("1")) {
            showPoints = true;
        }
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_pelanggan, parent, false);

        return new CustomerViewHolder(v);

    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, int position) {
        final Pelanggan customer = filteredCustomers.get(position);

        // The customer whose id is "1" gets the no_customer label appended after its name.
        if(customer.getId_pelanggan().equals("1")) {
            holder.nameText.setText((customer.getNama() + " (" + context.getString(R.string.no_customer) + ")"));
        } else {
            holder.nameText.setText(customer.getNama());
        }

        // Each visibility is reset before it is set because a recycled holder keeps the state of
        // the row it showed before.
        holder.pointsLayout.setVisibility(View.GONE);

        if(showPoints) {
            holder.pointsLayout.setVisibility(View.VISIBLE);
            // When points are on, customers with use_poin "1" show their balance in the primary
            // color, and all others show the no_point text in the accent color.
            if(customer.getUse_poin().equals("1")) {
                holder.pointsText.setTextColor(context.getColor(R.color.colorPrimary));
                holder.pointsText.setText(customer.getPoin());
            } else {
                holder.pointsText.setTextColor(context.getColor(R.color.colorAccent));
                holder.pointsText.setText(context.getString(R.string.no_point));
            }
        }

        holder.phoneText.setVisibility(View.GONE);
        if(!NumberUtils.isEmpty(customer.getNohp())) {
            holder.phoneText.setText(customer.getNohp());
            holder.phoneText.setVisibility(View.VISIBLE);
        }

        holder.addressText.setVisibility(View.GONE);
        if(!NumberUtils.isEmpty(customer.getAlamat())) {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(customer.getAlamat());
        }

        holder.discountText.setVisibility(View.GONE);
        // The discount is stored as JSON and parsed into a DiscountModel. Type "P" shows the raw
        // value with a percent sign ("10" becomes "10%"), and any other type shows the value
        // formatted as a number.
        if(customer.getIs_diskon().equals("1")) {
            holder.discountText.setVisibility(View.VISIBLE);
            try {
                Type type = new TypeToken<DiscountModel>() {}.getType();
                DiscountModel dm =  new Gson().fromJson(customer.getDiskon(), type);

                String o = "";
                if(dm.getType().equals("P")) {
                    o = dm.getValue() + "%";
                } else {
                    o = new LocaleFormatter(context).formatNumber(NumberUtils.parseDoubleSafe(dm.getValue()));
                }

                holder.discountText.setText(o);
            } catch (Exception e) {}
        }

        holder.statusText.setVisibility(View.GONE);
        // Debt is shown only above 0.001, so zero or rounding residue hides the line; a value of
        // "25000" is shown as minus the currency-formatted amount.
        double piutang = NumberUtils.parseDoubleSafe(customer.getPiutang());
        if(piutang > 0.001) {
            holder.statusText.setText("-" + lf.formatCurrency(piutang));
            holder.statusText.setVisibility(View.VISIBLE);
        }

        // The captured position is the index in the filtered list, not in the full list.
        holder.container.setOnClickListener(view -> onCustomerClick(customer, position, view));
    }

    @Override
    public int getItemCount() {
        return filteredCustomers.size();
    }

    private void onCustomerClick(Pelanggan customer, int position, View view) {
        listener.onCustomerSelected(customer, position);
    }

    public static class CustomerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        LinearLayout pointsLayout;
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView discountText;
        TextView statusText;
        TextView pointsText;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            pointsLayout = itemView.findViewById(R.id.llPoin);
            nameText = itemView.findViewById(R.id.tvNamaPelanggan);
            phoneText = itemView.findViewById(R.id.tvNoHP);
            addressText = itemView.findViewById(R.id.tvAlamat);
            discountText = itemView.findViewById(R.id.tvDiskon);
            statusText = itemView.findViewById(R.id.tvStatus);
            pointsText = itemView.findViewById(R.id.tvPoin);
        }
    }

    public interface CustomerActionListener {
        void onCustomerSelected(Pelanggan item, int position);
    }

    //Filters
    @Override
    public Filter getFilter() {
        return new CustomerFilter();
    }

    private class CustomerFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            // Matching is a case-insensitive substring test on the name only, so an empty keyword
            // matches every customer.
            String fk = keyword.toString().toLowerCase();
            FilterResults f = new FilterResults();
            List<Pelanggan> t = customers;
            int count = t.size();
            // Presized to the full list so it never has to grow, even when everything matches.
            final ArrayList<Pelanggan> nList = new ArrayList<Pelanggan>(count);

            String filterableString ;
            for (int i = 0; i < t.size(); i++) {
                Pelanggan filterableObj = t.get(i);
                filterableString = filterableObj.getNama();
                if (filterableString.toLowerCase().contains(fk)) {
                    nList.add(filterableObj);
                }
            }
            f.values = nList;
            f.count = nList.size();

            return f;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread, so replacing the list and notifying here keeps the data
            // change and the refresh together.
            filteredCustomers = (ArrayList<Pelanggan>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
