/*
 * Shows the technicians returned by TechnicianDao in a paged RecyclerView, with swipe-to-refresh,
 * an add button and an empty-state panel. onCreateView binds the views, and onViewCreated then
 * creates the DAO, calls setupList and finally loadData(1); setupList must run before loadData
 * because loadData calls notifyDataSetChanged on the adapter that setupList creates. The
 * technicians list is handed to DeleteListAdapter, and loadData changes that same list in place.
 * The paging fields are reset by resetPaging before every full reload and advanced by loadNextPage
 * when scrolling reaches the last row. Adding a technician or tapping a row opens VAdTek through
 * launcher, and every return from it reloads from the first page, while a layout listener hides
 * the native ad frame whenever the soft keyboard is up.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.galdanix.griyopos.model.Technician;

import app.adapter.DeleteListAdapter;
import app.dao.TechnicianDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;

import java.util.ArrayList;
import java.util.List;

public class TechnicianListFragment extends Fragment {

    private View rootView;
    private LinearLayout topLayout;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private MaterialTextView emptyText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;
    private FrameLayout nativeAdFrame;

    DeleteListAdapter adapter;

    /**
     * One list instance for the whole fragment: loadData clears and refills it rather than
     * reassigning it, so the reference given to the adapter in setupList stays the one being
     * updated.
     */
    private List<Technician> technicians = new ArrayList<>();

    TechnicianDao repository;

    private LocaleFormatter localeFormatter;

    private final int requestAdd = 1001;
    private final int requestUpdate = 1002;

    /**
     * Registered in a field initializer because AndroidX requires activity-result registration
     * before the fragment reaches CREATED; onAddResult receives every return from VAdTek.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddResult);

    /**
     * currentOffset moves in steps of pageSize and currentPage in steps of one; endReached stops
     * loadNextPage once a page comes back empty; resetPaging restores 1, 0 and false.
     */
    private int currentPage = 1;
    private int currentOffset = 0;
    private int pageSize = 100;
    private boolean endReached = false;

    public boolean adVisible = false;

    /**
     * Kept so onDestroyView can remove exactly the listener that observeKeyboard attached, from
     * the same view.
     */
    private View keyboardRoot;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private void setViewVisibleAnimated(final View view, final int visibility) {
        // ViewPropertyAnimator keeps its listener between animations, so the listener a previous
        // hide attached is dropped before a new fade starts.
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            // Made visible immediately so that the fade back to alpha 1 can be seen.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The target visibility is applied only once alpha reaches 0, so the view
                    // fades out rather than vanishing at once.
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Mode 1 is a full reload that clears the list first; mode 2 appends a page after loadNextPage
     * has already advanced the offset.
     */
    private void loadData(int mode) {
        if (mode == 1) {
            technicians.clear();
        }

        String keyword = getSearchKeyword();
        List<Technician> result;

        if (mode == 1) {
            // With the state resetPaging leaves (offset 0, pageSize 100), mode 1 passes 100 and 0
            // as the last two arguments.
            int nextOffset = (currentOffset + pageSize);
            int nextLimit = 0;
            result = repository.searchPage(keyword, nextOffset, nextLimit);
        } else {
            // Mode 2 passes pageSize and then currentOffset; after one loadNextPage from a reset,
            // that is 100 and 100.
            result = repository.searchPage(keyword, pageSize, currentOffset);

            // An empty or null page undoes loadNextPage's step, clamped at offset 0 and page 1;
            // for example, offset 200 and page 3 go back to 100 and 2.
            if (result == null || result.size() <= 0) {
                currentOffset -= pageSize;
                currentPage -= 1;

                if (currentOffset < 0) currentOffset = 0;
                if (currentPage <= 0) currentPage = 1;
            }
        }

        if (result != null && result.size() > 0) {
            technicians.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            // Any empty or null result stops further loadNextPage calls from the scroll listener
            // until resetPaging runs.
            endReached = true;
        }

        // Mode empty state
        if (technicians.size() > 0) {
            // The check uses the whole accumulated list, so an empty later page leaves the rows
            // already loaded on screen.
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a fixed string, so every searchPage call receives the same keyword.
     */
    private String getSearchKeyword() {
        return "";
    }

    /**
     * Runs for every result code, cancel included, and always restarts from the first page.
     */
    private void onAddResult(ActivityResult result) {
        resetPaging();
        loadData(1);
        // loadData notifies the adapter only when rows come back, so this call also covers the
        // case where the reload leaves the list empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes "CREATE" as "operasi" and goes through launcher so that the return reaches
     * onAddResult.
     */
    private void onAddClick(View v) {
        Intent e = new Intent(getActivity(), com.galdanix.griyopos.view.VAdTek.class);
        e.putExtra("operasi", "CREATE");
        launcher.launch(e);
    }

    /**
     * Advances the offset and page before querying; loadData(2) rolls them back if the page is
     * empty.
     */
    private void loadNextPage() {
        currentOffset += pageSize;
        currentPage++;
        loadData(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the keyboard state; when canAccessAd is true the frame is always GONE, otherwise it
     * fades out while the keyboard shows and fades in when it hides. Any exception is swallowed
     * and leaves the frame unchanged.
     */
    private void updateAdVisibility(final boolean isVisible) {
        try {
            boolean canAccessAd = AppPreferences.getInstance(getActivity()).canAccessAd();
            if (canAccessAd) {
                nativeAdFrame.setVisibility(View.GONE);
            } else {
                if (isVisible) {
                    setViewVisibleAnimated(nativeAdFrame, View.GONE);
                } else {
                    setViewVisibleAnimated(nativeAdFrame, View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void resetPaging() {
        currentPage = 1;
        currentOffset = 0;
        endReached = false;
    }

    private void observeKeyboard(final TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            // Watches the first child of the activity's content view and returns without
            // registering when there is none.
            final View activityRoot = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (activityRoot == null) return;

            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int minHeightDp = 100;
                private final int keyboardHeightDp = 148;
                private final Rect visibleFrame = new Rect();
                private boolean lastVisible = false;

                @Override
                public void onGlobalLayout() {
                    // The 148dp threshold is converted to pixels on each layout pass, for example
                    // 296px at a density of 2.0.
                    int threshold = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, keyboardHeightDp,
                        activityRoot.getResources().getDisplayMetrics()
                    );

                    activityRoot.getWindowVisibleDisplayFrame(visibleFrame);

                    int rootHeight = activityRoot.getRootView().getHeight();
                    // The keyboard counts as visible when the root height minus the visible frame
                    // height reaches the threshold; with a root of 1920px and a frame of 1200px
                    // the gap of 720 is at least 296, so it is visible.
                    boolean isVisible = (rootHeight - (visibleFrame.bottom - visibleFrame.top)) >= threshold;

                    // The listener fires only on a change, and lastVisible starts false, so the
                    // first pass reports only a visible keyboard.
                    if (isVisible != lastVisible) {
                        lastVisible = isVisible;
                        listener.onVisibilityChanged(isVisible);
                    }
                }
            };
            keyboardRoot = activityRoot;
            activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (Exception ignored) {
        }
    }

    private void setupList() {
        // A row tap opens VAdTek in "UPDATE" mode and passes the technician id as "id_teknisi".
        adapter = new DeleteListAdapter(getActivity(), technicians, new DeleteListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Technician item, int pos) {
                Intent e = new Intent(getActivity(), com.galdanix.griyopos.view.VAdTek.class);
                e.putExtra("operasi", "UPDATE");
                e.putExtra("id_teknisi", item.getId());
                launcher.launch(e);
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads when a scroll state change finds the last row on screen;
                // with 100 rows, that is position 99.
                if (layoutManager.findLastVisibleItemPosition() == technicians.size() - 1) {
                    if (!endReached) {
                        loadNextPage();
                    }
                }
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClick);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPaging();      // Reset semua state paging
                loadData(1);      // Load data awal
                // loadData finishes its query on this thread before returning, so the spinner can
                // be stopped right away.
                swipeRefresh.setRefreshing(false);
            }
        });

        // A new keyboard listener is registered each time the view is created and is removed again
        // in onDestroyView.
        observeKeyboard(this::updateAdVisibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored so that onResume can pass the same view to runAdmobBanner.
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        // The DAO must exist before setupList and loadData, because loadData queries it directly.
        repository = new TechnicianDao(getActivity());

        localeFormatter = new LocaleFormatter(getActivity());

        setupList();

        loadData(1);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView, and both fields are cleared so the
        // next view registers fresh.
        if (keyboardListener != null && keyboardRoot != null) {
            keyboardRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = null;
        keyboardRoot = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_setting_etc, menu);

        // The shared menu resource is reused here, with its setting and filter items hidden for
        // this screen.
        MenuItem menu_setting = menu.findItem(R.id.action_setting);
        menu_setting.setVisible(false);

        MenuItem menu_filter = menu.findItem(R.id.action_filter);
        menu_filter.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local variable shadows the rootView field; the field is assigned later, in
        // onViewCreated.
        View rootView = inflater.inflate(R.layout.list_object, container, false);

        nativeAdFrame = rootView.findViewById(R.id.native_frame);

        // Records "ID_TEKNISI" as the fragment action in AppPreferences each time the view is
        // created.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_TEKNISI");

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.rvListItem);
        emptyContainer = rootView.findViewById(R.id.llNoItemContainer);
        topLayout = rootView.findViewById(R.id.llTop);
        emptyImage = rootView.findViewById(R.id.imgNoItem);
        emptyText = rootView.findViewById(R.id.tvNoItem);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        addButton = rootView.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE); // Mengubah warna icon jadi putih

        topLayout.setVisibility(View.GONE);

        ((VNvg) requireActivity()).titleView.setText(R.string.staff2);

        return rootView;
    }
}
