/*
 * Shows the stock-purchase records of one product in a paged list, with the product's name,
 * optional code, total stock and selling price above it. onCreate checks the logged-in user's
 * permissions, loads the product, wires the adapter and scroll listener, then loads the first
 * page. Scrolling to the last row calls loadNextPage, which appends one more page through
 * loadItems. The items list, offset, page and endReached are shared by loadItems, loadNextPage and
 * the scroll listener. A confirmed delete reloads the list in place, while an OK result from an
 * editor, or any return from settings, restarts the whole activity.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.StockAdapter;

import app.dao.ItemDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.UserDao;

import app.prefs.AppPreferences;

import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class VLStkPrd extends AppCompatActivity {

    TextView nameView, stockView, filterIndicator, sellPriceView, productView;

    RecyclerView itemList;
    LinearLayout noItemContainer;
    ImageView noItemImage;
    MaterialTextView noItemText;
    ProgressBar loadingBar;
    Button addButton;
    private StockAdapter adapter;
    private StockStore stockRepository;
    /**
     * Single list instance handed to the adapter; loadItems clears and refills it in place so the
     * adapter always sees the current rows without being rebuilt.
     */
    private List<StockPurchase> items = new ArrayList<>();
    String itemId = "";
    Item item = null;
    /**
     * Paging state: offset is the first row of the most recently loaded page, and page counts
     * loaded pages starting from 1.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 50;
    /**
     * Set once a load returns no rows and checked by the scroll listener to stop further page
     * requests; no code here sets it back to false, so it stays true until the activity is
     * recreated.
     */
    boolean endReached = false;
    String fromMaster = "";

    androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher;
    {
        // Registered in an instance initializer so it runs during construction, since
        // registerForActivityResult must be called before the activity is started.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onSettingsResult
        );
    }

    androidx.activity.result.ActivityResultLauncher<Intent> editLauncher;
    {
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult
        );
    }

    /**
     * Passes only the product id, whereas a row tap also passes the record's "id"; both go through
     * editLauncher, so an OK result restarts the screen with fresh totals.
     */
    private void onAddClick(View view) {
        Intent intent = new Intent(VLStkPrd.this, VAdStkPrd.class);
        intent.putExtra("id_item", item.getId_item());
        editLauncher.launch(intent);
    }

    /**
     * Opens the product editor in UPDATE mode for this product; an OK result restarts the activity
     * so the name, code and price in the header are read again.
     */
    private void onProductEditClick(View view) {
        Intent intent = new Intent(VLStkPrd.this, VAdItm.class);
        intent.putExtra("operasi", "UPDATE");
        intent.putExtra("id_obj", item.getId_item());
        editLauncher.launch(intent);
    }

    /**
     * Advances the window before fetching, e.g. after the first page offset 0 becomes 50 and page
     * becomes 2, so loadItems(2) asks for rows 50 to 99; loadItems undoes this advance if that
     * page comes back empty.
     */
    private void loadNextPage() {
        offset += pageSize;
        page++;
        loadItems(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates both the activity's and the application's resources, so strings resolved through
     * either context use the stored language; onCreate calls it before setContentView so the
     * inflated layout already uses it.
     */
    private void applyLocale() {
        // Apply language before setting content
        String lang = AppPreferences.getInstance(getApplicationContext()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Resources ctxRes = getApplicationContext().getResources();
        ctxRes.updateConfiguration(config, ctxRes.getDisplayMetrics());
    }

    /**
     * Type 1 clears the list and reloads everything from row 0 up to the end of the current
     * window, so a reload keeps as many pages as were already shown, e.g. offset 100 fetches 150
     * rows from row 0. Any other type appends one page at the current offset. Either way a
     * non-empty result is appended and the adapter notified, and an empty result sets endReached.
     */
    private void loadItems(int type) {
        if(type == 1) items.clear();

        // A new StockStore is built on each call rather than reusing the stockRepository field.
        StockStore itemRepository = new StockStore(getApplicationContext());

        List<StockPurchase> newItems;
        if(type == 1){
            int selectPageSize = offset + pageSize;
            newItems = itemRepository.getItemsPaged(itemId, selectPageSize, 0);
        } else {
            newItems = itemRepository.getItemsPaged(itemId, pageSize, offset);
            // An empty appended page means the end of the data, so the offset and page advance
            // made by loadNextPage are rolled back, clamped to offset 0 and page 1.
            if (newItems == null || newItems.size() <= 0){
                offset -= pageSize;
                page --;
                if(offset < 0) offset = 0;
                if(page <= 0) page = 1;
            }
        }

        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
            adapter.notifyDataSetChanged();
        } else {
            endReached = true;
        }

        // Visibility follows the whole list, not the page just fetched, so an empty appended page
        // leaves the existing rows visible.
        if (items.size() > 0) {
            itemList.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            itemList.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onSettingsResult(androidx.activity.result.ActivityResult result) {
        // Restarts whatever the result code, so onCreate runs again and re-applies the stored
        // language and settings.
        restartActivity();
    }

    private void onEditResult(androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            restartActivity();
        }
    }

    /**
     * Reuses the launching intent so the "id" and "from_master" extras carry over; transitions are
     * turned off around both finish and startActivity so the restart shows no animation.
     */
    public void restartActivity(){
        Intent mIntent = getIntent();
        overridePendingTransition(0, 0);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(mIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();
        setContentView(R.layout.stock_item_list);

        addButton = findViewById(R.id.btnAdd);
        filterIndicator = findViewById(R.id.tvFilterON);
        nameView = findViewById(R.id.tvNama);
        stockView = findViewById(R.id.tvStock);
        sellPriceView = findViewById(R.id.tvSellPrice);
        productView = findViewById(R.id.tvProduk);
        itemList = findViewById(R.id.rvListItem);
        noItemContainer = findViewById(R.id.llNoItemContainer);
        noItemImage = findViewById(R.id.imgNoItem);
        noItemText = findViewById(R.id.tvNoItem);
        loadingBar = findViewById(R.id.pbLoading);

        LocaleFormatter formatter = new LocaleFormatter(getApplicationContext());
        SettingDao miscSetting = new SettingDao(getApplicationContext());

        // Non-admin users are checked against the permission JSON of their stored user record; if
        // Gson yields null, a default UserPermission is used. finish() does not end onCreate, so
        // the rest of the setup still runs before the activity closes.
        if(!AppPreferences.getInstance(getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            User user = new UserDao(getApplicationContext()).findById(AppPreferences.getInstance(getApplicationContext()).loadUser().getUserId());
            UserPermission userPermission = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>() {}.getType());
            if (userPermission == null) userPermission = new UserPermission();
            //Check App Access
            if(!userPermission.getAllow_edit_produk().equals("1")){
                Toast.makeText(getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                finish();
            }
            // Without the incoming-stock permission the add button is hidden, but rows can still
            // be tapped and deleted.
            if(!userPermission.getAllow_incoming_stock().equals("1")){
                addButton.setVisibility(View.GONE);
            }
        }

        itemId = getIntent().getStringExtra("id");
        fromMaster = getIntent().getStringExtra("from_master");

        // Get Item Info
        item = new ItemDao(getApplicationContext()).findByIdWithStockInfo(itemId);
        // The product code is shown on a second line only when the code setting is "1" and the
        // code is not empty.
        nameView.setText(item.getNama());
        if (miscSetting.getItemUseCode().equals("1")){
            if(!item.getKode().equals("")){
                nameView.setText(item.getNama() + "\n" + item.getKode());
            }
        }
        // The product-edit view is shown only when the screen was opened with a non-empty
        // "from_master" extra.
        if (NumberUtils.isEmpty(fromMaster)){
            productView.setVisibility(View.GONE);
        }
        // Load Stock
        stockRepository = new StockStore(getApplicationContext());
        // The header total comes from the store for the whole product, not from the loaded rows,
        // and is followed by the unit abbreviation.
        String stockValue = NumberUtils.format(stockRepository.getTotalStock(itemId), 2) + " " + item.getUnit_singkatan();
        stockView.setText(stockValue);
        sellPriceView.setText(formatter.formatCurrency(NumberUtils.toDouble(item.getHarga())));
        // Set RecyclerView
        setTitle(getString(R.string.stock));

        // The adapter shares the items list, so loadItems' in-place changes reach it directly; the
        // listener handles delete and row taps.
        adapter = new StockAdapter(this, item, items, new StockAdapter.StockListener() {
            @Override
            public void onDelete(StockPurchase stock) {
                String message = getResources().getString(R.string.are_you_sure_delete);

                new AlertDialog.Builder(VLStkPrd.this)
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // After the delete, the header total is re-read from the store and
                                // the list is reloaded with type 1, keeping the pages already
                                // loaded.
                                stockRepository.deleteById(stock.getStockId());
                                stockView.setText(NumberUtils.format(stockRepository.getTotalStock(itemId), 2) + " " + item.getUnit_singkatan());
                                loadItems(1);
                            }
                        })
                        .show();
            }

            @Override
            public void onItemClick(StockPurchase stockRecord, int position) {
                // Row taps open the same editor as the add button, but with the record id, so the
                // editor receives both the record id and the product id.
                Intent intent = new Intent(VLStkPrd.this, VAdStkPrd.class);
                intent.putExtra("id", stockRecord.getStockId());
                intent.putExtra("id_item", stockRecord.getItemId());
                editLauncher.launch(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemList.getContext(), DividerItemDecoration.VERTICAL);

        itemList.setLayoutManager(layoutManager);
        itemList.addItemDecoration(dividerItemDecoration);
        itemList.setAdapter(adapter);

        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the last row is reached
                if (layoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1) {
                    if(!endReached) loadNextPage();
                }
            }
        });

        // The first load happens after the adapter is set, because loadItems notifies the adapter
        // and needs it to exist.
        loadItems(1);

        addButton.setOnClickListener(this::onAddClick);
        productView.setOnClickListener(this::onProductEditClick);

        // Load Ad
        runAdmobBanner(findViewById(android.R.id.content).getRootView());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only turns on the up arrow; the home case below maps it to back navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Settings opens through settingsLauncher, whose callback restarts this screen on
            // return.
            case R.id.action_setting:
                Intent intent = new Intent(this, VStgPrd.class);
                settingsLauncher.launch(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When either canAccessAll or canAccessAd is true, the banner frame is hidden and nothing is
     * loaded. Otherwise the App instance loads a banner into the frame. Any exception in either
     * branch is swallowed, so a missing view does not stop the screen.
     */
    public void runAdmobBanner(View view){
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll() || AppPreferences.getInstance(getApplicationContext()).canAccessAd()){
            try {
                FrameLayout container_frame = view.findViewById(R.id.banner_frame);

                container_frame.setVisibility(View.GONE);
            } catch (Exception e){

            }
            return;
        }

        try {
            FrameLayout mAdView = findViewById(R.id.banner_frame);
            LinearLayout layout_frame = view.findViewById(R.id.llFrameBg);
            ((App) getApplication()).loadBanner(mAdView, layout_frame);

        } catch (Exception e){}
    }
}
