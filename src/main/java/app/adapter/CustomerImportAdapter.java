/*
 * Shows a list of Pelanggan records in rows of R.layout.a_imp_cust, each with name, address, phone
 * and note text and no click handling. Only the first row shows the header layout, so the header
 * appears once at the top of the list.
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
import com.galdanix.griyopos.model.Pelanggan;

import java.util.List;

public class CustomerImportAdapter extends RecyclerView.Adapter<CustomerImportAdapter.CustomerImportViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied; the count and each bind read whatever the
     * caller's list holds.
     */
    List<Pelanggan> customers;

    public CustomerImportAdapter(Context context,List<Pelanggan> items){
        this.context = context;
        this.customers = items;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public CustomerImportAdapter.CustomerImportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a_imp_cust,viewGroup, false);
        return new CustomerImportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerImportAdapter.CustomerImportViewHolder holder, int position) {
        Pelanggan pelanggan = customers.get(position);

        // The header is hidden first and shown only at position 0, because a holder that once
        // bound row 0 may be reused further down.
        holder.headerLayout.setVisibility(View.GONE);
        if(position==0){
            holder.headerLayout.setVisibility(View.VISIBLE);
        }
        // Text is set straight from the model getters with no formatting.
        holder.nameText.setText(pelanggan.getNama());
        holder.addressText.setText(pelanggan.getAlamat());
        holder.phoneText.setText(pelanggan.getNohp());
        holder.noteText.setText(pelanggan.getKeterangan());
    }

    public static class CustomerImportViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;
        TextView addressText;
        TextView phoneText;
        TextView noteText;
        LinearLayout headerLayout;

        public CustomerImportViewHolder(View itemView){
            super(itemView);
            nameText = itemView.findViewById(R.id.tvNama);
            addressText = itemView.findViewById(R.id.tvAlamat);
            phoneText = itemView.findViewById(R.id.tvPhone);
            noteText= itemView.findViewById(R.id.tvKeterangan);
            headerLayout = itemView.findViewById(R.id.llHeader);
        }
    }
}
