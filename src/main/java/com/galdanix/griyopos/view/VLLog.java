/*
 * Lists change-log entries from GeneralLogDao in pages of 50 and opens transaction details for
 * entries of the "transaksi" table. Paging state lives in offset, page and endReached. A scroll
 * that shows the last row calls loadNextPage, which advances offset and asks loadData(2) for one
 * more page, while loadData(1) clears the list and reloads from the start. Swipe-to-refresh and an
 * OK result from the detail screen both go through onRefresh. runAdmobBanner either hides the
 * banner area or asks the App class to fill it, depending on AppPreferences, and runs on creation
 * and on every resume.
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
import com.galdanix.griyopos.model.TableChangeLog;

import app.adapter.ActivityLogAdapter;
import app.dao.GeneralLogDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VLLog extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyText;
    ProgressBar loadingBar;

    List<TableChangeLog> items = new ArrayList<>();
    ActivityLogAdapter adapter;
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);
    // FOR PAGINATION
    private int page = 1;
    /**
     * Start row of the last page fetched. After two pages it is 50, and loadData(1) uses that to
     * reload both pages in one call.
     */
    private int offset = 0;
    private int pageSize = 50;
    /**
     * Set when a fetch returns no rows, which stops the scroll listener from asking again until
     * loadData(1) resets it.
     */
    private boolean endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logumum_list);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.rvListItem);
        emptyText = findViewById(R.id.tvHasNoItem);
        loadingBar = findViewById(R.id.pbLoading);

        adapter = new ActivityLogAdapter(getApplicationContext(), items, new ActivityLogAdapter.ActivityLogListener() {
            @Override
            public void onItemClick(TableChangeLog obj, int position) {
                // Entries with an empty key are ignored. Only "transaksi" entries open a screen,
                // with the key passed as the transaction id; "pengeluaran" and "cashflow" rows do
                // nothing on tap.
                if(!obj.getPkTable().equals("")) {
                    switch (obj.getTableName()) {
                        case "transaksi":
                            Intent intent = new Intent(getApplicationContext(), VDtlTrx.class);
                            intent.putExtra("id_transaksi", obj.getPkTable());
                            launcher.launch(intent);
                            break;
                        case "pengeluaran":
                            break;
                        case "cashflow":
                            break;
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(VLLog.this);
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
                // Called on every scroll state change. It loads only when the last completely visible
                // row is the last index of items and no empty page has been seen.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1 && !endReached) {
                    // With an empty list both sides are -1, since no visible row gives
                    // RecyclerView.NO_POSITION. An empty first load has already set endReached,
                    // though, so no page request follows.
                    loadNextPage();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        // The first load is a full reload with offset still 0, so it fetches a single page of 50
        // rows.
        loadData(1);

        // clear the list when the stored token time at index 3 is below 10
        if(AppPreferences.getInstance(getApplicationContext()).canAccessAll()){
            // Any exception from the token lookup is swallowed, leaving the loaded list as it is.
            try{
                if(SecurePrefs.getInstance(getApplicationContext()).getTokenTimeByIndex(3) < 10){
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored){

            }
        }

        View vg = findViewById(android.R.id.content).getRootView();
        // onResume repeats this, so on first start the banner logic runs twice: once here and once
        // when the activity resumes.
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
        // loadData notifies only when rows arrive. This call also redraws the cleared list when a
        // reload comes back empty.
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
        // Offset is moved before the fetch, and loadData(2) moves it back if the page turns out
        // empty.
        offset = offset + pageSize;
        page++;
        loadData(2);
        adapter.notifyDataSetChanged();
    }

    public void runAdmobBanner(View view) {
        // Either flag hides the banner frame. The lookup goes through the passed root view.
        if (AppPreferences.getInstance(this.getApplicationContext()).canAccessAll() || AppPreferences.getInstance(this.getApplicationContext()).canAccessAd()){
            try{
                FrameLayout frameLayout = view.findViewById(R.id.banner_frame);
                frameLayout.setVisibility(View.GONE);
            } catch (Exception e){
            }
        } else {
            try{
                FrameLayout frameLayout = findViewById(R.id.banner_frame);
                // Otherwise the frame and its background container go to the App class to load the
                // banner. Any exception, such as a missing view or a ClassCastException if the
                // application object is not App, is swallowed so the screen still opens.
                LinearLayout llBanneg = view.findViewById(R.id.llFrameBg);
                ((App) getApplication()).loadBanner(frameLayout, llBanneg);
            } catch (Exception e){
            }
        }
    }

    public void loadData(int operation){
        if(operation == 1) {
            items.clear();
            endReached = false;
        }

        GeneralLogDao generalLogDao = new GeneralLogDao(getApplicationContext());
        List<TableChangeLog> result;
        if(operation == 1){
            // A refresh re-reads everything paged in so far in one call. At offset 100 it passes
            // 150 with a start of 0, so the list keeps as many rows as before, as far as the log
            // still has them.
            result = generalLogDao.findPage("", pageSize + offset, 0);
        } else {
            result = generalLogDao.findPage("", pageSize, offset);
            if(result == null || result.size() <= 0){
                // An empty page undoes loadNextPage's step, so offset 100 and page 3 become 50 and
                // 2. A later refresh then asks for no more rows than were shown, and the clamps
                // keep the values at 0 and 1 or above.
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
        // A null or empty result marks the end in both modes, so a refresh that returns nothing
        // also stops paging.
        if(result != null && result.size() > 0) {
            items.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            endReached = true;
        }

        // With no rows, the RecyclerView itself is hidden.
        if(items.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
