/*
 * Shows the lines of one transaction and passes taps to a TransactionDetailListener together with
 * the row position. Each line shows quantity, unit price, subtotal, discounts, notes, an internal
 * status flag and, for permitted users, profit or loss. Display settings are read once in the
 * constructor, while the item record and the logged-in user are looked up on every bind. Each bind
 * computes quantity, price and margin from the line's string fields, switching to the variant
 * fields when the line has a unit variant.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.TransaksiDetail;

import java.util.List;

import app.dao.ItemDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class TransactionDetailAdapter extends RecyclerView.Adapter<TransactionDetailAdapter.TransactionDetailViewHolder> {

    private List<TransaksiDetail> details;
    private Context context;
    private TransactionDetailListener listener;
    /**
     * Queried on every bind to fetch the stored item record, from which the item code is read.
     */
    private ItemDao itemRepository;
    private String showProfit = "";
    private String showItemCode = "";
    private String discountSetting = "";
    private String showQuantityUnit = "";
    private String showItemNumbering = "";

    public TransactionDetailAdapter(Context context, List<TransaksiDetail> details, TransactionDetailListener listener) {
        this.details = details;
        this.context = context;
        this.listener = listener;

        SettingDao ms = new SettingDao(context);
        showProfit = ms.getTrxShowProfit();
        showItemCode = ms.getItemUseCode();
        discountSetting = ms.getItemUseStock();
        showQuantityUnit = ms.getItemUseUnit();
        showItemNumbering = ms.getTrxShowUrut();
        itemRepository = new ItemDao(context);
    }

    @Override
    public TransactionDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_transaksi_detail, parent, false);

        return new TransactionDetailViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(TransactionDetailViewHolder holder, int position) {
        final TransaksiDetail trxDetail = details.get(position);

        LocaleFormatter lf = new LocaleFormatter(context);
        Item item = itemRepository.findById(trxDetail.getId_item());

        // Mark custom items once, even when the row is bound again
        if(trxDetail.getId_item().contentEquals("0") && !trxDetail.getNama_item().endsWith(" [*]")) {
            trxDetail.setNama_item(trxDetail.getNama_item() + " [*]");
        }

        String nama = trxDetail.getNama_item();

        // Numbering appears only when the transaction has more than one line.
        if(showItemNumbering.equals("1") && details.size()> 1) {
            nama = (position + 1) + ". " + nama;
        }

        holder.nameText.setText(nama);
        holder.codeText.setVisibility(View.GONE);
        // The code comes from the stored item record rather than from the transaction line itself.
        if(showItemCode.equals("1") && !item.getKode().equals("")) {
            holder.codeText.setText(item.getKode());
            holder.codeText.setVisibility(View.VISIBLE);
        }

        holder.itemNoteText.setVisibility(View.GONE);
        if(!trxDetail.getItem_note().equals("")) {
            holder.itemNoteText.setVisibility(View.VISIBLE);
            holder.itemNoteText.setText(trxDetail.getItem_note());
        }

        // Every amount is parsed from a string through parseDoubleSafe before any arithmetic.
        double d_qty = NumberUtils.parseDoubleSafe(trxDetail.getJumlah());
        double d_harga = NumberUtils.parseDoubleSafe(trxDetail.getHarga());
        double d_harga_pokok = NumberUtils.parseDoubleSafe(trxDetail.getHarga_pokok());
        double d_rekap = NumberUtils.parseDoubleSafe(trxDetail.getRekap_harga_detail());

        double d_diskon = NumberUtils.parseDoubleSafe(trxDetail.getDiskon());
        double d_diskon_num = NumberUtils.parseDoubleSafe(trxDetail.getDiskon_num());

        String t_qty_var = trxDetail.getSatuan().toLowerCase();
        // A unit-variant id other than "0" switches price, quantity and unit name to the variant
        // fields. In that case the margin becomes the recorded total minus the variant cost price.
        if(!trxDetail.getId_unit_var().equals("0")) {
            d_harga = NumberUtils.parseDoubleSafe(trxDetail.getHarga_var());
            d_qty = NumberUtils.parseDoubleSafe(trxDetail.getJumlah_var());

            double d_harga_pokok_var = NumberUtils.parseDoubleSafe(trxDetail.getHarga_pokok_var());
            double d_total = d_rekap - d_harga_pokok_var;
            d_rekap = d_total;
            t_qty_var = trxDetail.getSatuan_var().toLowerCase();
        } else {
            // Without a variant, the margin is the recorded total minus cost price times quantity;
            // 50000 − 4000 × 10 gives a profit of 10000.
            d_rekap = d_rekap - (d_harga_pokok * d_qty);
        }

        // The subtotal is quantity times price before discounts, so 3 × 15000 gives 45000.
        double d_total = d_qty * d_harga;

        // The unit name is blanked unless unit display is "1"; that blank also decides the label
        // of the quantity discount further down.
        if(!showQuantityUnit.equals("1")) {
            t_qty_var = "";
        }

        String qty_var = NumberUtils.toPlainString(d_qty) + " " + t_qty_var;
        holder.quantityText.setText(qty_var);
        holder.unitPriceText.setText(lf.formatNumber(d_harga));
        holder.subtotalText.setText(lf.formatNumber(d_total));

        holder.profitText.setVisibility(View.GONE);
        // Profit shows only when both the user's profit access and the profit setting equal "1".
        if(AppPreferences.getInstance(context).loadUser().getProfitAccess().equals("1") && showProfit.equals("1")) {
            holder.profitText.setVisibility(View.VISIBLE);

            String p = "";
            // A margin of zero counts as profit. A negative margin such as −2500 shows the loss
            // label with 2500 in the accent color.
            if(d_rekap >= 0) {
                String v = lf.formatNumber(d_rekap);
                p = context.getString(R.string.profit) + " " + v;
                holder.profitText.setTextColor(context.getColor(R.color.green_900));
            } else {
                String v = lf.formatNumber(d_rekap * -1D);
                p = context.getString(R.string.rugi) + " " + v;
                holder.profitText.setTextColor(context.getColor(R.color.colorAccent));
            }

            holder.profitText.setText(p);
        }

        holder.discountLayout.setVisibility(View.GONE);
        holder.discountNumLayout.setVisibility(View.GONE);
        // There are two discount kinds: an amount shown with its note, and a quantity-based one
        // whose note is followed by a unit word.
        if(d_diskon > 0) {
            holder.discountLayout.setVisibility(View.VISIBLE);
            String o = "- " + lf.formatNumber(d_diskon);
            holder.discountText.setText(o);
            holder.discountNoteText.setText(trxDetail.getDiskon_note());
        }

        if(d_diskon_num > 0) {
            holder.discountNumLayout.setVisibility(View.VISIBLE);
            String n = "- " + lf.formatNumber(d_diskon_num);
            holder.discountNumText.setText(n);

            String satuan = trxDetail.getSatuan().toLowerCase();

            // When units are hidden, the quantity discount uses the lowercased item_s text instead
            // of the unit name.
            if(t_qty_var.equals("")) {
                satuan = context.getString(R.string.item_s).toLowerCase();
            }

            String s = trxDetail.getDiskon_num_note() + " " + satuan;
            holder.discountNumNoteText.setText(s);
        }

        holder.statLayout.setVisibility(View.GONE);

        // The status block shows when there is an internal note or a status other than "0". Status
        // "0" keeps the note but hides the flag, and statuses "1", "2" and "3" pick the red,
        // yellow and green flags.
        if(!NumberUtils.isEmpty(trxDetail.getInternal_note()) || !trxDetail.getInternal_stat().equals("0")) {
            holder.statLayout.setVisibility(View.VISIBLE);

            holder.internalNoteText.setText(trxDetail.getInternal_note());

            holder.internalStatText.setVisibility(View.VISIBLE);

            if(trxDetail.getInternal_stat().equals("0")) {
                holder.internalStatText.setVisibility(View.GONE);
            }

            if(trxDetail.getInternal_stat().equals("1")) {
                holder.internalStatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_red, 0, 0, 0);
            } else if(trxDetail.getInternal_stat().equals("2")) {
                holder.internalStatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_yellow, 0, 0, 0);
            } else if(trxDetail.getInternal_stat().equals("3")) {
                holder.internalStatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flag_green, 0, 0, 0);
            }
        }

        // The white background is set on every bind so a recycled row never carries over another
        // color.
        holder.container.setBackground(context.getResources().getDrawable(R.color.pure_white, null));
        // The captured position is the index in details and is passed back with the line.
        holder.container.setOnClickListener(view -> onDetailClicked(trxDetail, position, view));

    }

    private void onDetailClicked(TransaksiDetail detail, int position, View view) {
        listener.onDetailSelected(detail, position);
    }

    public static class TransactionDetailViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView quantityText;
        TextView unitPriceText;
        TextView nameText;
        TextView codeText;
        TextView itemNoteText;
        TextView subtotalText;
        TextView discountText;
        TextView discountNumText;
        TextView discountNoteText;
        TextView profitText;
        TextView discountNumNoteText;
        LinearLayout discountLayout;
        LinearLayout discountNumLayout;
        LinearLayout statLayout;
        TextView internalStatText;
        TextView internalNoteText;

        public TransactionDetailViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            quantityText = itemView.findViewById(R.id.tvJumlah);
            unitPriceText = itemView.findViewById(R.id.tvHargaSatuan);
            nameText = itemView.findViewById(R.id.tvNama);
            codeText = itemView.findViewById(R.id.tvKode);
            itemNoteText = itemView.findViewById(R.id.tvItemNote);
            subtotalText = itemView.findViewById(R.id.tvSubtotal);
            discountText = itemView.findViewById(R.id.tvDiskon);
            discountNumText = itemView.findViewById(R.id.tvDiskonNum);
            discountNoteText = itemView.findViewById(R.id.tvDiskonNote);
            discountNumText = itemView.findViewById(R.id.tvDiskonNum);
            profitText = itemView.findViewById(R.id.tvProfit);
            discountNumNoteText = itemView.findViewById(R.id.tvDiskonNumNote);
            discountLayout = itemView.findViewById(R.id.llDiskon);
            discountNumLayout = itemView.findViewById(R.id.llDiskonNum);
            statLayout = itemView.findViewById(R.id.llStat);
            internalStatText = itemView.findViewById(R.id.tvInternalStat);
            internalNoteText = itemView.findViewById(R.id.tvInternalNote);
        }
    }

    public interface TransactionDetailListener {
        void onDetailSelected(TransaksiDetail data, int pos);
    }
}
