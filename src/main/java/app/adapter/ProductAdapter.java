/*
 * Shows a searchable list of products in a RecyclerView, one row per Item, and passes row taps to
 * an ItemClickListener. The constructor copies display switches from SettingDao once. For
 * non-admin users it also reads the stored permission JSON to decide whether the profit line is
 * hidden. onBindViewHolder uses those values to fill or hide each row's fields and to choose how
 * profit is worked out. Search goes through getFilter: ProductFilter matches names in
 * originalItems and replaces filteredItems, which both getItemCount and onBindViewHolder read, so
 * positions always refer to the filtered list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dao.SettingDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;

import com.google.gson.reflect.TypeToken;

import com.google.gson.Gson;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements Filterable {
    private Context context;
    /**
     * All three lists start as the same list object passed to the constructor. ProductFilter
     * always searches originalItems and only filteredItems is replaced by search results, so
     * getItems keeps returning the full list whatever the filter shows.
     */
    private List<Item> originalItems;
    private List<Item> filteredItems;
    private List<Item> allItems;


    /**
     * Each show flag is a setting value copied once in the constructor, and only the string "1"
     * turns the matching row field on; later setting changes reach the list only through a new
     * adapter.
     */
    private String showCode="";
    private String showBarcode="";
    private String showStock="";
    private String showGroup="";
    private String showUnit="";
    String showMaterial="";
    String showComposition="";
    /**
     * Set only for non-admin users whose permission has hide_buy_price equal to "1"; it then hides
     * the profit line in every row.
     */
    private boolean hideBuyPrice = false;

    private ItemClickListener listener;

    private SettingDao oSettings;
    private LocaleFormatter localeFormatter;

    public interface ItemClickListener {
        void onItemSelected(Item item, int position);
    }

    /**
     * The settings object and the saved user in AppPreferences are both read here, so they must
     * exist before the adapter is built.
     */
    public ProductAdapter(Context context, List<Item> items, SettingDao settings, ItemClickListener listener) {
        this.context = context;
        this.allItems = items;
        this.originalItems = items;
        this.filteredItems = items;
        this.listener = listener;

        oSettings=settings;
        this.showCode=oSettings.getItemUseCode();
        this.showBarcode=oSettings.getItemUseBarcode();
        this.showStock=oSettings.getItemUseStock();
        this.showGroup=oSettings.getItemUseGroup();
        this.showUnit=oSettings.getItemUseUnit();
        this.showMaterial=oSettings.getItemUseMaterial();
        this.showComposition=oSettings.getItemUseMaterialShowList();

        localeFormatter=new LocaleFormatter(context);

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // Admins, marked by IsAdmin "1", skip the permission lookup and always see profit; other
        // users have their record reloaded by id to read its current permission JSON.
        if (!appPreferences.loadUser().getIsAdmin().equals("1")) {
            UserDao userDao = new UserDao(context);
            User user = userDao.findById(appPreferences.loadUser().getUserId());
            // Gson maps the permission JSON onto UserPermission and returns null for a null or
            // empty string, which the next check replaces with a default instance.
            UserPermission permission = (UserPermission) new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>() {}.getType());

            // Check if permission is null, and handle gracefully
            if (permission == null) {
                permission = new UserPermission();  // Provide a default instance
            }
            if (permission.getHide_buy_price().equals("1")) {
                this.hideBuyPrice = true;
            }
        }

    }

    /**
     * Forwards the tap with the item and the position captured when the row was bound.
     */
    private void onItemClick(Item item, int position, View view) {
        listener.onItemSelected(item, position);
    }


    public List<Item> getItems() {
        return allItems;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // position indexes filteredItems, so after a search it counts rows of the search result,
        // not of the full list.
        Item item = filteredItems.get(position);
        // the first rows always try to show their stored image
        if(position<=20){
            // This writes into the shared Item, so the marker stays on the object after the row
            // scrolls away; rows past 20 show a picture only if need_sync was already "x".
            item.setNeed_sync("x");
        }
        // The image starts hidden on every bind because the holder may be recycled from a row that
        // showed one.
        holder.imageView.setVisibility(View.GONE);
        if(item.getNeed_sync().equals("x")) {

            try{
                // The picture is found by name, Product_ followed by id_item and .jpg, under the
                // storage path; any exception is swallowed so a missing or unreadable file never
                // stops the row from binding.
                File oFile=MediaStoreHelper.getStorageFile(MediaStoreHelper.getEmptyPath()+"Product_"+item.getId_item()+".jpg");
                if(oFile.exists()){
                    holder.imageView.setVisibility(View.VISIBLE);
                    Bitmap myBitmap = BitmapFactory.decodeFile(oFile.getAbsolutePath());
                    holder.imageView.setImageBitmap(myBitmap);
                }
            }catch (Exception ignored){}
        }

        holder.nameText.setText(item.getNama());
        holder.codeText.setVisibility(View.GONE);
        // The code line appears only when the setting is on and the item's code is not empty.
        if(this.showCode.equals("1")) {
            holder.codeText.setText(item.getKode());
            if(!item.getKode().equals("")){
                holder.codeText.setVisibility(View.VISIBLE);
            }
        }

        // Profit starts as selling price minus buy price, both parsed from strings; for example
        // harga 15000 and harga_kulakan 12000 give 3000.
        double buyPrice = NumberUtils.parseDoubleSafe(item.getHarga_kulakan());
        double sellPrice=NumberUtils.parseDoubleSafe(item.getHarga());
        double profit = sellPrice-buyPrice;
        String profitText=this.context.getString(R.string.profit)+ ": " +localeFormatter.formatCurrency(profit);

        // Clearing the tint mode removes the XOR marker a recycled holder may still carry from a
        // fixed-profit row.
        holder.changePriceText.setCompoundDrawableTintMode(null);

        holder.stockText.setVisibility(View.GONE);
        String unitName="";
        if(showUnit.equals("1")) {
            unitName=" "+item.getUnit_singkatan();
        }
        // With stock display on, profit falls back to harga_dasar only for stock-tracked items
        // with stock and buy price both zero or less; with it off, the fallback applies whenever
        // the buy price is zero or less. Example: harga 15000, harga_kulakan 0 and harga_dasar
        // 10000 give profit 5000 instead of 15000.
        if(showStock.equals("1") ){
            if( item.getIs_stok().equals("1")) {
                holder.stockText.setVisibility(View.VISIBLE);
                double stock=NumberUtils.parseDoubleSafe(item.getStok_kulakan());
                // Stock is rounded to three decimal places and gets the unit abbreviation, with
                // its leading space, only when showUnit is "1".
                String stockText=this.context.getString(R.string.stock)+ ": " + NumberUtils.roundToString(stock,3)+ unitName;
                holder.stockText.setText(stockText);
                if(stock <=0 && buyPrice<=0){
                    profit = NumberUtils.parseDoubleSafe(item.getHarga())-NumberUtils.parseDoubleSafe(item.getHarga_dasar());
                    profitText=this.context.getString(R.string.profit)+ ": " +localeFormatter.formatCurrency(profit);
                }
            }

        }else{
            if(buyPrice<=0){
                profit = NumberUtils.parseDoubleSafe(item.getHarga())-NumberUtils.parseDoubleSafe(item.getHarga_dasar());
                profitText=this.context.getString(R.string.profit)+ ": " +localeFormatter.formatCurrency(profit);
            }
        }

        // A fixed profit overrides whatever was computed above, but only when both the item flag
        // and the global setting are "1"; the XOR tint on the change-price label marks such rows.
        if(item.getIs_fixed_profit().equals("1") && oSettings.getItemUseLabaTetap().equals("1")){
            profitText=this.context.getString(R.string.profit)+ ": " +localeFormatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getFixed_profit()));
            holder.changePriceText.setCompoundDrawableTintMode(PorterDuff.Mode.XOR);
        }

        holder.profitText.setText(profitText);

        // Group, barcode and composition lines need both their setting switch and a non-empty
        // value, while the discount, variant and material markers depend on item fields alone.
        if(showGroup.equals("1") && !item.getGroup_nama().contentEquals("") ) {
            holder.groupText.setVisibility(View.VISIBLE);
            String group=this.context.getString(R.string.group)+ ": " + item.getGroup_nama();

            holder.groupText.setText(group);
        }else{
            holder.groupText.setVisibility(View.GONE);
        }


        if (item.getIs_use_num().contentEquals("1") ){
            holder.discountNumText.setVisibility(View.VISIBLE);
        }else{
            holder.discountNumText.setVisibility(View.GONE);
        }

        // An id_item_unit of "0" hides the variant marker; any other value shows it.
        if(item.getId_item_unit().equals("0")){
            holder.variantText.setVisibility(View.GONE);
        }else{
            holder.variantText.setVisibility(View.VISIBLE);
        }

        if(showBarcode.equals("1") && !item.getBarcode().contentEquals("")  ) {
            holder.barcodeText.setVisibility(View.VISIBLE);
        }else{
            holder.barcodeText.setVisibility(View.GONE);
        }

        if (item.getNum_material().equals("0")){
            holder.materialText.setVisibility(View.GONE);
        }else{
            holder.materialText.setVisibility(View.VISIBLE);
        }

        holder.compositionText.setVisibility(View.GONE);
        if(showMaterial.equals("1") && showComposition.equals("1")  ) {
            if(!NumberUtils.isEmpty(item.getStr_material())) {
                holder.compositionText.setVisibility(View.VISIBLE);
                holder.compositionText.setText(item.getStr_material());
            }
        }


        // The price line always shows the formatted selling price, whatever the profit rules above
        // chose.
        holder.priceText.setText(localeFormatter.formatCurrency(NumberUtils.parseDoubleSafe(item.getHarga())));

        holder.changePriceText.setVisibility(View.GONE);
        if (item.getIs_allow_change_price().contentEquals("1") ){
            holder.changePriceText.setVisibility(View.VISIBLE);
        }

        // Visibility is set in both branches so a recycled holder never keeps the previous row's
        // state.
        if (hideBuyPrice) {
            holder.profitText.setVisibility(View.GONE);
        } else {
            holder.profitText.setVisibility(View.VISIBLE);
        }

        // Items with is_not_aktif "1" get a grey background, and both branches set a colour so the
        // grey does not carry over to recycled rows.
        if (item.getIs_not_aktif().equals("1")){
            holder.containerLayout.setBackgroundColor(this.context.getColor(R.color.grey_200));
        }else{
            holder.containerLayout.setBackgroundColor(this.context.getColor(R.color.pure_white));
        }
        // A new listener is attached on each bind, replacing the recycled holder's old one so a
        // tap reports this row's item.
        holder.containerLayout.setOnClickListener(view -> onItemClick(item,position,view));

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching to the parent because RecyclerView adds it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_produk, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Looks up a row's child views once per holder so binding avoids repeated findViewById calls.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText,numberText,codeText, stockText,priceText,profitText,changePriceText,groupText,barcodeText,discountNumText,variantText,materialText,compositionText;
        LinearLayout containerLayout;
        ImageView imageView;


        public ProductViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tvNumber);
            imageView = itemView.findViewById(R.id.imgItem);
            nameText = itemView.findViewById(R.id.tvNama);
            codeText = itemView.findViewById(R.id.tvKode);
            stockText = itemView.findViewById(R.id.tvStock);
            profitText = itemView.findViewById(R.id.tvProfit);
            groupText = itemView.findViewById(R.id.tvGroup);
            barcodeText = itemView.findViewById(R.id.tvBarcode);
            priceText = itemView.findViewById(R.id.tvHarga);
            changePriceText = itemView.findViewById(R.id.tvAllowChangePrice);
            discountNumText = itemView.findViewById(R.id.tvDiskonNum);
            variantText = itemView.findViewById(R.id.tvVarian);
            materialText = itemView.findViewById(R.id.tvMaterial);
            compositionText = itemView.findViewById(R.id.tvComposition);
            containerLayout = itemView.findViewById(R.id.clDataContainer);
        }
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new filter, and all of them share the adapter's lists.
        return new ProductFilter();
    }

    private class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on the name, lowercased with the
            // default locale; an empty query matches every item.
            String query = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<Item> filteredList = new ArrayList<>();

            for (Item item : originalItems) {
                if (item.getNama().toLowerCase().contains(query) ) {
                    filteredList.add(item);
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing filteredItems and notifying redraws the whole list, while originalItems is
            // left untouched, so the next search again starts from the full set.
            filteredItems = (ArrayList<Item>) results.values;
            notifyDataSetChanged();
        }
    }
}
