/*
 * Shows a material stock report: a sortable list, a saved keyword filter, stock and value totals,
 * and a premium-only Excel export. onCreateView binds the views and sets their starting state, and
 * onViewCreated loads the list sorted by stock ascending and wires up every listener. The products
 * list is shared with the adapter, so sort taps and filter edits refill it in place through
 * loadProducts and then refresh the totals. Tapping a row opens a detail screen through
 * resultLauncher, and when it returns, reloadFragment detaches and reattaches this fragment so the
 * whole view setup runs again.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StockReportAdapter2;
import app.dao.MaterialDao;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.StoragePaths;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StockProductReportFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called at
        // all.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_etc, menu);

        // The menu resource is shared, so the setting item is hidden for this screen and the
        // search action stays.
        MenuItem settingItem = menu.findItem(R.id.action_setting);
        settingItem.setVisible(false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The search action toggles the search bar. Hiding it also closes the keyboard. Showing it
        // opens the keyboard and selects the current text, so typing replaces a restored keyword.
        if (itemId == R.id.action_search){
            if (searchLayout.getVisibility() == View.VISIBLE){
                searchLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(), searchInput);
            }
            else {
                searchLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(), searchInput);
                searchInput.selectAll();
            }
        }
        // The super result is returned, so this handler never marks the item as consumed itself.
        return super.onOptionsItemSelected(item);
    }


    //private INSTANCES & VARIABLES
    private List<Material> products = new ArrayList<>();
    private MaterialDao productStore;
    private StockReportAdapter2 productAdapter;
    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * onViewCreated runs its setup only while this is true, which covers every view creation,
     * including the one after reloadFragment.
     */
    private boolean needsSetup = true;
    String extraText = "";
    String extraNote = "";
    private LocaleFormatter dateFormatter;

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called again after each detach and attach, so every view reference below is rebound to
        // the new view.
        View view = inflater.inflate(R.layout.laporan_stock_product, container, false);

//      GET NATIVE_AD CONTAINER
        nativeAdFrame = view.findViewById(R.id.native_frame);
        // Read once per view creation. onExportClick checks this cached value, while row taps read
        // the preference again.
        premium = AppPreferences.getInstance(getActivity()).canAccessAll();

