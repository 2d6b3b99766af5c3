/*
 * Shows a paged list of point log entries for the customer whose id arrives in the intent, read
 * from PointLogDao 50 rows at a time. Scrolling until the last fully visible row is reached
 * advances offset and loads the next page. Swipe-to-refresh reloads every row loaded so far,
 * starting again from row 0. Tapping an entry that has a transaction id opens its transaction
 * detail, and an OK result from there triggers a refresh. The items list is shared by loadItems,
 * the scroll listener and the adapter, and endReached stops further paging once a load returns
 * nothing.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapter.PointLogAdapter;
import app.dao.PointLogDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.PointLog;

public class VLLogPoin extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView noItemText;
    ProgressBar loadingBar;

    PointLogAdapter adapter;
    List<PointLog> items = new ArrayList<>();
    /**
     * loadNextPage moves page forward by one and offset forward by pageSize rows, and loadItems
     * moves both back when that page comes back empty.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 50;
    /**
     * Set when a load returns no rows and cleared only by a full reload, it stops the scroll
     * listener from requesting more pages.
     */
    private boolean endReached = false;
    String customerId;

    ActivityResultLauncher<Intent> detailLauncher;

    public VLLogPoin() {
        VLLogPoin logActivity = this;
        // Registering in the constructor happens before the activity is started, as the Activity
        // Result API requires; results are passed on to onDetailResult.
        this.detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> logActivity.onDetailResult(result));
    }


    /**
     * Only an OK result from the detail screen reloads the list; a cancelled return leaves it as
     * it is.
     */
    private void onDetailResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Offset and page advance before the load so that loadItems(2) reads the next window: offset
     * 50 to 100 fetches rows 100 to 149, and if that is empty loadItems restores offset 50 and
     * page 2 and sets endReached.
     */
    private void loadNextPage() {
        offset += pageSize;
        page += 1;
        loadItems(2);
        adapter.notifyDataSetChanged();
    }

    // swipe-to-refresh callback
    @Override
    public void onRefresh() {
        // Action 1 refetches pageSize + offset rows from row 0, so after two extra pages (offset
        // 100) a refresh reads 150 rows and keeps the depth already scrolled.
        loadItems(1);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logumum_list);
        setTitle(getString(R.string.poin));
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.rvListItem);
        noItemText = findViewById(R.id.tvHasNoItem);
        loadingBar = findViewById(R.id.pbLoading);
        customerId = getIntent().getStringExtra("id_pelanggan");

        // init adapter
        adapter = new PointLogAdapter(this.getApplicationContext(), items, new PointLogAdapter.PointLogListener() {
            @Override
            public void onItemClick(PointLog item, int position) {
                // Entries with an empty transaction id do nothing when tapped; the detail screen
                // goes through detailLauncher so that its result can trigger a refresh.
                if(!item.getTransactionId().equals("")) {
                    Intent i = new Intent(getApplicationContext(), VDtlTrx.class);
                    i.putExtra("id_transaksi", item.getTransactionId());
                    detailLauncher.launch(i);
                }
            }
        });

        // init layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), 1
        );

        // setup list
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // on screen scrolled
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With an empty list, lastPos (NO_POSITION, -1) and lastItem are both -1, so only
                // endReached, which the empty first load sets, keeps this from paging.
                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                int itemsCount = items.size();
                int lastItem = itemsCount - 1;
                if(lastPos == lastItem){
                    if(!endReached) loadNextPage();
                }
            }
        });

        // swipe to reload
        swipeRefresh.setOnRefreshListener(this);

        // load initial data
        loadItems(1);

        // For users who can access everything, a token time below 10 at index 3 empties the list
        // that was just loaded; any exception from reading it is ignored and the list stays.
        if(AppPreferences.getInstance(this.getApplicationContext()).canAccessAll()) {
            try {
                long appLastAccess = SecurePrefs.getInstance(this.getApplicationContext()).getTokenTimeByIndex(3);
                if (appLastAccess < 10) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        View v = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(v);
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
            // The home arrow acts like Back, and the item is still passed on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        View v = findViewById(android.R.id.content).getRootView();
        runAdmobBanner(v);
    }

    /**
     * Runs from onCreate and onResume: users with full or ad access get the banner frame hidden,
     * and all others get App.loadBanner on the frame and its background; any failure, such as a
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

    /**
     * Action 1 clears the list and endReached, then reads pageSize + offset rows from row 0; any
     * other action reads one page at offset and, if that yields nothing, rolls offset and page
     * back, never below 0 and 1.
     */
    public void loadItems(int action) {
        if(action == 1) {
            items.clear();
            endReached = false;
        }

        PointLogDao query = new PointLogDao(this.getApplicationContext());
        List<PointLog> freshItems = null;
        if (action == 1) {
            int currentPage = pageSize + offset;

            freshItems = query.findPage(customerId, currentPage, 0);
        } else {
            freshItems = query.findPage(customerId, pageSize, offset);
            if (freshItems == null || freshItems.size() <= 0) {
                offset -= pageSize;
                page -= 1;
                if (offset < 0) offset = 0;
                if (page <= 0) page = 1;
            }
        }

        // A null or empty result on any path marks the end so that scrolling stops requesting
        // pages, and the list view is hidden while it holds no rows.
        if(freshItems != null && freshItems.size() > 0){
            items.addAll(freshItems);
            adapter.notifyDataSetChanged();
        }else{
            endReached = true;
        }

        if(items.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
        }
    }
}
