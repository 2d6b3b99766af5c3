/*
 * Builds the rows of a sales item picker, one per Item, in a grid or list layout chosen by the
 * gridMode setting. A full bind calls bindItem and then attaches click and long-click listeners
 * that forward to OnItemActionListener. A bind with an Item payload runs bindItem alone and keeps
 * the listeners from the last full bind. bindItem first resets each optional view and then applies
 * the settings flags and the item's fields. It also changes the Item itself: it sets need_sync on
 * the first rows and, for a variant, replaces its harga with harga_varian.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;

import java.io.File;
import java.util.List;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.DiscountCalculator;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

/**
 * Adapter for the transaction item picker. Display flags come from SettingDao once, in the
 * constructor, so a settings change only shows after a new adapter is built. Every flag is on only
 * when it equals "1".
 */
public class TransactionItemAdapter extends RecyclerView.Adapter<TransactionItemAdapter.ItemViewHolder> {

    String showProfit = "";
    String showImage = "";
    String showCode = "";
    String showStock = "";
    String showUnitSuffix = "";
    /**
     * showExpiry, showSupplier and gridMode have no initial value, and bindItem or
     * onCreateViewHolder calls equals on them, so SettingDao must return a non-null value for
     * each.
     */
    String showExpiry;
    String showSupplier;
    String gridMode;
    String showMaterial = "";
    String showMaterialList = "";
    private Context context;
    LocaleFormatter formatter;
    private List<Item> items;
    private OnItemActionListener listener;
    /**
     * Kept after construction because DiscountCalculator.calculateProfit reads it on every bind.
     */
    private SettingDao settings;

    /**
     * Both containers in a row report to the same onItemSelected and onItemLongPressed, so a tap
     * anywhere on the card has the same effect.
     */
    public interface OnItemActionListener {
        void onItemSelected(Item item, int position);

        void onItemLongPressed(Item item, int position);

        void onQuantityClicked(Item item, int position);

        void onMinusClicked(Item item, int position);
    }

    public TransactionItemAdapter(Context context, List<Item> items, OnItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        formatter = new LocaleFormatter(context);
        settings = new SettingDao(context);
        showCode = settings.getItemUseCode();
        showProfit = settings.getTrxShowProfit();
        showImage = settings.getTrxShowImage();
        showStock = settings.getItemUseStock();
        showUnitSuffix = settings.getItemUseUnit();
        showExpiry = settings.getTrxShowExpired();
        showSupplier = settings.getTrxShowSupplier();
        showMaterial = settings.getItemUseMaterial();
        showMaterialList = settings.getItemUseMaterialShowList();
        gridMode = settings.getTrxUseGrid();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row in one adapter uses the same layout; both layouts must
        // contain every id that ItemViewHolder looks up.
        if (gridMode.equals("1")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_input_transaksi_grid, parent, false);
            return new ItemViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_input_transaksi, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Item item = items.get(position);

        // Content is bound before the listeners are attached; the listeners capture this item and
        // position for later taps.
        bindItem(holder, item, position);

        holder.container.setOnClickListener(v -> onContainerClick(item, position, v));
        holder.container2.setOnClickListener(v -> onContainer2Click(item, position, v));
        holder.jumlahText.setOnClickListener(v -> onJumlahClick(item, position, v));
        holder.minusText.setOnClickListener(v -> onMinusClick(item, position, v));

        holder.container.setOnLongClickListener(v -> onContainerLongClick(item, position, v));
        holder.container2.setOnLongClickListener(v -> onContainer2LongClick(item, position, v));
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Only a non-empty payload list whose first element is an Item gives a partial bind. Any
        // other call goes to super, which runs the two-argument onBindViewHolder. The partial path
        // reads items.get(position) rather than the payload object.
        if (payloads == null || payloads.isEmpty() || !(payloads.get(0) instanceof Item)) {
            super.onBindViewHolder(holder, position, payloads); // full bind
        } else {
            // The listeners are not reattached here, so they keep the item and position captured
            // at the last full bind.
            bindItem(holder, items.get(position), position);
        }
    }

