/*
 * Lists the active measurement units and opens VAdUnt to create or edit them. loadUnits refills
 * the shared units list from UnitDao and switches between the list and the empty-state view. It
 * does not notify the adapter itself, so callers do that. onCreate loads the units before creating
 * the adapter over the same list, so the first fill needs no notify. The list reloads on
 * swipe-to-refresh and when the editor returns RESULT_OK.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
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

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.List;

import app.adapter.UnitAdapter;

import app.dao.UnitDao;

public class VLUnt extends AppCompatActivity {

    // UI elements
    SwipeRefreshLayout refreshLayout;
    TextView filterIndicator;
    RecyclerView unitList;
    LinearLayout noItemContainer;
    ImageView noItemImage;
    MaterialTextView noItemText;
    ProgressBar loadingBar;
    FloatingActionButton addButton;

    private UnitAdapter adapter;
    private List<MeasurementUnit> units;

    {
        // One list instance is kept for the activity's life because the adapter holds a reference
        // to it; loadUnits clears and refills it rather than replacing it.
        units = new ArrayList<>();
    }

    // === Modern Result API for edit ===
    androidx.activity.result.ActivityResultLauncher<Intent> editLauncher;

    {
        // Registered during construction, since result launchers must be registered before the
        // activity is started.
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onEditResult
        );
    }

    // === Load units ===
    private void loadUnits() {
        // Runs synchronously on the calling thread and replaces the whole contents with
        // UnitDao.listActive(); afterwards the empty-state view is shown when no units come back.
        units.clear();
        units.addAll(new UnitDao(VLUnt.this).listActive());
        if (units.size() > 0) {
            unitList.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            unitList.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    // === CALLBACKS ===

    private void onEditResult(androidx.activity.result.ActivityResult result) {
        // Cancelled or other results leave the list unchanged; only RESULT_OK triggers a reload.
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadUnits();
            adapter.notifyDataSetChanged();
        }
    }

    // ADD button click
    private void onAddClick(View view) {
        // CREATE mode sends no "id_obj", unlike a row tap, which sends UPDATE with the selected
        // unit's id.
        Intent intent = new Intent(this, VAdUnt.class);
        intent.putExtra("operasi", "CREATE");
        editLauncher.launch(intent);
    }

    // === LIFECYCLE ===

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.recycler_view_list);

        // Init UI components
        refreshLayout = findViewById(R.id.swipeRefresh);
        filterIndicator = findViewById(R.id.tvFilterON);
        unitList = findViewById(R.id.rvListItem);
        noItemImage = findViewById(R.id.imgNoItem);
        noItemText = findViewById(R.id.tvNoItem);
        loadingBar = findViewById(R.id.pbLoading);
        noItemContainer = findViewById(R.id.llNoItemContainer);
        addButton = findViewById(R.id.fabAdd);
        // Tints the button icon white.
        addButton.setColorFilter(Color.WHITE);

        // Set title
        setTitle(getString(R.string.unit));

        // Load units
        loadUnits();

        // Set adapter
        adapter = new UnitAdapter(this, units, new UnitAdapter.OnUnitListener() {
            @Override
            public void onUnitSelected(MeasurementUnit unit, int position) {
                // Row selection opens the same editor in UPDATE mode for the tapped unit, and the
                // result is handled by onEditResult.
                Intent intent = new Intent(VLUnt.this, VAdUnt.class);
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_obj", unit.getUnitId());
                editLauncher.launch(intent);
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        unitList.setLayoutManager(layoutManager);
        unitList.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        unitList.addItemDecoration(dividerItemDecoration);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is synchronous, so the refresh spinner can be stopped right after the
                // adapter is notified.
                loadUnits();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow in the action bar, turned on in onCreateOptionsMenu, behaves like the
            // back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
