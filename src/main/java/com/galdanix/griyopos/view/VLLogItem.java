/*
 * Lists stock-change entries for one item in pages of 100 and opens transaction details for
 * entries linked to a transaction. The item id arrives in the "id_item" extra. It titles the
 * screen with the item's name and is passed to every ItemLogDao.findPage call. A scroll that
 * reaches the last row calls loadNextPage, which advances offset and asks loadData(2) for the next
 * page, while loadData(1) clears the list and reloads from row 0. Swipe-to-refresh and an OK
 * result from the detail screen both go through onRefresh. runAdmobBanner hides or loads the
 * banner according to AppPreferences on creation and on each resume.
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
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.StockLog;

import app.adapter.LogItemAdapter;
import app.dao.ItemDao;
import app.dao.ItemLogDao;
import app.prefs.AppPreferences;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VLLogItem extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyText;
    ProgressBar loadingBar;

    List<StockLog> items = new ArrayList<>();
    LogItemAdapter adapter;
    private String itemId;
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);

    // FOR PAGINATION
    private int page = 1;
    /**
     * Start row of the last page fetched; with pageSize 100, after three pages it is 200.
     */
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Set once a fetch returns nothing. The scroll listener checks it, and only loadData(1) clears
     * it.
     */
    boolean endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_item_list);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.rvListItem);
        emptyText = findViewById(R.id.tvHasNoItem);
        loadingBar = findViewById(R.id.pbLoading);

        itemId = getIntent().getStringExtra("id_item");
        // The title gets the item's name only when an id was supplied. Otherwise the default title
        // stays, and findPage still receives the id as it came from the intent.
        if(!NumberUtils.isEmpty(itemId)){
            ItemDao itemDao = new ItemDao(getApplicationContext());
            Item itemx = itemDao.findByIdWithStockInfo(itemId);

            setTitle(getString(R.string.logs) + " - " + itemx.getNama());
        }

        adapter = new LogItemAdapter(getApplicationContext(), items, new LogItemAdapter.LogItemClickListener() {
            @Override
            public void onItemClick(StockLog obj, int position) {
                // Rows whose transaction id is empty do nothing on tap.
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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Called on every scroll state change. It loads only when the last visible position equals the last
                // index of items and endReached is false.
                if (layoutManager.findLastVisibleItemPosition() == items.size()
                        - 1 && !endReached) {
                    // Partially visible rows count here, so paging can start before the last row
                    // is fully on screen.
                    loadNextPage();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        // The initial load runs with offset 0, so it fetches the first 100 rows.
        loadData(1);

        View vg = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(vg);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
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
        loadData(1);
        // loadData notifies only when rows come back, so this call redraws the cleared list when a
        // reload returns nothing.
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        View vg = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(vg);
    }

    private void loadNextPage() {
        // Offset is advanced before the fetch; loadData(2) steps it back if that page is empty.
        offset = offset + pageSize;
        page++;
        loadData(2);
        adapter.notifyDataSetChanged();
    }

    public void loadData(int operation){
        // Loading runs synchronously on the UI thread, so the bar is shown and hidden within this
        // one call.
        loadingBar.setVisibility(View.VISIBLE);
        if(operation == 1) {
            items.clear();
            endReached = false;
        }

        ItemLogDao itemLogDao = new ItemLogDao(this);
        List<StockLog> result;
        if(operation == 1){
            // A full reload is sized to everything already paged in: at offset 200 it passes 300
            // with a start of 0.
            result = itemLogDao.findPage(itemId, pageSize+ offset, 0);
        } else {
            result = itemLogDao.findPage(itemId, pageSize, offset);
            if(result == null || result.size() <= 0){
                // An empty page reverts offset and page by one step, for example 300 and 4 back to
                // 200 and 3. They are clamped at 0 and 1.
                offset = offset - pageSize;
                page--;
                if(offset < 0){
                    offset = 0;
                }
                if(page <= 0){
                    page = 1;
                }
            }
        }
        // A null or empty result marks the end in both modes, including a refresh.
        if(result != null && result.size() > 0){
            items.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            endReached = true;
        }

        // The message depends on the whole list, so an empty extra page keeps the existing rows
        // and the message stays hidden.
        if(items.size() > 0){
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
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
            // Otherwise the App class loads the banner into the frame and its background
            // container. Any exception, including a failed cast to App, is swallowed so the screen
            // still opens.
            try{
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                LinearLayout llBanneg = view.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(frameLayout, llBanneg);
            } catch (Exception e){
            }
        }
    }

}
