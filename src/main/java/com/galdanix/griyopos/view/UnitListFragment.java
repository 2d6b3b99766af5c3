/*
 * Lists the active measurement units from UnitDao in a RecyclerView, with swipe-to-refresh, an add
 * button, a filter label and an options menu. loadUnits reloads the whole active set into the
 * units list each time and switches between the list and the empty panel, leaving adapter
 * notification to its callers. Adding a unit or tapping a row opens VAdUnt through launcher, and
 * only a RESULT_OK return reloads the list. onViewCreated reads premiumUnlocked from
 * AppPreferences; the flag gates the conversion screen in the menu and, when set, comparisons
 * between App fields and SecurePrefs values that can hide the add button and the list.
 */
package com.galdanix.griyopos.view;

import android.app.Activity;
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
import android.widget.Toast;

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
import com.galdanix.griyopos.model.MeasurementUnit;

import app.adapter.UnitAdapter;
import app.dao.UnitDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class UnitListFragment extends Fragment {

    private View rootView;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private MaterialTextView emptyText;
    private ProgressBar loadingBar;
    private TextView filterText;
    private FloatingActionButton addButton;

    UnitAdapter adapter;

    /**
     * Handed to UnitAdapter and refilled in place by loadUnits, never reassigned.
     */
    private List<MeasurementUnit> units = new ArrayList<>();

    private final int requestAdd = 1001;
    private final int requestUpdate = 1002;

    /**
     * Registered in a field initializer so that registration happens before the fragment reaches
     * CREATED.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddResult);

    public boolean filterActive = false;
    private boolean premiumUnlocked = false;

    /**
     * A new UnitDao is built on each call, and the adapter is not notified here; onViewCreated can
     * call this before the adapter exists, and every later caller calls notifyDataSetChanged
     * itself.
     */
    private void loadUnits() {
        units.clear();
        UnitDao repository = new UnitDao(getActivity());
        units.addAll(repository.listActive());
        if (units.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onAddResult(ActivityResult result) {
        // A cancelled or failed return leaves the current list as it is.
        if(result.getResultCode() == Activity.RESULT_OK) {
            loadUnits();
            adapter.notifyDataSetChanged();
        }
    }

    private void onAddClick(View v) {
        Intent e = new Intent(getActivity(), com.galdanix.griyopos.view.VAdUnt.class);
        // Passes "CREATE" as "operasi"; the return goes to onAddResult.
        e.putExtra("operasi", "CREATE");
        launcher.launch(e);
    }

    /**
     * Tapping the filter label reloads all active units and hides the label again.
     */
    private void onFilterClick(View view) {
        loadUnits();
        adapter.notifyDataSetChanged();
        filterText.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Without premium, action_swap only shows a toast; with it, the unit conversions open.
        if (id == R.id.action_swap) {
            if (!premiumUnlocked) {
                Toast.makeText(getActivity(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getActivity(), VUntConv.class));
            }
        }
        // Returns the superclass result even after handling action_swap.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        // Read before loadUnits and the token checks further down, which depend on it.
        premiumUnlocked = AppPreferences.getInstance(getActivity()).canAccessAll();

        // Runs before the adapter exists, which is possible because loadUnits touches only the
        // list and empty views bound in onCreateView.
        loadUnits();

        // A row tap opens VAdUnt in "UPDATE" mode and passes the unit id as "id_obj".
        adapter = new UnitAdapter(getActivity(), units, new UnitAdapter.OnUnitListener() {
            @Override
            public void onUnitSelected(MeasurementUnit unit, int pos) {
                Intent e = new Intent(getActivity(), com.galdanix.griyopos.view.VAdUnt.class);
                e.putExtra("operasi", "UPDATE");
                e.putExtra("id_obj", unit.getUnitId());
                launcher.launch(e);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClick);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUnits();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            }
        });

        // filterText is bound in onCreateView, which runs before this method.
        filterText.setOnClickListener(this::onFilterClick);

        if (premiumUnlocked) {
            try {
                App globals = ((App)getActivity().getApplication());

                String cachedUrl = globals.cachedUrl;
                String tokenSiji = SecurePrefs.getInstance(getActivity()).getTokenSiji();
                // The add button is shown only when cachedUrl equals the value from getTokenSiji.
                if (!cachedUrl.equals(tokenSiji)) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

                // This comparison overrides the list visibility that loadUnits just set; later
                // reloads set it again from the row count.
                if (! globals.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro())) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Update UI sesuai kondisi baru
                if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                    // This last check overrides the first comparison's result for the add button:
                    // it is shown when getTokenEnem is empty by NumberUtils.isEmpty, and hidden
                    // otherwise.
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public 	void	onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked, so action_swap cannot be
        // selected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_unit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local variable shadows the rootView field, which onViewCreated assigns.
        View rootView = inflater.inflate(R.layout.recycler_view_list, container, false);

        // Records "ID_UNIT" as the fragment action in AppPreferences each time the view is
        // created.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_UNIT");

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        filterText = rootView.findViewById(R.id.tvFilterON);
        recyclerView = rootView.findViewById(R.id.rvListItem);
        emptyContainer = rootView.findViewById(R.id.llNoItemContainer);
        emptyImage = rootView.findViewById(R.id.imgNoItem);
        emptyText = rootView.findViewById(R.id.tvNoItem);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        addButton = rootView.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE); // Mengubah warna icon jadi putih

        ((VNvg) requireActivity()).titleView.setText(R.string.unit);

        return rootView;
    }
}
