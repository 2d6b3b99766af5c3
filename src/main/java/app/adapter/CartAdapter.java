/*
 * Binds cart line items to rows of R.layout.item_cart. Each row shows name, optional code,
 * quantity, unit, note, unit price, a struck-through original price, subtotal, discount lines and,
 * for admins, profit or loss. Display flags for profit, unit, code and numbering are read from
 * SettingDao once in the constructor and count as on only when they equal "1". onBindViewHolder
 * works through numbered steps: it hides conditional views before deciding on them, because
 * holders are recycled, and collapses rows whose quantity is zero or less. Taps on the row, delete
 * button, discount description and note label reach the CartItemListener with the item and its
 * bound position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.User;

import java.util.List;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    // --- Click Handlers ---

    private void handleItemClick(Item item, int position, View view) {
        // Each handler passes the item and position on to the listener given at construction and
        // drops the view argument, so that listener must be non-null by the first tap.
        listener.onItemClick(item, position);
    }

    private void handleDeleteClick(Item item, int position, View view) {
        listener.onDeleteClick(item, position);
    }

    private void handleDiscountClick(Item item, int position, View view) {
        listener.onDiscountClick(item, position);
    }

    private void handleNoteClick(Item item, int position, View view) {
        listener.onNoteClick(item, position);
    }

    // --- Adapter Fields ---

    private Context context;
    private CartItemListener listener;
    /**
     * The list is kept by reference, not copied; positions index straight into it and getItemCount
     * reads its current size.
     */
    private List<Item> items;

    // --- Dependencies ---

    private SettingDao settings;

    // --- State Variables (Non-Final) ---

    private boolean hideDetails = false;
    private String showProfit = "";
    private String showUnit = "";
    private String showCode = "";
    private String showNumbering = "";

    // --- Constructor ---

    public CartAdapter(Context context, List<Item> items, CartItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.settings = new SettingDao(context);

        // Cache display preferences
        this.showProfit = settings.getTrxShowProfit();
        this.showUnit = settings.getItemUseUnit();
        this.showCode = settings.getItemUseCode();
        this.showNumbering = settings.getTrxShowUrut();
    }

    // --- RecyclerView Core Methods ---

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_cart, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, final int position) {
        final Item item = items.get(position);
        final LocaleFormatter formatter = new LocaleFormatter(context);

        // --- 1. Hiding Empty/Zero Quantity Items ---
        if (item.getJumlah() <= 0) {
            // A quantity of zero or less sets GONE and also 0x0 layout params, so the recycled row
            // takes no space; binding stops here, e.g. jumlah 0 skips every later step.
            holder.container.setVisibility(View.GONE);
            holder.container.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return;
        } else {
            // Full-width, wrap-height params are restored on this path because the same holder may
            // have been collapsed for an earlier item.
            holder.container.setVisibility(View.VISIBLE);
            holder.container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }

        // --- 2. Name and Numbering ---
        String nama = item.getNama();

        // Prefix the position when numbering is enabled and the cart has more than one item
        if (showNumbering.equals("1") && items.size() > 1) {
            // The number is the adapter position plus one, e.g. position 0 gives "1. " plus the
            // name, so rows hidden in step 1 still use up a number.
            nama = (position + 1) + ". " + nama;
        }

        // Set the final, possibly prefixed, name
        holder.nameText.setText(nama);

        // --- 3. Item Code ---
        holder.codeText.setVisibility(View.GONE);
        // The code shows only when its flag is on and the code string is non-empty; the GONE set
        // just above clears what a reused holder showed before.
        if (showCode.equals("1") && !item.getKode().equals("")) {
            holder.codeText.setText(item.getKode());
            holder.codeText.setVisibility(View.VISIBLE);
        }

        // --- 4. Quantity ---
        if (item.getIs_decimal().contentEquals("1") || item.getId_item().contentEquals("0")) {
            // Decimal items and items with id "0" get their quantity from
            // NumberUtils.roundToString with 3 as its second argument; all others use intValue,
            // which drops the fraction, e.g. 2.7 shows as 2.
            holder.qtyText.setText(NumberUtils.roundToString(item.getJumlah(), 3));
        } else {
            holder.qtyText.setText(String.valueOf(item.getJumlah().intValue()));
        }

        // --- 5. Item Note ---
        holder.noteText.setVisibility(View.GONE);
        // An empty note string leaves the note hidden.
        if (!item.getItem_note().equals("")) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(item.getItem_note());
        }

        // --- 6. Unit ---
        holder.unitText.setVisibility(View.GONE);
        if (showUnit.equals("1")) {
            holder.unitText.setVisibility(View.VISIBLE);
            // The unit abbreviation is lowercased before display.
            holder.unitText.setText(item.getUnit_singkatan().toLowerCase());
        }

        // --- 7. Base Calculations & Variables ---
        final double totalItem = item.getJumlah();
        // The price string is parsed with parseDoubleSafe, and the subtotal is quantity times
        // price, e.g. 3 × 1500 = 4500.
        final double hargaSatuan = NumberUtils.parseDoubleSafe(item.getHarga());
        final double hargaSubtotal = totalItem * hargaSatuan;
        final boolean isVarian = item.getIs_varian().equals("1");

        // --- 8. Num Available Discount ---
        holder.discountNumText.setVisibility(View.GONE);
        // Only non-variant items using the num-available rule get this line. The calculator's
        // result is subtracted from the gross, and only a positive remainder is shown and written
        // back into the item through setDiskon_num, so binding changes the item; e.g. gross 3000
        // and a result of 2500 show "- 500".
        if (item.isUse_num_available() && !isVarian) {
            double diskon = DiscountCalculator.calculateItemTotal(
                    item,
                    totalItem,
                    hargaSatuan,
                    NumberUtils.parseDoubleSafe(item.getJumlah_num()),
                    NumberUtils.parseDoubleSafe(item.getHarga_jual_num())
            );
            double gross = item.getJumlah() * hargaSatuan;
            double total = gross - diskon;
            if (total > 0) {
                String disNum = "- " + formatter.formatNumber(total);
                item.setDiskon_num(String.valueOf(total));
                holder.discountNumText.setVisibility(View.VISIBLE);
                holder.discountNumText.setText(disNum);
            }

        }

        // --- 9. Discount Description (Percentage, @, fixed) ---
        holder.discountDescText.setText("");
        // Each branch fills the description only for a positive amount and otherwise leaves the ""
        // set above; every text it sets starts with a space.
        if (item.getJenis_diskon().equals("%")) {
            double persen = NumberUtils.parseDoubleSafe(item.getDiskon_persen());
            // The percent shows when percent/100 times the subtotal is positive, e.g. 10 on a 4500
            // subtotal gives 450, so the text is the percent followed by "%".
            if ((persen / 100) * hargaSubtotal > 0) {
                String jenis_diskon = "";
                jenis_diskon += " " + NumberUtils.toPlainString(persen) + "%";
                holder.discountDescText.setText(jenis_diskon);
            }
        } else if (item.getJenis_diskon().equals("@")) {
            // The stored discount is spread per unit; the quantity is above zero here because step
            // 1 returned otherwise, e.g. 600 over 3 units shows " @" with 200.
            double diskon = NumberUtils.parseDoubleSafe(item.getDiskon()) / item.getJumlah();
            if (diskon > 0) {
                String jenis_diskon = "";
                jenis_diskon += " @" + formatter.formatNumber(diskon);
                holder.discountDescText.setText(jenis_diskon);
            }
        } else {
            // Any other discount type shows the stored discount amount as it is.
            double diskon = NumberUtils.parseDoubleSafe(item.getDiskon());
            if (diskon > 0) {
                String jenis_diskon = "";
                jenis_diskon += " " + formatter.formatNumber(diskon);
                holder.discountDescText.setText(jenis_diskon);
            }
        }

        // --- 10. Unit Price (General) ---
        String firsPrice = formatter.formatNumber(hargaSatuan);
        holder.unitPriceText.setText(firsPrice);

        // --- 11. Subtotal ---
        holder.subtotalText.setText(formatter.formatNumber(hargaSubtotal));

        // --- 12. Discount ---
        final double nominalDiskon = NumberUtils.parseDoubleSafe(item.getDiskon());
        // This line uses getDiskon whatever the discount type, and the same amount is passed to
        // the profit calculation below.
        holder.discountText.setVisibility(View.GONE);
        if (nominalDiskon > 0) {
            String disVal = "- " + formatter.formatNumber(nominalDiskon);
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(disVal);
        } else {
            holder.discountText.setText("");
        }

        // --- 13. Original Price/Variant Handling ---
        holder.originalPriceText.setVisibility(View.GONE);
        holder.variantText.setVisibility(View.GONE);

        if (item.getIs_varian().equals("1")) {
            holder.variantText.setVisibility(View.VISIBLE);
            holder.variantText.setText(item.getUnit_nama());
            String hargaSatuanonVar = formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga()));
            holder.unitPriceText.setText(hargaSatuanonVar); // Overwrite with variant price
        }

        // Prices are compared as formatted strings, so only a difference that survives formatting
        // shows; e.g. an original 12000 against a price of 10000 shows the original struck
        // through. Items with id "0" never show it.
        String oriFormat = formatter.formatNumberString(item.getHarga_ori());
        if (!oriFormat.equals(formatter.formatNumberString(item.getHarga()))
                && !item.getId_item().equals("0")) {
            String oriHarFormat = formatter.formatNumber(NumberUtils.parseDoubleSafe(item.getHarga_ori()));
            holder.originalPriceText.setText(oriHarFormat);
            holder.originalPriceText.setVisibility(View.VISIBLE);
            holder.originalPriceText.setPaintFlags(holder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // --- 14. Netto/Profit ---
        holder.profitText.setVisibility(View.GONE);
        // The stored user is loaded from AppPreferences on every bind; the profit line needs
        // getIsAdmin equal to "1" as well as the profit flag.
        User loadUser = AppPreferences.getInstance(context).loadUser();
        if (loadUser.getIsAdmin().equals("1") && showProfit.equals("1")) {
            // The color is reset to secondary each time because a reused holder may still carry
            // the loss color.
            holder.profitText.setTextColor(ContextCompat.getColor(context, R.color.font_black_secondary));
            holder.profitText.setVisibility(View.VISIBLE);

            double netto = DiscountCalculator.calculateProfit(
                    settings,
                    item,
                    item.getJumlah(),
                    hargaSatuan,
                    NumberUtils.parseDoubleSafe(item.getJumlah_num()),
                    NumberUtils.parseDoubleSafe(item.getHarga_jual_num()),
                    nominalDiskon
            );

            String prof = context.getString(R.string.profit);
            // A negative result is shown as its absolute value under the rugi label in the accent
            // color, e.g. -1500 shows the rugi label with 1500.
            if (netto < 0) {
                netto *= -1;
                prof = context.getString(R.string.rugi);
                holder.profitText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
            String outProfit = prof + ": " + formatter.formatNumber(netto);
            holder.profitText.setText(outProfit);
        }

        // --- 15. Hide Details ---
        if (hideDetails) {
            // This step runs after all the others, so it overrides their visibility choices for
            // these six views.
            holder.profitText.setVisibility(View.GONE);
            holder.noteLabel.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            holder.discountDescText.setVisibility(View.GONE);
            holder.discountNumText.setVisibility(View.GONE);
        }

        // --- 16. Event Listeners ---
        holder.container.setOnClickListener(view -> handleItemClick(item, position, view));
        holder.deleteButton.setOnClickListener(view -> handleDeleteClick(item, position, view));
        holder.discountDescText.setOnClickListener(view -> handleDiscountClick(item, position, view));
        holder.noteLabel.setOnClickListener(view -> handleNoteClick(item, position, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // --- RecyclerView ViewHolder ---

    public static class CartViewHolder extends RecyclerView.ViewHolder {
        TextView qtyText;
        TextView unitText;
        TextView nameText;
        TextView codeText;
        TextView variantText;
        TextView noteText;
        TextView noteLabel;
        TextView unitPriceText;
        TextView originalPriceText;
        TextView profitText;
        TextView subtotalText;
        TextView discountText;
        TextView discountNumText;
        TextView discountDescText;
        LinearLayout container;
        TextView deleteButton;

        public CartViewHolder(View itemView) {
            super(itemView);

            // Initialization of ViewHolder elements
            qtyText = itemView.findViewById(R.id.tvJumlah);
            unitText = itemView.findViewById(R.id.tvSatuan);
            nameText = itemView.findViewById(R.id.tvNama);
            codeText = itemView.findViewById(R.id.tvKode);
            variantText = itemView.findViewById(R.id.tvUnitVar);
            noteText = itemView.findViewById(R.id.tvItemNote);
            noteLabel = itemView.findViewById(R.id.tvLabelNote);
            unitPriceText = itemView.findViewById(R.id.tvHargaSatuan);
            originalPriceText = itemView.findViewById(R.id.tvHargaOri);
            profitText = itemView.findViewById(R.id.tvProfit);
            subtotalText = itemView.findViewById(R.id.tvSubtotal);
            discountText = itemView.findViewById(R.id.tvDiskon);
            discountNumText = itemView.findViewById(R.id.tvDiskonNum);
            discountDescText = itemView.findViewById(R.id.tvDiskonDesc);
            container = itemView.findViewById(R.id.clDataContainer);
            deleteButton = itemView.findViewById(R.id.btnDelete);
        }
    }

    // --- Listener Interface ---

    public interface CartItemListener {
        /**
         * Each callback gets the item and the position captured when the row was last bound.
         */
        void onItemClick(Item item, int position);

        void onNoteClick(Item item, int position);

        void onDiscountClick(Item item, int position);

        void onDeleteClick(Item item, int position);
    }
}
