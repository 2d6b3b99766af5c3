/*
 * Lists material stock log entries and opens transaction details for entries linked to a
 * transaction. When an id arrives in the "id_material" extra it shows that material's entries;
 * otherwise it shows all of them. loadItems fills the list the adapter shares in one query, with
 * no paging. Swipe-to-refresh and an OK result from the detail screen both reload through
 * onRefresh. runAdmobBanner hides or loads the banner area according to AppPreferences, and here
 * it runs only in onCreate.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.MaterialLog;

import app.adapter.LogMaterialAdapter;
import app.dao.MaterialDao;
import app.dao.MaterialLogDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class VLLogMaterial extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyText;
    ProgressBar loadingBar;

    /**
     * Shared with the adapter by reference; it is cleared and refilled in place.
     */
    List<MaterialLog> items = new ArrayList<>();
    LogMaterialAdapter adapter;
    private String materialId;
    ActivityResultLauncher<Intent> launcher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_item_list);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.rvListItem);
        emptyText = findViewById(R.id.tvHasNoItem);
        loadingBar = findViewById(R.id.pbLoading);

        materialId = getIntent().getStringExtra("id_material");
        // Only when an id was supplied is the title extended with the material's name from
        // MaterialDao.findById.
        if(!NumberUtils.isEmpty(materialId)){
            MaterialDao itemDao = new MaterialDao(getApplicationContext());
            Material itemx = itemDao.findById(materialId);

            setTitle(getString(R.string.logs) + " - " + itemx.getName());
        }

        // Runs before the adapter exists, so the null check in loadItems skips the notify; the
        // adapter built next receives the filled list.
        loadItems();

        adapter = new LogMaterialAdapter(getApplicationContext(), items, new LogMaterialAdapter.LogMaterialListener() {
            @Override
            public void onItemClick(MaterialLog obj, int position) {
                // Entries with an empty transaction id do nothing on tap.
                if(!obj.getTransactionId().equals("")){
                    Intent intent = new Intent(getApplicationContext(), VDtlTrx.class);
                    intent.putExtra("id_transaksi", obj.getTransactionId());
                    launcher.launch(intent);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        // There is no scroll listener here, because all rows come from the single loadItems query.
        swipeRefresh.setOnRefreshListener(this);

        View vg = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(vg);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        loadItems();
        // By this point the adapter exists, so loadItems has already notified; this call repeats
        // it.
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // Only the superclass runs here; the banner is set up in onCreate alone.
        super.onResume();
    }

    public void loadItems(){
        loadingBar.setVisibility(View.VISIBLE);
        // Cleared first so a reload replaces the rows instead of adding to them.
        items.clear();

        MaterialLogDao itemLogDao = new MaterialLogDao(this);
        // An empty id, as NumberUtils.isEmpty judges it, selects findAll; any other id filters
        // through findByMaterial.
        if(NumberUtils.isEmpty(materialId)){
            items.addAll(itemLogDao.findAll());
        } else {
            items.addAll(itemLogDao.findByMaterial(materialId));
        }

        // The empty message shows only when the query returned no entries.
        if(items.size() > 0){
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        // Null only during the call from onCreate, before the adapter is built.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        loadingBar.setVisibility(View.GONE);
    }

    public void runAdmobBanner(View view) {
        // Either flag hides the banner frame found under the passed root view.
        if (AppPreferences.getInstance(this.getApplicationContext()).canAccessAll() || AppPreferences.getInstance(this.getApplicationContext()).canAccessAd()){
            try{
                FrameLayout frameLayout = view.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e){
            }
        } else {
            // Otherwise the App class loads the banner. Any exception, such as a missing view or a
            // failed cast, is swallowed so the screen still opens.
            try{
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                LinearLayout llBanneg = view.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(frameLayout, llBanneg);
            } catch (Exception e){
            }
        }
    }

}
