/*
 * Runs DataMigration.migrateQuickTransactions, then loads templates into a list and reloads them
 * on swipe refresh, on a tap of the filter text and on any result from VDtlTmplt. onCreateView
 * binds the widgets and hides the add button; onViewCreated migrates, fills templateList, then
 * builds the adapter and listeners. Each reload goes through loadTemplates, which refills the list
 * and toggles the empty view, and is followed by notifyDataSetChanged.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import app.adapter.CourierAdapter;
import app.dao.TransactionTemplateTable;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import com.galdanix.griyopos.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every template from TransactionTemplateTable at once, with no paging. A row tap opens
 * VDtlTmplt in UPDATE mode for that template.
 */
public class TemplateListFragment extends Fragment {
    /**
     * Root view kept so onResume can run the banner on the same view again.
     */
    private View adContainerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView filterText;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;
    private CourierAdapter adapter;

    /**
     * Handed to the adapter in onViewCreated; loadTemplates refills this same list object rather
     * than replacing it.
     */
    private List<Template> templateList = new ArrayList<>();
    private final int requestCodeAdd = 1001;
    private final int requestCodeEdit = 1002;
    public boolean filterActive = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainerView = view;
        ((VNvg)(requireActivity())).runAdmobBanner(adContainerView);

        // Runs before the first read of the template table each time the view is created.
        DataMigration.migrateQuickTransactions(getActivity());

        // Safe to run before the adapter exists, since loadTemplates only touches templateList and
        // view visibility; the adapter then gets an already filled list.
        loadTemplates();

        // Row taps launch VDtlTmplt through launcher with the template id under id_obj; the delete
        // callback does nothing.
        adapter = new CourierAdapter(getActivity(), templateList, new CourierAdapter.OnCourierActionListener() {
            @Override
            public void onCourierSelected(Template template) {

                Intent updateIntent = new Intent(getActivity(), VDtlTmplt.class);
                updateIntent.putExtra("operasi", "UPDATE");
                updateIntent.putExtra("id_obj", template.getId());
                launcher.launch(updateIntent);
            }

            @Override
            public void onCourierDelete(Template template) {
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // A refresh rereads the whole table on this thread, so the spinner can be stopped right
        // after the adapter is notified.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTemplates();
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        filterText.setOnClickListener(this::onFilterClicked);

    }

    /**
     * Clearing first makes a reload replace the rows rather than append to them; an empty table
     * shows the no-item container in place of the list.
     */
    private void loadTemplates() {
        templateList.clear();

        TransactionTemplateTable quickTable = new TransactionTemplateTable(getActivity());
        List<Template> quickList = quickTable.getAll();

        templateList.addAll(quickList);
        if (templateList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Registered at field initialization, before the fragment is created, as the Activity Result
     * API requires; any result, whatever its code, triggers a full reload.
     */
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {onTemplateSaved(result);});

    private void onTemplateSaved(ActivityResult result) {
        loadTemplates();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads the full list and then hides the filter label that was tapped.
     */
    private void onFilterClicked(View view) {
        loadTemplates();
        adapter.notifyDataSetChanged();
        filterText.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the options-menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg)(requireActivity())).runAdmobBanner(adContainerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Binds the widgets that onViewCreated uses and hides the add button, so no add action is
        // offered on this screen.
        View rootView = inflater.inflate(R.layout.recycler_view_list, container, false);
        // Records ID_LIST_QUICK_ADD as the current fragment action in preferences.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LIST_QUICK_ADD");
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        filterText = (TextView) rootView.findViewById(R.id.tvFilterON);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvListItem);
        noItemContainer = (LinearLayout) rootView.findViewById(R.id.llNoItemContainer);
        noItemImage = (ImageView) rootView.findViewById(R.id.imgNoItem);
        noItemText = (MaterialTextView) rootView.findViewById(R.id.tvNoItem);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fabAdd);
        addButton.setColorFilter(0xFFFFFFFF);
        addButton.setVisibility(View.GONE);
        ((VNvg)(requireActivity())).titleView.setText(R.string.add_quick);

        return rootView;
    }
}
