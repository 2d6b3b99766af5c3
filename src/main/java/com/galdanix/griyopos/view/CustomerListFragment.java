/*
 * Shows a paged, searchable list of Pelanggan records read through CustomerDao, with a keyword
 * filter and a receivable ("with_piutang") filter kept in AppPreferences so every reload reads the
 * same filter state. loadCustomers is the one path that rebuilds or extends the customers list
 * shown by CustomerAdapter, and resetPaging must run before a full reload to go back to the first
 * page. The add, edit and file-import screens all report back through one result launcher, and an
 * OK result resets the search and reloads. Phone contacts are imported on a background AsyncTask
 * that inserts names not already stored, then resets the search on the main thread. A global
 * layout listener estimates keyboard visibility to fade the ad frame, and onDestroyView removes
 * it.
 */
package com.galdanix.griyopos.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.Selection;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CustomerAdapter;
import app.dao.CustomerDao;
import app.prefs.AppPreferences;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import app.util.PermissionHelper;

public class CustomerListFragment extends Fragment {

    /**
     * Built in setupViews around the customers list; loadCustomers changes that list and then
     * calls notifyDataSetChanged.
     */
    CustomerAdapter customerAdapter;
    private View rootView;
    /**
     * The list handed to CustomerAdapter; loadCustomers clears it for a full reload and appends to
     * it for each further page.
     */
    private List<Pelanggan> customers = new ArrayList<>();
    private List<Selection> items = new ArrayList<>();
    /**
     * Paging state: pageOffset is the row offset of the last page fetched, pageIndex counts pages
     * from 1, and endReached stops scroll-triggered loads once a fetch comes back empty.
     */
    private int pageIndex = 1;
    private int pageOffset = 0;
    private int pageSize = 100;
    private boolean endReached = false;
    public boolean inProgress = false;
    private String selectedCustomerId = "";
    /**
     * Counts edit taps from users for whom canAccessAll is false; it goes back to 0 when it
     * reaches 2.
     */
    private int tapCount = 0;
    private boolean isApplyingSearch = false;
    private CustomerDao customerRepository;
    /**
     * Kept so onDestroyView can remove the layout listener from the same view tree it was added
     * to.
     */
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    private TextView filterOnLabel;
    private CheckBox receivableCheckBox;
    private FloatingActionButton addButton;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchField;
    private TextView filterStatus;
    private RecyclerView recyclerView;
    private LinearLayout searchLayout;
    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private MaterialTextView emptyText;
    private LinearLayout noteLayout;
    private TextView noteText;
    private ProgressBar loadingBar;
    private TextView totalCountText;
    private FrameLayout adFrame;
    private LocaleFormatter currencyFormatter;


    /**
     * Registered while the fragment is constructed, because registerForActivityResult has to be
     * called before the fragment is created; the add, edit and file-import screens all return to
     * onFormResult.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFormResult(result));


    /**
     * Shows the loading bar, runs importContacts off the main thread, then on the main thread
     * resets the search, which also reloads from the first page, and hides the note and loading
     * bar. An exception in that last step, for example when the view is already gone, is caught so
     * the callback ends quietly.
     */
    @SuppressLint("StaticFieldLeak")
    private class ContactImportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            importContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            try {
                resetSearch();
                noteLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves forward one page before fetching. For example, offset 0 and index 1 become offset 100
     * and index 2, and loadCustomers(2) appends rows 100 to 199; if that page is empty,
     * loadCustomers moves both values back.
     */
    private void loadNextPage() {
        pageOffset += pageSize;
        pageIndex++;
        loadCustomers(2);
        customerAdapter.notifyDataSetChanged();
    }

