/*
 * Shows purchase records from a local store as a paged, filterable RecyclerView list, and opens
 * VAdPmbli to create or update one. Filter values are saved in AppPreferences, and
 * buildFilterClause turns them into an SQL fragment that loadPurchases passes to
 * PurchaseStore.findPage. loadPurchases in mode 1 rebuilds the list from row 0, while mode 2
 * appends one page. The paging fields offset, pageNumber and endReached are shared by the scroll,
 * refresh and filter handlers and reset by resetPaging. onCreateView binds the views first;
 * onViewCreated then builds the store, adapter and filter sheet before the first load, and the
 * date and filter dialogs rely on that sheet already existing.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Purchase2;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.PurchaseAdapter;
import app.dao.PurchaseStore;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

public class PurchaseListFragment extends Fragment {

    private final int createRequestCode = 1001;
    private final int updateRequestCode = 1002;
    private static final String DATE_FORMAT_UI = "d MMM yyyy";
    private static final String DATE_FORMAT_DB = "yyyy-MM-dd";
    public boolean busy;

    PurchaseAdapter adapter;
    PurchaseStore purchaseDb;
    private LocaleFormatter formatter;
    /**
     * Row index where the next appended page starts; it grows by pageSize for each page requested
     * and steps back when that page comes back empty.
     */
    private int offset;
    private int pageNumber;
    private int pageSize;
    /**
     * Set when a load returns no rows; it stops the scroll listener from asking for more pages
     * until resetPaging clears it.
     */
    private boolean endReached;
    private int pendingCount;
    /**
     * Held in yyyy-MM-dd form and empty when unset; these seed the date picker, while the query
     * reads the copies saved in preferences.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * The same list instance is handed to the adapter, so loadPurchases clears or appends to it in
     * place and the adapter must be notified afterwards.
     */
    private List<Purchase2> purchases;
    private View filterView;
    private BottomSheetDialog filterSheet;

    private RecyclerView recyclerView;
    private TextView countText;
    private TextView filterOnText;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar progressBar;
    private FloatingActionButton addButton;
    private EditText keywordField;

    ActivityResultLauncher<Intent> createLauncher;

    /**
     * registerForActivityResult has to be called before the fragment is created, so the launcher
     * is registered in the constructor and is reused for both create and update launches.
     */
    public PurchaseListFragment() {
        pageNumber = 1;
        offset = 0;
        pageSize = 100;
        endReached = false;
        busy = false;
        pendingCount = 0;
        purchases = new ArrayList<>();
        createLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCreateResult(result));
    }

    /**
     * Advances the page before loading it: with pageSize 100, offset 0 and page 1 become offset
     * 100 and page 2; loadPurchases(2) rolls them back if that page is empty.
     */
    private void loadNextPage() {
        offset += pageSize;
        pageNumber++;
        loadPurchases(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * tipe must be "start" or "end"; any other value leaves the picker at year, month and day 0,
     * and a selection then changes nothing.
     */
    private void showDatePicker(final String tipe) {
        int initialYear = 0;
        int initialMonth = 0;
        int initialDay = 0;
        SimpleDateFormat displayFormatter = new SimpleDateFormat(DATE_FORMAT_UI, Locale.US);
        SimpleDateFormat storageFormatter = new SimpleDateFormat(DATE_FORMAT_DB, Locale.US);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value is
        // passed through unchanged.
        if (tipe.equals("start")) {
            if (!NumberUtils.isEmpty(startDate)) {
                try {
                    Date parsedDate = storageFormatter.parse(startDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(parsedDate);
                    initialYear = calendar.get(Calendar.YEAR);
                    initialMonth = calendar.get(Calendar.MONTH);
                    initialDay = calendar.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    // an unparsable stored date leaves the picker at year, month and day 0
                    e.printStackTrace();
                }
            } else {
                initialYear = Calendar.getInstance().get(Calendar.YEAR);
                initialMonth = Calendar.getInstance().get(Calendar.MONTH);
                initialDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
        } else if (tipe.equals("end")) {
            if (!NumberUtils.isEmpty(endDate)) {
                try {
                    Date parsedDate2 = storageFormatter.parse(endDate);
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(parsedDate2);
                    initialYear = calendar2.get(Calendar.YEAR);
                    initialMonth = calendar2.get(Calendar.MONTH);
                    initialDay = calendar2.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            } else {
                initialYear = Calendar.getInstance().get(Calendar.YEAR);
                initialMonth = Calendar.getInstance().get(Calendar.MONTH);
                initialDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            }
        }
        final TextView startText = this.filterView.findViewById(R.id.tvTglStart);
        final TextView endText = this.filterView.findViewById(R.id.tvTglEnd);
        // The chosen date is shown in the d MMM yyyy form and kept in the yyyy-MM-dd form, the
        // same form the query compares against t.c_date.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(y, m, d);
                if (tipe.equals("start")) {
                    startText.setText(displayFormatter.format(selectedDate.getTime()));
                    startDate = storageFormatter.format(selectedDate.getTime());
                    // Saving to preferences is what makes the date take effect, because
                    // buildFilterClause reads only the saved value on the next load.
                    AppPreferences.getInstance(getActivity()).setBeliFilter("start_date", PurchaseListFragment.this.startDate);
                } else if (tipe.equals("end")) {
                    endText.setText(displayFormatter.format(selectedDate.getTime()));
                    endDate = storageFormatter.format(selectedDate.getTime());
                    AppPreferences.getInstance(getActivity()).setBeliFilter("end_date", PurchaseListFragment.this.endDate);
                }
            }
        }, initialYear, initialMonth, initialDay).show();
    }


    /**
     * Drops every saved filter and all paging state before reloading from row 0; it runs when the
     * edit screen returns and when the filter indicator is tapped.
     */
    private void reloadFromStart() {
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearBeliFilter();
        loadPurchases(1);
        adapter.notifyDataSetChanged();
        filterOnText.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();
    }

    private void resetPaging() {
        pageNumber = 1;
        offset = 0;
        endReached = false;
    }

    /**
     * Taps open VAdPmbli in UPDATE mode through the same launcher as creation, so returning from
     * an edit also triggers a full reload.
     */
    private void setupList() {
        adapter = new PurchaseAdapter(getActivity(), purchases, new PurchaseAdapter.OnPurchaseListener() {
            @Override
            public void onPurchaseSelected(Purchase2 purchase, int position) {
                Intent intent = new Intent(getActivity(), VAdPmbli.class);
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_pembelian", purchase.getIdPurchase());
                createLauncher.launch(intent);
            }
        });


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int dx) {
                super.onScrollStateChanged(recyclerView, dx);
                // A page is requested when the scroll state changes while the last loaded row is
                // visible: with 100 rows loaded, position 99 must be on screen.
                if (layoutManager.findLastVisibleItemPosition() == purchases.size() - 1 && !endReached) {
                    loadNextPage();
                }
            }
        });
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClick);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging but keeps the saved filters, unlike
                // reloadFromStart.
                resetPaging();
                loadPurchases(1);
                // loadPurchases runs on the calling thread, so the refresh spinner can be hidden
                // as soon as it returns.
                swipeRefresh.setRefreshing(false);
            }
        });
        filterOnText.setOnClickListener(this::onSearchClick);
    }

    /**
     * Refills only the id and keyword fields from saved filters; the checkboxes and date labels
     * keep whatever state the reused filterView already holds.
     */
    private void showFilterDialog() {
        EditText idField = this.filterView.findViewById(R.id.etIDTrx);
        EditText keywordField = this.filterView.findViewById(R.id.etKeyword);
        TextView startText = this.filterView.findViewById(R.id.tvTglStart);
        TextView endText = this.filterView.findViewById(R.id.tvTglEnd);
        CheckBox notCheck = this.filterView.findViewById(R.id.cbBelumProses);
        CheckBox okCheck = this.filterView.findViewById(R.id.cbSudahProses);
        Button applyButton = this.filterView.findViewById(R.id.btnApply);
        Button resetButton = this.filterView.findViewById(R.id.btnReset);
        Button closeButton = this.filterView.findViewById(R.id.btnClose);
        idField.setText(AppPreferences.getInstance(getActivity()).getBeliFilter("idtrx"));
        keywordField.setText(AppPreferences.getInstance(getActivity()).getBeliFilter("keyword"));

        startText.setOnClickListener(this::onStartDateClick);
        endText.setOnClickListener(this::onEndDateClick);
        applyButton.setOnClickListener(q -> applyFilter(notCheck, okCheck, idField, keywordField, q));
        resetButton.setOnClickListener(q -> resetFilter(startText, endText, q));
        closeButton.setOnClickListener(q -> closeFilter(startText, endText, q));

        this.filterSheet.show();
    }

    /**
     * Parses the store's active count with parseDoubleSafe and passes it to formatInteger.
     */
    private void updateTotal() {
        double total = NumberUtils.parseDoubleSafe(this.purchaseDb.countActive());
        getActivity().getString(R.string.supplier);
        this.formatter.formatInteger(total);
    }

    /**
     * Mode 1 clears the list and refetches from row 0; any other mode appends the page at the
     * current offset.
     */
    private void loadPurchases(int mode) {
        List<Purchase2> page;
        updateTotal();
        if (mode == 1) {
            this.purchases.clear();
        }
        String where = buildFilterClause();
        if (mode == 1) {
            // A full reload fetches offset + pageSize rows starting at row 0. With
            // offset 200 and pageSize 100 that is 200 + 100 = 300 rows.
            int limit = this.offset + this.pageSize;
            page = this.purchaseDb.findPage(where, limit, 0);
        } else {
            // Append mode reads exactly one page, pageSize rows starting at offset.
            page = this.purchaseDb.findPage(where, this.pageSize, this.offset);
            if (page == null || page.size() <= 0) {
                // An empty page undoes the step made by loadNextPage, clamped at offset 0 and page
                // 1: offset 300 and page 4 go back to offset 200 and page 3.
                int newOffset = this.offset - this.pageSize;
                this.offset = newOffset;
                int newPage = this.pageNumber - 1;
                this.pageNumber = newPage;
                if (newOffset < 0) {
                    this.offset = 0;
                }
                if (newPage <= 0) {
                    this.pageNumber = 1;
                }
            }
        }
        // Any empty result sets endReached, including a mode 1 reload whose filter matches
        // nothing.
        if ((page == null || page.size() <= 0)) {
            this.endReached = true;
        } else {
            this.purchases.addAll(page);
            this.adapter.notifyDataSetChanged();
        }
        if (this.purchases.size() > 0) {
            // the first item of each month (yyyy-MM) carries that month's count and total
            String prevPeriod = "";
            int counter = 0;
            // Each item's approvedBy marks a group: "top" for the first row, "1" for a row whose
            // month differs from the row above, and "" otherwise. warehouse and branch carry that
            // month's count and total on marked rows and "0" on the others. Months A, A, B give
            // "top", "", "1".
            for (Purchase2 item : this.purchases) {
                item.setWarehouse("0");
                item.setBranch("0");
                String period = "";
                // The period is the first seven characters of the created date, so a non-empty
                // date shorter than seven characters would throw here; an empty date gives an
                // empty period.
                if (!item.getCreatedDate().contentEquals("")) {
                    period = item.getCreatedDate().substring(0, 7);
                }
                if (counter > 0) {
                    if (period.contentEquals(prevPeriod)) {
                        item.setApprovedBy("");
                    } else {
                        item.setApprovedBy("1");
                        // The store is queried only at month boundaries, so the number of lookups
                        // grows with the number of month changes in the list, not with its length.
                        item.setWarehouse(String.valueOf(this.purchaseDb.countByMonth(period)));
                        item.setBranch(String.valueOf(this.purchaseDb.sumTotalByMonth(period)));
                    }
                } else {
                    item.setApprovedBy("top");
                    item.setWarehouse(String.valueOf(this.purchaseDb.countByMonth(period)));
                    item.setBranch(String.valueOf(this.purchaseDb.sumTotalByMonth(period)));
                }
                counter++;
                prevPeriod = period;
            }
        }
        // Switches between the list and the empty-state container depending on whether any rows
        // are loaded.
        if (this.purchases.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noItemContainer.setVisibility(View.GONE);
            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        this.noItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each condition starts with " AND" and uses the aliases t and p, so the result is appended to
     * a query that already has a condition; an empty string means no filter. As a side effect it
     * saves the "on" flag and shows or hides the filter indicator.
     */
    private String buildFilterClause() {
        String where = "";
        // Single quotes are doubled before the value goes inside the quoted SQL
        // literal.
        if (!AppPreferences.getInstance(getActivity()).getBeliFilter("idtrx").equals("")) {
            where = (((where + " AND t.id_pembelian='")
                    + AppPreferences.getInstance(getActivity()).getBeliFilter("idtrx").replace("'", "''"))
                    + "' ");
        }

        // The keyword is matched case-insensitively as a substring of either t.keterangan or
        // p.nama, with both sides lowercased.
        if (!AppPreferences.getInstance(getActivity()).getBeliFilter("keyword").equals("")) {
            String kw = AppPreferences.getInstance(getActivity()).getBeliFilter("keyword").replace("'", "''");
            where = where + " AND ( lower(t.keterangan) like ('%" + kw.toLowerCase() + "%') OR lower(p.nama) like ('%"
                    + kw.toLowerCase() + "%')) ";
        }
        // applyFilter stores the notCheck box under "sudah_proses" and the okCheck box under
        // "belum_proses". Checking only notCheck therefore adds is_proses != '1', checking only
        // okCheck adds is_proses = '1', and checking both or neither adds no status condition.
        if (!AppPreferences.getInstance(getActivity()).getBeliFilter("belum_proses").equals("1") && AppPreferences.getInstance(getActivity()).getBeliFilter("sudah_proses").equals("1")) {
            where = where + " AND t.is_proses !='1' ";
        } else if (AppPreferences.getInstance(getActivity()).getBeliFilter("belum_proses").equals("1") && !AppPreferences.getInstance(getActivity()).getBeliFilter("sudah_proses").equals("1")) {
            where = where + " AND t.is_proses ='1' ";
        }
        // With both dates the range is inclusive at both ends; with only a start date it matches
        // that single day; an end date on its own is ignored.
        String sd = AppPreferences.getInstance(getActivity()).getBeliFilter("start_date");
        String ed = AppPreferences.getInstance(getActivity()).getBeliFilter("end_date");
        if (!sd.contentEquals("") && !ed.contentEquals("")) {
            where = (where + " AND (t.c_date >= '" + sd + "' AND t.c_date <= '" + ed + "' ) ");
        } else if (!sd.contentEquals("")) {
            where = where + " AND t.c_date = '" + sd + "'  ";
        }
        if (!NumberUtils.isEmpty(where)) {
            AppPreferences.getInstance(getActivity()).setBeliFilter("on", "1");
            this.filterOnText.setVisibility(View.VISIBLE);
        } else {
            AppPreferences.getInstance(getActivity()).setBeliFilter("on", "");
            this.filterOnText.setVisibility(View.GONE);
        }
        return where;
    }

    /**
     * Every result, including a cancelled one, clears the filters and reloads the list.
     */
    private void onCreateResult(ActivityResult result) {
        reloadFromStart();
    }

    /**
     * Only users for whom canAccessAll is true can add. When the local setting is on, more than
     * two rows are loaded and over 7200 seconds have passed since the last check, the first three
     * characters of a stored token must equal a cached value, or the tap does nothing. A passing
     * check records the time, so the next check waits another 7200 seconds. Any exception is
     * swallowed and nothing opens.
     */
    private void onAddClick(View view) {
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try {
                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled() && this.purchases.size() > 2
                        && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > 7200L) {
                    AesCipher cipher = ((VNvg) requireActivity()).cipher;
                    String expectedPrefix = "28/MzU35CmgSk29ip4w8ag==";
                    expectedPrefix = AppPreferences.getInstance(getActivity()).getCachedValue(cipher, expectedPrefix);
                    String tokenSiji = SecurePrefs.getInstance(getActivity()).getTokenSiji();
                    String prefix = "";
                    try {
                        // A null token or one shorter than three characters leaves prefix empty.
                        prefix = tokenSiji.substring(0, 3);
                    } catch (Exception unused) {
                    }
                    if (!prefix.equals(expectedPrefix)) {
                        return;
                    }
                    AppPreferences.getInstance(getActivity()).updateGpCheck();
                }
                Intent intent = new Intent(getActivity(), VAdPmbli.class);
                intent.putExtra("operasi", "CREATE");
                createLauncher.launch(intent);
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Tapping the filter indicator hides the keyboard and clears all filters.
     */
    private void onSearchClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), this.keywordField);
        reloadFromStart();
    }

    private void onStartDateClick(View view) {
        showDatePicker("start");
    }

    private void onEndDateClick(View view) {
        showDatePicker("end");
    }

    /**
     * Dates are saved by the picker as they are chosen; this saves the status, id and keyword
     * values, then reloads from row 0 with the new filter.
     */
    private void applyFilter(CheckBox notCheck, CheckBox okCheck, EditText idField, EditText keywordField, View v) {
        resetPaging();

        if (notCheck.isChecked()) {
            AppPreferences.getInstance(getActivity()).setBeliFilter("sudah_proses", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setBeliFilter("sudah_proses", "0");
        }
        if (okCheck.isChecked()) {
            AppPreferences.getInstance(getActivity()).setBeliFilter("belum_proses", "1");
        } else {
            AppPreferences.getInstance(getActivity()).setBeliFilter("belum_proses", "0");
        }
        AppPreferences.getInstance(getActivity()).setBeliFilter("idtrx", idField.getText().toString());
        AppPreferences.getInstance(getActivity()).setBeliFilter("keyword", keywordField.getText().toString());
        loadPurchases(1);
        this.filterSheet.dismiss();
    }

    /**
     * Clears every saved filter, including the dates, puts the placeholder labels back and reloads
     * from row 0.
     */
    private void resetFilter(TextView startText, TextView endText, View v) {
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearBeliFilter();
        startText.setText(getString(R.string.tgl_mulai));
        endText.setText(getString(R.string.tgl_akhir));
        loadPurchases(1);
        this.filterSheet.dismiss();
    }

    /**
     * Only resets the date labels; the saved dates remain in preferences and still filter the next
     * load.
     */
    private void closeFilter(TextView startText, TextView endText, View v) {
        startText.setText(getString(R.string.tgl_mulai));
        endText.setText(getString(R.string.tgl_akhir));
        this.filterSheet.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Any exception thrown while opening the filter sheet is swallowed, so the menu tap
            // does nothing.
            if (item.getItemId() == R.id.action_filter) {
                showFilterDialog();
            }
        } catch (Exception unused) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((VNvg) requireActivity()).runAdmobBanner(view);
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            try {
                User user = new UserDao(getActivity()).findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
                TypeToken<UserPermission> userPermissionType = new TypeToken<UserPermission>() {};
                UserPermission permission = (UserPermission) new Gson().fromJson(user.getPermission(), userPermissionType.getType());
                if (permission == null) {
                    permission = new UserPermission();
                }
                if (!permission.getAllow_purchase().equals("1")) {
                    Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception unused) {
            }
        }
        this.purchaseDb = new PurchaseStore(getActivity());
        this.formatter = new LocaleFormatter(getActivity());
        setupList();
        // Migration runs before the first load, so the first query sees migrated rows.
        DataMigration.migratePurchases(getActivity());
        this.filterSheet = new BottomSheetDialog(requireActivity());
        // The filter view is inflated once and reused, so its field contents persist between
        // openings of the sheet.
        this.filterView = getLayoutInflater().inflate(R.layout.dialog_filter_pembelian, (ViewGroup) null);
        this.filterSheet.setContentView(this.filterView);
        loadPurchases(1);
        // Schedules the drawer to close once the task completes on the main thread.
        new DrawerOpenTask().execute(new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_etc, menu);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_list, container, false);
        ((VNvg) requireActivity()).titleView.setText(getString(R.string.pembelian));
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_PEMBELIAN");
        this.swipeRefresh = view.findViewById(R.id.swipeRefresh);
        this.filterOnText = view.findViewById(R.id.tvFilterON);
        this.countText = view.findViewById(R.id.tvJumlah);
        this.recyclerView = view.findViewById(R.id.rvListItem);
        this.noItemContainer = view.findViewById(R.id.llNoItemContainer);
        this.noItemImage = view.findViewById(R.id.imgNoItem);
        this.noItemText = view.findViewById(R.id.tvNoItem);
        this.progressBar = view.findViewById(R.id.pbLoading);
        this.addButton = view.findViewById(R.id.fabAdd);
        this.addButton.setColorFilter(-1);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private class DrawerOpenTask extends AsyncTask<Void, Void, Void> {
        private DrawerOpenTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(8388611, true);
            } catch (Exception unused) {
            }
        }
    }
}
