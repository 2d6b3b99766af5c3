/*
 * Lists PointLog entries with a formatted time, the signed point change, the resulting point
 * balance and a description. Negative changes are shown as given in the accent color; all others
 * get a leading "+". Descriptions carry a transaction prefix or a point exchange prefix. A tap on
 * a row passes its entry and position to the PointLogListener.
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
import com.galdanix.griyopos.model.PointLog;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class PointLogAdapter extends RecyclerView.Adapter<PointLogAdapter.PointLogViewHolder> {

    private List<PointLog> items;
    private PointLogListener listener;
    private Context context;


    public PointLogAdapter(Context context, List<PointLog> items, PointLogListener listener){
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public PointLogAdapter.PointLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log_poin,parent,false);
        return new PointLogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PointLogAdapter.PointLogViewHolder holder, int position) {
        final LocaleFormatter formatter = new LocaleFormatter(context);
        PointLog data = items.get(position);
        // The time comes from getQuantity, parsed as a long with parseLongSafe and passed to
        // formatDateTimeEpoch as an epoch value.
        String tanggal = formatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(data.getQuantity()));

        holder.timeText.setText(tanggal);
        // Colors are reset to primary before the checks because holders are reused.
        holder.pointText.setTextColor(context.getColor(R.color.font_black_primary));
        holder.pointText.setText(data.getPoints());
        // Points must be integer text, since Integer.parseInt throws on anything else; e.g. "-5"
        // stays as it is in accent, "10" becomes "+10" and "0" becomes "+0".
        if(Integer.parseInt(data.getPoints())<0){
            holder.pointText.setTextColor(context.getColor(R.color.colorAccent));
        }else{
            holder.pointText.setText("+"+data.getPoints());
        }
        holder.endPointText.setText(data.getFinalPoints());

        holder.descriptionText.setTextColor(context.getColor(R.color.font_black_primary));
        // An empty transaction id gives no prefix; otherwise the prefix is the localized
        // transaction label, " #", the id and a space.
        String ket = data.getTransactionId().equals("")? "":context.getString(R.string.transaction)+" #"+data.getTransactionId()+" ";
        // A non-empty point id replaces any transaction prefix with the exchange label and colors
        // the text blue; the description is appended in either case.
        if(!data.getPointId().equals("")){
            holder.descriptionText.setTextColor(context.getColor(R.color.blue_900));
            ket = context.getString(R.string.poin_exchange)+": ";
        }
        ket += data.getDescription();
        holder.descriptionText.setText(ket);

        holder.container.setOnClickListener(v-> handleItemClick(data,position,v));
    }

    private void handleItemClick(PointLog pointLog,int position, View view){
        listener.onItemClick(pointLog,position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PointLogViewHolder extends RecyclerView.ViewHolder{
        LinearLayout container;
        TextView pointText;
        TextView endPointText;
        TextView descriptionText;
        TextView timeText;

        public PointLogViewHolder(View v){
            super(v);
            container = v.findViewById(R.id.llDataContainer);
            pointText = v.findViewById(R.id.tvPoin);
            endPointText = v.findViewById(R.id.tvPoinAkhir);
            descriptionText = v.findViewById(R.id.tvKeterangan);
            timeText = v.findViewById(R.id.tvWaktu);
        }
    }

    public interface PointLogListener{
        void onItemClick(PointLog pointLog, int position);
    }
}
