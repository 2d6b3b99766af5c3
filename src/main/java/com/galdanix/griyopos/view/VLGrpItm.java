/*
 * Shows the active item groups in a list and opens an editor screen to create or change one.
 * loadItems refills the items list from GroupItemDao.listActive and shows or hides the empty-state
 * block. The adapter holds that same list object, so refilling it and calling notifyDataSetChanged
 * is enough to redraw. Tapping a row or the add button opens the editor through one
 * activity-result launcher, and an OK result from it, like swipe-to-refresh, ends in loadItems.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ItemGroup;

import app.adapter.ItemGroupAdapter;
import app.dao.GroupItemDao;

import java.util.ArrayList;
import java.util.List;

public class VLGrpItm extends AppCompatActivity {

    SwipeRefreshLayout swipeRefresh;
    TextView filterLabel;
    RecyclerView recyclerView;
    ImageView noItemImage;
    MaterialTextView noItemText;
    LinearLayout noItemContainer;
    ProgressBar progressBar;
    FloatingActionButton addButton;

    /**
     * Shared with the adapter by reference. It is cleared and refilled in place, never replaced,
     * so the adapter always sees the current rows.
     */
    List<ItemGroup> items = new ArrayList<>();
    ItemGroupAdapter adapter;
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Both editor launches go through it, so handleResult
     * sees their outcome.
     */
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view_list);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        filterLabel = findViewById(R.id.tvFilterON);
        recyclerView = findViewById(R.id.rvListItem);
        noItemImage = findViewById(R.id.imgNoItem);
        noItemText = findViewById(R.id.tvNoItem);
        noItemContainer = findViewById(R.id.llNoItemContainer);
        progressBar = findViewById(R.id.pbLoading);

        addButton = findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE);

        setTitle(getString(R.string.group_item));

        addButton.setVisibility(View.VISIBLE);
        // Runs before the adapter exists, so loadItems skips its notify step here; the adapter
        // built next is handed the already filled list.
        loadItems();

        adapter = new ItemGroupAdapter(this, items, new ItemGroupAdapter.ItemGroupListener() {
            @Override
            public void onItemClick(ItemGroup obj, int position) {
                Intent intent = new Intent(VLGrpItm.this, VAdGrpItm.class);
                // The "operasi" extra tells the editor the mode. UPDATE also passes the row's id
                // in "id_obj", while onAddClick sends CREATE with no id.
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_obj", obj.getId());
                launcher.launch(intent);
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

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
                // loadItems runs synchronously on this thread, so the spinner can be stopped as
                // soon as it returns.
                swipeRefresh.setRefreshing(false);
            }
        });

        addButton.setOnClickListener(this::onAddClick);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; this only turns on the up arrow in the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button, and the call still falls through to the
            // superclass afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAddClick(View view){
        Intent intent = new Intent(this, VAdGrpItm.class);
        intent.putExtra("operasi", "CREATE");
        launcher.launch(intent);
    }

    public void loadItems(){
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before the query so a reload replaces rows rather than appending. With zero
        // active groups the list stays empty and the no-item container is shown.
        items.clear();

        GroupItemDao groupItemDao = new GroupItemDao(this);
        items.addAll(groupItemDao.listActive());

        if(items.size() > 0){
            noItemContainer.setVisibility(View.GONE);
        } else {
            noItemContainer.setVisibility(View.VISIBLE);
        }

        // Null only during the first call, which comes from onCreate before the adapter is built.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }

    private void handleResult(ActivityResult result) {
        // Any other result code, such as the user backing out of the editor, leaves the list as it
        // was.
        if (result.getResultCode() == RESULT_OK) {
            loadItems();
        }
    }
}
