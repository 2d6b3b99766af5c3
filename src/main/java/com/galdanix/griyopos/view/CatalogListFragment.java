/*
 * Shows the catalog list with keyword search, paged loading and pull-to-refresh, and opens an edit
 * screen to add or update an entry. Rows come from CatalogDao into the shared catalogs list that
 * the adapter displays: loadCatalogs(1) rebuilds it from the first row, and loadNextPage appends
 * the next pageSize rows once the last item is visible. The search keyword is kept in
 * AppPreferences rather than in a field, so applyKeywordFilter reads it back on every load and
 * resetSearch must clear it before reloading. A global layout listener on the activity content
 * view tracks the soft keyboard to fade the native ad frame, and onDestroyView removes that
 * listener.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Catalog;
import com.galdanix.griyopos.model.Selection;

import app.adapter.CatalogAdapter;
import app.dao.CatalogDao;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.SecurePrefs;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CatalogListFragment  extends Fragment  {

    private View rootView;
    private TextView countText;
    private TextView filterIndicator;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private MaterialTextView emptyText;
    private EditText searchEdit;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton addButton;
    private FrameLayout nativeAdFrame;
    private CatalogAdapter adapter;
    /**
     * Backing list handed to CatalogAdapter; it is cleared and refilled in place, so the adapter
     * always sees the same list object and needs notifyDataSetChanged after each change.
     */
    private List<Catalog> catalogs = new ArrayList<>();
    private List<Selection> items = new ArrayList<>();
    private LocaleFormatter dataHelper;
    private CatalogDao catalogDao;
    /**
     * Paging cursor: offset is the first row of the last page fetched and moves in steps of
     * pageSize, so page 3 means offset 200 with the default size of 100.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Set once a fetch returns no rows; it stops the scroll listener from asking for more until
     * resetPaging clears it.
     */
    private boolean endReached = false;
    public boolean dirty = false;
    /**
     * Id of the row last tapped; openUpdateForm sends it to the edit screen.
     */
    private String selectedId = "";
    /**
     * Counts item taps for users without full access; every second tap goes through the
     * interstitial path in onItemClick.
     */
    private int tapCount = 0;
    private boolean showAds = false;
    /**
     * Kept with keyboardListener so onDestroyView can detach the listener from the same view it
     * was added to.
     */
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Watches the first child of the activity content view and reports only changes in keyboard
     * visibility. Any exception, such as a missing activity, is swallowed and no listener is
     * registered.
     */
    private void observeKeyboard(TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            final View contentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);

            if (contentView == null) {
                return;
            }

            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                final int minHeight = 100;
                final int thresholdDp = 148;
                boolean lastVisible = false;
                final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    DisplayMetrics displayMetrics = contentView.getResources().getDisplayMetrics();
                    // Converts 148dp to pixels for this screen: at a density of 2.0 the threshold
                    // is 296 px.
                    int threshold = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 148, displayMetrics);
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);

                    int screenHeight = contentView.getRootView().getHeight();
                    // The keyboard height is the root view height minus the visible window frame:
                    // a 2000 px root with a frame from 0 to 1200 gives 800 px, which is at least
                    // 296, so the keyboard counts as shown.
                    int keypadHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top);
                    boolean keyboardVisible = keypadHeight >= threshold;

                    // Layout passes fire often; comparing with the last state makes the listener
                    // hear each show or hide only once.
                    if (keyboardVisible == lastVisible) return;

                    lastVisible = keyboardVisible;
                    listener.onVisibilityChanged(keyboardVisible);
                }
            };
            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (Exception ignored) {}
    }

    private void setupViews() {
        adapter = new CatalogAdapter(getActivity(), catalogs, new CatalogAdapter.CatalogActionListener() {
            @Override
            public void onDelete(Catalog catalog) {
                String pesan = getResources().getString(R.string.are_you_sure_delete);
                new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setMessage(pesan)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CatalogDao catalogDao = new CatalogDao(getActivity());
                                catalogDao.deleteById(catalog.getId_catalog());
                                dialog.dismiss();
                                // resetSearch reloads from the first row, so the deleted row drops
                                // out of the list and the count is refreshed.
                                resetSearch();
                            }
                        })
                        .show();
            }

            @Override
            public void onItemClick(Catalog catalog) {

                selectedId = catalog.getId_catalog();
                // For users without full access, the first tap opens the form at once. The second
                // tap resets the counter, asks the activity for an interstitial, and opens the
                // form here only if the activity's interstitialAd is null.
                if(!AppPreferences.getInstance(getActivity()).canAccessAll()){
                    tapCount++;

                    // Cek apakah sudah 2 kali tap
                    if (tapCount >= 2) {
                        tapCount = 0;
                        // Tampilkan interstitial ad
                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();

                        if(((VNvg) requireActivity()).interstitialAd==null){
                            openUpdateForm();
                        }
                    }else{
                        openUpdateForm();
                    }
                }else{
                    openUpdateForm();
                }
            }
        });
        addButton.setOnClickListener(this::onAddClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // When the list is empty, size minus one is -1, the same value
                // findLastVisibleItemPosition returns when nothing is visible, so this can also
                // fire on an empty list; the empty fetch then sets endReached.
                if (lastVisiblePosition == catalogs.size() - 1 && !endReached) {
                    loadNextPage();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Proses refresh di sini
                resetPaging();
                // Loading is synchronous, so the rows are already in place when the spinner is
                // stopped on the next line.
                loadCatalogs(1);
                // Panggil ini setelah data selesai dimuat
                swipeRefresh.setRefreshing(false);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Proses refresh di sini
                resetPaging();
                loadCatalogs(1);
                // Panggil ini setelah data selesai dimuat
                swipeRefresh.setRefreshing(false);
            }
        });

        filterIndicator.setOnClickListener(this::onSearchCloseClick);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            final int drawableLeft = 0;
            final int drawableTop = 1;
            final int drawableRight = 2;
            final int drawableBottom = 3;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                    // clear icon; with no icon there is nothing to hit.
                    if(searchEdit.getCompoundDrawables()[drawableRight]==null){
                        return false;
                    }
                    int drawableEndX = searchEdit.getWidth() - searchEdit.getCompoundDrawables()[drawableRight]
                            .getBounds().width();
                    // A release inside the rightmost strip as wide as the icon counts as a tap on
                    // it. Returning false below lets the EditText still handle the touch.
                    if (event.getX() >= drawableEndX) {
                        KeyboardUtils.hideKeyboard(getContext(), searchEdit);
                        resetSearch();
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Skips changes made while the field has no focus, such as setText("") in
                // resetSearch, so only typing starts a new search.
                if (!searchEdit.isFocused()) return;
                String keyword = s.toString();
                // The keyword is stored in preferences, where applyKeywordFilter picks it up
                // during the reload on the next lines.
                AppPreferences.getInstance(getActivity()).setCatalogFilter("keyword",keyword);
                resetPaging();
                loadCatalogs(1);

                adapter.notifyDataSetChanged();
            }
        });
        observeKeyboard(keyboardVisible -> updateAdVisibility(keyboardVisible));
    }

    private void fadeView(View view, int newVisibility) {
        // view.animate() returns the same animator each time, so a listener left from a fade-out
        // would otherwise stay attached to a later fade-in and hide the view when it ends.
        view.animate().cancel();
        view.animate().setListener(null); // Hapus listener lama

        if (newVisibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            // On show, the view becomes visible at once and the alpha fades in; on hide, the
            // visibility changes only after the fade-out ends.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(newVisibility);
                }
            }).alpha(0f).start();
        }
    }

    private void updateCount() {
        // The active count is parsed as a double and printed in plain form after the
        // R.string.catalog label and ": ".
        double jumlah = NumberUtils.parseDoubleSafe(catalogDao.countActive());
        String countText = getActivity().getString(R.string.catalog)+": "+NumberUtils.toPlainString(jumlah);
        this.countText.setText(countText);
    }

    private void loadCatalogs(int n) {
        updateCount();
        // n is 1 for a fresh load from the first row; any other value appends the page at the
        // current offset.
        if (n == 1) catalogs.clear();
        String filterQuery = applyKeywordFilter();
        List<Catalog> newRecs;
        if (n == 1) {
            // The first page always starts at row 0. After resetPaging the limit is 0 + 100 =
            // 100 rows.
            newRecs = catalogDao.searchCatalogs(filterQuery, offset + pageSize, 0);
        } else {
            newRecs = catalogDao.searchCatalogs(filterQuery, pageSize, offset);
            // An empty page rolls the cursor back one step, clamped at offset 0 and page 1, so
            // after offset 200 and page 3 come back empty they return to 100 and 2.
            if (newRecs == null || newRecs.size() <= 0) {
                offset -= pageSize;
                page --;
                if (offset < 0) offset = 0;
                if (page <= 0) page = 1;
            }
        }
        if (newRecs != null && newRecs.size() > 0) {
            catalogs.addAll(newRecs);
            adapter.notifyDataSetChanged();
        } else {
            // Any empty fetch, including an empty first page, marks the end of the data.
            endReached = true;
        }
        // Either the list or the empty-state container is shown, depending on whether any rows are
        // held after this load.
        if (catalogs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    private String applyKeywordFilter() {
        // The keyword is passed as is; searchCatalogs binds it as a parameter.
        String keyword = !AppPreferences.getInstance(getActivity()).getCatalogFilter("keyword").contentEquals("") ? AppPreferences.getInstance(getActivity()).getCatalogFilter("keyword") : "";
        if (!keyword.contentEquals("")) {
            // Besides returning the keyword, this keeps the stored "on" flag and the filter
            // indicator in step with it: "1" and shown for a keyword, empty and hidden otherwise.
            AppPreferences.getInstance(getActivity()).setCatalogFilter("on","1");
            filterIndicator.setVisibility(View.VISIBLE);
        } else {
            AppPreferences.getInstance(getActivity()).setCatalogFilter("on","");
            filterIndicator.setVisibility(View.GONE);
        }
        return keyword;
    }

    /**
     * Registered in a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onEditResult
    );

    private void onEditResult(androidx.activity.result.ActivityResult result) {
        // The result code is not read; any return from the edit screen clears the search and
        // reloads the list.
        resetSearch();
    }

    private void onAddClick(View view) {
        Intent intent = new Intent(getActivity(), VAdCtlg.class);
        intent.putExtra("operasi", "CREATE");
        editLauncher.launch(intent);
    }

    private void onSearchCloseClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), searchEdit);
        resetSearch();
    }

    private void loadNextPage() {
        // Moves the cursor one page forward, for example offset 0 to 100 and page 1 to 2, before
        // fetching that page.
        offset += pageSize;
        page += 1;
        loadCatalogs(2);

        adapter.notifyDataSetChanged();
    }

    // Fungsi Helper untuk Mengatur Visibilitas Iklan
    private void updateAdVisibility(boolean keyboardVisible) {
        try{
            // When canAccessAd is true the frame stays hidden whatever the keyboard does;
            // otherwise it fades out while the keyboard is open and back in after it closes.
            if(AppPreferences.getInstance(getActivity()).canAccessAd()){
                nativeAdFrame.setVisibility(View.GONE);
                return;
            }
            if (keyboardVisible) {
                fadeView(nativeAdFrame, View.GONE);
            } else {
                fadeView(nativeAdFrame, View.VISIBLE);
            }
        }catch (Exception ignored){}
    }

    /**
     * The stored filter is cleared before loadCatalogs, because applyKeywordFilter would otherwise
     * read the old keyword back and show the indicator again.
     */
    private void resetSearch() {
        searchEdit.setText("");
        this.searchEdit.setVisibility(View.GONE);
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearCatalogFilter();
        loadCatalogs(1);
        adapter.notifyDataSetChanged();
        filterIndicator.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();
    }

    private void resetPaging() {
        page = 1;
        offset = 0;
        endReached = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            // Toggles the search field; selectAll lets new typing replace the previous keyword.
            if (searchEdit.getVisibility() == View.VISIBLE) {
                searchEdit.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(), searchEdit);
            } else {
                searchEdit.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(), searchEdit);
                searchEdit.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // The content view belongs to the activity and outlives this fragment's views, so the
        // listener must be removed here or it keeps firing and touching the destroyed ad frame.
        if (keyboardContentView != null && keyboardListener != null) {
            keyboardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardContentView = null;
        keyboardListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        showAds = AppPreferences.getInstance(getActivity()).canAccessAll();

        catalogDao = new CatalogDao(getActivity());
        dataHelper = new LocaleFormatter(getActivity());
        // Runs before the first load so the list shows rows after the migration.
        DataMigration.migrateCatalogs(getActivity());

        // Setup Buttons and RecyclerView
        setupViews();
        // Needs catalogDao and the adapter from setupViews, so it must come after both.
        loadCatalogs(1);

        if(showAds){
            try{
                App app = ((App) getActivity().getApplication());

                // nextInt(5) + 1 gives 1 to 5. Values 1 and 2 set the add button from comparing
                // cachedUrl with getTokenSiji, 3 sets the list from comparing cachedToken with
                // getTokenLoro, and 4 or 5 show the add button only when getTokenEnem is empty.
                int rnd = new Random().nextInt(5) + 1;
                if (rnd <= 2) {
                    if (!app.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())) {
                        addButton.setVisibility(View.GONE);
                    } else {
                        addButton.setVisibility(View.VISIBLE);
                    }
                } else if (rnd == 3) {
                    if (!app.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro())) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                        addButton.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.GONE);
                    }
                }
            }catch (Exception ignored){}
        }
    }

    /**
     * Opens the edit screen in UPDATE mode for selectedId. Its result returns through editLauncher
     * to onEditResult, and any launch exception is swallowed.
     */
    public void openUpdateForm() {
        try{
            Intent intent = new Intent(getActivity(), VAdCtlg.class);
            intent.putExtra("operasi", "UPDATE");
            intent.putExtra("id_catalog", selectedId);
            editLauncher.launch(intent);
        }catch (Exception ignored){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_etc, menu);
        // The menu resource is shared; this screen hides the settings item and shows only the
        // filter action.
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_object, container, false);
        this.nativeAdFrame =  view.findViewById(R.id.native_frame);
        // Records "ID_CATALOG" as the current fragment action in preferences when the view is
        // created.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_CATALOG");
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        this.countText = view.findViewById(R.id.tvJumlah);
        this.filterIndicator = view.findViewById(R.id.tvFilterON);
        recyclerView = view.findViewById(R.id.rvListItem);
        this.searchEdit = view.findViewById(R.id.etSearch);
        this.emptyContainer = view.findViewById(R.id.llNoItemContainer);
        this.emptyImage = view.findViewById(R.id.imgNoItem);
        this.emptyText = view.findViewById(R.id.tvNoItem);
        this.loadingBar = view.findViewById(R.id.pbLoading);
        this.addButton = view.findViewById(R.id.fabAdd);
        this.addButton.setColorFilter(0xFFFFFFFF);

        // Set default states
        this.searchEdit.setVisibility(View.GONE);
        ((VNvg) requireActivity()).titleView.setText(R.string.catalog);
        ((VNvg) requireActivity()).showInterstitialAd();
        return view;
    }
}
