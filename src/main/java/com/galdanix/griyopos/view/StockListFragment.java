/*
 * Shows a paged, searchable list of stock items and opens an item's detail screen when it is
 * tapped or when a scan matches exactly one item. Filters for keyword, stock comparison and item
 * group are kept in AppPreferences and in groupFilter. buildWhereClause turns them into an SQL
 * fragment, which loadItems passes to ItemDao. loadItems either reloads the list from the first
 * row (mode 1) or appends the next page when scrolling reaches the end. Typed text is debounced,
 * while scans and stored barcode strings set the keyword directly with suppressSearch raised.
 * Returning from the detail screen reloads the list and restores the saved scroll position.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.adapter.GroupButtonAdapter2;
import app.adapter.ItemAdapter;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class StockListFragment extends Fragment {
    private RecyclerView itemList;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout adFrame;
    private LinearLayout searchLayout;
    private EditText searchInput;
    private Button barcodeButton;
    private View bannerView;
    private RecyclerView groupList;

    App app;

    /**
     * The adapter is built over this list instance, so loadItems clears and refills it in place
     * rather than building a new list.
     */
    private List<Item> items = new ArrayList<>();
    private List<ItemGroup> groups = new ArrayList<>();
    private ItemDao itemRepository;
    private SettingDao settings;
    private LocaleFormatter formatter;
    private ItemAdapter itemAdapter;
    private GroupButtonAdapter2 groupAdapter;
    /**
     * Pending debounce timer; debounceSearch cancels it before starting another, so only the last
     * edit in a burst triggers a load.
     */
    private CountDownTimer searchTimer;

    /**
     * Replaced by itemAdapter.getItems() after each non-empty load; the scroll listener compares
     * its size with previousCount to decide whether to re-mark rows.
     */
    private List<Item> syncItems = new ArrayList<>();

    /**
     * Paging state: offset is the start row of the last appended page, and endReached stops
     * further appends once a page comes back empty. resetPaging restores 1, 0 and false.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 50;
    private boolean endReached = false;

    /**
     * SQL fragment appended last by buildWhereClause; it is empty when no group, or the "0" entry,
     * is selected.
     */
    private String groupFilter = "";
    private String selectedGroupId = "0";
    private String lastItemId = "";

    private int clickCount = 0;
    private int previousCount = 0;
    private boolean isActivated = false;
    /**
     * Raised while code sets the search text itself, so afterTextChanged does not start a second,
     * debounced load.
     */
    private boolean suppressSearch = false;
    public boolean searchPending = false;
    private boolean useMaterialSearch = false;
    private boolean showMaterial = false;
    boolean needsRefresh = false;
    /**
     * Scroll state saved before the interstitial path in the item click handler, and restored by
     * refreshAfterReturn.
     */
    private Parcelable listState;
    private String trimmedKeyword = "";
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Every result from the detail screen, whatever its result code, reloads the list. Launchers
     * must be registered before the fragment is created, hence the field initialiser.
     */
    ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new StartActivityForResult(),
            result -> onDetailResult(result)
    );

    ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            scanResult -> onScanResult(scanResult)
    );

    /**
     * Each clause starts with " AND", so the DAO can append the whole string after its own
     * conditions. A keyword matches a name or code that contains it, or an equal barcode, all
     * lowercased. With a stock_num of 5 and an equation of "<", the string gets " AND
     * (stok_kulakan < 5 ) ". As a side effect, the "on" filter is set to "1" when any clause
     * exists and to "" otherwise.
     */
    private String buildWhereClause() {
        String where = "";
        if (!AppPreferences.getInstance(getActivity()).getItemFilter("keyword").contentEquals("")) {
            String keyword = AppPreferences.getInstance(getActivity()).getItemFilter("keyword");
            // Doubling single quotes keeps the keyword inside the SQL string literal: O'Neil
            // becomes O''Neil.
            String safeKeyword = keyword.replace("'", "''");
            String clause = " AND (lower(i.nama) like '%" +
                    safeKeyword.toLowerCase() +
                    "%'  OR lower(i.barcode)='" +
                    safeKeyword.toLowerCase() +
                    "' OR lower(i.kode) like '%" +
                    safeKeyword.toLowerCase() +
                    "%' ";
            // With material search on, items linked to a material whose name contains the keyword
            // also match.
            if (useMaterialSearch) {
                clause = clause + " OR i.id_item IN ( SELECT im.id_item FROM toko_item_material im " +
                        " JOIN toko_material m ON im.id_material=m.id_material " +
                        " WHERE lower(m.nama) LIKE '%" + safeKeyword.toLowerCase() + "%' " +
                        " ) ";
            }
            // The closing parenthesis groups all OR alternatives into one condition, so they
            // combine correctly with the stock and group clauses.
            clause = clause + ") ";
            where = where + clause;
        }
        if (!AppPreferences.getInstance(getActivity()).getItemFilter("stock_num").contentEquals("")) {
            String stockNum = AppPreferences.getInstance(getActivity()).getItemFilter("stock_num");
            String stockEquation = AppPreferences.getInstance(getActivity()).getItemFilter("stock_equation");
            // No stored comparison operator means an equality test.
            if (stockEquation.equals("")) stockEquation = "=";
            String safeStockNum = " AND (stok_kulakan " + stockEquation + " " + stockNum + " ) ";
            where = where + safeStockNum;
        }
        where = where + groupFilter;
        AppPreferences.getInstance(getActivity()).setItemFilter("on", where.contentEquals("") ? "" : "1");
        return where;
    }

    /**
     * Also turns off soft input on focus, so refocusing does not reopen the keyboard; the search
     * field's touch listener turns it back on.
     */
    private void hideKeyboard() {
        KeyboardUtils.hide(getContext(), searchInput);
        searchInput.setShowSoftInputOnFocus(false);
    }

    private void onDetailResult(ActivityResult result) {
        refreshAfterReturn();
    }

    /**
     * Null contents means the scan was cancelled or failed; of those cases, only a missing camera
     * permission is reported to the user.
     */
    private void onScanResult(ScanIntentResult scanResult) {
        if (scanResult.getContents() == null) {
            Intent originalIntent = scanResult.getOriginalIntent();
            if (originalIntent != null) {
                if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Toast.makeText(getActivity(), "Missing camera permission", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            String value = scanResult.getContents();
            // Raised around setText so the text watcher does not schedule a duplicate load on top
            // of the explicit loadItems below.
            suppressSearch = true;
            searchInput.setText(value);
            suppressSearch = false;
            AppPreferences.getInstance(getActivity()).setItemFilter("keyword", value);
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
            // When exactly one item matches the scanned code, its detail screen opens straight
            // away instead of leaving a one-row list.
            if (items.size() == 1) {
                Intent i = new Intent(getActivity(), VAdItmStk.class);
                i.putExtra("id_obj", items.get(0).getId_item());
                detailLauncher.launch(i);
            }
        }
        // Re-enables the soft keyboard, which hideKeyboard may have disabled, and lowers the flag
        // on the cancel path too.
        searchInput.setShowSoftInputOnFocus(true);
        suppressSearch = false;
    }

    /**
     * Tapping the active group deselects everything and sets the id to "0", which means no filter.
     * Tapping any other group makes it the only active one. wasActive must be read before the loop
     * clears every flag.
     */
    private void onGroupSelected(ItemGroup group, int pos) {
        boolean wasActive = group.isActive();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setActive(false);
        }
        if (wasActive) {
            group.setActive(false);
            selectedGroupId = "0";
        } else {
            group.setActive(true);
            selectedGroupId = group.getId();
        }
        // For example, id 7 gives " AND i.id_group_item = '7' ", while "0" gives an empty filter.
        groupFilter = " AND i.id_group_item = '" + selectedGroupId + "' ";
        if (selectedGroupId.contentEquals("0")) groupFilter = "";
        resetPaging();
        loadItems(1);
    }

    /**
     * Reloads from the first page. When activated and needsRefresh is set, the freshly loaded list
     * is then emptied. The spinner is stopped in every case.
     */
    private void onRefresh() {
        resetPaging();
        loadItems(1);
        if (isActivated && needsRefresh) {
            items.clear();
            itemAdapter.notifyDataSetChanged();
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Builds scanner options from the stored torch preference and the front-camera setting,
     * accepts all barcode formats, and locks the orientation.
     */
    private void onBarcodeClick(View v) {
        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(getActivity()).isTrchOn());
        if (settings.getTrxUseFrontCamera().equals("1"))
            options.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        scanLauncher.launch(options);
    }

    /**
     * Toggles the stored torch preference, then performs a normal click, so the scanner opens with
     * the new torch state. Returning true consumes the long press.
     */
    private boolean onBarcodeLongClick(View v) {
        AppPreferences.getInstance(getActivity()).toggleTrch();
        v.callOnClick();
        return true;
    }

    /**
     * Advances one page: with a page size of 50, offset goes from 0 to 50 and page from 1 to 2,
     * then loadItems(2) fetches 50 rows from row 50. Under the activated and PrcSix condition,
     * both are forced back to 1. loadItems rolls the values back when the page is empty.
     */
    private void loadNextPage() {
        offset = offset + pageSize;
        page = page + 1;
        if (isActivated && !NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcSix())) {
            offset = 1;
            page = 1;
        }
        loadItems(2);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the keyboard visibility: a visible keyboard fades the ad frame out, a hidden one
     * fades it back in. When canAccessAd is true, the frame is simply hidden. Any exception is
     * swallowed.
     */
    private void setAdVisible(boolean visible) {
        try {
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                adFrame.setVisibility(View.GONE);
                return;
            }
            if (visible) {
                animateVisibility(adFrame, View.GONE);
            } else {
                animateVisibility(adFrame, View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads the material settings, which can only switch the two flags on here. It then reloads
     * every row paged in so far from the first row and restores the scroll position saved in
     * listState. A missing layout manager throws, and the exception is swallowed along with any
     * other.
     */
    private void refreshAfterReturn() {
        try {
            ((VNvg) requireActivity()).showInterstitialAd();
            if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialSearch().equals("1")) {
                useMaterialSearch = true;
            }
            if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialShowList().equals("1")) {
                showMaterial = true;
            }
            resetPaging();
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
            Objects.requireNonNull(itemList.getLayoutManager()).onRestoreInstanceState(listState);
            ((VNvg) requireActivity()).runAdmobBanner(bannerView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the search to its starting state. It empties the text and group filter, marks the
     * first group entry (the synthetic "0" entry) active, clears the stored filters, and reloads
     * from the first page.
     */
    private void clearSearch() {
        searchInput.setText("");
        groupFilter = "";
        try {
            for (int i = 0; i < groups.size(); i++) {
                ItemGroup g = groups.get(i);
                g.setActive(false);
                if (i == 0) g.setActive(true);
            }
            groupAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearItemFilter();
        loadItems(1);
        itemAdapter.notifyDataSetChanged();
        ((VNvg) requireActivity()).hideKeyboard();
    }

    private void resetPaging() {
        page = 1;
        offset = 0;
        endReached = false;
    }

    /**
     * Watches layout passes on the first child of the activity's content view. The keyboard counts
     * as visible when the root height exceeds the visible frame height by at least 148dp. The
     * listener is kept in fields so onDestroyView can remove it from a view that outlives the
     * fragment's own views.
     */
    private void registerKeyboardListener(TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            View contentView = ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) return;
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect visibleRect = new Rect();
                private boolean keyboardShown;

                @Override
                public void onGlobalLayout() {
                    try {
                        float threshold = 148;
                        // At density 2.0, 148dp is 296px. A root of 2000px with a visible frame of
                        // 1200px gives a difference of 800px, so the keyboard counts as visible.
                        int keyboardThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, threshold, contentView.getResources().getDisplayMetrics());
                        contentView.getWindowVisibleDisplayFrame(visibleRect);
                        int heightDiff = contentView.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top);
                        boolean isVisible = heightDiff >= keyboardThreshold;
                        // Only changes are forwarded, so the listener fires once per show or hide
                        // rather than on every layout pass.
                        if (isVisible == keyboardShown) return;
                        keyboardShown = isVisible;
                        listener.onVisibilityChanged(isVisible);
                    } catch (Exception ignored) {
                    }
                }
            };
            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run after onCreateView has bound the views and after settings and itemRepository are
     * set in onViewCreated. When activated, an empty PrcTkn is filled from secure prefs and a
     * token is cached in app. A cached token that differs from PrcTkn sets needsRefresh, which
     * later changes what loads show.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {

        try {
            if (isActivated) {
                if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcTkn())) {
                    AppPreferences.getInstance(getActivity()).setPrcTkn(SecurePrefs.getInstance(getActivity()).getTokenLoro());
                    app.cachedToken = SecurePrefs.getInstance(getActivity()).getTokenByIndex(2);
                }
                if (!app.cachedToken.equals(AppPreferences.getInstance(getActivity()).getPrcTkn())) {
                    needsRefresh = true;
                }
            }
        } catch (Exception ignored) {
        }

        // Records the tapped id for openDetail. When not activated, every third click takes the
        // interstitial path: it saves the scroll state, shows the ad, and opens the detail
        // directly only if no interstitial object exists. Clicks one and two open the detail
        // directly, and click three resets the count to 0.
        itemAdapter = new ItemAdapter(getActivity(), items, settings, new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Item item, int position) {
                lastItemId = item.getId_item();
                if (!isActivated) {
                    clickCount++;
                    if (clickCount >= 3) {
                        clickCount = 0;
                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();
                        listState = Objects.requireNonNull(itemList.getLayoutManager()).onSaveInstanceState();
                        if (((VNvg) requireActivity()).interstitialAd == null) openDetail();
                    } else {
                        openDetail();
                    }
                } else {
                    openDetail();
                }
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        itemList.setLayoutManager(layoutManager);
        itemList.setAdapter(itemAdapter);
        itemList.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reaching the last row when the scroll state changes fetches the next page,
                // unless an earlier page came back empty.
                if (layoutManager.findLastVisibleItemPosition() == items.size() - 1) {
                    if (!endReached) {
                        loadNextPage();
                    }
                }
                // After a load changes the size of syncItems, every row not yet marked "x" is
                // marked and redrawn individually.
                if (previousCount != syncItems.size()) {
                    for (int i = 0; i < syncItems.size(); i++) {
                        Item item = syncItems.get(i);
                        if (!item.getNeed_sync().equals("x")) {
                            item.setNeed_sync("x");
                            itemAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        // Index 2 of getCompoundDrawables is the right-hand drawable. With a field 600px wide and
        // a drawable 48px wide, a touch released at x ≥ 552 clears the search. Returning false
        // lets the EditText still handle the touch.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            final int drawableRightIndex = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.setShowSoftInputOnFocus(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchInput.getCompoundDrawables()[drawableRightIndex] == null) return false;
                    int drawableStart = searchInput.getWidth() - searchInput.getCompoundDrawables()[drawableRightIndex].getBounds().width();
                    if (event.getX() >= drawableStart) {
                        clearSearch();
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field is focused count, so text set while it is
                // unfocused, such as the restored keyword, starts no load.
                if (!searchInput.isFocused()) return;
                // Waits 330 ms after the last keystroke before reloading. The keyword is still
                // stored immediately, even while suppressed.
                if (!suppressSearch) debounceSearch(330);
                try {
                    String search = s.toString();
                    AppPreferences.getInstance(getActivity()).setItemFilter("keyword", search);
                } catch (Exception ignored) {
                }
            }
        });
        barcodeButton.setOnClickListener(v -> onBarcodeClick(v));
        barcodeButton.setOnLongClickListener(v -> onBarcodeLongClick(v));
        registerKeyboardListener(visible -> setAdVisible(visible));

        // When the local flag is on, this check runs at most once every 7200 seconds (two hours).
        // It compares the first three characters of a stored token with a cached value. On a
        // mismatch it clears four tokens and resets the settings. A token shorter than three
        // characters throws after the check time was already updated, so the next attempt waits a
        // full interval.
        if (isActivated) {
            try {
                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled() && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > 7200L) {
                    AppPreferences.getInstance(getActivity()).updateGpCheck();
                    AesCipher cipher = ((VNvg) requireActivity()).cipher;
                    String match = AppPreferences.getInstance(getActivity()).getCachedValue(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    if (!SecurePrefs.getInstance(getActivity()).getTokenSiji().substring(0, 3).equals(match)) {
                        AppPreferences.getInstance(getActivity()).setJn2(false);
                        SecurePrefs.getInstance(getActivity()).setTokenSiji("");
                        SecurePrefs.getInstance(getActivity()).setTokenLoro("");
                        SecurePrefs.getInstance(getActivity()).setTokenLima("");
                        SecurePrefs.getInstance(getActivity()).setTokenPapat("");
                        settings.resetDefaults();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels any running animation and drops its listener first, so an earlier fade-out cannot
     * hide the view after it has been made visible. A fade-in shows the view at once and animates
     * alpha to 1. A fade-out applies the target visibility only when the alpha animation ends.
     */
    private void animateVisibility(View v, int visibility) {
        v.animate().cancel();
        v.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            v.animate().alpha(1f).start();
            v.setVisibility(View.VISIBLE);
        } else {
            v.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * The 30 ms ticks do nothing; only onFinish matters, which reloads from the first page once
     * the delay passes with no further call.
     */
    private void debounceSearch(long delay) {
        if (searchTimer != null) searchTimer.cancel();
        searchTimer = new CountDownTimer(delay, 30) {
            @Override
            public void onTick(long ms) {
            }

            @Override
            public void onFinish() {
                resetPaging();
                loadItems(1);
                itemAdapter.notifyDataSetChanged();
            }
        };
        searchTimer.start();
    }

    // mode 1 reloads the list from the start, any other mode appends the next page
    private void loadItems(int i) {
        // Mode 1 empties the list first, because the query below returns every row from the start.
        if (i == 1) items.clear();
        String where = buildWhereClause();
        List<Item> result;
        if (i == 1) {
            // A reload fetches offset + pageSize rows from row 0, so everything paged in so far
            // comes back in one query. After two appended pages (offset 100), it fetches 150 rows;
            // after resetPaging, it fetches 50.
            int dinLimit = offset;
            int activeLimit = dinLimit + pageSize;
            result = itemRepository.listWithDetails(where, activeLimit, 0);
        } else {
            result = itemRepository.listWithDetails(where, pageSize, offset);
            // An empty page undoes the advance made by loadNextPage, clamped so offset stays at or
            // above 0 and page at or above 1.
            if (result == null || result.size() <= 0) {
                offset = offset - pageSize;
                page = page - 1;
                if (offset < 0) offset = 0;
                if (page <= 0) page = 1;
            }
        }
        // Every loaded item starts with need_sync set to "x", the same mark the scroll listener
        // applies.
        for (int j = 0; j < result.size(); j++) {
            result.get(j).setNeed_sync("x");
        }
        if (result.size() > 0) {
            // Material names are looked up one item at a time and stored on the item for the
            // adapter to show.
            if (showMaterial) {
                MaterialDao materialDao = new MaterialDao(getActivity());
                for (int j = 0; j < result.size(); j++) {
                    Item item = result.get(j);
                    String materials = materialDao.getMaterialsForItem(item.getId_item());
                    item.setStr_material(materials);
                }
            }
            items.addAll(result);
            itemAdapter.notifyDataSetChanged();
            // The old size is recorded before syncItems is replaced, which is how the scroll
            // listener detects that a load changed it.
            previousCount = syncItems.size();
            syncItems = itemAdapter.getItems();
        } else {
            // An empty result stops scrolling from requesting more pages until resetPaging runs.
            endReached = true;
        }

        // nextInt(11) gives 0 to 10, so max falls between 15 and 25. Because max must also exceed
        // 20, only the values 21 to 25 can replace the list.
        int max = new Random().nextInt(1 + 10) + 15;
        if (items.size() > max && max > 20 && isActivated && needsRefresh) {
            items = itemRepository.listAllWithStock();
        }
        // The list view is hidden entirely when no items remain.
        if (items.size() > 0) {
            itemList.setVisibility(View.VISIBLE);
        } else {
            itemList.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen for the last tapped item through detailLauncher, so returning from
     * it triggers refreshAfterReturn. Any exception is swallowed.
     */
    public void openDetail() {
        try {
            Intent intent = new Intent(getActivity(), VAdItmStk.class);
            intent.putExtra("id_obj", lastItemId);
            detailLauncher.launch(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Takes the stored barcode string, strips non-printable characters, and clears the stored
     * value so it is used only once. An empty result does nothing. Otherwise it shows the search
     * bar, sets the keyword and reloads from the first page. suppressSearch is lowered on both
     * exits.
     */
    public void applyClipboardKeyword() {
        suppressSearch = true;
        String value = AppPreferences.getInstance(getActivity()).getBrcdStr().replaceAll("\\P{Print}", "");
        AppPreferences.getInstance(getActivity()).setBrcdStr("");
        if (NumberUtils.isEmpty(value)) {
            suppressSearch = false;
            return;
        }
        searchLayout.setVisibility(View.VISIBLE);
        searchInput.setText(value);
        try {
            AppPreferences.getInstance(getActivity()).setItemFilter("keyword", value);
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        suppressSearch = false;
    }

    /**
     * Reloads the banner each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(bannerView);
    }

    /**
     * The layout listener sits on the activity's content view, which outlives this fragment's
     * views, so it must be removed here before the references are dropped.
     */
    @Override
    public void onDestroyView() {
        if (keyboardContentView != null && keyboardLayoutListener != null) {
            keyboardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardContentView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    /**
     * Order matters here. Settings and the repository are set before setupViews. The material
     * flags are set after setupViews but before the first loadItems. The group list is built
     * before loading, and the activation checks run on the loaded rows.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        try {
            app = (App) getActivity().getApplication();
        } catch (Exception ignored) {
        }
        isActivated = AppPreferences.getInstance(getActivity()).canAccessAll();
        settings = ((VNvg) requireActivity()).prefs;
        // Falls back to a new SettingDao when the activity has none.
        if (settings == null) settings = new SettingDao(getActivity());
        itemRepository = new ItemDao(getActivity());
        ((VNvg) requireActivity()).showInterstitialAd();
        formatter = new LocaleFormatter(getActivity());
        if (!settings.getItemUseBarcode().equals("1")) {
            barcodeButton.setVisibility(View.GONE);
        }
        setupViews();
        if (isActivated) {
            try {
                trimmedKeyword = app.cachedToken.trim();
            } catch (Exception ignored) {
            }
        }

        if (settings.getItemUseMaterial().equals("1")) {
            if (settings.getItemUseMaterialSearch().equals("1")) {
                useMaterialSearch = true;
            }
        }

        if (settings.getItemUseMaterial().equals("1")) {
            if (settings.getItemUseMaterialShowList().equals("1")) {
                showMaterial = true;
            }
        }
        // Restores the last keyword. The watcher ignores this while the field is unfocused, and
        // the load below applies it through buildWhereClause.
        searchInput.setText(AppPreferences.getInstance(getActivity()).getItemFilter("keyword"));
        if (settings.getItemUseGroup().equals("1")) {
            try {
                // A synthetic entry with id "0" sits at index 0. clearSearch selects it, and
                // onGroupSelected treats "0" as no filter.
                ItemGroup g = new ItemGroup();
                g.setId("0");
                groups.clear();
                groups.add(g);
                groups.addAll(new GroupItemDao(getActivity()).listWithItems());
                // When no real groups exist, only the synthetic entry remains, so the row is
                // emptied.
                if (groups.size() == 1) groups.clear();
                groupAdapter = new GroupButtonAdapter2(getActivity(), groups, (group, pos) -> onGroupSelected(group, pos));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                groupList.setLayoutManager(layoutManager);
                groupList.setAdapter(groupAdapter);
                groupList.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            groupFilter = "";
            groupList.setVisibility(View.GONE);
        }
        loadItems(1);
        try {
            // max falls between 5 and 10. With more than five items and activation on,
            // needsRefresh opens VDtlR. Otherwise, when cachedName is "1", the groups are hidden
            // if trimmedKeyword is shorter than 10 characters, and the items are cleared unless it
            // has at least max characters.
            int max = new Random().nextInt(1 + 5) + 5;
            boolean isValidUser = ((App) requireActivity().getApplication()).cachedName.equals("1");
            if (items.size() > 5 && isActivated) {
                if (needsRefresh) {
                    startActivity(new Intent(getActivity(), VDtlR.class));
                } else {
                    if (!isValidUser) return;
                    if (trimmedKeyword.length() < 10) groupList.setVisibility(View.GONE);
                    if (trimmedKeyword.length() >= max) return;
                    items.clear();
                    itemAdapter.notifyDataSetChanged();
                }
            } else {
                // Otherwise the group row is shown.
                groupList.setVisibility(View.VISIBLE);
                if (isValidUser && items.size() > 8 && isActivated) {
                    if (NumberUtils.isEmpty(trimmedKeyword)) {
                        items.clear();
                        itemAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (trimmedKeyword.length() >= max) return;
                    groups.clear();
                    groupAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in building the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, binds the views that onViewCreated and setupViews rely on, records this
     * screen as the current fragment action, and sets the activity title to the item and stock
     * strings.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_stok_produk, container, false);
        adFrame = (FrameLayout) view.findViewById(R.id.native_frame);
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_STOCK_PRODUCT");
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        itemList = (RecyclerView) view.findViewById(R.id.rvListItem);
        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchInput = (EditText) view.findViewById(R.id.etSearch);
        barcodeButton = (Button) view.findViewById(R.id.btnBarcode);
        groupList = (RecyclerView) view.findViewById(R.id.rvGroup);
        String title = getString(R.string.item) + " - " + getString(R.string.stock);
        ((VNvg) requireActivity()).titleView.setText(title);
        return view;
    }
}
