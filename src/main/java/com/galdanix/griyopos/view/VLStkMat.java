/*
 * Shows one material's name, its total stock and the list of its stock batches, and lets the user
 * add, edit or delete batches, edit the material and open product settings. onCreate applies the
 * saved language, reads the material and its total, checks the user's permissions, fills the list
 * and wires the adapter and buttons. Every add and edit screen returns through editLauncher, whose
 * OK result reloads the batches, the material and the total. The settings screen's return restarts
 * the whole activity. Deleting a batch goes through a confirmation dialog and reloads only the
 * list.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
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
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialStock;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.StockBatchAdapter;
import app.dao.MaterialDao;
import app.dao.StockDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

public class VLStkMat extends AppCompatActivity{
    TextView tvFilterOn,
            tvName,
            tvStock,
            tvProduct;

    RecyclerView recyclerView;
    LinearLayout noItemContainer, sellPriceLayout;
    ImageView noItemImage;
    MaterialTextView noItemText;
    ProgressBar loadingBar;
    Button addButton;


    private StockBatchAdapter adapter;
    /**
     * Created in onCreate and kept for reading the total stock and for deletes made from the
     * dialog.
     */
    private StockDao query;

    private List<MaterialStock> items = new ArrayList<>();
    String materialId = "";
    /**
     * Taken from the intent extra "from_master"; when it is set, the product link is hidden.
     */
    String fromMaster = "";

    Material material = null;

    private int page = 1;
    private int offset = 0;
    private int pageSize = 50;
    boolean endReached = false;

    ActivityResultLauncher<Intent> settingsLauncher;
    ActivityResultLauncher<Intent> editLauncher;

    public VLStkMat() {
        VLStkMat stkActivity = this;
        // Both launchers are registered in the constructor, before the activity is started, as the
        // Activity Result API requires.
        this.settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> stkActivity.onSettingsResult(result));
        this.editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> stkActivity.onEditResult(result));
    }

    /**
     * Opens the material editor in UPDATE mode; its OK result comes back to onEditResult, which
     * rereads the material's name and total.
     */
    private void openEditMaterial(View v) {
        Intent i = new Intent(VLStkMat.this, VAdMtrl.class);
        i.putExtra("operasi", "UPDATE");
        i.putExtra("id_obj", material.getMaterialId());
        editLauncher.launch(i);
    }

    /**
     * Builds a Locale from the stored language code, makes it the default and pushes it into both
     * the activity's and the application's resources; onCreate calls it before setContentView so
     * that the layout's strings resolve in that language.
     */
    private void applyLocale() {
        AppPreferences prefs = AppPreferences.getInstance(this.getApplicationContext());
        String currentLanguage = prefs.getLang();
        Configuration conf = getResources().getConfiguration();
        Locale locale = new Locale(currentLanguage);
        Locale.setDefault(locale);
        conf.locale = locale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        Resources resources = getApplicationContext().getResources();
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }


    /**
     * Action 1 empties the list first. listByMaterial takes no page or offset, so each call
     * returns every batch of the material at once. A null or empty result sets endReached and
     * swaps the list for the no-item container.
     */
    private void loadItems(int action) {
        if (action == 1) items.clear();

        StockDao stockQuery = new StockDao(this.getApplicationContext());
        List<MaterialStock> freshItems = null;
        if (action == 1) {
            int firstOffset = offset / pageSize;

            freshItems = stockQuery.listByMaterial(materialId);
        } else {
            freshItems = stockQuery.listByMaterial(materialId);
            if (freshItems == null || freshItems.size() <= 0) {
                offset -= pageSize;
                page -= 1;
                if (offset < 0) offset = 0;
                if (page <= 0) page = 1;
            }
        }

        if (freshItems != null && freshItems.size() > 0) {
            items.addAll(freshItems);
        } else {
            endReached = true;
        }

        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any return from product settings, OK or not, restarts the activity, which reruns onCreate
     * and so reapplies the locale and rereads everything.
     */
    private void onSettingsResult(ActivityResult result) {
        restart();
    }

    /**
     * Shared by the material editor, add stock and batch edit: on OK it reloads the list,
     * refreshes the adapter, then rereads the material and its total so that the header matches
     * the stored data.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // reload list
            this.loadItems(1);
            this.adapter.notifyDataSetChanged();
            this.material = new MaterialDao(this.getApplicationContext()).findById(materialId);
            this.tvName.setText(material.getName());
            this.tvStock.setText(NumberUtils.roundToString(this.query.sumStock(materialId), 2)+" "+material.getUnitAbbreviation());
        }
    }


    /**
     * The batch editor gets only the material id here, whereas a click on a row also passes the
     * batch id in "id".
     */
    private void openAddStock(View v) {
        Intent i = new Intent(VLStkMat.this, VAdStkMat.class);
        i.putExtra("id_material", material.getMaterialId());
        editLauncher.launch(i);
    }


    /**
     * Finishes this instance and starts its own intent again with no transition animation on
     * either side, so onCreate runs fresh with the same extras.
     */
    public void restart() {
        Intent i = getIntent();
        overridePendingTransition(0, 0);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyLocale();

        setContentView(R.layout.stock_item_list);
        this.addButton = this.findViewById(R.id.btnAdd);
        this.tvFilterOn = this.findViewById(R.id.tvFilterON);
        this.tvName = this.findViewById(R.id.tvNama);
        this.tvStock = this.findViewById(R.id.tvStock);
        this.tvProduct = this.findViewById(R.id.tvProduk);
        this.recyclerView = this.findViewById(R.id.rvListItem);
        this.noItemContainer = this.findViewById(R.id.llNoItemContainer);
        this.sellPriceLayout = this.findViewById(R.id.llSellPrice);
        this.noItemImage = this.findViewById(R.id.imgNoItem);
        this.noItemText = this.findViewById(R.id.tvNoItem);
        this.loadingBar = findViewById(R.id.pbLoading);


        this.sellPriceLayout.setVisibility(View.GONE);


        materialId = getIntent().getStringExtra("id");
        fromMaster = getIntent().getStringExtra("from_master");

        MaterialDao queryMat = new MaterialDao(this.getApplicationContext());
        // A material must exist for the id passed as "id", since its name and unit abbreviation
        // fill the header straight away.
        this.material = queryMat.findById(materialId);
        this.tvName.setText(material.getName());

        this.query = new StockDao(this.getApplicationContext());
        // The total is read here and again after an OK edit result. The reloads below do not recompute it.
        double sumStock = this.query.sumStock(materialId);

        String stockInfo = NumberUtils.roundToString(sumStock, 2)+" "+material.getUnitAbbreviation();
        this.tvStock.setText(stockInfo);

        // Opening from the master screen, when NumberUtils.isEmpty reports fromMaster as not
        // empty, hides the product link.
        if(!NumberUtils.isEmpty(fromMaster)) this.tvProduct.setVisibility(View.GONE);

        // set title
        setTitle(getString(R.string.stock_material));

        // apply user permission
        if(!AppPreferences.getInstance(this.getApplicationContext()).loadUser().getIsAdmin().equals("1")){
            // For non-admins the permission JSON is reread from the user table and parsed with
            // Gson; a null parse result, which Gson returns for null input, becomes a default
            // UserPermission.
            UserDao q = new UserDao(this.getApplicationContext());
            User u = q.findById(AppPreferences.getInstance(this.getApplicationContext()).loadUser().getUserId());
            com.galdanix.griyopos.model.UserPermission up = new Gson().fromJson(u.getPermission(),
                    new TypeToken<com.galdanix.griyopos.model.UserPermission>(){}.getType());
            if(up == null) up = new com.galdanix.griyopos.model.UserPermission();

            // Without product-edit permission the user sees a toast and the activity finishes;
            // without incoming-stock permission only the add button is hidden.
            if(!up.getAllow_edit_produk().equals("1")){
                Toast.makeText(this.getApplicationContext(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                this.finish();
            }
            if(!up.getAllow_incoming_stock().equals("1")){
                this.addButton.setVisibility(View.GONE);
            }
        }


        // The list is filled before the adapter is built. loadItems never notifies the adapter
        // itself, so each later reload is followed by notifyDataSetChanged.
        loadItems(1);

        adapter = new StockBatchAdapter(VLStkMat.this, items, new StockBatchAdapter.StockBatchListener() {
            @Override
            public void onItemClick(MaterialStock item, int position) {
                // A row click opens the batch editor with both the batch and the material id, and
                // its OK result reloads through onEditResult.
                Intent i = new Intent(VLStkMat.this, VAdStkMat.class);
                i.putExtra("id", item.getStockId());
                i.putExtra("id_material", item.getMaterialId());
                editLauncher.launch(i);
            }

            @Override
            public void onDeleteClick(MaterialStock item) {
                String alertText = getResources().getString(R.string.are_you_sure_delete);
                new AlertDialog.Builder(VLStkMat.this).setMessage(alertText)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming deletes the batch through the shared StockDao, then
                                // rebuilds the list from scratch; choosing No only closes the
                                // dialog.
                                query.deleteById(item.getStockId());

                                // refresh page
                                loadItems(1);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(VLStkMat.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));


        addButton.setOnClickListener(this::openAddStock);
        this.tvProduct.setOnClickListener(this::openEditMaterial);



        View v = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(v);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow; no menu is inflated here, and the return value comes from the
        // superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The settings item opens product settings, whose return restarts this activity; home acts
        // like Back, and every item is still passed to the superclass.
        if (itemId == R.id.action_setting) {
            // product setting
            Intent i = new Intent(VLStkMat.this, VStgPrd.class);
            settingsLauncher.launch(i);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs once from onCreate: users with full or ad access get the banner frame hidden, and all
     * others get App.loadBanner on the frame and its background; any exception, such as from a
     * view not found, is swallowed.
     */
    public void runAdmobBanner(View v){
        if(AppPreferences.getInstance(this.getApplicationContext()).canAccessAll() ||
                AppPreferences.getInstance(this.getApplicationContext()).canAccessAd()){
            try {
                FrameLayout bannerFrame = ((FrameLayout) v.findViewById(R.id.banner_frame));
                bannerFrame.setVisibility(View.GONE);
            }catch (Exception e){
            }
        }else{
            try {
                FrameLayout bannerFrame = findViewById(R.id.banner_frame);
                LinearLayout bannerFrameBg = v.findViewById(R.id.llFrameBg);

                App app = ((App)this.getApplication());
                app.loadBanner(bannerFrame, bannerFrameBg);
            }catch (Exception e){
                // banner loading failed
            }
        }
    }

}