    /**
     * Holders are recycled, so each optional view is reset to a default before its condition is
     * checked; a branch that only sets something visible depends on that reset.
     */
    private void bindItem(ItemViewHolder holder, Item item, int position) {
        holder.satuanContainer.setVisibility(View.GONE);

        boolean isVarian = item.getIs_varian().equals("1");

        //highlight yang harganya bisa diubah
        //default
        holder.container.setBackgroundColor(Color.TRANSPARENT);
        // A row whose price can be changed gets a yellow background here and a yellow border just
        // below.
        if (item.getIs_allow_change_price().contentEquals("1")) {
            int color = context.getResources().getColor(R.color.yellow_100, null);
            holder.container.setBackgroundColor(color);
        }

        //default border
        holder.container2.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_white_xs, null));

        if (item.getIs_allow_change_price().contentEquals("1")) {
            int color = context.getResources().getColor(R.color.yellow_100, null);
            holder.container2.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_yellow_xs, null));
        }


        // In grid mode, an item with a quantity above zero swaps to the red-edged border variant.
        // The yellow or white base still follows is_allow_change_price, which gives four border
        // outcomes in all.
        if (gridMode.equals("1")) {

            if (item.getJumlah() > 0) {

                if (item.getIs_allow_change_price().contentEquals("1")) {
                    holder.container2.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_yellow_red_xs, null));
                } else {
                    holder.container2.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_border_white_red_xs, null));
                }
            }


        }


        //Item Code
        holder.kodeText.setVisibility(View.GONE);
        // The code line appears only when the setting is on and the item's code is not an empty
        // string.
        if (showCode.equals("1")) {
            if (!item.getKode().equals("")) {
                holder.kodeText.setText(item.getKode());
                holder.kodeText.setVisibility(View.VISIBLE);
            }
        }


        //default jumlah container
        if (item.getJumlah() > 0) {
            // Decimal items show the quantity rounded to three places. Other items show intValue,
            // which truncates, so 2.5 shows as "2". A quantity of zero or less shows a grey "+"
            // and hides the minus control.
            if (item.getIs_decimal().contentEquals("1")) {
                holder.jumlahText.setText(NumberUtils.roundToString(item.getJumlah(), 3));
            } else {
                holder.jumlahText.setText(String.valueOf(item.getJumlah().intValue()));
            }

            holder.jumlahText.setBackgroundColor(context.getColor(R.color.green_800));
            holder.jumlahText.setTextColor(context.getColor(R.color.pure_white));
            holder.jumlahText.setTextSize(18);
            holder.minusText.setVisibility(View.VISIBLE);
        } else {
            holder.jumlahText.setTextSize(26);
            holder.jumlahText.setText("+");
            holder.jumlahText.setTextColor(context.getColor(R.color.grey_700));
            holder.jumlahText.setBackgroundColor(context.getColor(R.color.grey_200));
            holder.minusText.setVisibility(View.GONE);
        }

        //default showing image
        if (position <= 20) {
            item.setNeed_sync("x");
        }

        if (showImage.equals("1")) {
            holder.imageItem.setVisibility(View.VISIBLE);

            // The placeholder is set first, so a missing file or a failed decode leaves the
            // placeholder showing.
            holder.imageItem.setImageResource(R.drawable.lamp_black);

            if (item.getNeed_sync().equals("x")) {
                try {

                    // The file name is built from the id, so an item with id 7 looks for
                    // "Product_7.jpg" under the path MediaStoreHelper gives.
                    final String productImage = MediaStoreHelper.getEmptyPath() + "Product_" + item.getId_item() + ".jpg";

                    File file = MediaStoreHelper.getStorageFile(productImage);

                    if (file.exists()) {
                        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                        holder.imageItem.setImageBitmap(b);
                    }

                } catch (Exception e) {
                }
            }
        } else {
            holder.imageItem.setVisibility(View.GONE);
        }

        //Default nama
        //default nama item
        holder.namaText.setText(item.getNama());
        //default satuan
        holder.satuanText.setText(item.getUnit_nama());


        // harga is read before the variant branch overwrites the Item's price. For a variant it
        // is then set to harga_varian in that branch. This value feeds the profit calculation.
        double harga = NumberUtils.parseDoubleSafe(item.getHarga());
        String strHarga = "";

        strHarga = formatter.formatCurrency(harga);
        holder.hargaText.setText(strHarga);

        holder.hargaNumText.setVisibility(View.GONE);

        // The extra price line is shown only for items that are not variants. It joins the
        // formatted harga_jual_num, " @" and jumlah_num.
        if (item.isUse_num_available()) {

            if (!isVarian) {
                holder.hargaNumText.setVisibility(View.VISIBLE);
                double harga_num = NumberUtils.parseDoubleSafe(item.getHarga_jual_num());
                String strHarga_num = "";
                strHarga_num = formatter.formatCurrency(harga_num);

                strHarga_num = strHarga_num + " @" + item.getJumlah_num();

                holder.hargaNumText.setText(strHarga_num);
            }
        }


        //default varian harga ori
        holder.hargaOriText.setVisibility(View.GONE);

        holder.unitVarText.setVisibility(View.GONE);

        // setHarga writes harga_varian into the model, so after the first bind harga and
        // harga_varian are equal. The comparison below and every later bind of this Item then read
        // the variant price.
        if (isVarian) {
            double varian = 0;

            //reset harga jual menjadi harga varian
            item.setHarga(item.getHarga_varian());

            holder.unitVarText.setVisibility(View.VISIBLE);
            holder.unitVarText.setText(item.getUnit_nama().toUpperCase());

            varian = NumberUtils.parseDoubleSafe(item.getHarga_varian());
            harga = varian;

            strHarga = formatter.formatCurrency(varian);
            holder.hargaText.setText(strHarga);

        }

        // The two prices are compared after formatting, so values that format the same count as
        // equal. For example, harga_ori 12000 against harga 10000 shows 12000 struck through.
        String hargaOri = formatter.formatNumberString(item.getHarga_ori());

        if (!hargaOri.equals(formatter.formatNumberString(item.getHarga()))) {

            double hargaOriD = NumberUtils.parseDoubleSafe(item.getHarga_ori());

            String charge = formatter.formatCurrency(hargaOriD);

            holder.hargaOriText.setText(charge);
            holder.hargaOriText.setVisibility(View.VISIBLE);
            holder.hargaOriText.setPaintFlags(holder.hargaOriText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        }


        //Profit
        holder.profitText.setVisibility(View.GONE);

        // Profit is computed only when the stored user is an admin and the profit setting is on.
        // It is shown only when the profit is not zero and the quantity is above zero.
        if (AppPreferences.getInstance(context).loadUser().getIsAdmin().equals("1")) {
            if (showProfit.equals("1")) {
                holder.profitText.setTextColor(ContextCompat.getColor(context, R.color.font_black_secondary));

                // harga is the variant price for variants, because the branch above reassigned it.
                double profit = DiscountCalculator.calculateProfit(settings, item, item.getJumlah(),
                        harga,
                        NumberUtils.parseDoubleSafe(item.getJumlah_num()),
                        NumberUtils.parseDoubleSafe(item.getHarga_jual_num()));

                if (profit != 0) {
                    if (item.getJumlah() > 0) {
                        holder.profitText.setVisibility(View.VISIBLE);

                        //default
                        String purposeStr = context.getString(R.string.profit);

                        // A loss is shown as a positive amount under the rugi label in the accent
                        // color, so a profit of -1500 reads as that label, ": " and 1500 formatted
                        // as currency.
                        if (profit < 0) {
                            profit = profit * -1;
                            purposeStr = context.getString(R.string.rugi);
                            holder.profitText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        }

                        String strProfit = formatter.formatCurrency(profit);

                        strProfit = purposeStr + ": " + strProfit;
                        holder.profitText.setText(strProfit);
                    }
                }
            }
        }

        //Stock
        holder.stockText.setVisibility(View.GONE);
        // Stock is shown only when both the setting and the item's is_stok flag are "1"; the unit
        // short name is added only when the unit setting is on.
        if (showStock.equals("1")) {
            if (item.getIs_stok().equals("1")) {
                holder.stockText.setVisibility(View.VISIBLE);
                holder.stockText.setTextColor(ContextCompat.getColor(context, R.color.font_black_secondary));

                double stok = NumberUtils.parseDoubleSafe(item.getStok_kulakan());
                String strStok = "";

                if (showUnitSuffix.equals("1")) {
                    strStok = " " + item.getUnit_singkatan();
                }

                strStok = context.getString(R.string.stock) + ": " + NumberUtils.roundToString(stok, 3) + strStok;
                holder.stockText.setText(strStok);

                //highlight stok habis
                if (stok <= 0.0001) {
                    holder.stockText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                }
            }
        }

        // Variants always hide the stock line, even when it was made visible above.
        if (isVarian) {
            holder.stockText.setVisibility(View.GONE);
        }

        //Expired Date
        holder.expiredText.setVisibility(View.GONE);
        if (showExpiry.equals("1")) {
            // An empty expiry string leaves the line hidden; otherwise the text is "Exp: "
            // followed by the locally formatted date.
            if (!item.getTgl_exp().equals("")) {
                String expTimestamp = "Exp: " + formatter.parseLocalDate(item.getTgl_exp());
                holder.expiredText.setText(expTimestamp);
                holder.expiredText.setVisibility(View.VISIBLE);
            }
        }


        //supplier
        holder.supplierText.setVisibility(View.GONE);

        if (showSupplier.equals("1")) {
            //Set Supplier
            if (item.getId_pemasok().equals("0")) {

            } else {
                String nama_pemasok = item.getNama_pemasok();

                holder.supplierText.setText(nama_pemasok);

                holder.supplierText.setVisibility(View.VISIBLE);
            }
        }


        holder.materialText.setVisibility(View.GONE);

        // The material text needs both material settings on and a non-empty str_material.
        if (showMaterial.equals("1")) {

            if (showMaterialList.equals("1")) {
                if (!NumberUtils.isEmpty(item.getStr_material())) {

                    holder.materialText.setVisibility(View.VISIBLE);
                    holder.materialText.setText(item.getStr_material());
                }
            }

        }

    }


    private void onContainerClick(final Item item,
                                  final int position, View view) {

        listener.onItemSelected(item, position);
    }

    private void onContainer2Click(final Item item,
                                   final int position, View view) {

        listener.onItemSelected(item, position);
    }

    private void onJumlahClick(final Item item,
                               final int position, View view) {

        listener.onQuantityClicked(item, position);
    }

    private void onMinusClick(final Item item,
                              final int position, View view) {

        listener.onMinusClicked(item, position);
    }


    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    private boolean onContainerLongClick(final Item item,
                                         final int position, View view) {

        listener.onItemLongPressed(item, position);

        return true;
    }

    private boolean onContainer2LongClick(final Item item,
                                          final int position, View view) {

        listener.onItemLongPressed(item, position);

        return true;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows,
     * and the caller must notify the adapter afterwards.
     */
    public List<Item> getItems() {
        return items;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ConstraintLayout container2;
        LinearLayout satuanContainer;
        LinearLayout jumlahContainer;

        ImageView imageItem;

        TextView namaText;
        TextView kodeText;
        TextView unitVarText;
        TextView satuanText;
        TextView hargaText;
        TextView hargaOriText;
        TextView hargaNumText;
        TextView jumlahText;
        TextView minusText;

        TextView profitText;
        TextView stockText;

        TextView supplierText;

        TextView expiredText;

        TextView materialText;


        /**
         * Every id is looked up in whichever layout onCreateViewHolder inflated, grid or list.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llContainer);
            container2 = itemView.findViewById(R.id.llContainer2);
            satuanContainer = itemView.findViewById(R.id.llSatuanContainer);
            jumlahContainer = itemView.findViewById(R.id.llJumlah);

            imageItem = itemView.findViewById(R.id.imgItem);

            namaText = itemView.findViewById(R.id.tvNama);
            kodeText = itemView.findViewById(R.id.tvKode);
            unitVarText = itemView.findViewById(R.id.tvUnitVar);
            satuanText = itemView.findViewById(R.id.tvSatuan);

            hargaText = itemView.findViewById(R.id.tvHarga);
            hargaOriText = itemView.findViewById(R.id.tvHargaOri);
            hargaNumText = itemView.findViewById(R.id.tvHargaNum);
            jumlahText = itemView.findViewById(R.id.tvJumlah);
            minusText = itemView.findViewById(R.id.tvMinus);

            profitText = itemView.findViewById(R.id.tvProfit);
            stockText = itemView.findViewById(R.id.tvStock);

            supplierText = itemView.findViewById(R.id.tvSupplier);
            expiredText = itemView.findViewById(R.id.tvExpired);
            materialText = itemView.findViewById(R.id.tvMaterial);
        }


    }
}