    /**
     * hide is true while the keyboard is open. When canAccessAd returns true the frame stays gone
     * whatever the keyboard state; otherwise it fades out while the keyboard is shown and fades
     * back in when it closes.
     */
    private void updateAdVisibility(boolean hide) {
        try {
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                adFrame.setVisibility(View.GONE);
                return;
            }
            if (hide) {
                animateVisibility(adFrame, View.GONE);
            } else {
                animateVisibility(adFrame, View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears every filter and reloads the first page. The stored filter is cleared before
     * loadCustomers so that prepareKeyword reads empty values and hides the filter label.
     * setText("") fires afterTextChanged, but that handler returns early unless the field has
     * focus.
     */
    private void resetSearch() {
        searchField.setText("");
        searchLayout.setVisibility(View.GONE);
        resetPaging();
        receivableCheckBox.setChecked(false);
        AppPreferences.getInstance(getActivity()).clearCustomerFilter();
        loadCustomers(1);
        customerAdapter.notifyDataSetChanged();
        filterOnLabel.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();
    }

    /**
     * Must run before loadCustomers(1), because a full reload fetches pageOffset + pageSize rows
     * from the start; without it, a reload would fetch every page already scrolled through.
     */
    private void resetPaging() {
        pageIndex = 1;
        pageOffset = 0;
        endReached = false;
    }

    /**
     * Treats the keyboard as open when the root view is at least 148 dp taller than the visible
     * window frame. The listener is stored in fields so onDestroyView can remove it.
     */
    private void setKeyboardVisibilityListener(KeyboardVisibilityListener listener) {
        try {
            final View contentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) return;
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int minHeight = 100;
                private final int thresholdDp = 148;
                private final Rect visibleRect = new Rect();
                private boolean lastVisible;

                @Override
                public void onGlobalLayout() {
                    DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
                    int thresholdPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) thresholdDp, metrics);
                    contentView.getWindowVisibleDisplayFrame(visibleRect);
                    // Example: at density 2.0 the threshold is 296 px; with a 2000 px root and a
                    // visible frame from 0 to 1200 px the gap is 800 px, so the keyboard counts as
                    // visible.
                    int heightDiff = contentView.getRootView().getHeight() - (visibleRect.bottom - visibleRect.top);
                    boolean isKeyboardVisible = heightDiff >= thresholdPx;
                    // The listener is told only on a change. lastVisible starts false, so the
                    // first callback comes when the keyboard first opens.
                    if (isKeyboardVisible == lastVisible) return;
                    lastVisible = isKeyboardVisible;
                    listener.onVisibilityChanged(isKeyboardVisible);
                }
            };
            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        } catch (Exception e) {
        }
    }

