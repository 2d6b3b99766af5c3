/*
 * Shows expense bills in a list with month headers, cost, quantity, payment type, badges and a
 * deleted-row shade. Each bind resets the optional views and then turns them on only as the bill's
 * fields require, because holders are reused. A bill's id also works as a marker that decides
 * whether the month header bar and divider appear above it. Tapping a row passes the bill and its
 * adapter position to the listener.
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
import com.galdanix.griyopos.model.ExpenseBill;

import java.util.List;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder> {
    private List<ExpenseBill> expenses;
    private Context context;
    private ExpenseListener listener;


    public interface ExpenseListener {
        void onItemClick(ExpenseBill expense, int pos);
    }

    public static class ExpenseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        LinearLayout topBar;
        TextView monthView;
        TextView monthlyTotalView;
        TextView monthlyCountView;
        TextView dateView;
        TextView itemNameView;
        TextView costView;
        TextView quantityView;
        TextView paymentTypeView;
        TextView noteView;
        TextView badgeView1;
        TextView badgeView2;

        LinearLayout transDivider;

        public ExpenseViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.clDataContainer);
            topBar = itemView.findViewById(R.id.llTop);
            monthView = itemView.findViewById(R.id.tvBulan);
            monthlyTotalView = itemView.findViewById(R.id.tvSumPricePerBulan);
            monthlyCountView = itemView.findViewById(R.id.tvSumNumPerBulan);
            dateView = itemView.findViewById(R.id.tvTanggal);
            itemNameView = itemView.findViewById(R.id.tvNamaItem);
            costView = itemView.findViewById(R.id.tvBiaya);
            quantityView = itemView.findViewById(R.id.tvJumlah);
            paymentTypeView = itemView.findViewById(R.id.tvTunaiNonTunai);
            noteView = itemView.findViewById(R.id.tvKeterangan);
            badgeView1 = itemView.findViewById(R.id.tv2);
            badgeView2 = itemView.findViewById(R.id.tv3);

            transDivider = itemView.findViewById(R.id.dvdTrans);
        }
    }

    public ExpenseAdapter(Context context, List<ExpenseBill> expenses, ExpenseListener listener) {
        this.expenses = expenses;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_pengeluaran, parent, false);
        return new ExpenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseViewHolder holder, int position) {
        ExpenseBill expense = expenses.get(position);

        LocaleFormatter formatter = new LocaleFormatter(context);

        // The badges start hidden on every bind, so a recycled holder does not keep a badge from
        // an earlier bill.
        holder.badgeView1.setVisibility(View.GONE);
        holder.badgeView2.setVisibility(View.GONE);

        // Bill id "1" shows both the header bar and the divider, "top" shows only the bar, and any
        // other id hides both.
        if (expense.getBillId().contentEquals("1"))
        {
            holder.topBar.setVisibility(View.VISIBLE);
            holder.transDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            if (expense.getBillId().contentEquals("top"))
            {
                holder.topBar.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.topBar.setVisibility(View.GONE);
            }

            holder.transDivider.setVisibility(View.GONE);
        }


        // The header's total and count come from the bill's balance and amount fields. They are
        // shown on every row but seen only where the bar is visible.
        String sumTotal = formatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(expense.getBalance())));
        holder.monthlyTotalView.setText(sumTotal);
        holder.monthlyCountView.setText(expense.getAmount());

        String b_tanggal = formatter.parseLocalDate(expense.getBillDate());

        // The month label is cleared first, so an empty localized date leaves it blank.
        holder.monthView.setText("");

        if (!b_tanggal.contentEquals(""))
        {
            // The month label takes the second and third space-separated tokens of the localized
            // date, so a text "a b c d" gives "b c". The date text must have at least three
            // tokens.
            final String[] dateParts = b_tanggal.split(" ");
            holder.monthView.setText(dateParts[1] + " " + dateParts[2]);
        }


        holder.dateView.setText(b_tanggal);
        holder.itemNameView.setText(expense.getItemName());

        // A purchase id that is present and not "0" replaces the item name with the purchase
        // label.
        if (!NumberUtils.isEmpty(expense.getPurchaseId()))
        {
            if (!expense.getPurchaseId().equals("0"))
            {
                holder.itemNameView.setText(context.getString(R.string.pembelian));
            }
        }



        // A non-empty supplier name overrides both the item name and the plain purchase label. It
        // gives "<debt payment label>: supplier", or the upper-case purchase label with the
        // supplier when a purchase id is set.
        if (!expense.getSupplierName().equals(""))
        {
            String purchase = context.getString(R.string.debt_pay);

            if (!NumberUtils.isEmpty(expense.getPurchaseId()))
            {
                if (!expense.getPurchaseId().equals("0"))
                {
                    purchase = context.getString(R.string.pembelian).toUpperCase();
                }
            }

            purchase += ": " + expense.getSupplierName();

            holder.itemNameView.setText(purchase);
        }

        // Checked after all overrides, so "-" appears only when no step produced a name.
        if (holder.itemNameView.getText().equals(""))
        {
            holder.itemNameView.setText("-");
        }

        String cost = formatter.formatCurrency(Double.valueOf(NumberUtils.parseDoubleSafe(expense.getCost())));

        holder.costView.setText(cost);

        // Quantity is shown only when it is above zero, as a plain number followed by the unit.
        // Zero or unparseable values clear the field.
        if (NumberUtils.parseDoubleSafe(expense.getQuantity()) > 0)
        {
            String qty = NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(expense.getQuantity())) + " " + expense.getUnit();

            holder.quantityView.setText(qty);
        }
        else
        {
            holder.quantityView.setText("");
        }


        // Only "0" counts as non-cash, in blue. Any other value, including an unexpected one,
        // shows cash in green.
        if (expense.getIsCashFund().equals("0"))
        {
            holder.paymentTypeView.setText(context.getString(R.string.non_cash));
            holder.paymentTypeView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_blue_sm,null));
        }
        else
        {
            holder.paymentTypeView.setText(context.getString(R.string.cash));
            holder.paymentTypeView.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_green_sm,null));
        }

        holder.noteView.setVisibility(View.VISIBLE);
        holder.noteView.setText(expense.getDescription());

        // The note is made visible first and then hidden when NumberUtils.isEmpty reports an empty
        // description.
        if (NumberUtils.isEmpty(expense.getDescription()))
        {
            holder.noteView.setVisibility(View.GONE);
        }

        // Deduction "1" and "2" each show a different badge, and other values show neither.
        if (expense.getDeduction().equals("1"))
            holder.badgeView1.setVisibility(View.VISIBLE);

        if (expense.getDeduction().equals("2"))
            holder.badgeView2.setVisibility(View.VISIBLE);

        // Rows flagged deleted with "1" get the darker grey background, and all others the light
        // grey.
        int bgColor = context.getResources().getColor(R.color.grey_50, null);

        if (expense.getIsDeleted().equals("1"))
        {
            bgColor = context.getResources().getColor(R.color.grey_400, null);
        }

        holder.container.setBackgroundColor(bgColor);

        // The position captured at bind time is the one reported to the listener.
        holder.container.setOnClickListener(v->onItemClick(expense, position, v));
    }

    private void onItemClick(ExpenseBill expense, final int position, View view)
    {
        listener.onItemClick(expense, position);
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }
}
