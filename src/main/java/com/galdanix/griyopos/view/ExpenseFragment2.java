/*
 * Shows the expense item rows read through ExpenseItemTable in a vertical list, with an
 * empty-state panel when there are none, and opens the VAdByItm form to create or edit an entry.
 * onCreateView inflates the shared list layout and caches its widgets. onViewCreated then loads
 * rows into the items list, wraps that same list object in a CostItemAdapter, and wires the add
 * button, swipe-to-refresh and filter banner. A form result, a refresh or a filter tap each
 * refills items in place and calls notifyDataSetChanged. When canAccessAll is true, stored-token
 * comparisons can then hide the add button or the list.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CostItemAdapter;
import app.dao.ExpenseItemTable;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

/**
 * Each lifecycle method casts requireActivity to VNvg, so this fragment works only inside a VNvg
 * host; any other host fails with ClassCastException.
 */
public class ExpenseFragment2 extends Fragment {
    private SwipeRefreshLayout swipeRefresh;
    private TextView filterText;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;

    CostItemAdapter adapter;
    private View rootView;
    /**
     * This one list instance is shared with the adapter; loadItems clears and refills it rather
     * than replacing it, so notifyDataSetChanged alone is enough to redraw.
     */
    private List<ExpenseItem> items = new ArrayList<>();
    public boolean filterEnabled = false;

    /**
     * Reads all rows from ExpenseItemTable on the calling thread and switches between the list and
     * the empty-state panel. It touches recyclerView and noItemContainer, so it must run only
     * after onCreateView has bound them; callers still notify the adapter themselves.
     */
    private void loadItems() {
        items.clear();
        ExpenseItemTable table = new ExpenseItemTable(getActivity());
        items.addAll(table.getAll());
        // Zero rows hide the list and show noItemContainer; one or more rows do the opposite.
        if ( items.size() > 0 ) {
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered in a field initializer so that registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires. Both the create and
     * the edit form return through this one launcher.
     */
    ActivityResultLauncher<Intent> createLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onCreateResult(result)
            );
    /**
     * Reloads whatever the result code is, so a cancelled form also re-reads the table. adapter is
     * assigned in onViewCreated, which runs before any form can be launched.
     */
    private void onCreateResult(ActivityResult result) {
        loadItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Click handler for the floating add button; the "operasi" extra "CREATE" marks this path
     * apart from row taps, which send "UPDATE" plus "id_obj".
     */
    private void openCreateForm(View v) {
        Intent addIntent = new Intent(getActivity(), VAdByItm.class);
        addIntent.putExtra("operasi", "CREATE");
        createLauncher.launch(addIntent);
    }

    /**
     * Tapping the filter banner reloads the full list and hides the banner.
     */
    private void clearFilter(View v) {
        loadItems();
        adapter.notifyDataSetChanged();

        filterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The switch has no cases, so every menu item falls through to the superclass.
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    public ExpenseFragment2() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks; onCreateOptionsMenu adds no items of its own.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.recycler_view_list,
                container, false);

        AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        // Each list fragment writes its own key here when its view is built; this one writes
        // "ID_BIAYA_ITEM".
        appPreferences.setFragmentAction("ID_BIAYA_ITEM");

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        filterText = view.findViewById(R.id.tvFilterON);
        recyclerView = view.findViewById(R.id.rvListItem);
        noItemContainer = view.findViewById(R.id.llNoItemContainer);
        noItemImage = view.findViewById(R.id.imgNoItem);
        noItemText = view.findViewById(R.id.tvNoItem);
        loadingBar = view.findViewById(R.id.pbLoading);
        addButton = view.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE);

        // Sets the host's title bar text to the expense title.
        VNvg act = (VNvg) requireActivity();
        act.titleView.setText(R.string.pengeluaran);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VNvg activity = (VNvg) requireActivity();
        // rootView is set in onViewCreated, which precedes onResume, so the banner gets the
        // current view; on first display the banner call therefore runs twice.
        activity.runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onResume can hand the same view to the banner.
        rootView = view;
        VNvg activity = (VNvg) requireActivity();
        activity.runAdmobBanner(rootView);

        // Rows must be loaded before the adapter is built so it starts with the current data.
        loadItems();

        // A row tap opens the same form with "UPDATE" and the row's id under "id_obj", returning
        // through createLauncher so the list reloads afterwards.
        adapter = new CostItemAdapter(getActivity(), items,
                new CostItemAdapter.OnCostItemListener()
                {
                    @Override
                    public void onCostItemSelected(ExpenseItem item, int position) {
                        Intent itemIntent = new Intent(getActivity(), VAdByItm.class);
                        itemIntent.putExtra("operasi", "UPDATE");
                        itemIntent.putExtra("id_obj", item.getId());
                        createLauncher.launch(itemIntent);
                    }
                }
        );

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Visible by default; the token checks below may hide it again.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::openCreateForm);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
                adapter.notifyDataSetChanged();
                // loadItems is synchronous, so the spinner can stop right after the reload.
                swipeRefresh.setRefreshing(false);
            }
        });
        filterText.setOnClickListener(this::clearFilter);

        // Without canAccessAll the block is skipped: the add button stays visible and list
        // visibility is whatever loadItems chose.
        if ( AppPreferences.getInstance(getActivity()).canAccessAll() ) {
            try {
                // Any exception here, such as a failed cast or a null cachedUrl or cachedToken, is
                // swallowed, leaving each view as it was set before the failing step.
                App appClass = (App) getActivity().getApplication();

                // Visibility follows the stored-token checks; the last check decides the add button
                if( !appClass.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji()) ) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

                // This can hide the list even when loadItems found rows, or show it over the
                // empty-state panel when there are none.
                if( appClass.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro()) ) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }

                // A non-empty getTokenEnem hides the add button; an empty one shows it.
                if ( !NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem()) ) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
            }
        }
    }
}
