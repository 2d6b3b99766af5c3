/*
 * Shows Poin rows from PointDao in a scrolling list, loaded 100 at a time, and opens VAdPoin to
 * add or edit one. onCreateView binds the widgets, then onViewCreated builds the DAO, wires the
 * adapter and listeners in setupViews and loads the first page. Paging state (offset, pageNumber,
 * reachedEnd) is shared by the scroll listener, the swipe refresh and the VAdPoin result callback,
 * which all go through loadPoins. A global layout listener on the activity content view detects
 * the soft keyboard and fades the native ad frame in or out.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import app.adapter.PointAdapter;
import app.dao.PointDao;
import app.prefs.AppPreferences;
import app.util.LocaleFormatter;
import com.galdanix.griyopos.model.Poin;
import com.galdanix.griyopos.view.TransactionAddFragment.KeyboardVisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class PoinListFragment extends Fragment {
    /**
     * The fragment's root view, kept so onResume can hand the same view to runAdmobBanner again.
     */
    private View adContainerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingBar;
    private FloatingActionButton addButton;
    private FrameLayout nativeAdFrame;
    private LinearLayout topLayout;

    /**
     * Created in setupViews with poinList; loadPoins changes poinList and then calls
     * notifyDataSetChanged on it.
     */
    PointAdapter adapter;

    /**
     * Holds every row loaded so far in page order; only a mode 1 load clears it.
     */
    private List<Poin> poinList = new ArrayList<>();

    PointDao poinRepository;

    private int pageNumber = 1;
    /**
     * Row index of the last page requested, moved only in steps of pageSize; after two
     * loadNextPage calls it is 200 and pageNumber is 3.
     */
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Set once a load returns no rows, which stops the scroll listener from asking for more pages
     * until resetPaging clears it.
     */
    private boolean reachedEnd = false;
    private LocaleFormatter sessionHelper;
    private View keyboardContentView;
    /**
     * Kept with keyboardContentView so onDestroyView can remove the listener from the same view
     * tree it was added to.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainerView = view;
        ((VNvg)(requireActivity())).runAdmobBanner(adContainerView);

        poinRepository = new PointDao(getActivity());
        sessionHelper = new LocaleFormatter(getActivity());

        // setupViews must come first, because loadPoins calls notifyDataSetChanged on the adapter
        // that setupViews creates.
        setupViews();
        loadPoins(1);
    }


    /**
     * Mode 1 clears the list and reloads from row 0 up to offset plus one page; any other mode
     * appends the single page at offset. With offset 200, mode 1 asks for 300 rows from 0, while
     * mode 2 asks for 100 rows from 200.
     */
    private void loadPoins(int mode) {
        if (mode == 1) {
            poinList.clear();
        }
        String keyword = getKeyword();
        List<Poin> data = null;
        if (mode == 1) {
            // reload every row loaded so far, starting from the top
            int limit = offset + pageSize;
            data = poinRepository.searchPoints(keyword, limit, 0);
        } else {
            data = poinRepository.searchPoints(keyword, pageSize, offset);
            // An empty page undoes the step loadNextPage just made: offset 100 goes back to 0 and
            // pageNumber 2 back to 1, with the clamps holding them at 0 and 1.
            if (data == null || data.size() <= 0) {
                offset -= pageSize;
                pageNumber--;

                if (offset < 0) {
                    offset = 0;
                }
                if (pageNumber <= 0) {
                    pageNumber = 1;
                }
            }
        }

        // Either mode marks the end when nothing comes back, including an empty first load; only
        // resetPaging clears the flag again.
        if (data != null && data.size() > 0) {
            poinList.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            reachedEnd = true;
        }

        // Visibility follows the whole list, not this page, so an empty later page leaves the rows
        // already loaded on screen.
        if (poinList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every load passes this value to searchPoints as the keyword; here it is always the empty
     * string.
     */
    private String getKeyword() {
        return "";
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * fragment is created, as the Activity Result API requires. The add button and row taps both
     * launch through it.
     */
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {onPoinSaved(result);});

    /**
     * Runs for any result whatever its code, and reloads every row loaded so far without resetting
     * paging, so the list keeps its length.
     */
    private void onPoinSaved(ActivityResult result) {
        loadPoins(1);
        adapter.notifyDataSetChanged();
    }

    private void onAddClicked(View view) {
        Intent addPoinIntent = new Intent(getActivity(), VAdPoin.class);
        // Marked CREATE here, while row taps send UPDATE together with id_poin.
        addPoinIntent.putExtra("operasi", "CREATE");
        launcher.launch(addPoinIntent);
    }


    /**
     * Steps one page forward before loading, so loadPoins(2) reads the rows just past those shown;
     * loadPoins steps back again if that page is empty.
     */
    private void loadNextPage() {
        offset += pageSize;
        pageNumber++;

        loadPoins(2);
        adapter.notifyDataSetChanged();
    }

    public boolean pendingReload = false;
    /**
     * Called on each keyboard change. When canAccessAd is true the frame is hidden at once with no
     * animation; otherwise it fades out while the keyboard is shown and back in when it closes.
     * Any exception leaves the frame as it was.
     */
    private void updateAdVisibility(boolean isKeyboardVisible) {
        try {
            boolean canAccessAd = AppPreferences.getInstance(getActivity()).canAccessAd();
            if (canAccessAd) {
                nativeAdFrame.setVisibility(View.GONE);
                return;
            }
            if (isKeyboardVisible) {
                animateVisibility(nativeAdFrame, View.GONE);
            } else {
                animateVisibility(nativeAdFrame, View.VISIBLE);
            }
        } catch (Exception e) {}
    }



    /**
     * Cancelling and clearing the listener first stops an earlier fade-out's end callback from
     * setting GONE after a later fade-in has already made the view visible.
     */
    private void animateVisibility(View view, int visibility) {
        view.animate().cancel(); // Hentikan animasi sebelumnya jika masih berjalan
        view.animate().setListener(null);

        // Showing sets VISIBLE right away so the fade to alpha 1 can be seen; hiding waits for the
        // fade to alpha 0 to end before it applies the new visibility.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);

                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    /**
     * Called only from swipe refresh; returns to the first page and turns paging back on after
     * reachedEnd was set.
     */
    private void resetPaging() {
        pageNumber = 1;
        offset = 0;
        reachedEnd = false;
    }



    /**
     * Watches the first child of the activity content view on every global layout and reports to
     * the listener only when the keyboard state flips.
     */
    private void addKeyboardListener(KeyboardVisibilityListener listener) {
        // Any exception while finding the view or adding the listener leaves keyboard tracking
        // off, so the ad frame keeps its visibility.
        try {
            View rootView = getActivity().findViewById(android.R.id.content);
            View contentView = ((ViewGroup) rootView).getChildAt(0);
            if (contentView == null) return;

            keyboardContentView = contentView;
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int defaultHeight = 100;
                private final int keyboardHeightDp = 148;
                private boolean keyboardVisible;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
                    // 148 dp turned into pixels; at density 2.0 this is 296 px.
                    int heightThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, keyboardHeightDp, metrics);
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    // Part of the root height that lies outside the visible frame: a 2000 px root
                    // with a 1400 px visible frame gives 600 px, above the 296 px threshold, so
                    // the keyboard counts as shown.
                    int heightDiff = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);

                    boolean newKeyboardVisible = heightDiff >= heightThreshold;
                    if (newKeyboardVisible == keyboardVisible) return; // Hindari trigger berulang

                    keyboardVisible = newKeyboardVisible;
                    listener.onVisibilityChanged(newKeyboardVisible);
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (Exception e) {}
    }

    private void setupViews() {


        // Row taps open VAdPoin in UPDATE mode with the tapped row's id_poin; its result comes
        // back through launcher to onPoinSaved.
        adapter = new PointAdapter(getActivity(), poinList, new PointAdapter.PointListener(){
            @Override
            public void onItemClick(Poin poin, int position) {

                Intent updatePoinIntent = new Intent(getActivity(), VAdPoin.class);
                updatePoinIntent.putExtra("operasi", "UPDATE");
                updatePoinIntent.putExtra("id_poin", poin.getId_poin());

                launcher.launch(updatePoinIntent);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling starts or stops with the last loaded row in view;
                // reachedEnd blocks further loads after an empty page.
                if (layoutManager.findLastVisibleItemPosition() == poinList.size() - 1 && !reachedEnd) {
                    loadNextPage();
                }
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClicked);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging goes back to offset 0 first, so the mode 1 load asks for just one page of
                // rows from the top.
                resetPaging();
                loadPoins(1);
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // The keyboard state drives the ad frame through updateAdVisibility.
        addKeyboardListener(isKeyboardVisible -> updateAdVisibility(isKeyboardVisible));
    }



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Only binds widgets and sets the title here; setupViews in onViewCreated uses these
        // fields, and data loading waits until then.
        View rootView = inflater.inflate(R.layout.list_object, container, false);
        nativeAdFrame = rootView.findViewById(R.id.native_frame);
        // Records ID_POIN as the current fragment action in preferences.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_POIN");
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvListItem);
        noItemContainer = (LinearLayout) rootView.findViewById(R.id.llNoItemContainer);
        topLayout = (LinearLayout) rootView.findViewById(R.id.llTop);
        noItemImage = (ImageView) rootView.findViewById(R.id.imgNoItem);
        noItemText = (MaterialTextView) rootView.findViewById(R.id.tvNoItem);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fabAdd);
        addButton.setColorFilter(0xFFFFFFFF);

        // The layout's top bar is hidden on this list.
        topLayout.setVisibility(View.GONE);
        ((VNvg)(requireActivity())).titleView.setText(R.string.poin);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg)(requireActivity())).runAdmobBanner(adContainerView);
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard listener so it stops running against a destroyed view; the null
        // checks cover an early return in addKeyboardListener.
        if (keyboardContentView != null && keyboardLayoutListener != null) {
            keyboardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardContentView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_etc, menu);
        // The shared menu is inflated, but its setting and filter items are hidden on this screen.
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);
    }


}