//      INITIALIZE UI ELEMENTS
        productList = view.findViewById(R.id.rvListProduk);
        nameSortRadio = view.findViewById(R.id.rbNama);
        stockSortRadio = view.findViewById(R.id.rbStock);
        expirySortRadio = view.findViewById(R.id.rbExp);
        excelButton = view.findViewById(R.id.tvExcel);
        noDataText = view.findViewById(R.id.tvNoData);
        filterOnText = view.findViewById(R.id.tvFilterON);

        searchLayout = view.findViewById(R.id.llSearch);
        searchInput = view.findViewById(R.id.etSearch);

        summaryLayout = view.findViewById(R.id.llSummary);
        stockTotalText = view.findViewById(R.id.tvStockTotal);
        buyPriceTotalText = view.findViewById(R.id.tvBeliTotal);
        sellPriceTotalText = view.findViewById(R.id.tvJualTotal);

        buyPriceLabel = view.findViewById(R.id.tvBeliLabel);
        // Only the buy-side total is shown on this screen, so the sell price row is hidden and its
        // label is replaced with the remaining-value text.
        buyPriceLabel.setText(getString(R.string.buy_price_remain_mat));

        sellPriceLayout = view.findViewById(R.id.llSellPrice);
        sellPriceLayout.setVisibility(View.GONE);

        searchLayout.setVisibility(View.GONE);
        // The first load sorts by stock ascending, so the stock radio counts as the last one used.
        // A first tap on stock therefore switches to descending, while name or expiry starts
        // ascending.
        lastSortRadio = stockSortRadio;

        ((VNvg) requireActivity()).showInterstitialAd();

        return view;
    }

    private RecyclerView productList;
    private RadioButton nameSortRadio, stockSortRadio, expirySortRadio;
    /**
     * Remembers which sort radio was tapped last, so the sort handlers can tell a repeat tap,
     * which flips direction, from a switch to another column.
     */
    private RadioButton lastSortRadio;
    private TextView excelButton, noDataText, filterOnText;
    /**
     * The sort direction, read by loadProducts for the query and by updateSortLabels for the
     * arrow.
     */
    private boolean ascending = true;
    /**
     * Set by a row tap just before openProductDetail reads it. It stays empty until a row is
     * tapped.
     */
    private String selectedProductId = "";
    /**
     * Paces interstitials on row taps. The sort handlers also add to it, so sort taps count toward
     * the next ad.
     */
    private int clickCount = 0;
    private FrameLayout nativeAdFrame;
    private boolean premium = false;
    private LinearLayout searchLayout, summaryLayout, sellPriceLayout;
    private EditText searchInput;
    private TextView stockTotalText, buyPriceTotalText, sellPriceTotalText, buyPriceLabel;
    /**
     * Kept so onDestroyView can remove the layout listener from the activity's root view.
     */
    private View keyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    public StockProductReportFragment() {
        // AndroidX requires registration before the fragment is started, and the constructor meets
        // that. Any result from the detail screen triggers a reload.
        resultLauncher = registerForActivityResult(new StartActivityForResult(), result -> onEditResult(result));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!needsSetup) return;

        // INITIALIZE
        dateFormatter = new LocaleFormatter(getActivity());
        // A fresh DAO is made on each setup. It is used for the first load and for the totals
        // after filter changes.
        productStore = new MaterialDao(getActivity());

        // SETUP ADAPTER
        products = productStore.listSorted("stok", "asc");
        // The empty label is hidden only when the first query returned rows.
        if (products.size() > 0) noDataText.setVisibility(View.GONE);
        // The adapter gets the same list object that loadProducts later clears and refills, so
        // both always see the same rows.
        productAdapter = new StockReportAdapter2(getActivity(), products, new StockReportAdapter2.StockReportClickListener() {
            @Override
            public void onStockClick(Material material) {

                // Stored in a field because openProductDetail takes no argument and reads the id
                // from here.
                selectedProductId = material.getMaterialId();
                // Full-access users skip ad pacing and open the detail screen on every tap.
                if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
                    openProductDetail();
                    return;
                }

                // setting the ad
                clickCount += 1;
                // Without full access, every second counted tap resets the counter and asks the
                // activity for an interstitial. The detail screen opens from here only if the
                // activity's interstitialAd is null. Example: the first tap opens the detail
                // screen, and the second goes down the ad path.
                if (clickCount>=2){
                    clickCount = 0;
                    ((VNvg)requireActivity()).showInterstitialIfLoaded();
                    ((VNvg)requireActivity()).showInterstitialAd();

                    if (((VNvg)requireActivity()).interstitialAd == null){
                        openProductDetail();
                    }
                }
                else {
                    openProductDetail();
                }
            }
        });
        // Totals come from the DAO, not from the adapter rows, and are written again after each
        // filter edit or clear.
        stockTotalText.setText(productStore.getStockSummary("|"));
        buyPriceTotalText.setText(productStore.getFormattedStockValue());

        // SETUP LAYOUT MANAGER
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(productList.getContext(), DividerItemDecoration.VERTICAL);
        productList.setLayoutManager(layoutManager);
        // The adapter and decoration are added to a newly inflated RecyclerView each time, so
        // decorations do not pile up across reloads.
        productList.setAdapter(productAdapter);
        productList.addItemDecoration(dividerItemDecoration);

        //set click listener
        nameSortRadio.setOnClickListener(v -> onNameSortClick(v));
        stockSortRadio.setOnClickListener(v -> onStockSortClick(v));
        expirySortRadio.setOnClickListener(v -> onExpirySortClick(v));
        // Export checks premium and storage permission before it asks for confirmation.
        excelButton.setOnClickListener(v -> onExportClick(v));

        // CHECK AVAILABILITY of "filter"
        String filter = AppPreferences.getInstance(getActivity()).getStockFilter("keyword");
        // A keyword saved earlier is restored into the input, and the search bar and the filter
        // label are shown. The text watcher is added further down, so this setText does not save
        // the keyword again or reload the list.
        if (!filter.equals("")){
            searchInput.setText(filter);
            searchLayout.setVisibility(View.VISIBLE);
            filterOnText.setVisibility(View.VISIBLE);
        }

        filterOnText.setOnClickListener(v -> onClearSearchClick(v));
        // Set up the touch listener for the drawable end (clear button)
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
            // clear icon.
            final int drawableIndex = 2; // Index of the endDrawable in compound drawables

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With no end drawable there is nothing to hit, so the touch passes through
                    // unchanged.
                    if (searchInput.getCompoundDrawables()[drawableIndex] == null) {
                        return false;
                    }
                    // Check if the touch event occurred on the drawable end
                    int drawableRightBound = searchInput.getWidth() - searchInput.getCompoundDrawables()[drawableIndex].getBounds().width();
                    if (event.getX() >= drawableRightBound) {
                        clearSearch();
                    }
                }
                // Returns false even after clearing, so the EditText still handles focus and
                // cursor for the touch.
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only edits made while the input has focus are acted on, so setText calls made
                // while it is unfocused do not save or reload.
                if(!searchInput.isFocused()) return;
                try {
                    String newText = editable.toString();
                    // The keyword is saved first, then the list and both totals are queried again.
                    // Any failure is swallowed, and the list stays as it was.
                    AppPreferences.getInstance(getActivity()).setStockFilter("keyword", newText);

                    loadProducts();
                    productAdapter.notifyDataSetChanged();
                    stockTotalText.setText(productStore.getStockSummary("|"));
                    buyPriceTotalText.setText(productStore.getFormattedStockValue());

                } catch (Exception ignored) {}
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
        // Showing or hiding the keyboard fades the native ad frame out or back in.
        registerKeyboardListener(isKeyboardShown -> {
            updateNativeAdVisibility(isKeyboardShown);
        });

        MediaStoreHelper.scanDownloadsDir(getActivity());
    }

    @Override
    public void onDestroyView() {
        if (keyboardRootView != null && keyboardLayoutListener != null) {
            // The listener sits on the activity's root view, which outlives this fragment's view.
            // Without removing it, each reload would add another listener holding the old views.
            keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardRootView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    /**
     * Passes the stored id as the "id" extra. Going through resultLauncher means that returning
     * from VLStkMat triggers onEditResult and a full reload. Launch failures are ignored.
     */
    public void openProductDetail() {
        try {
            Intent intent = new Intent(getActivity(), VLStkMat.class);
            intent.putExtra("id", selectedProductId);
            resultLauncher.launch(intent);
        }
        catch (Exception ignored){}
    }
    /**
     * Used as the negative button's listener, it closes the dialog without exporting.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
    /**
     * Adapts the dialog click signature to exportExcel. Both arguments are ignored.
     */
    private void confirmExport(DialogInterface dialogInterface, int i){
        exportExcel();
    }
    private void onExportClick(View view) {
        // Checks the premium value cached in onCreateView, not a fresh read.
        if (!premium) {
            Toast.makeText(getActivity(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
            return;
        }

        // Asks for permission and then checks it. If it is not granted yet, the method returns and
        // the user has to tap export again after granting.
        PermissionHelper.requestStoragePermission(getActivity());
        if (!PermissionHelper.hasStoragePermission(getActivity())) return;

        String messageStr = getResources().getString(R.string.file_excel_will_be_generated);
        // The confirmation text changes when scoped storage applies, matching the two save paths
        // in exportExcel.
        if (MediaStoreHelper.requiresScopedStorage())
            messageStr = getResources().getString(R.string.file_excel_will_be_generated_Q);

        new AlertDialog.Builder(getActivity())
                .setMessage(messageStr)
                .setNegativeButton(android.R.string.no, StockProductReportFragment::dismissDialog)
                .setPositiveButton(android.R.string.yes, this::confirmExport)
                .show();
    }
    private void onClearSearchClick(View view){
        clearSearch();
    }
    private void updateNativeAdVisibility(boolean isKeyboardShown) {

        try {
            // With ad access, the frame is hidden at once with no animation. Otherwise it fades to
            // match the keyboard state. Errors are swallowed, for example after the view is gone.
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                // Hide native ad
                nativeAdFrame.setVisibility(View.GONE);
            } else {
                if (isKeyboardShown) {
                    // Fade out native ad
                    animateVisibility(nativeAdFrame, View.GONE);
                } else {
                    // Fade in native ad
                    animateVisibility(nativeAdFrame, View.VISIBLE);
                }
            }
        }
        catch (Exception ignored){}
    }
    /**
     * A detach commit followed by a separate attach commit destroys and rebuilds the view, so
     * onCreateView and onViewCreated run again with a fresh query, adapter and listeners.
     */
    private void reloadFragment() {
        try {

            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                fragmentTransaction.setReorderingAllowed(false);
            }
            fragmentTransaction.detach(this).commit();

            FragmentTransaction attachFragmentTransaction = getParentFragmentManager().beginTransaction();
            attachFragmentTransaction.attach(this).commit();
        }
        catch (Exception ignore){}

    }
    /**
     * Clears the input, hides the bar, removes the stored filter, and then reloads the list and
     * both totals, in that order. It ends by asking the activity to hide the keyboard.
     */
    private void clearSearch() {

        searchInput.setText("");
        searchLayout.setVisibility(View.GONE);
        AppPreferences.getInstance(getActivity()).clearStockFilter();

        loadProducts();
        filterOnText.setVisibility(View.GONE);
        stockTotalText.setText(productStore.getStockSummary("|"));
        buyPriceTotalText.setText(productStore.getFormattedStockValue());
        // Hide the keyboard
        ((VNvg)requireActivity()).hideKeyboard();
    }
    /**
     * Resets all three labels to their plain text, then appends an arrow to the checked radio
     * only. Example: with stock checked and ascending false, the stock label ends in the down
     * arrow.
     */
    private void updateSortLabels() {

        try {
            char[] ascArrow = "↑".toCharArray();
            char[] descArrow = "↓".toCharArray();
            String arrow = Character.toString(ascending ? ascArrow[0] : descArrow[0]);

            stockSortRadio.setText(getString(R.string.stock));
            nameSortRadio.setText(getString(R.string.name));
            expirySortRadio.setText(getString(R.string.tgl_exp));

            if (stockSortRadio.isChecked()) {
                stockSortRadio.setText(stockSortRadio.getText() + arrow);
                return;
            }
            if (nameSortRadio.isChecked()) {
                nameSortRadio.setText(nameSortRadio.getText() + arrow);
                return;
            }
            if (expirySortRadio.isChecked()) {
                expirySortRadio.setText(expirySortRadio.getText() + arrow);
            }
        }
        catch (Exception ignored){}

    }

    /**
     * Treats the keyboard as shown when the root height minus the visible frame height is at least
     * 148 dp. Example: at density 2.0 the threshold is 296 px, so a 2000 px root with a 1500 px
     * visible frame gives 500 and counts as shown. The listener fires only on changes, starting
     * from hidden.
     */
    private void registerKeyboardListener(TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            ViewGroup contentView = requireActivity().findViewById(android.R.id.content);
            View activityRootView = contentView.getChildAt(0);
            // Without a root child there is nothing to observe, so no listener is registered or
            // stored.
            if (activityRootView == null) return;

            ViewTreeObserver observer = activityRootView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect r = new Rect();
                private boolean isKeyboardShown = false;

                @Override
                public void onGlobalLayout() {
                    DisplayMetrics dm = activityRootView.getResources().getDisplayMetrics();
                    int keyboardThresholdInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, dm);

                    activityRootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = activityRootView.getRootView().getHeight();
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    boolean isKeyboardNowShown = keypadHeight >= keyboardThresholdInPx;
                    if (isKeyboardNowShown == isKeyboardShown) return;

                    isKeyboardShown = isKeyboardNowShown;
                    listener.onVisibilityChanged(isKeyboardShown);
                }
            };

            observer.addOnGlobalLayoutListener(globalLayoutListener);
            // Both are stored so onDestroyView can remove exactly this listener.
            keyboardRootView = activityRootView;
            keyboardLayoutListener = globalLayoutListener;
        }
        catch (Exception ignored){}
    }
    private void animateVisibility(View view, int visibility) {
        // Cancels any running fade and clears its listener, so an earlier fade-out's end callback
        // cannot hide the view after a fade-in starts.
        view.animate().cancel();
        view.animate().setListener(null);
        // A fade-in makes the view visible at once and animates alpha up. A fade-out changes
        // visibility only when the alpha animation ends.
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(visibility);
                    }
                };
                view.animate().setListener(listener).alpha(0f).start();
            }
    }

    /**
     * Row 0 holds the headers for columns A to G. Each item in products, in its current sort and
     * filter order, fills one row from row 1 on. Column G is stock times buy price, so a stock of
     * 3 at 2500 gives 7500.
     */
    private void exportExcel() {

        //prepare
        LocaleFormatter dateFormatter = new LocaleFormatter(getActivity());
        ExcelSheetWriter excelSheetWriter = new ExcelSheetWriter();

        // Header dari ListView
        excelSheetWriter.setCell(0, 0, getString(R.string.item)); //A
        excelSheetWriter.setCell(0, 1, getString(R.string.stock)); //B
        excelSheetWriter.setCell(0, 2, getString(R.string.unit)); //C
        excelSheetWriter.setCell(0, 3, getString(R.string.buy_price)); //D
        excelSheetWriter.setCell(0, 4, getString(R.string.last_incoming_stock)); //E
        excelSheetWriter.setCell(0, 5, getString(R.string.tgl_exp)); //F
        excelSheetWriter.setCell(0, 6, getString(R.string.buy_price_remain_mat)); //G

        // Data dari db
        int rowNo = 0;
        for (Material material : products) {

            ++rowNo;
            double stock = NumberUtils.parseDoubleSafe(material.getPurchaseStock());
            double buyPrice = NumberUtils.parseDoubleSafe(material.getPurchasePrice());
            String lastIn = dateFormatter.parseLocalDate(material.getPurchaseDate());
            String expiryDate = dateFormatter.parseLocalDate(material.getExpiryDate());

            excelSheetWriter.setCell(rowNo, 0, NumberUtils.replaceAmpersand(material.getName()));
            excelSheetWriter.setCell(rowNo, 1, stock);
            excelSheetWriter.setCell(rowNo, 2, NumberUtils.replaceAmpersand(material.getUnitAbbreviation()));
            excelSheetWriter.setCell(rowNo, 3, buyPrice);
            excelSheetWriter.setCell(rowNo, 4, lastIn);
            excelSheetWriter.setCell(rowNo, 5, expiryDate);
            excelSheetWriter.setCell(rowNo, 6, stock * buyPrice); //G
        }

        // Totals from db
        MaterialDao dbUtil = new MaterialDao(getActivity());
        String totalString = NumberUtils.replaceAmpersand(dbUtil.getStockSummary("|"));
        double totalStockValue = dbUtil.calculateStockValue();

        // Set fixed cells for summary
        excelSheetWriter.setCell(rowNo + 2, 0, getString(R.string.stock));
        excelSheetWriter.setCell(rowNo + 2, 1, totalString);
        excelSheetWriter.setCell(rowNo + 3, 0, getString(R.string.buy_price_remain_mat));
        excelSheetWriter.setCell(rowNo + 3, 1, totalStockValue);

        //save excel file to disk
        try {

            // Every export uses the same name. Each branch removes the earlier file first, so only
            // one report file is kept.
            String fileName = getString(R.string.stock_material) + ".xlsx";
            if (MediaStoreHelper.requiresScopedStorage()) {

                try {

                    // On scoped storage, existing entries with this name are deleted, minus the
                    // extension, before a new Downloads entry is inserted.
                    MediaStoreHelper.deleteFilesByName(getActivity(),
                            NumberUtils.stripFileExtension(fileName));
                    ContentResolver resolver = getActivity().getContentResolver();
                    ContentValues contentValues = MediaStoreHelper.excelValues(fileName);
                    Uri dUri = MediaStoreHelper.getDownloadsUri();

                    Uri uri = resolver.insert(dUri, contentValues);
                    if (uri != null) {
                        OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
                        outputStream.write(excelSheetWriter.toByteArrayStream().toByteArray());
                        outputStream.close();
                    } else {
                        // A null insert becomes an IOException carrying the file name, and the
                        // outer catch shows it in a toast.
                        throw new IOException(fileName);
                    }
                    MediaStoreHelper.scanDownloadsDir(getActivity());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // Rethrown after logging so the outer catch shows the error toast in place of
                    // the success toast.
                    throw ex;
                }
            }
            else {

                // On the legacy path, the reports directory is created when it is missing, and the
                // file name is appended directly to reportsDir.
                File dir = new File(StoragePaths.reportsDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(StoragePaths.reportsDir + fileName);

                if (file.exists()) {
                    file.delete(); // Delete the existing file if it already exists
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                excelSheetWriter.writeTo(fileOutputStream);
            }

            Toast.makeText(getActivity(), "Excel: " + fileName, Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sorts by the "nama" key unless the stock or expiry radio is checked. The direction comes
     * from ascending. The shared list is refilled in place so the adapter keeps its reference. The
     * empty label is shown first and then hidden when rows exist.
     */
    private void loadProducts() {
        //load data display to adapter
        MaterialDao productDao = new MaterialDao(getActivity());
        String sortBy = "nama";
        String sortDirection = ascending ? "asc" : "desc";

        if (stockSortRadio.isChecked()) {
            sortBy = "stok";
        } else if (expirySortRadio.isChecked()) {
            sortBy = "tgl_exp";
        }

        products.clear();
        products.addAll(productDao.listSorted(sortBy, sortDirection));

        productAdapter.notifyDataSetChanged();
        noDataText.setVisibility(View.VISIBLE);
        if (products.size()>0){
            noDataText.setVisibility(View.GONE);
        }
    }
    /**
     * The result code is ignored, so any return from the detail screen reloads the fragment.
     */
    private void onEditResult(ActivityResult result) {
        reloadFragment();
    }
    /**
     * Example: if name was the last radio and ascending is true, tapping name again sets it to
     * false. Tapping stock instead sets it to true. The labels update even when loading fails.
     */
    private void onNameSortClick(View view) {
        try {
            clickCount += 1;
            // same column toggles the direction, another column starts ascending
            ascending = nameSortRadio != lastSortRadio || !ascending;
            lastSortRadio = nameSortRadio;
            loadProducts();
        }
        catch (Exception ignored){}
        updateSortLabels();
    }
    /**
     * Same rule as the name handler, applied to the stock radio.
     */
    private void onStockSortClick(View view) {
        try {
            clickCount += 1;
            // same column toggles the direction, another column starts ascending
            ascending = stockSortRadio != lastSortRadio || !ascending;
            lastSortRadio = stockSortRadio;
            loadProducts();
        }
        catch (Exception ignored){}
        updateSortLabels();
    }
    /**
     * Same rule as the name handler, applied to the expiry radio.
     */
    private void onExpirySortClick(View view) {
        try {
            clickCount += 1;
            // same column toggles the direction, another column starts ascending
            ascending = expirySortRadio != lastSortRadio || !ascending;
            lastSortRadio = expirySortRadio;
            loadProducts();
        }
        catch (Exception ignored){}
        updateSortLabels();
    }

}
