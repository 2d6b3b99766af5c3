/*
 * Lists the item groups returned by GroupItemDao.listActive in a vertical list, with an
 * empty-state panel when there are none, and opens the VAdGrpItm form to create or edit a group.
 * onCreateView inflates the shared list layout and caches the widgets. onViewCreated then loads
 * rows into the items list, wraps that same list object in an ItemGroupAdapter, and wires the add
 * button, swipe-to-refresh and filter banner. Each reload refills items in place and then notifies
 * the adapter. When accessEnabled is true, one stored-token comparison, picked at random each time
 * the view is created, may hide the add button or the list.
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
import com.galdanix.griyopos.model.ItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.adapter.ItemGroupAdapter;
import app.dao.GroupItemDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

/**
 * Each lifecycle method casts requireActivity to VNvg, so this fragment works only inside a VNvg
 * host.
 */
public class GroupItemFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView filterText;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;

    ItemGroupAdapter adapter;
    /**
     * Shared with the adapter and refilled in place by loadItems, never replaced, so
     * notifyDataSetChanged is enough to redraw.
     */
    private List<ItemGroup> items = new ArrayList<>();
    private final int createRequestCode = 1001;
    private final int updateRequestCode = 1002;
    public boolean filterEnabled = false;
    /**
     * Captured once from canAccessAll in onViewCreated; later changes to the preference take
     * effect only when the view is created again.
     */
    private boolean accessEnabled = false;

    /**
     * Reads the groups from listActive on the calling thread and switches between the list and the
     * empty-state panel; it needs the views bound in onCreateView, and callers still notify the
     * adapter.
     */
    private void loadItems() {
        items.clear();
        GroupItemDao groupItemDao = new GroupItemDao(getActivity());
        items.addAll(groupItemDao.listActive());
        // Zero groups hide the list and show noItemContainer; any other count does the opposite.
        if ( items.size() > 0 ) {
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field-initializer registration happens while the fragment is constructed, which the Activity
     * Result API requires; both create and edit results arrive here.
     */
    ActivityResultLauncher<Intent> createLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCreateResult(result)
            );
    /**
     * Reloads whatever the result code is, so a cancelled form also re-reads the groups.
     */
    private void onCreateResult(ActivityResult result) {
        loadItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * The add button opens VAdGrpItm with "operasi" set to "CREATE"; row taps send "UPDATE" plus
     * "id_obj".
     */
    private void openCreateForm(View v) {
        Intent addIntent = new Intent(getActivity(), VAdGrpItm.class);
        addIntent.putExtra("operasi", "CREATE");
        createLauncher.launch(addIntent);
    }

    /**
     * Tapping the filter banner reloads every active group and hides the banner.
     */
    private void clearFilter(View v) {
        loadItems();
        adapter.notifyDataSetChanged();

        filterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No cases, so every menu item goes to the superclass.
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    public GroupItemFragment() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks, though onCreateOptionsMenu adds nothing.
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
        View view = inflater.inflate(R.layout.recycler_view_list,
                container, false);

        AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
        // Records "ID_GROUP_ITEM" as the current fragment action when the view is built.
        appPreferences.setFragmentAction("ID_GROUP_ITEM");

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        filterText = view.findViewById(R.id.tvFilterON);
        recyclerView = view.findViewById(R.id.rvListItem);
        noItemContainer = view.findViewById(R.id.llNoItemContainer);
        noItemImage = view.findViewById(R.id.imgNoItem);
        noItemText = view.findViewById(R.id.tvNoItem);
        loadingBar = view.findViewById(R.id.pbLoading);
        addButton = view.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE);

        VNvg act = (VNvg) requireActivity();
        act.titleView.setText(R.string.group_item);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VNvg activity = (VNvg) requireActivity();
        // rootView comes from onViewCreated, which precedes onResume; on first display the banner
        // call runs twice.
        activity.runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        VNvg activity = (VNvg) requireActivity();
        activity.runAdmobBanner(rootView);

        // Read before loading so the access gate below uses the value current at view creation.
        accessEnabled = AppPreferences.getInstance(getActivity()).canAccessAll();

        loadItems();

        // Built after loadItems so the adapter starts with the loaded groups; row taps reopen the
        // form in "UPDATE" mode with the group id.
        adapter = new ItemGroupAdapter(getActivity(), items,
            new ItemGroupAdapter.ItemGroupListener() {
                @Override
                public void onItemClick(ItemGroup item, int position) {
                    Intent itemIntent = new Intent(getActivity(), VAdGrpItm.class);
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

        // Visible by default; the gated check below may hide it.
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::openCreateForm);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
                adapter.notifyDataSetChanged();
                // The reload is synchronous, so the spinner stops right after it.
                swipeRefresh.setRefreshing(false);
            }
        });
        filterText.setOnClickListener(this::clearFilter);

        if ( accessEnabled ) {
            try {
                // Any exception, including a failed cast or a null cached value, is swallowed and
                // leaves visibility as set before.
                App appClass = (App) getActivity().getApplication();
                // Pick one of the stored-token checks at random to decide what stays visible
                int windEntuh = (new Random()).nextInt(5) + 1;
                // nextInt(5) + 1 yields 1 to 5: values 1 and 2 (two chances in five) run the
                // getTokenSiji check, 3 (one in five) the getTokenLoro check, 4 and 5 (two in
                // five) the getTokenEnem check. Only one check runs per view creation.
                if ( windEntuh <= 2 ) {
                    if( !appClass.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji()) ) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                } else if ( windEntuh == 3 ) {
                    // Can hide the list even when loadItems found groups, or show it over the
                    // empty-state panel.
                    if( appClass.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro()) ) {
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // A non-empty getTokenEnem hides the add button; an empty one shows it.
                    if ( !NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem()) ) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
