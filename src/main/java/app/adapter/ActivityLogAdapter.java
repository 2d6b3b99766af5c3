package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import com.galdanix.griyopos.model.TableChangeLog;

import java.util.List;

/**
 * Shows change-log entries with time, name and description. A tap on a row is passed to the
 * ActivityLogListener with the entry and its position.
 */
public class ActivityLogAdapter extends RecyclerView.Adapter<ActivityLogAdapter.ActivityLogHolder> {

    // region(Declaration)
    private List<TableChangeLog> entries;
    private ActivityLogListener listener;
    private Context context;
    // endregion

    // region(Constructor)
    public ActivityLogAdapter(Context context, List<TableChangeLog> entries, ActivityLogListener listener) {
        this.entries = entries;
        this.listener = listener;
        this.context = context;
    }
    // endregion

    // region(Method)
    private void onItemClick(TableChangeLog tLog, int i, View v) {
        listener.onItemClick(tLog, i);
    }

    // LISTENER INTERFACE
    // untuk mengirim event onClick ke fragment/activity
    // block ini (interface) wajib ada
    public interface ActivityLogListener {
        void onItemClick(TableChangeLog tLog, int i);
    }

    // viewHolder
    // untuk menimpa id/key yang digunakan di layout xml tertentu supaya tampil sesuai dengan datanya pada method onBindViewHolder()
    // block ini (viewHolder) wajib ada
    public static class ActivityLogHolder extends RecyclerView.ViewHolder {
        TextView tvNama;
        TextView tvKeterangan;
        TextView tvWaktu;
        LinearLayout llDataContainer;

        // inisialisasi id komponen dari layout xml item_logumum
        public ActivityLogHolder(View itemView) {
            super(itemView);
            llDataContainer = itemView.findViewById(R.id.llDataContainer);
            tvNama = itemView.findViewById(R.id.tvNama);
            tvKeterangan = itemView.findViewById(R.id.tvKeterangan);
            tvWaktu = itemView.findViewById(R.id.tvWaktu);
        }
    }

    // defaultnya menggunakan layout xml item_logumum, ganti jika dibutuhkan layout lain untuk ditampilkan di RecyclerView
    // block ini (onCreateViewHolder) wajib ada
    @NonNull
    @Override
    public ActivityLogAdapter.ActivityLogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_logumum, parent, false);
        return new ActivityLogAdapter.ActivityLogHolder(view);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    // berisi event/kode yang akan dijalankan saat punya klik pada item RecyclerView
    // block ini (onBindViewHolder) wajib ada
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ActivityLogAdapter.ActivityLogHolder holder, int i) {
        LocaleFormatter localeFormatter = new LocaleFormatter(context);
        TableChangeLog tLog = entries.get(i);
        // The timestamp is taken from the entry's quantity field, parsed as a long and formatted
        // as an epoch date-time.
        String waktu = localeFormatter.formatDateTimeEpoch(NumberUtils.parseLongSafe(tLog.getQuantity()));
        holder.tvWaktu.setText(waktu);
        holder.tvNama.setText(tLog.getName());

        String objectName = "";
        // A "label #key" prefix is built only when the primary key is non-empty and the table is
        // transaksi or toko_pembayaran. Every other table shows the description alone.
        if (!tLog.getPkTable().equals("")) {
            switch (tLog.getTableName()) {
                case "transaksi":
                    objectName = context.getString(R.string.transaction) + " #" + tLog.getPkTable();
                    break;
                case "toko_pembayaran":
                    objectName = context.getString(R.string.pembayaran) + " #" + tLog.getPkTable();
                    break;
            }
        }

        // Concatenating with "" turns a null description into the text "null" instead of throwing.
        String txt = "" + tLog.getDescription();
        if (!objectName.equals("")) {
            txt = objectName + " : " + txt;
        }
        holder.tvKeterangan.setText(txt);

        // The listener receives the position captured at bind time.
        holder.llDataContainer.setOnClickListener(view -> onItemClick(tLog, i, view));
    }
    // endregion
}