    /**
     * Needs the views bound in onCreateView. The receivable checkbox is restored from the stored
     * filter, so its state matches what loadCustomers will apply.
     */
    private void setupViews() {
        if (!AppPreferences.getInstance(getActivity()).getCustomerFilter("with_piutang").equals(""))
            receivableCheckBox.setChecked(true);
        customerAdapter = new CustomerAdapter(getActivity(), customers, new CustomerAdapter.CustomerActionListener() {
            @Override
            public void onCustomerSelected(Pelanggan item, int position) {
                // Stored first because openEditCustomer reads selectedCustomerId rather than
                // taking a parameter.
                selectedCustomerId = item.getId_pelanggan();
                if (!AppPreferences.getInstance(getActivity()).canAccessAll()) {
                    ++tapCount;
                    // every second tap shows an interstitial before opening the editor
                    if (tapCount >= 2) {
                        tapCount = 0;
                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();
                        // The editor is opened here only when interstitialAd is null after the
                        // show calls; otherwise this handler returns without opening it.
                        if (((VNvg) requireActivity()).interstitialAd == null) openEditCustomer();
                        return;
                    }
                }
                openEditCustomer();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(customerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change. For example, with 100 rows loaded, a last
                // visible position of 99 fetches the next page unless an earlier empty fetch set
                // endReached.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if ((lastVisibleItem == (customers.size() - 1)) && !endReached)
                    loadNextPage();
            }
        });
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(v -> onAddClick(v));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset so the refresh fetches only the first page and clears
                // endReached.
                resetPaging();
                loadCustomers(1);
                swipeRefresh.setRefreshing(false);
            }
        });
        receivableCheckBox.setOnClickListener(v -> onReceivableToggle(v));
        filterOnLabel.setOnClickListener(v -> onClearClick(v));
        searchField.setOnTouchListener(new View.OnTouchListener() {
            // Indices into the array from getCompoundDrawables, which is ordered left, top, right,
            // bottom.
            final int drawableRight, drawableLeft, drawableTop, drawableBottom;

            {
                drawableLeft = 0;
                drawableTop = 1;
                drawableRight = 2;
                drawableBottom = 3;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (searchField.getCompoundDrawables()[drawableRight] == null)
                        return false;
                    // tap on the clear icon at the right edge
                    if (event.getX() >= (searchField.getWidth() - searchField.getCompoundDrawables()[drawableRight].getBounds().width())) {
                        KeyboardUtils.hideKeyboard(getContext(), searchField);
                        resetSearch();
                    }
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only typing in the focused field starts a search; text set from code while the
                // field is not focused, as in resetSearch, does not start a second reload.
                if (!searchField.isFocused()) return;
                try {
                    String keyword = s.toString();
                    // Stored rather than passed on, because prepareKeyword reads the keyword back
                    // from preferences for each load.
                    AppPreferences.getInstance(getActivity()).setCustomerFilter("keyword", keyword);
                    resetPaging();
                    loadCustomers(1);
                    customerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        // An open keyboard hides the ad frame and a closed one shows it again.
        setKeyboardVisibilityListener(isVisible -> updateAdVisibility(isVisible));
    }

    /**
     * Cancelling and clearing the listener first keeps the end listener of an earlier fade-out
     * from hiding the view after a later fade-in has started. Showing sets VISIBLE at once and
     * fades alpha to 1; hiding fades to 0 and applies the new visibility only when the animation
     * ends.
     */
    private void animateVisibility(View view, int visibility) {
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            view.animate().alpha(1f).start();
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
     * Shows the count returned by countActive, parsed to a double and formatted as an integer
     * after the customer label, so the figure does not depend on the current search filter.
     */
    private void updateCountText() {
        try {
            double count = NumberUtils.parseDoubleSafe(customerRepository.countActive());
            String text = getActivity().getString(R.string.customer) + ": " + currencyFormatter.formatInteger(count);
            totalCountText.setText(text);
        } catch (Exception e) {
        }
    }

    // navigation 1 reloads from the start, any other value appends the next page
    private void loadCustomers(int navigation) {
        // The total is refreshed on every load, so inserts made by the import or by the edit
        // screens show up.
        updateCountText();
        if (navigation == 1) customers.clear();
        String keyword = prepareKeyword();
        List<Pelanggan> list;
        if (navigation == 1) {
            // A full reload reads from offset 0 up to the current page. After two pages (offset
            // 100) it fetches 200 rows; after resetPaging (offset 0) it fetches 100.
            int pages = pageOffset + pageSize;
            list = customerRepository.searchCustomersWithDebt(keyword, pages, 0);
        } else {
            // Appends one page of pageSize rows starting at pageOffset.
            list = customerRepository.searchCustomersWithDebt(keyword, pageSize, pageOffset);
            // An empty page undoes the advance made by loadNextPage, for example offset 200 back
            // to 100 and index 3 back to 2, limited to offset 0 and index 1.
            if (list == null || list.size() <= 0) {
                pageOffset -= pageSize;
                pageIndex--;
                if (pageOffset < 0) pageOffset = 0;
                if (pageIndex <= 0) pageIndex = 1;
            }
        }
        // Any empty fetch, including a full reload with no matches, sets endReached, and only
        // resetPaging clears it.
        if (list != null && list.size() > 0) {
            customers.addAll(list);
            customerAdapter.notifyDataSetChanged();
        } else endReached = true;
        // Switches between the list and the empty-state container according to how many rows are
        // held after this load.
        if (customers.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides returning the keyword, this keeps the "on" flag and the filter label in sync. Both
     * are set when either a keyword or the receivable flag is non-empty. The keyword is returned
     * as is; searchCustomersWithDebt doubles its single quotes.
     */
    private String prepareKeyword() {
        String keyword = "";
        if (!AppPreferences.getInstance(getActivity()).getCustomerFilter("keyword").contentEquals(""))
            keyword = AppPreferences.getInstance(getActivity()).getCustomerFilter("keyword");
        if (keyword.contentEquals("") && AppPreferences.getInstance(getActivity()).getCustomerFilter("with_piutang").contentEquals("")) {
            AppPreferences.getInstance(getActivity()).setCustomerFilter("on", "");
            filterOnLabel.setVisibility(View.GONE);
        } else {
            AppPreferences.getInstance(getActivity()).setCustomerFilter("on", "1");
            filterOnLabel.setVisibility(View.VISIBLE);
        }
        return keyword;
    }

    /**
     * Any RESULT_OK from the add, edit or import screen clears the filters and reloads; a
     * cancelled screen leaves the list as it was.
     */
    private void onFormResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            resetSearch();
        }
    }

    private void onAddClick(View view) {
        Intent intent = new Intent(getActivity(), VAdPlgn.class);
        // The "operasi" extra selects create mode; openEditCustomer sends "UPDATE" together with
        // the customer id.
        intent.putExtra("operasi", "CREATE");
        resultLauncher.launch(intent);
    }

    /**
     * The checkbox is stored as "1" or an empty string under "with_piutang"; prepareKeyword treats
     * any non-empty value as an active filter and shows the label.
     */
    private void onReceivableToggle(View view) {
        if (receivableCheckBox.isChecked())
            AppPreferences.getInstance(getActivity()).setCustomerFilter("with_piutang", "1");
        else AppPreferences.getInstance(getActivity()).setCustomerFilter("with_piutang", "");
        resetPaging();
        loadCustomers(1);
        swipeRefresh.setRefreshing(false);
    }

    private void onClearClick(View view) {
        resetSearch();
    }

    /**
     * Uses the stored barcode string once: characters outside \p{Print} are stripped and the
     * stored value is cleared before anything else, so a later call does nothing unless a new
     * value is stored. Paging is not reset here, so the reload covers offset 0 up to the current
     * pageOffset plus one page.
     */
    public void applyPendingSearch() {
        isApplyingSearch = true;
        String barcodeText = AppPreferences.getInstance(getActivity()).getBrcdStr().replaceAll("\\P{Print}", "");
        AppPreferences.getInstance(getActivity()).setBrcdStr("");
        if (NumberUtils.isEmpty(barcodeText)) {
            isApplyingSearch = false;
            return;
        }
        searchLayout.setVisibility(View.VISIBLE);
        searchField.setText(barcodeText);
        try {
            AppPreferences.getInstance(getActivity()).setCustomerFilter("keyword", barcodeText);
            loadCustomers(1);
            customerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        isApplyingSearch = false;
    }

    /**
     * The filter item toggles the search bar and the keyboard, the import item opens VImpCust
     * through the shared launcher, and the contacts item asks for confirmation before starting an
     * import.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.action_filter:
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(), searchField);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(), searchField);
                searchField.selectAll();
            }
            break;
        case R.id.action_import:
            Intent intentImport = new Intent(getActivity(), VImpCust.class);
            resultLauncher.launch(intentImport);
            break;
        case R.id.action_account_phone:
            String template = getResources().getString(R.string.this_will_retrieve_contact);
            new AlertDialog.Builder(requireActivity()).setMessage(template).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PermissionHelper.hasContactsPermission(getActivity())) {
                        // Request code 100 is the one onRequestPermissionsResult checks before it
                        // starts the import.
                        requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, 100);
                    } else {
                        loadingBar.setVisibility(View.VISIBLE);
                        noteLayout.setVisibility(View.VISIBLE);
                        new ContactImportTask().execute();
                    }
                }
            }).show();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The import starts only when the first result for request 100 is a grant; a denial or an
        // empty result array does nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            noteLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            new ContactImportTask().execute();
        }
    }

    @Override
    public void onDestroyView() {
        // Removal uses the stored view, because the listener was added to that view's tree and not
        // to the fragment's own view.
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
        ((VNvg) requireActivity()).showInterstitialAd();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    /**
     * The DAO and the formatter are created before setupViews and loadCustomers, which both use
     * them. After the first load, when more than 5 rows are held, canAccessAll is true and
     * cachedStoreId is empty, paging is reset and VDtlR is started; with 5 rows or fewer,
     * canAccessAll true and a cachedToken that is empty or shorter than 50 characters, the list is
     * cleared.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
        customerRepository = new CustomerDao(getActivity());
        currencyFormatter = new LocaleFormatter(getActivity());
        setupViews();
        loadCustomers(1);
        try {
            boolean loginFirst = AppPreferences.getInstance(getActivity()).canAccessAll();
            App app = ((App) getActivity().getApplication());
            if (customers.size() > 5) {
                if (loginFirst && (NumberUtils.isEmpty(app.cachedStoreId))) {
                    resetPaging();
                    Intent intent = new Intent(getActivity(), VDtlR.class);
                    startActivity(intent);
                }
            } else {
                if ((NumberUtils.isEmpty(app.cachedToken) || app.cachedToken.length() < 50) && loginFirst) {
                    customers.clear();
                    customerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Opens the editor in UPDATE mode for selectedCustomerId, which the list click handler sets
     * just before calling this.
     */
    public void openEditCustomer() {
        try {
            Intent intent = new Intent(getActivity(), VAdPlgn.class);
            intent.putExtra("operasi", "UPDATE");
            intent.putExtra("id_pelanggan", selectedCustomerId);
            resultLauncher.launch(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the task's worker thread. For each contact whose HAS_PHONE_NUMBER value is above 0,
     * it reads that contact's phone rows and inserts a Pelanggan with the display name and number
     * when existsByName reports no customer of that name. Both cursors are closed in finally
     * blocks even when a row fails.
     */
    public void importContacts() {
        Cursor cur = null;
        try {
            ContentResolver cr = getActivity().getContentResolver();
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as a string and parsed, so "1" counts as having a
                    // number and "0" does not.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {id}, null);
                        try {
                            while (pCur.moveToNext()) {
                                String name = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                boolean isExistCustomer = customerRepository.existsByName(name);
                                // Text changes are posted to noteText because this loop runs off
                                // the main thread; a name that already exists shows "Import: -".
                                if (isExistCustomer) noteText.post(() -> noteText.setText("Import: -"));
                                else {
                                    noteText.post(() -> noteText.setText("Import: " + name));
                                    String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    Pelanggan customer = new Pelanggan();
                                    customer.setNama(name);
                                    customer.setNohp(phoneNo);
                                    customerRepository.insertCustomer(customer);
                                }
                            }
                        } finally {
                            pCur.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) cur.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting_etc, menu);
        // The settings item is hidden and the filter item shown for every user.
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(true);
        // The contact and file import entries are shown only to an admin user.
        if (AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            MenuItem phoneItem = menu.findItem(R.id.action_account_phone);
            phoneItem.setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            phoneItem.setTitle(getActivity().getString(R.string.import_from_contact));
            MenuItem importItem = menu.findItem(R.id.action_import);
            importItem.setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            importItem.setTitle(getActivity().getString(R.string.import_from_file));
        }
    }

    /**
     * Binds every view that setupViews and loadCustomers use, records "ID_PELANGGAN" as the
     * fragment action, and starts with the search bar hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_pelanggan, container, false);
        adFrame = view.findViewById(R.id.native_frame);
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_PELANGGAN");
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        totalCountText = view.findViewById(R.id.tvJumlah);
        filterOnLabel = view.findViewById(R.id.tvFilterON);
        recyclerView = view.findViewById(R.id.rvListItem);
        searchField = view.findViewById(R.id.etSearch);
        receivableCheckBox = view.findViewById(R.id.cbPiutang);
        searchLayout = view.findViewById(R.id.llSearch);
        emptyContainer = view.findViewById(R.id.llNoItemContainer);
        noteLayout = view.findViewById(R.id.llNote);
        noteText = view.findViewById(R.id.tvNote);
        emptyImage = view.findViewById(R.id.imgNoItem);
        emptyText = view.findViewById(R.id.tvNoItem);
        loadingBar = view.findViewById(R.id.pbLoading);
        addButton = view.findViewById(R.id.fabAdd);
        addButton.setColorFilter(Color.WHITE);
        searchLayout.setVisibility(View.GONE);
        ((VNvg) requireActivity()).titleView.setText(R.string.customer);
        ((VNvg) requireActivity()).showInterstitialAd();
        return view;
    }

    /**
     * Called by the layout listener with the new keyboard state, only when that state changes.
     */
    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
