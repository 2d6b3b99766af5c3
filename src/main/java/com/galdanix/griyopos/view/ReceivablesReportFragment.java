/*
 * Shows the customer receivables still unpaid, either one row per transaction or one total per
 * customer, and lets the user sort, search and export them to an .xlsx file. onCreateView binds
 * the views, and onViewCreated builds the adapter and listeners and then calls reloadData. Every
 * sort, grouping, search and reset path calls reloadData again, which refills the shared
 * receivables list that the adapter shows, using the sort column, direction and keyword filter
 * kept in AppPreferences. For users without full access, a row tap goes through the host
 * activity's interstitial ad on every second tap, and a global-layout listener hides the ad
 * container while the soft keyboard is open; onDestroyView removes that listener.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.app.AlertDialog;

import app.adapter.ReceivableReportAdapter;
import app.dao.CustomerDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.ExcelSheetWriter;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import app.util.AesCipher;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.TransactionRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReceivablesReportFragment extends Fragment {
    private RecyclerView recyclerView;
    private RadioButton customerRadio, totalRadio, dateRadio, lastSortRadio;
    private CheckBox groupByCustomer;
    private TextView noDataView, filterActiveView;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private TextView excelButton;
    /**
     * The adapter holds this same list instance, so reloadData clears and refills it in place
     * rather than replacing it, which keeps the adapter's reference valid.
     */
    private List<com.galdanix.griyopos.model.TransactionRecord> receivables = new ArrayList<>();

    private ReceivableReportAdapter adapter;
    private TransactionRepository receivableDao;
    /**
     * Direction of the current sort: set back to true when a different sort radio is clicked, and
     * flipped when the same radio is clicked again.
     */
    boolean ascending = true;
    /**
     * Holds a transaction id or a customer id, depending on whether grouping was checked at tap
     * time; openDetail reads it to pick the screen and extra.
     */
    String selectedId="";
    /**
     * Counts row taps for users without full access; at 2 it resets to 0 and the ad path runs
     * instead of a direct open.
     */
    int clickCount = 0;
    /**
     * Set from canAccessAll in onViewCreated, and gates the ads, the stored-token checks and the
     * export button's visibility.
     */
    boolean premium = false;

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            boolean visible = searchLayout.getVisibility() == View.VISIBLE;
            if (visible) {
                searchLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(), searchEdit);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(), searchEdit);
                // Selecting the whole keyword means that typing replaces the earlier search
                // instead of adding to it.
                searchEdit.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(bannerView);
    }

    /**
     * Stays null if the application cannot be cast to App, because the exception is swallowed.
     */
    private App app;
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        receivableDao = new TransactionRepository(getActivity());
        try{app =(App) getActivity().getApplication();}catch (Exception ex){}
        premium =AppPreferences.getInstance(getActivity()).canAccessAll();
        try {
            // When offline without full access, a toast is shown and the whole back stack is
            // popped; any exception from this check is ignored.
            if (!NetworkUtil.isOnline(getActivity()) && !premium) {
                Toast.makeText(getActivity(),getActivity().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }catch (Exception ex){}
        // Kept so onResume can pass the same view to runAdmobBanner again.
        bannerView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // The adapter is given the receivables list itself, so later clears and refills show up
        // after notifyDataSetChanged.
        adapter = new ReceivableReportAdapter(getActivity(), receivables, new ReceivableReportAdapter.OnReceivableListener() {
            @Override
            public void onReceivableSelected(com.galdanix.griyopos.model.TransactionRecord c) {
                selectedId = c.getTransactionId();
                // Grouped rows are per customer, so their customer id replaces the transaction id.
                if (groupByCustomer.isChecked()) selectedId =c.getCustomerId();
                if(!premium){
                    clickCount++;
                    // On the second tap the host shows its interstitial. openDetail runs here only
                    // if the host's interstitialAd is null; otherwise the method returns without
                    // opening anything.
                    if (clickCount >= 2) {
                        clickCount = 0;
                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();
                        if(((VNvg) requireActivity()).interstitialAd == null){
                            openDetail();
                        }
                        return;
                    }
                }
                openDetail();
            }

            @Override
            public void onReceivableLongSelected(TransactionRecord c) {
                // A long press always opens the customer screen with the row's customer id,
                // whether or not grouping is on.
                Intent intent = new Intent(getActivity(), VAdPlgn.class);
                intent.putExtra("id_pelanggan", c.getCustomerId());
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // A keyword saved on an earlier visit is put back into the field, and the search bar and
        // filter indicator are shown; reloadData then applies it through buildKeywordFilter.
        String keywordStored = AppPreferences.getInstance(getActivity()).getPiutFilter("keyword");
        if (!keywordStored.equals("")) {
            searchEdit.setText(keywordStored);
            searchLayout.setVisibility(View.VISIBLE);
            filterActiveView.setVisibility(View.VISIBLE);
        }
        // Must run after the adapter is created, because reloadData calls
        // adapter.notifyDataSetChanged.
        reloadData();
        groupByCustomer.setOnClickListener(v-> onGroupChecked(v));

        String premiumHahs   = "hwyC/J4fEpLyy3UswTdyr3YNetkC//l87ZUG4mkOAUQ=";
        String nonPremiumHahs= "6hhGXcj87hIRRnwpkgvFxXYZUnT9y849lSi3i2qQrGA=";
        // Later compared against the decrypted native token; which constant is used depends only
        // on the premium flag.
        expectedHash = premium ? premiumHahs :nonPremiumHahs;

        customerRadio.setOnClickListener(v -> onCustomerSortClicked(v));
        totalRadio.setOnClickListener(v -> onTotalSortClicked(v));
        dateRadio.setOnClickListener(v -> onDateSortClicked(v));

        excelButton.setOnClickListener(v -> onExportClicked(v));

        if(premium){
            // Both tokens are read only for premium users; otherwise they stay as empty strings.
            nativeAdUnitId = SecurePrefs.getInstance(getActivity()).getTokenByKey("7650256099942780/YA7YI/4100978441");
            bannerAdUnitId = SecurePrefs.getInstance(getActivity()).getTokenByKey("3940256099544942/KuSwC/1540978133");
            nativeAdHelper = ((VNvg) requireActivity()).cipher;
        }
        filterActiveView.setOnClickListener(v -> onClearSearchClicked(v));
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 is the right-hand entry of getCompoundDrawables, whose order is left, top,
            // right, bottom.
            final int DRAWABLE_RIGHT = 2;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(searchEdit.getCompoundDrawables()[DRAWABLE_RIGHT]==null) return false;
                    // A release inside the right drawable's width from the right edge clears the
                    // search; for example, with a field 600 px wide and a 48 px icon, any x of 552
                    // or more counts.
                    if (event.getX() >= (searchEdit.getWidth() - searchEdit.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        KeyboardUtils.hideKeyboard(getContext(), searchEdit);
                        resetSearch();
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement keeps working.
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
                // Text changes made while the field is not focused, such as setText while
                // restoring a keyword, do not save or reload again.
                if (!searchEdit.isFocused()) return;
                try {
                    // \P{Print} strips non-printable characters before the keyword is saved and
                    // used in the query.
                    final String keyword = s.toString().replaceAll("\\P{Print}", "");
                    AppPreferences.getInstance(getActivity()).setPiutFilter("keyword", keyword);
                    reloadData();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        // Premium token check: clears or hides the list when the stored tokens do not match
        try {
            // A premium user with an empty native token is sent to VDtlR, and the return skips the
            // rest of setup, including the export-button check and the keyboard watcher.
            if(NumberUtils.isEmpty(nativeAdUnitId) && premium){
                startActivity(new Intent(getActivity(), VDtlR.class));
                return;
            }
            // Gives a value from 5 to 10 inclusive.
            int random = new Random().nextInt(6)+5;
            // With more than two rows for a premium user, the list stays only if the decrypted
            // native token equals expectedHash; otherwise it is emptied.
            if (receivables.size()>2 && premium){
                    recyclerView.setVisibility(View.VISIBLE);
                    if(nativeAdHelper.decrypt(nativeAdUnitId).trim().equals(expectedHash)){
                    }else{
                        receivables.clear();
                        adapter.notifyDataSetChanged();
                    }
            }else{
                if (premium) {
                    // An empty banner token empties the list and ends setup early.
                    if(NumberUtils.isEmpty(bannerAdUnitId)){
                        receivables.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // A banner token shorter than the random bound hides the list; for example, a
                    // 7-character token hides it when the bound is 8, 9 or 10.
                    if(bannerAdUnitId.length()<random){
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception ex){
        }
        // For premium users, a banner token shorter than 10 characters hides the export button.
        if(premium) if(bannerAdUnitId.length()<10) excelButton.setVisibility(View.GONE);
        MediaStoreHelper.scanDownloadsDir(getActivity());
        // Keyboard show and hide changes are forwarded to updateAdVisibility.
        watchKeyboardVisibility(isVisible -> updateAdVisibility(isVisible));
    }

    /**
     * Attaches to the first child of the activity's content view, and keeps both the root and the
     * listener so onDestroyView can detach them; if there is no child, nothing is watched.
     */
    private void watchKeyboardVisibility(TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            final View rootView = ((ViewGroup) requireActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (rootView == null) return;
            keyboardRoot = rootView;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts false, so the first callback is sent only once the keyboard actually
                // appears.
                private boolean wasKeyboardShown = false;
                private final Rect r = new Rect();
                @Override
                public void onGlobalLayout() {
                    // Threshold (pixels) yang dianggap sebagai keyboard terbuka
                            DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
                    // Converts 148 dp to pixels; at density 2.0 this gives 296 px.
                    int thresholdInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, metrics);
                    rootView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootView.getRootView().getHeight();
                    // Keypad height is the root height minus the visible frame height; for
                    // example, 2000 − 1200 = 800 px, which is at least 296, so the keyboard counts
                    // as shown.
                    int keypadHeight = screenHeight - (r.bottom - r.top);
                    boolean isKeyboardShown = keypadHeight >= thresholdInPx;
                    // Hanya memanggil onVisibilityChanged jika status berubah
                    if (isKeyboardShown != wasKeyboardShown) {
                        wasKeyboardShown = isKeyboardShown;
                        listener.onVisibilityChanged(isKeyboardShown);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Cancels any running fade and clears its listener, so an earlier fade-out's end callback is
     * not carried into the next animation to apply an old visibility.
     */
    private void setViewVisibilityAnimated(View view, int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate()
                    .alpha(1f)
                    .start();
            // Visibility is set at once so the fade-in can be seen, while the hidden case changes
            // visibility only when its fade-out ends.
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                }
            }).alpha(0f).start();
        }
    }
    /**
     * Grouped mode opens the customer screen in UPDATE mode for selectedId; otherwise it opens the
     * transaction detail. Any exception is swallowed.
     */
    public void openDetail(){
        try {
            Intent intent;
            if (groupByCustomer.isChecked()) {
                intent = new Intent(getActivity(), VAdPlgn.class);
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_pelanggan", selectedId);
            } else {
                intent = new Intent(getActivity(), VDtlTrx.class);
                intent.putExtra("id_transaksi", selectedId);
            }
            startActivity(intent);
        }catch (Exception ex){}
    }
    String expectedHash = "";
    String nativeAdUnitId = "";
    String bannerAdUnitId  = "";
    AesCipher nativeAdHelper;
    View bannerView;
    private FrameLayout adContainer;
    private View keyboardRoot;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    @Override
    public void onDestroyView() {
        if (keyboardRoot != null && keyboardListener != null) {
            keyboardRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardRoot = null;
        keyboardListener = null;
        super.onDestroyView();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Takes a one-time keyword from getBrcdStr and clears it at once so it applies only once, then
     * runs it as a search; searching is true while this runs and false on every exit.
     */
    public void restoreKeyword() {
        searching = true;
        final String restoredKeyword = AppPreferences.getInstance(getActivity()).getBrcdStr().replaceAll("\\P{Print}", "");
        AppPreferences.getInstance(getActivity()).setBrcdStr("");
        if (NumberUtils.isEmpty(restoredKeyword)) {
            searching = false;
            return;
        }
        searchLayout.setVisibility(View.VISIBLE);
        searchEdit.setText(restoredKeyword);
        try {
            AppPreferences.getInstance(getActivity()).setPiutFilter("keyword", restoredKeyword);
            reloadData();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        searching = false;
    }
    private boolean searching = false;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_etc, menu);
        // The shared menu's settings item is hidden on this screen.
        menu.findItem(R.id.action_setting).setVisible(false);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view that the other methods use and records this screen's action id in
        // AppPreferences.
        View root = inflater.inflate(R.layout.laporan_piutang, container, false);
        adContainer =(FrameLayout) root.findViewById(R.id.native_frame);
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LAPORAN_PIUTANG");
        recyclerView = root.findViewById(R.id.rvList);
        customerRadio = root.findViewById(R.id.rbPelanggan);
        totalRadio = root.findViewById(R.id.rbJumlah);
        dateRadio = root.findViewById(R.id.rbTgl);
        groupByCustomer = root.findViewById(R.id.chkGroupUser);
        noDataView = root.findViewById(R.id.tvNoData);
        filterActiveView = root.findViewById(R.id.tvFilterON);
        searchLayout = root.findViewById(R.id.llSearch);
        searchEdit = root.findViewById(R.id.etSearch);
        excelButton = root.findViewById(R.id.tvExcel);
        // Starting with the customer radio as the last sort means a first click on it flips
        // ascending to false instead of resetting it to true.
        lastSortRadio = customerRadio;
        ((VNvg) requireActivity()).showInterstitialAd();
        searchLayout.setVisibility(View.GONE);
        return root;
    }
    private void reloadData() {
        // The column comes from the checked radio and falls back to "pelanggan" when neither total
        // nor date is checked.
        String sortCol = totalRadio.isChecked() ? "jumlah" : (dateRadio.isChecked() ? "tgl" : "pelanggan");
        String sortDir = ascending ? "asc" : "desc";
        String keyword = buildKeywordFilter();

        receivables.clear();
        if (groupByCustomer.isChecked()) {
            receivables.addAll(receivableDao.getUnpaidCustomerTotals(keyword, sortCol, sortDir));
        } else {
            receivables.addAll(receivableDao.getUnpaidTransactions(keyword, sortCol, sortDir));
        }
        adapter.notifyDataSetChanged();
        // The no-data label ends up visible only when the refilled list is empty.
        noDataView.setVisibility(View.VISIBLE);
        if (receivables.size() > 0) noDataView.setVisibility(View.GONE);
    }
    /**
     * Returns an SQL fragment that is appended to the repository query and refers to alias p; for
     * the keyword "Ani" it gives " AND (lower(p.nama) like '%ani%' OR lower(p.barcode) like
     * '%ani%' ) ". It also stores the "on" flag as "1" or "".
     */
    private String buildKeywordFilter() {
        String filter = "";
        String keyword = AppPreferences.getInstance(getActivity()).getPiutFilter("keyword");
        if (!keyword.contentEquals("")) {
            // Single quotes are doubled before the keyword goes inside the LIKE
            // literals, e.g. O'Neil becomes O''Neil.
            final String escapedKeyword = AppPreferences.getInstance(getActivity()).getPiutFilter("keyword").replace("'", "''");
            filter = " AND (lower(p.nama) like '%" + escapedKeyword.toLowerCase() + "%' OR lower(p.barcode) like '%" + escapedKeyword.toLowerCase() + "%' ) ";
        }
        if (NumberUtils.isEmpty(filter)) {
            AppPreferences.getInstance(getActivity()).setPiutFilter("on", "");
        } else {
            AppPreferences.getInstance(getActivity()).setPiutFilter("on", "1");
        }
        return filter;
    }
    private void onGroupChecked(View view) {
        reloadData();
    }
    private void onCustomerSortClicked(View view) {
        try {
            // Same pattern in all three sort handlers: switching column resets to ascending, and
            // clicking the same column again flips the direction.
            if (customerRadio != lastSortRadio) {
                ascending = true;
            } else {
                ascending = !ascending;
            }
            lastSortRadio = customerRadio;
            reloadData();
        } catch (Exception e) {
        }
        // Runs even if the reload threw, so the arrow always matches the ascending value.
        updateSortIndicators();
    }
    private void onTotalSortClicked(View view) {
        try {
            if (totalRadio != lastSortRadio) {
                ascending = true;
            } else {
                ascending = !ascending;
            }
            lastSortRadio = totalRadio;
            reloadData();
        } catch (Exception e) {
        }
        updateSortIndicators();
    }
    private void onDateSortClicked(View view) {
        try {
            if (dateRadio != lastSortRadio) {
                ascending = true;
            } else {
                ascending = !ascending;
            }
            lastSortRadio = dateRadio;
            reloadData();
        } catch (Exception e) {
        }
        updateSortIndicators();
    }
    private void onExportClicked(View view) {
        // Full access is read again at click time rather than taken from the premium field.
        if (!AppPreferences.getInstance(getActivity()).canAccessAll()) {
            Toast.makeText(getActivity(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
            return;
        }
        // The permission request does not block, so on a first grant this click returns and the
        // user must tap again.
        PermissionHelper.requestStoragePermission(getActivity());
        if (!PermissionHelper.hasStoragePermission(getActivity())) return;
        String message = getResources().getString(R.string.file_excel_will_be_generated);
        // Devices that need scoped storage get a message describing the Downloads location.
        if (MediaStoreHelper.requiresScopedStorage()) message = getResources().getString(R.string.file_excel_will_be_generated_Q);
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.yes, (dialog, which) -> exportExcel())
                .show();
    }

    /**
     * Writes a header in row 0 and one row per receivable from row 1, then a total two rows below
     * the last data row.
     */
    private void exportExcel() {
        final LocaleFormatter formatter = new LocaleFormatter(getActivity());
        final CustomerDao pelangganDao = new CustomerDao(getActivity());
        ExcelSheetWriter sheet = new ExcelSheetWriter();
        int rowIndex = 0;
        sheet.setCell(rowIndex, 0, getString(R.string.name));
        sheet.setCell(rowIndex, 1, getString(R.string.piutang));
        sheet.setCell(rowIndex, 2, getString(R.string.tgl));
        sheet.setCell(rowIndex++, 3, getString(R.string.transaction));
        for (com.galdanix.griyopos.model.TransactionRecord c : receivables) {
            String trxId = "#" + c.getTransactionId();
            // The debt is total minus paid, and rows of zero or less are skipped; for example,
            // 150000 − 50000 gives 100000.
            double debtAmount = NumberUtils.parseDoubleSafe(c.getTotalPrice()) - NumberUtils.parseDoubleSafe(c.getPaid());
            if (debtAmount <= 0) {
                continue;
            }
            String customerName = c.getCustomerName();
            // The value from getQuantity is parsed as a long and formatted as the row's date.
            String transactionDate = formatter.formatDate(NumberUtils.parseLongSafe(c.getQuantity()));
            // Rows without a transaction id, such as grouped customer totals, show "-" for both id
            // and date.
            if (NumberUtils.isEmpty(c.getTransactionId())) {
                trxId = "-";
                transactionDate = "-";
            }
            Pelanggan pelanggan = pelangganDao.findById(c.getCustomerId());
            // A non-empty customer address is appended to the name cell.
            if (!NumberUtils.isEmpty(pelanggan.getAlamat())) customerName = customerName + " - " + pelanggan.getAlamat();
            sheet.setCell(rowIndex, 0, NumberUtils.replaceAmpersand(customerName));
            sheet.setCell(rowIndex, 1, debtAmount);
            sheet.setCell(rowIndex, 2, transactionDate);
            sheet.setCell(rowIndex++, 3, trxId);
        }
        // The total comes from getFilteredDebt rather than from summing the exported rows; with 3
        // data rows rowIndex is 4, so the total goes on row 5, leaving one blank row.
        double totalDebt = new TransactionRepository(getActivity()).getFilteredDebt();
        sheet.setCell(rowIndex + 1, 0, getString(R.string.total));
        sheet.setCell(rowIndex + 1, 1, totalDebt);
        try {
            String excelFileName = getString(R.string.piutang) + ".xlsx";
            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    // Existing Downloads entries with the same base name are deleted first, then a
                    // new entry is inserted and the workbook bytes are written to it.
                    MediaStoreHelper.deleteFilesByName(getActivity(), NumberUtils.stripFileExtension(excelFileName));
                    ContentResolver resolver = getActivity().getContentResolver();
                    ContentValues contentValues = MediaStoreHelper.excelValues(excelFileName);
                    Uri uri = resolver.insert(MediaStoreHelper.getDownloadsUri(), contentValues);
                    if (uri != null) {
                        OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
                        try {
                            outputStream.write(sheet.toByteStream().toByteArray());
                        } finally {
                            outputStream.close();
                        }
                    } else {
                        // A null Uri becomes an IOException whose message is the file name, and
                        // the outer catch shows it in the error toast.
                        throw new IOException(excelFileName);
                    }
                    MediaStoreHelper.scanDownloadsDir(getActivity());
                }catch (Exception e){ e.printStackTrace(); throw e;}
            } else {
                File excelDir = new File(StoragePaths.reportsDir);
                if (!excelDir.exists()) excelDir.mkdirs();
                // The directory string is joined to the name directly, so the file lands inside
                // the directory only if reportsDir ends with a separator.
                File excelFile = new File(StoragePaths.reportsDir + excelFileName);
                if(excelFile.exists()) excelFile.delete();
                sheet.writeTo(new FileOutputStream(excelFile));
            }
            Toast.makeText(getActivity(), "Excel: " + excelFileName, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    private void onClearSearchClicked(View view) {
        KeyboardUtils.hideKeyboard(getContext(), searchEdit);
        resetSearch();
    }
    /**
     * Clears the field, hides the bar and indicator, wipes the stored filter, reloads the
     * unfiltered list and hides the keyboard through the host.
     */
    private void resetSearch() {
        searchEdit.setText("");
        searchLayout.setVisibility(View.GONE);
        AppPreferences.getInstance(getActivity()).clearPiutFilter();
        reloadData();
        adapter.notifyDataSetChanged();
        filterActiveView.setVisibility(View.GONE);
        ((VNvg)requireActivity()).hideKeyboard();
    }
    private void updateSortIndicators() {
        try {
            // Labels are reset first, then the arrow for the current direction is appended to the
            // checked radio only, so an earlier arrow never piles up.
            String symbol = ascending ? "↑" : "↓";
            char arrow = symbol.toCharArray()[0];
            String direction = Character.toString(arrow);
            customerRadio.setText(getString(R.string.customer));
            totalRadio.setText(getString(R.string.total));
            dateRadio.setText(getString(R.string.tgl));
            if (customerRadio.isChecked()) {
                customerRadio.setText(customerRadio.getText() + direction);
            } else if (totalRadio.isChecked()) {
                totalRadio.setText(totalRadio.getText() + direction);
            } else if (dateRadio.isChecked()) {
                dateRadio.setText(dateRadio.getText() + direction);
            }
        } catch (Exception ex) {
        }
    }
    /**
     * When canAccessAd is true, the container is hidden at once without animation; otherwise it
     * fades out while the keyboard is open and fades back in when it closes.
     */
    private void updateAdVisibility(boolean keyboardOn) {
        try {
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                adContainer.setVisibility(View.GONE);
            } else if (keyboardOn) {
                setViewVisibilityAnimated(adContainer, View.GONE);
            } else{
                setViewVisibilityAnimated(adContainer, View.VISIBLE);
            }
        }catch (Exception ex){}
    }
}
