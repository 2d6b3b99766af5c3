/*
 * Lists the payment types returned by PaymentTypeDao.findAll in a vertical list, with an
 * empty-state panel when there are none, and opens the VAdJnsByr form to create or edit one.
 * onCreateView inflates the shared list layout and caches the widgets. onViewCreated first calls
 * resetDeleteFlags on the DAO, then loads rows into the items list, wraps that same list in a
 * PaymentTypeAdapter, and wires the add button, swipe-to-refresh and filter banner. Each reload
 * refills items in place and notifies the adapter. When canAccessAll is true, stored-token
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
import com.galdanix.griyopos.model.PaymentType;

import java.util.ArrayList;
import java.util.List;

import app.adapter.PaymentTypeAdapter;
import app.dao.PaymentTypeDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

/**
 * Each lifecycle method casts requireActivity to VNvg, so this fragment works only inside a VNvg
 * host.
 */
public class PaymentTypeFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView filterText;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;

    PaymentTypeAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, so notifyDataSetChanged alone redraws it.
     */
    private List<PaymentType> items = new ArrayList<>();
    private final int createRequestCode = 1001;
    private final int updateRequestCode = 1002;
    public boolean filterEnabled = false;

    /**
     * Reads all payment types on the calling thread and switches between the list and the
     * empty-state panel; the views must already be bound, and callers notify the adapter.
     */
    private void loadItems() {
        items.clear();
        PaymentTypeDao dao = new PaymentTypeDao(getActivity());
        items.addAll(dao.findAll());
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
     * Registered while the fragment is constructed, as the Activity Result API requires; create
     * and edit results both come back here.
     */
    ActivityResultLauncher<Intent> createLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCreateResult(result)
            );
    /**
     * Reloads even when the form was cancelled.
     */
    private void onCreateResult(ActivityResult result) {
        loadItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * The add button opens VAdJnsByr with "operasi" set to "CREATE"; row taps send "UPDATE" plus
     * "id_obj".
     */
    private void openCreateForm(View v) {
        Intent addIntent = new Intent(getActivity(), VAdJnsByr.class);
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
        // No cases, so every menu item is passed to the superclass.
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    public PaymentTypeFragment() {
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
        // Records "ID_JENIS_BAYAR" as the current fragment action when the view is built.
        appPreferences.setFragmentAction("ID_JENIS_BAYAR");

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
        act.titleView.setText(R.string.jenis_pembayaran);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VNvg activity = (VNvg) requireActivity();
        // rootView is set in onViewCreated, which runs first, so on first display the banner call
        // is made twice.
        activity.runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        VNvg activity = (VNvg) requireActivity();
        activity.runAdmobBanner(rootView);

        // resetDeleteFlags runs only here, once per view creation and before the first load;
        // refreshes, filter taps and form results reload without calling it.
        PaymentTypeDao dao = new PaymentTypeDao(getActivity());
        dao.resetDeleteFlags();
        loadItems();

        // Built after loadItems so it starts with the loaded rows; row taps reopen the form in
        // "UPDATE" mode with the row id.
        adapter = new PaymentTypeAdapter(getActivity(), items,
            new PaymentTypeAdapter.PaymentTypeListener() {
                @Override
                public void onItemClick(PaymentType item, int position) {
                    Intent itemIntent = new Intent(getActivity(), VAdJnsByr.class);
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
                // The reload is synchronous, so the spinner can stop right after it.
                swipeRefresh.setRefreshing(false);
            }
        });
        filterText.setOnClickListener(this::clearFilter);

        // Without canAccessAll the checks are skipped: the add button stays visible and the list
        // keeps the visibility loadItems chose.
        if ( AppPreferences.getInstance(getActivity()).canAccessAll() ) {
            try {
                // Any exception, such as a failed cast or a null cachedUrl or cachedToken, is
                // swallowed, leaving visibility as set before the failing step.
                App appClass = (App) getActivity().getApplication();

                // Visibility follows the stored-token checks; the last check decides the add button
                if( !appClass.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji()) ) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

                // Can hide the list even when loadItems found rows, or show it over the
                // empty-state panel.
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
