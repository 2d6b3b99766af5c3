/*
 * Shows a paged, searchable list of suppliers and opens an editor screen to add or change one.
 * Views are bound in onCreateView, then onViewCreated builds the DAO and formatter, wires
 * listeners in setupViews and loads the first page. Every reload goes through loadSuppliers, which
 * reads the stored keyword via getSearchKeyword, fills the shared suppliers list from SupplierDao
 * and switches between the list and the empty view. Scrolling to the last row pulls the next page,
 * while search, swipe-to-refresh and editor results reset paging first. A global layout listener
 * tracks the soft keyboard so the native ad frame can fade out while it is open.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import app.adapter.SupplierAdapter;
import app.dao.SupplierDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SupplierListFragment extends Fragment
{
    /**
     * Kept from onViewCreated so onResume can pass the same root view to runAdmobBanner again.
     */
    private View rootView;
    private TextView supplierCountText;
    private TextView filterOnText;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingProgress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton addButton;
    private EditText searchEditText;
    private LocaleFormatter numberFormatter;
    private FrameLayout nativeAdFrame;
    /**
     * The view and listener are stored together so onDestroyView can unregister exactly the
     * listener added in addKeyboardVisibilityListener.
     */
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    SupplierDao supplierDao;

    SupplierAdapter supplierAdapter;
    /**
     * The same list object is handed to SupplierAdapter in setupViews and is only mutated in place
     * (clear/addAll), followed by notifyDataSetChanged.
     */
    private List<Supplier> suppliers = new ArrayList<>();
    private final int createRequestCode = 1001;
    private final int updateRequestCode = 1002;
    /**
     * pageOffset is the row offset of the last fetched page and moves in steps of pageSize;
     * pageNumber moves with it, but only pageOffset and pageSize reach the DAO.
     */
    private int pageNumber = 1;
    private int pageOffset = 0;
    private int pageSize = 100;
    /**
     * Set once a fetch returns no rows; it stops the scroll listener from asking for more until
     * resetPaging clears it.
     */
    private boolean endReached = false;
    public boolean adShown = false;

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the fragment is started; any result, including a cancel, leads to resetSearch and a
     * full reload.
     */
    ActivityResultLauncher<Intent> editorLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> onEditorResult(result));

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    { super.onCreateOptionsMenu(menu, inflater); inflater.inflate(R.menu.menu_setting_etc, menu);
        // The shared menu resource is reused, with only the filter item shown here; it toggles the
        // search field.
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(true);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_object, container, false);
        nativeAdFrame = view.findViewById(R.id.native_frame);

        // Records the supplier screen as the current fragment action in the app preferences.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_SUPPLIER");
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        filterOnText = view.findViewById(R.id.tvFilterON);
        supplierCountText = view.findViewById(R.id.tvJumlah);
        recyclerView = view.findViewById(R.id.rvListItem);
        emptyContainer = view.findViewById(R.id.llNoItemContainer);
        noItemImage = view.findViewById(R.id.imgNoItem);
        noItemText = view.findViewById(R.id.tvNoItem);
        loadingProgress = view.findViewById(R.id.pbLoading);
        addButton = view.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE);
        searchEditText = view.findViewById(R.id.etSearch);
        // The search field starts hidden and only appears when the filter menu item is tapped.
        searchEditText.setVisibility(View.GONE);

        ((VNvg) requireActivity()).titleView.setText(R.string.supplier);
        return view;
    }

    /**
     * Fades a view in or out; on fade-in the view is made visible at once so the alpha change can
     * be seen, and on fade-out it changes visibility only after the fade ends.
     */
    private void setViewVisibilityAnimated(final View view, final int visibility)
    {
        view.animate().cancel();
        // The ViewPropertyAnimator keeps its listener across animations, so without clearing it a
        // fade-in started after a fade-out would still run the old end callback and hide the view
        // again.
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1).start();
            view.setVisibility(visibility);
        } else {
            view.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0)
                    .start();
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }
    @Override public void onDestroyView()
    {
        // The listener is removed before super.onDestroyView so it no longer holds the destroyed
        // fragment's views; isAlive is checked because removing from a dead observer throws.
        if (keyboardContentView != null && keyboardLayoutListener != null) {
            ViewTreeObserver observer = keyboardContentView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
        }
        keyboardContentView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Run Ads banner
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        // Prepare
        supplierDao = new SupplierDao(getActivity());

        numberFormatter = new LocaleFormatter(getActivity());

        // setupViews has to run before the first load, since loadSuppliers calls
        // notifyDataSetChanged on the adapter it creates.
        setupViews();
        loadSuppliers(1);

        // Randomly compare one of the stored tokens with the app's values
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try {
                App app = (App) getActivity().getApplication();
                // nextInt(5)+1 gives 1 to 5: values 1 and 2 compare cachedUrl with getTokenSiji, 3
                // compares cachedToken with getTokenLoro and shows or hides the list, and 4 or 5
                // check whether getTokenEnem is empty; branches 1, 2, 4 and 5 show the add button
                // on a match and otherwise fall through to hide it.
                int randomNum = new Random().nextInt(5)+1;
                if (randomNum <= 2) {
                    if (app.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())) {
                        addButton.setVisibility(View.VISIBLE);
                        return;
                    }
                } else if (randomNum == 3) {
                    if (app.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro())) {
                        recyclerView.setVisibility(View.VISIBLE);
                        return;
                    }
                    recyclerView.setVisibility(View.GONE);
                    return;
                } else {
                    if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                        addButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                addButton.setVisibility(View.GONE);
                return;
            } catch (Exception e) {}
        }
    }

    /**
     * The count comes from countActive, not from the loaded list, so it ignores both the search
     * keyword and how many pages are loaded.
     */
    private void updateSupplierCount()
    {
        double countData = NumberUtils.parseDoubleSafe(supplierDao.countActive());
        String text = getActivity().getString(R.string.supplier) + ": " + numberFormatter.formatInteger(countData);
        supplierCountText.setText(text);
    }
    /**
     * Action 1 rebuilds the list from the start; any other action appends the page at pageOffset.
     */
    private void loadSuppliers(int action)
    {
        updateSupplierCount();
        if (action == 1) {
            suppliers.clear();
        }

        List<Supplier> rowdatas;
        String param = getSearchKeyword();
        if (action == 1) {
            // Reloads every page loaded so far in one query; for example after two next-page loads
            // pageOffset is 200, so 300 rows are fetched from offset 0, while after resetPaging it
            // is 0 + 100 = 100.
            int ttlData = pageOffset + pageSize;
            rowdatas = supplierDao.searchSuppliers(param, ttlData, 0);
        } else { // ==> load next data
            rowdatas = supplierDao.searchSuppliers(param, pageSize, pageOffset);
            // An empty next page rolls pageOffset and pageNumber back by one step, clamped to 0
            // and 1, so the next attempt asks for the same offset again.
            if (rowdatas == null || rowdatas.size() <= 0) {
                pageOffset -= pageSize;
                pageNumber--;
                if(pageOffset < 0) {
                    pageOffset = 0;
                }
                if(pageNumber <= 0) {
                    pageNumber = 1;
                }
            }
        }
        // An empty result on either path marks the end, including an empty first load, which also
        // keeps the scroll listener from paging an empty list.
        if (rowdatas == null || rowdatas.size() <= 0) {
            endReached = true;
        } else {
            suppliers.addAll(rowdatas);
            supplierAdapter.notifyDataSetChanged();
        }

        if (suppliers.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns the stored keyword with quotes doubled, or an empty string, and as a side effect
     * records the "on" flag in preferences and shows or hides the filter indicator.
     */
    private String getSearchKeyword()
    {
        String txtSearch = "";
        String search;

        // Read the stored keyword and double its single quotes.
        if (!(AppPreferences.getInstance(getActivity()).getSupplierFilter("keyword").contentEquals(""))) {
            txtSearch = AppPreferences.getInstance(getActivity()).getSupplierFilter("keyword");
            // Single quotes are doubled before the keyword reaches the DAO, so O'Neil becomes O''Neil.
            txtSearch = txtSearch.replace("'", "''");
        }

        // Store and show whether a filter is active.
        if (!txtSearch.contentEquals("")) {
            search = txtSearch;
            AppPreferences.getInstance(getActivity()).setSupplierFilter("on", "1");
            filterOnText.setVisibility(View.VISIBLE);
        } else {
            search = "";
            AppPreferences.getInstance(getActivity()).setSupplierFilter("on", "");
            filterOnText.setVisibility(View.GONE);
        }
        return search;
    }

    private void onEditorResult(ActivityResult result)
    {
        resetSearch();
    }

    /**
     * Opens the editor in create mode through editorLauncher, so coming back reloads the list.
     */
    private void onAddClick(View view)
    {
        Intent intent = new Intent(getActivity(), VAdSplr.class);
        intent.putExtra("operasi", "CREATE");
        editorLauncher.launch(intent);
    }
    private void onSearchIconClick(View view)
    {
        KeyboardUtils.hideKeyboard(getContext(), searchEditText);
        resetSearch();
    }
    private void loadNextPage()
    {
        // The offset is advanced before loadSuppliers(2), which fetches the page at the new offset
        // and undoes the advance if that page is empty.
        pageOffset += pageSize;
        pageNumber++;
        loadSuppliers(2);
        supplierAdapter.notifyDataSetChanged();
    }
    /**
     * Here visible means the keyboard is showing: the ad frame fades out while the keyboard is
     * open and fades back in when it closes, unless canAccessAd is true, in which case the frame
     * is always hidden without animation.
     */
    private void setAdVisibility(boolean visible)
    {
        try {
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                nativeAdFrame.setVisibility(View.GONE);
                return;
            }
            if (visible) {
                setViewVisibilityAnimated(nativeAdFrame, View.GONE);
            } else {
                setViewVisibilityAnimated(nativeAdFrame, View.VISIBLE);
            }
        } catch (Exception e) {}
    }
    /**
     * Paging and the stored filter are cleared before loadSuppliers(1), so the reload reads an
     * empty keyword and fetches one page from offset 0.
     */
    private void resetSearch()
    {
        searchEditText.setText("");
        searchEditText.setVisibility(View.GONE);
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearSupplierFilter();
        loadSuppliers(1);
        supplierAdapter.notifyDataSetChanged();
        filterOnText.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();
    }
    private void resetPaging()
    {
        pageNumber = 1;
        pageOffset = 0;
        endReached = false;
    }
    private void addKeyboardVisibilityListener(TransactionAddFragment.KeyboardVisibilityListener listener)
    {
        try {

            final View contentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) {
                return;
            }

            // keyboardShown starts false, so the callback fires only on a change of state and
            // never twice in a row with the same value.
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                private final int minHeight = 100;
                private final int thresholdDp = 148;
                private final Rect visibleFrame = new Rect();
                private boolean keyboardShown;

                @Override public void onGlobalLayout()
                {
                    DisplayMetrics displayMetrics = contentView.getResources().getDisplayMetrics();
                    // The 148 dp threshold becomes pixels for the current density; at a density of
                    // 2.0 that is 296 px.
                    int minHeightOpenedKeyboard = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thresholdDp, displayMetrics);

                    // Keyboard counts as shown when the hidden part of the window reaches the threshold
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    // The hidden height is the root view height minus the visible window frame
                    // height; for example a 2000 px root with a 1500 px visible frame hides 500
                    // px, which is at least 296 and so counts as shown.
                    boolean isOK = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top) >= minHeightOpenedKeyboard;

                    if (isOK == keyboardShown) {
                        return;
                    }
                    keyboardShown = isOK;
                    listener.onVisibilityChanged(keyboardShown);
                }
            };
            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (Exception e) {}
    }
    private void setupViews()
    {
        // Atur Adapter RecyclerView
        supplierAdapter = new SupplierAdapter(getActivity(), suppliers, new SupplierAdapter.SupplierClickListener() {
            @Override
            public void onItemClick(Supplier item, int position) {
                Intent intent = new Intent(getActivity(), VAdSplr.class);
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_pemasok", item.getIdSupplier());
                editorLauncher.launch(intent);
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(supplierAdapter);

        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL)
        );
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when a scroll settles or starts with the last row visible; the endReached
                // check keeps a finished list from asking the DAO again on every scroll.
                if (layoutManager.findLastVisibleItemPosition() == suppliers.size() - 1 && !endReached) {
                    loadNextPage();
                }
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(view -> onAddClick(view));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset first so loadSuppliers(1) fetches only one page; the load runs
                // on this thread, so the spinner can be stopped right after it.
                resetPaging();
                loadSuppliers(1);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        filterOnText.setOnClickListener(view -> onSearchIconClick(view));
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            // Indexes of the compound drawables
            final int leftIndex = 0, topIndex = 1, rightIndex = 2, bottomIndex = 3;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the end drawable slot; without a drawable there is nothing to
                    // hit-test.
                    if (searchEditText.getCompoundDrawables()[rightIndex] == null) {
                        return false;
                    }
                    Rect bounds = searchEditText.getCompoundDrawables()[rightIndex].getBounds();

                    // Tap on the right drawable clears the search
                    if (event.getX() >= (searchEditText.getWidth() - bounds.width())) {
                        KeyboardUtils.hideKeyboard(getContext(), searchEditText);
                        resetSearch();
                    }
                }
                // Returning false lets the EditText handle the touch as usual, so focus and cursor
                // placement still work.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Only text changes made while the field has focus are handled, so each typed
                // change stores the keyword, resets paging and reloads from the first page.
                if (!searchEditText.isFocused()) {
                    return;
                }
                String text = s.toString();
                AppPreferences.getInstance(getActivity()).setSupplierFilter("keyword", text);
                resetPaging();
                loadSuppliers(1);
                supplierAdapter.notifyDataSetChanged();
            }
        });
        // Connects keyboard changes to setAdVisibility, passing true while the keyboard is shown.
        addKeyboardVisibilityListener(isVisible -> setAdVisibility(isVisible));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the search field and the keyboard; hiding the field this way keeps the stored
        // keyword, so the current filter stays in effect until it is cleared.
        if (item.getItemId() == R.id.action_filter) {
            // Enable/show hide the search view
            if (searchEditText.getVisibility() == View.VISIBLE) {
                searchEditText.setVisibility(View.GONE);
                // Hide the keyboard
                KeyboardUtils.hideKeyboard(getContext(), searchEditText);
            } else {
                searchEditText.setVisibility(View.VISIBLE);
                // Show the keyboard
                KeyboardUtils.showKeyboard(getContext(), searchEditText);
                // Selecting the existing text lets the next keystroke replace the old keyword.
                searchEditText.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
