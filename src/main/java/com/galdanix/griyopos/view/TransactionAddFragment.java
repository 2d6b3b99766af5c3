/*
 * Runs the add-transaction screen: it pages the item catalogue from ItemDao into allItems, shown
 * in a list or grid, and lets the user build a basket (selectedItems) by tapping, searching,
 * scanning barcodes or filtering by group. Each quantity change also moves a display-only stock
 * figure (stok_kulakan) on the in-memory Item, so the list shows stock net of the basket; variant
 * items instead spread their quantity over purchase batches through DiscountCalculator. Grid rows
 * and basket entries are paired by id_item plus id_stok, and refreshStockFromSelected swaps the
 * basket objects into the list after every load. Checkout sends the basket as JSON to VCrt, and
 * the result either clears the basket or reconciles it through applyItems.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.HargaLain;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.ItemUnitDetail;
import com.galdanix.griyopos.model.Pelanggan;
import com.galdanix.griyopos.model.StockPurchase;
import com.galdanix.griyopos.model.StockVarian;
import com.galdanix.griyopos.model.Template;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ExtraPriceAdapter;
import app.adapter.GroupButtonAdapter2;
import app.adapter.ItemInputAdapter;
import app.adapter.TransactionItemAdapter;

import app.dao.CustomerDao;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.dao.StockStore;
import app.dao.TransactionTemplateTable;
import app.dao.UnitDao;
import app.dao.UnitVariantDao;
import app.dao.UserDao;

import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.DiscountCalculator;
import app.prefs.SecurePrefs;

import app.util.CurrencyTextWatcher;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import org.json.JSONArray;

/**
 * The host activity must implement QuickAddListener, which onAttach checks, and must be a VNvg,
 * because several methods cast requireActivity() to reach its title view, prefs, drawer and
 * barcode buffer.
 */
public class TransactionAddFragment extends Fragment {

    /**
     * Rows per page. loadNextPage moves offset forward by this much. A flag-1 reload asks for
     * offset + PAGE_SIZE rows from zero, so rows paged in earlier are fetched again.
     */
    private static final int PAGE_SIZE = 50;

    SettingDao settings;
    App app;
    private ItemDao itemRepo;
    private StockStore itemPriceRepo;

    // Adapters & Data
    private List<Item> allItems = new ArrayList<>();
    /**
     * The basket. Entries are matched by id_item plus id_stok. The same list object is handed to
     * ItemInputAdapter and to DiscountCalculator, so it must be changed in place and never
     * replaced.
     */
    private List<Item> selectedItems = new ArrayList<>();
    private List<Item> tempItems = new ArrayList<>();
    private List<ItemGroup> groups = new ArrayList<>();
    private List<Item> freeItems = new ArrayList<>();
    /**
     * Snapshot of itemAdapter.getItems() taken at the end of loadItems. Its indexes are used for
     * notifyItemChanged when variant rows are updated.
     */
    private List<Item> current = new ArrayList<>();

    private TransactionItemAdapter itemAdapter;
    private ItemInputAdapter selectedAdapter;
    private GroupButtonAdapter2 groupAdapter;
    private ExtraPriceAdapter lainAdapter;

    // Timer
    private CountDownTimer debounceTimer;

    // State
    private List<HargaLain> lainList = new ArrayList<>();
    private LocaleFormatter formatter;
    private boolean loadingFlag = false;
    /**
     * Set in onCreateView when canAccessAll() holds. It gates the queue number in the title, the
     * seeding of the AppPreferences values, and the showing of the customer and search buttons in
     * updateTotals. onViewCreated clears it once lastSyncTime is in the past.
     */
    private boolean resumeFlag = false;
    /**
     * Set when a load returns no rows. While it is true the scroll listener requests no further
     * pages; resetPaging clears it.
     */
    private boolean endReached = false;
    private boolean searchByMaterial = false;
    private boolean showMaterial = false;
    /**
     * SQL condition text passed to itemRepo.listPaged as the search argument. Any non-empty value
     * starts with " AND". It is rebuilt by the search TextWatcher and by onGroupSelected.
     */
    private String searchFilter = "";
    /**
     * Id of the active group button. "0" means no group is chosen.
     */
    private String groupFilter = "0";
    /**
     * Id of the item opened for editing by a long press. refreshAfterResult removes that item from
     * the basket and then resets this field to "".
     */
    private String pendingItemId = "";
    /**
     * Basket index last written by upsertSelected, either the updated entry or the one just
     * appended. addItem uses it to refresh that row and to scroll to it.
     */
    private int selectedIndex = 0;
    private boolean restoreFlag = false;
    private double total;
    /**
     * Size of current before the last load. The scroll listener compares it with the current size
     * to decide whether to reset the need_sync markers.
     */
    private int lastItemCount = 0;
    /**
     * Copied from AppPreferences.getPrcTim() when resumeFlag is set, and compared with
     * System.currentTimeMillis() in onViewCreated.
     */
    private long lastSyncTime = 0;
    /**
     * True while a barcode path writes into the search field. It keeps the TextWatcher from
     * starting a debounced reload, and it makes addItem animate the matching basket row.
     */
    private boolean suppressSearch = false;
    /**
     * page and offset move together: page n starts at offset (n-1) * PAGE_SIZE. loadItems undoes a
     * step that found no rows.
     */
    private int page = 1;
    private int offset = 0;

    // Views
    private MaterialButton btnAddCustomer, btnSum, btnQuickAdd, btnAddItem, btnBarcode, btnSearch, btnCloseSum;
    private EditText etSearchItem;
    private RecyclerView rvGroup, rvListItem, rvListSelected, rvListFreeInput;
    private LinearLayout llSearch;
    ConstraintLayout llSum;
    private FloatingActionButton fabUnit;
    private ConstraintLayout cvViewBasket;
    private TextView tvJumlahItem, tvTotalPrice;
    private NestedScrollView scrollItems;
    private FrameLayout nativeAdFrame;

    // Listeners
    private QuickAddListener listener;
    /**
     * Root content view and layout listener kept from registerKeyboardListener so that
     * onDestroyView can remove the listener.
     */
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    private Pelanggan customer;

    /**
     * Registering all launchers in the constructor meets the rule that registerForActivityResult
     * is called before the fragment is created.
     */
    ActivityResultLauncher<Intent> settingsLauncher;
    ActivityResultLauncher<Intent> editItemLauncher;
    ActivityResultLauncher<Intent> addItemLauncher;
    ActivityResultLauncher<Intent> customerLauncher;
    ActivityResultLauncher<ScanOptions> scanLauncher;
    ActivityResultLauncher<Intent> checkoutLauncher;

    /**
     * Callback used by registerKeyboardListener. It fires only when the computed keyboard state
     * changes, not on every layout pass.
     */
    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Implemented by the host activity. The quick-add button forwards to it.
     */
    public interface QuickAddListener {
        void onQuickAdd();
    }

    /**
     * The settings, edit and add launchers share refreshAfterResult, which ignores the result
     * code, so the screen reloads even after a cancel.
     */
    public TransactionAddFragment() {
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> { refreshAfterResult(); });
        editItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> { refreshAfterResult(); });
        addItemLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> { refreshAfterResult(); });
        // On RESULT_OK the "result" extra is parsed with Gson as a Pelanggan and its name goes on
        // the customer button. Any other result code leaves customer unchanged. Parsing or
        // null-data exceptions are swallowed, so a bad payload also leaves it unchanged.
        customerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    String json = result.getData().getStringExtra("result");
                    this.customer = new Gson().fromJson(json, new TypeToken<Pelanggan>(){}.getType());
                    btnAddCustomer.setText(customer.getNama());
                    updateBasketVisibility();
                }
            } catch (Exception e)
            {
                //
            }
        });
        // Both callbacks are method references that run on the main thread when the started
        // activity returns.
        scanLauncher = registerForActivityResult(new ScanContract(), this::onScanResult);
        checkoutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCheckoutResult);
    }

    /**
     * Null contents means the scan was cancelled; a toast appears only when the intent carries the
     * missing-camera-permission extra. For a code, setText fires the TextWatcher, which rebuilds
     * searchFilter from the barcode but, with suppressSearch set, starts no debounce. loadItems
     * then reloads page 1 with that filter, and highlightItem adds one unit of the first loaded
     * row with the matching id_item.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                Toast.makeText(getActivity(), "Missing camera permission", Toast.LENGTH_LONG).show();
            }
        } else {
            // Must be set before setText below so the TextWatcher skips its 330 ms debounced
            // reload.
            suppressSearch = true;
            String strBarcode = result.getContents();
            Item item = itemRepo.findByBarcode(strBarcode);
            etSearchItem.setText(strBarcode);

            llSearch.setVisibility(View.VISIBLE);

            loadItems(1, searchFilter);
            highlightItem(item);
        }
        // Runs on both branches, so the keyboard can show again and typing triggers searches again
        // after any scan result.
        etSearchItem.setShowSoftInputOnFocus(true);
        suppressSearch = false;
    }

    /**
     * When the session-after-pay preference is "1" the sum panel closes and back is pressed before
     * the data is read. An empty id_pelanggan extra means the sale finished: the basket is emptied
     * and the list reloaded. Otherwise the customer is read from CustomerDao and the basket is
     * reconciled with the returned list_item. A missing id_pelanggan extra makes contentEquals
     * throw, and the catch ends the method.
     */
    private void onCheckoutResult(ActivityResult result) {
        try {
            // Compared as a string; any value other than "1" keeps the screen open.
            if (AppPreferences.getInstance(getActivity()).getSessionAfterBayar().equals("1")) {
                llSum.setVisibility(View.GONE);
                requireActivity().onBackPressed();
            }

            Intent data = result.getData();
            if (data != null) {
                String idPelanggan = data.getStringExtra("id_pelanggan");
                if (idPelanggan.contentEquals("")) {
                    customer = null;
                    btnAddCustomer.setText(R.string.customer);
                    selectedItems.clear();
                    tempItems.clear();
                    selectedAdapter.notifyDataSetChanged();
                    loadItems(1, searchFilter);
                } else {
                    // Non-empty id: the returned list is applied with isAdd false, which removes
                    // basket rows the checkout screen dropped and copies back its quantities and
                    // prices.
                    customer = new CustomerDao(getActivity()).findById(idPelanggan);
                    btnAddCustomer.setText(customer.getNama());
                    String listItem = data.getStringExtra("list_item");
                    loadItemsFromJson(listItem, false);
                    rvListItem.scrollToPosition(0);
                }
                checkEmpty();
            }
        } catch (Exception e) {
            // Gagal
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    private static void dismissQueueDialog(DialogInterface dialog, int which)  {
        dialog.dismiss();

    }

    /**
     * Queue numbering starts again at "1". The title is rebuilt the same way onCreateView builds
     * it, with the bracketed number only when queueing is on.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        settings.setTrxNextQueue("1");

        String title = requireActivity().getString(R.string.add_transaction);
        if(settings.getTrxUseQueue().equals("1")) {
            title += " [" + settings.getTrxNextQueue()+"]";
        }
        ((VNvg)requireActivity()).titleView.setText(title);

    }

    /**
     * Reset asks for confirmation before onResetConfirmed runs; settings opens VStgTrx through
     * settingsLauncher, so the screen reloads on return. The super call's return value is passed
     * on in every case.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_reset) {
            String message = getResources().getString(R.string.are_you_sure_reset_queue);
            new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dismissQueueDialog(dialog, which))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onResetConfirmed(dialog, which)).show();
        } else if (itemId == R.id.action_setting) {
            Intent intent = new Intent(getActivity(), VStgTrx.class);
            settingsLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The reset entry shows only when queueing is "1". The settings entry is hidden for any user
     * whose getIsAdmin() is not "1".
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_trx, menu);

        MenuItem menuItem = menu.findItem(R.id.action_reset);
        menuItem.setVisible(settings.getTrxUseQueue().equals("1"));

        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            MenuItem menuItemSettings = menu.findItem(R.id.action_setting);
            menuItemSettings.setVisible(false);
        }
    }
    /**
     * Finds the views, picks the SettingDao and reads feature flags into fields. Lists, adapters
     * and data loading are left to onViewCreated.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transaksi_add, container, false);
        nativeAdFrame = root.findViewById(R.id.native_frame);

        // Records this screen as the current fragment action in AppPreferences; onSumClick writes
        // the same value again.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_TAMBAH_TRANSAKSI");
        try {
            // If the application is not an App, app stays null. addItem's null check then throws
            // inside its try and is swallowed, so adding goes on.
            app = (App) getActivity().getApplication();
        } catch (Exception e) {
            // Tidak bisa cast ke App
        }

        btnAddCustomer = root.findViewById(R.id.btnAddCustomer);
        btnSum = root.findViewById(R.id.btnSum);
        btnQuickAdd = root.findViewById(R.id.btnQuickAdd);
        btnAddItem = root.findViewById(R.id.btnAddItem);
        btnBarcode = root.findViewById(R.id.btnBarcode);
        btnSearch = root.findViewById(R.id.btnSearch);
        etSearchItem = root.findViewById(R.id.etSearchItem);
        btnCloseSum = root.findViewById(R.id.btnCloseSum);
        rvGroup = root.findViewById(R.id.rvGroup);
        scrollItems = root.findViewById(R.id.scrollItems);
        rvListItem = root.findViewById(R.id.rvListItem);
        rvListSelected = root.findViewById(R.id.rvListSelected);
        rvListFreeInput = root.findViewById(R.id.rvListFreeInput);
        llSearch = root.findViewById(R.id.llSearch);
        llSum = root.findViewById(R.id.llSum);
        fabUnit = root.findViewById(R.id.fabUnit);
        cvViewBasket = root.findViewById(R.id.cvViewBasket);
        tvJumlahItem = root.findViewById(R.id.tvJumlahItem);
        tvTotalPrice          = root.findViewById(R.id.tvTotalPrice);

        // The sum panel starts hidden and resumeFlag is recomputed each time the view is created,
        // which also happens after the detach and attach in refreshAfterResult.
        llSum.setVisibility(View.GONE);
        resumeFlag = false;
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            resumeFlag = true;
        }

        // Local setting
        settings = ((VNvg)requireActivity()).prefs;
        // Uses the host activity's SettingDao when present; otherwise creates one for this
        // fragment.
        if(settings == null)
        {
            settings = new SettingDao(getActivity());
        }

        // The queue suffix needs both queueing enabled and resumeFlag. resetQueueIfNewDay runs
        // before getTrxNextQueue so the shown number reflects any reset.
        String title = requireActivity().getString(R.string.add_transaction);
        if(settings.getTrxUseQueue().equals("1") && resumeFlag) {
            if(settings.getTrxUseQueueReset().equals("1"))
            {
                settings.resetQueueIfNewDay();
            }
            title += " [" + settings.getTrxNextQueue()+"]";
        }
        ((VNvg)requireActivity()).titleView.setText(title);

        // Cek jika resume, tambahkan point token
        if(resumeFlag)
        {
            // Each AppPreferences value is seeded from SecurePrefs only while it is unset: below 1
            // for getPrcTim, empty for getPrcId, "1" for getPrcSix. The getPrcTim value then
            // becomes lastSyncTime.
            if(AppPreferences.getInstance(getActivity()).getPrcTim() < 1) {
                AppPreferences.getInstance(getActivity()).setPrcTim(SecurePrefs.getInstance(getActivity()).getTokenTelu());
            }
            lastSyncTime = AppPreferences.getInstance(getActivity()).getPrcTim();
            if(NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcId())) {
                AppPreferences.getInstance(getActivity()).setPrcId(SecurePrefs.getInstance(getActivity()).getTokenSiji());
            }
            if(AppPreferences.getInstance(getActivity()).getPrcSix().equals("1")) {
                AppPreferences.getInstance(getActivity()).setPrcSix(SecurePrefs.getInstance(getActivity()).getTokenEnem());
            }
        }

        // Material search and material display both need the master material flag "1". Each then
        // needs its own flag.
        if(settings.getItemUseMaterial().equals("1"))
        {
            if(settings.getItemUseMaterialSearch().equals("1")) {
                searchByMaterial = true;
            }
            if(settings.getItemUseMaterialShowList().equals("1")) {
                showMaterial = true;
            }
        }
        // Created here because onScanResult, loadPendingItem and loadItems all use this
        // repository.
        itemRepo = new ItemDao(getActivity());

        // Setup format angka currency
        formatter = new LocaleFormatter(getActivity());

        // The basket card starts hidden; checkEmpty in onViewCreated shows it again if the basket
        // has entries.
        setBasketVisibility(View.GONE);
        return root;
    }

    /**
     * Builds the adapters and listeners, then loads page 1. It then either restores a template
     * passed as an argument and launches checkout, or applies a barcode left in AppPreferences.
     * The order matters: the adapters must exist before loadItems, and items must be loaded before
     * template or barcode rows can be matched.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored cart is cleared on every view creation, so it never outlives a rebuilt
        // screen.
        AppPreferences.getInstance(getActivity()).clearCart();

        itemPriceRepo = new StockStore(getActivity());
        // Tap opens the quantity dialog, long press opens VAdItm in UPDATE mode and remembers the
        // id, the quantity button adds one unit and the minus button removes one unit.
        itemAdapter = new TransactionItemAdapter(getActivity(), allItems, new TransactionItemAdapter.OnItemActionListener() {
            @Override public void onItemSelected(Item item, int pos) {
                showQuantityDialog(item, pos);
            }
            @Override public void onItemLongPressed(Item item, int pos) {
                pendingItemId = item.getId_item();
                Intent intent = new Intent(getActivity(), VAdItm.class);
                intent.putExtra("operasi", "UPDATE");
                intent.putExtra("id_obj", item.getId_item());
                editItemLauncher.launch(intent);
            }
            @Override public void onQuantityClicked(Item item, int pos) {
                addItem(item, pos);
            }
            @Override public void onMinusClicked(Item item, int pos) {
                decrementItem(item, pos);
            }
        });
        // The column count is parsed from the setting, so a non-numeric value throws here. Both
        // layout managers are built so the scroll listener can query whichever one is in use.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), Integer.parseInt(settings.getTrxGridCol()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        if(settings.getTrxUseGrid().equals("1")) {
            rvListItem.setLayoutManager(gridLayoutManager);
        } else {
            rvListItem.setLayoutManager(linearLayoutManager);
            rvListItem.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
        rvListItem.setAdapter(itemAdapter);

        // Listen the end of list
        rvListItem.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // When the last visible position equals allItems.size() - 1 and endReached is false,
            // the next page is appended. After that, if the row count changed since the last load,
            // every row in current not already marked "x" is marked and redrawn.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(settings.getTrxUseGrid().equals("1")) {
                    if (gridLayoutManager.findLastVisibleItemPosition() == allItems.size() - 1) {
                        if(!endReached) {
                            loadNextPage();
                        }
                    }
                } else {
                    // Listen the end of list
                    if (linearLayoutManager.findLastVisibleItemPosition() == allItems.size() - 1) {
                        if(!endReached) {
                            loadNextPage();
                        }
                    }
                }

                // Listen apakah perlu di sync
                if(lastItemCount != current.size()) {
                    // Only rows whose need_sync is not "x" are notified, so a second pass over an
                    // unchanged list redraws nothing.
                    for(int i=0; i<current.size(); i++) {
                        Item item = current.get(i);
                        if(!item.getNeed_sync().equals("x")) {
                            item.setNeed_sync("x");
                            itemAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });

        // With no item animator, the many notify calls on the basket redraw rows in place without
        // change animations.
        rvListSelected.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvListSelected.setLayoutManager(layoutManager);
        rvListSelected.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Minus removes one unit, delete removes the entry and gives back its whole quantity. A
        // tap finds the first loaded row with the same id_item and opens the dialog at that
        // position, or at 0 if none is found.
        selectedAdapter = new ItemInputAdapter(getActivity(), selectedItems, new ItemInputAdapter.ItemActionListener() {
            @Override
            public void onMinusClick(Item item) {
                removeOne(item);
            }
            @Override
            public void onDeleteClick(Item item) {
                removeItem(item);
            }
            @Override
            public void onItemClick(Item item) {
                int pos = 0;
                try {
                    for (int i = 0; i < allItems.size(); i++) {
                        if (item.getId_item().equals(allItems.get(i).getId_item())) { pos = i; break; }
                    }
                    showQuantityDialog(item, pos);
                } catch (Exception e) {}
            }
        });
        rvListSelected.setAdapter(selectedAdapter);

        // Group
        try {
            // A group with id "0" is placed first as the all-items button. If no used groups
            // exist, the list is emptied and the group bar has no buttons. Exceptions leave
            // groupAdapter unset.
            ItemGroup group = new ItemGroup();
            group.setId("0");
            groups.clear();
            groups.add(group);
            List<ItemGroup> loadGroup = new GroupItemDao(getActivity()).listUsed();
            groups.addAll(loadGroup);
            // A size of 1 means only the placeholder was added, so listUsed returned nothing.
            if(groups.size() == 1) groups.clear();

            // GroupButtonAdapter2 reports taps to onGroupSelected with the tapped model and
            // position.
            groupAdapter = new GroupButtonAdapter2(getActivity(), groups, this::onGroupSelected);
            LinearLayoutManager lm3 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            rvGroup.setLayoutManager(lm3);
            rvGroup.setAdapter(groupAdapter);
        } catch (Exception g)
        {
            //
        }

        // Cek jika resume
        try {
            // Only checked when resumeFlag is set. A lastSyncTime earlier than now clears
            // resumeFlag, so updateTotals no longer shows the customer and search buttons.
            if(resumeFlag) {
                if(lastSyncTime < System.currentTimeMillis()) {
                    restoreFlag = true;
                    resumeFlag = false;
                }
            }
        } catch (Exception e)
        {
            // Gagal check resume
        }

        // Flag 1 clears allItems and loads from offset 0 with no filter. CloseDrawerTask then
        // closes the host's navigation drawer.
        loadItems(1,"");
        new CloseDrawerTask().execute();

        // Listen on typing in search field
        etSearchItem.addTextChangedListener(new TextWatcher() {
            // Unless suppressed, every edit restarts a 330 ms countdown. The filter is rebuilt
            // after the countdown starts but before it fires, so the reload reads the new text.
            // Empty text with group "0" leaves searchFilter as "". Empty text with a group gives
            // the group condition. Any text ignores the group: "ab" gives " AND (lower(i.kode)
            // like '%ab%' or lower(i.nama) like '%ab%' OR barcode like '%ab%' ) ".
            @Override public void afterTextChanged(Editable s) {
                if (!suppressSearch) {
                    startSearchDebounce(330);
                }

                // Text is lowercased to match the lower() calls, and each single quote is doubled
                // so it stays inside the quoted SQL literal.
                String s1 = s.toString().toLowerCase().replace("'","''");
                searchFilter = "";
                if(NumberUtils.isEmpty(s1)) {
                    if(groupFilter.contentEquals("0")) {
                        return;
                    }
                    searchFilter += " AND i.id_group_item = '" + groupFilter+"' ";
                } else {
                    // The opening parenthesis is closed after the optional material clause, so
                    // that clause is OR-ed inside the same group.
                    searchFilter += " AND (lower(i.kode) like '%"+s1+"%' or lower(i.nama) like '%" + s1 + "%' OR barcode like '%"+s1+"%' ";
                    if(searchByMaterial)
                    {
                        searchFilter += " OR i.id_item IN ( SELECT im.id_item FROM toko_item_material im  JOIN toko_material m ON im.id_material=m.id_material  WHERE lower(m.nama) LIKE '%"+s1+"%'  ) ";
                    }
                    searchFilter += ") ";
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // Treats a touch-up on the right compound drawable (index 2 of getCompoundDrawables) as a
        // clear button. Returning false lets the EditText handle the touch normally.
        etSearchItem.setOnTouchListener(new View.OnTouchListener() {
            final int zero = 0;
            final int one = 1;
            final int two = 2;
            final int three = 3;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Without a right drawable there is nothing to hit-test, so the touch passes
                    // through.
                    Drawable clearIcon = etSearchItem.getCompoundDrawables()[two];
                    if (clearIcon == null) {
                        return false;
                    }
                    int clearWidth = clearIcon.getBounds().width();
                    float x = event.getX();
                    int w = etSearchItem.getWidth() - clearWidth;
                    // A touch whose x is within the icon's width from the right edge counts as a
                    // hit. Clearing the text fires the TextWatcher, which debounces a reload with
                    // an empty or group filter; setSearchMode(2) hides the field and shows the
                    // groups.
                    if (x >= w) {
                        etSearchItem.setText("");
                        etSearchItem.clearFocus();
                        setSearchMode(2);
                        resetPaging();
                        KeyboardUtils.hideKeyboard(getContext(), etSearchItem);
                        etSearchItem.setShowSoftInputOnFocus(false);
                    }
                }
                return false;
            }
        });

        // Only wiring happens here; each handler is a method reference below.
        btnAddCustomer.setOnClickListener(this::onAddCustomerClick);
        btnAddItem.setOnClickListener(this::onAddItemClick);
        // The add-item button needs the add-item setting "1". Non-admin users also need
        // allow_edit_produk "1" in their stored permission JSON.
        if(!settings.getTrxUseAddItem().equals("1"))
        {
            btnAddItem.setVisibility(View.GONE);
        }
        // Cek untuk user selain admin
        if(!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1"))
        {
            // The user row is read again from UserDao by the saved user id; an unparsable or empty
            // permission string falls back to a default UserPermission.
            UserDao repo = new UserDao(getActivity());
            User user = repo.findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());

            UserPermission access = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if(access == null) access = new UserPermission();

            if(!access.getAllow_edit_produk().equals("1")) {
                btnAddItem.setVisibility(View.GONE);
            }
        }
        btnSum.setOnClickListener(this::onSumClick);
        btnCloseSum.setOnClickListener(this::onCloseSumClick);
        btnSearch.setOnClickListener(this::onSearchClick);
        btnBarcode.setOnClickListener(this::onBarcodeClick);
        btnBarcode.setOnLongClickListener(this::onBarcodeLongClick);

        if(!settings.getItemUseBarcode().contentEquals("1"))
        {
            btnBarcode.setVisibility(View.GONE);
        }
        btnQuickAdd.setOnClickListener(this::onQuickAddClick);
        if(!settings.getTrxUseQuickAdd().contentEquals("1"))
        {
            btnQuickAdd.setVisibility(View.GONE);
        }
        // The sum button starts hidden; checkEmpty and updateSumButton show it once the basket has
        // an entry.
        btnSum.setVisibility(View.GONE);
        cvViewBasket.setOnClickListener(this::onBasketClick);

        // Keyboard changes hide the basket card while the keyboard is up and bring it back based
        // on the basket when it closes.
        registerKeyboardListener(this::handleKeyboardVisibility);

        // Set tinggi list item = height screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The item list gets a fixed height equal to the display height in pixels, inside the
        // NestedScrollView.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); int height = displayMetrics.heightPixels;
        ViewGroup.LayoutParams params = rvListItem.getLayoutParams(); params.height = height; rvListItem.setLayoutParams(params);

        // Search mode 1 hides the search field and keyboard. checkEmpty then sets totals and
        // basket controls for the current basket.
        setSearchMode(1);
        checkEmpty();

        // Cek jika ada transaksi dari template
        Bundle bundle = getArguments();
        // A non-empty id_template argument replays a saved sale. Migration runs first so the
        // template table is in the expected form.
        if(bundle != null) {
            if(!NumberUtils.isEmpty(bundle.getString("id_template"))) {
                // Pastikan sudah migrasi
                DataMigration.migrateQuickTransactions(getActivity());

                TransactionTemplateTable repo = new TransactionTemplateTable(getActivity());
                Template template = repo.getById(bundle.getString("id_template"));
                try {
                    // The template content is a JSON array: element 0 is the item list and element
                    // 1 is the customer. Items are added with isAdd true, their stock is folded
                    // into the list, and checkout starts at once. Any exception skips the rest of
                    // the restore.
                    JSONArray arr = new JSONArray(template.getContent());

                    loadItemsFromJson(arr.get(0).toString(), true);
                    refreshStockFromSelected();
                    checkEmpty();

                    // Assign pelanggan
                    String strCustomer = arr.get(1).toString();
                    customer = new Gson().fromJson(strCustomer, new TypeToken<Pelanggan>(){}.getType());
                    checkout();
                } catch (Exception e)
                {
                    // Gagal restore template
                }
            }
        }

        // Check jika ada item dari scanner
        try {
            // A barcode left in AppPreferences by the host is applied once the list is loaded;
            // loadPendingItem clears it so it is used only once.
            if(!AppPreferences.getInstance(getActivity()).getBrcdStr().equals("")) {
                loadPendingItem();
            }
        } catch (Exception e)
        {
            Toast.makeText(getActivity(), "error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts as a toggle. Tapping an inactive group makes it the only active one; tapping the active
     * group turns all groups off. For example, id "5" gives " AND i.id_group_item = '5' ", and
     * tapping it again sets groupFilter back to "0" and the filter to "". Any text filter is
     * replaced, and paging restarts from page 1.
     */
    private void onGroupSelected(ItemGroup model, int pos) {
        boolean wasActive = model.isActive();
        for (int i = 0; i< groups.size(); i++) {
            groups.get(i).setActive(false);
        }

        if (wasActive) {
            model.setActive(false);
            groupFilter = "0";
        } else {
            model.setActive(true);
            groupFilter = model.getId();
        }

        searchFilter  = " AND i.id_group_item = '" + groupFilter+"' ";
        // Jika semua
        if(groupFilter.contentEquals("0")) {
            // Group "0" means all groups, so no condition is sent.
            searchFilter = "";
        }

        resetPaging();
        loadItems(1, searchFilter);
    }

    /**
     * Opens VSlct with the pencarian and mode extras set to 1; customerLauncher reads the chosen
     * customer back.
     */
    private void onAddCustomerClick(View v) {
        Intent intent = new Intent(getActivity(), VSlct.class);
        intent.putExtra("pencarian", 1);
        intent.putExtra("mode", 1);
        customerLauncher.launch(intent);
    }

    private void onAddItemClick(View v) {
        Intent intent = new Intent(getActivity(), VAdItmSmpl.class);
        intent.putExtra("operasi", "CREATE");
        intent.putExtra("allow_stok_price", "1");
        addItemLauncher.launch(intent);
    }

    /**
     * Toggles the sum panel. When it opens, the outer scroll view jumps to the top so the panel is
     * in view.
     */
    private void onSumClick(View v) {
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_TAMBAH_TRANSAKSI");
        if(llSum.getVisibility() == View.VISIBLE) llSum.setVisibility(View.GONE);
        else { llSum.setVisibility(View.VISIBLE); scrollItems.fullScroll(View.FOCUS_UP); }
    }

    private void onCloseSumClick(View v) {
        llSum.setVisibility(View.GONE);
    }

    /**
     * A visible search field closes with mode 1 and the host hides the keyboard. Otherwise mode 3
     * opens it with the group bar and the keyboard.
     */
    private void onSearchClick(View v) {
        if(llSearch.getVisibility() == View.VISIBLE) {
            setSearchMode(1);
            ((VNvg)requireActivity()).hideKeyboard();
        }
        else
        {
            setSearchMode(3);
        }
    }

    /**
     * The torch starts from the saved preference. Camera id 1 is requested only when the
     * front-camera setting is "1"; otherwise the scanner's default camera is used. The result
     * comes back to onScanResult.
     */
    private void onBarcodeClick(View v) {
        ScanOptions options = new ScanOptions();
        options.setTorchEnabled(AppPreferences.getInstance(getActivity()).isTrchOn());

        // Default camera belakang
        if(settings.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(1);
        }

        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        scanLauncher.launch(options);
    }

    /**
     * Flips the saved torch preference before starting the scan, so that scan opens with the new
     * torch state.
     */
    private boolean onBarcodeLongClick(View v) {
        AppPreferences.getInstance(getActivity()).toggleTrch();
        btnBarcode.callOnClick();
        return true;
    }

    /**
     * listener is set in onAttach, so it is present whenever the view is attached.
     */
    private void onQuickAddClick(View v) {
        listener.onQuickAdd();
    }

    private void onBasketClick(View v) {
        checkout();
    }

    private void showKeyboardForPrice(EditText editText) {
        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    private void showKeyboardForQty(EditText editText) {
        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    /**
     * Example: after the first page, offset 0 becomes 50 and page 2, and loadItems with flag 2
     * appends rows 50 to 99. If that call returns nothing, loadItems moves offset and page back.
     */
    private void loadNextPage() {
        offset += PAGE_SIZE;
        page++;
        loadItems(2, searchFilter);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Removes one unit from a list row. Variant items first give back one jumlah_varian worth of
     * batch allocation. The released amount is added back to stok_kulakan, and the basket entry is
     * dropped at zero or updated otherwise.
     */
    private void decrementItem(Item item, int pos) {
        // Jumlah yang dikembalikan ke stok
        double released = item.getJumlah();
        // A quantity of at least 1 releases exactly 1 (3 becomes 2, stock 7 becomes 8). Below 1
        // the whole amount comes back (0.4 becomes 0, stock rises by 0.4).
        double qty = released - 1;
        if (qty < 0) {
            qty = 0;
        } else {
            released = 1;
        }

        // restoreVariantStock runs before jumlah changes, on the allocation list the item still
        // holds.
        if(item.getIs_varian().equals("1")) {
            restoreVariantStock(item);
        }

        item.setJumlah(qty);
        // stok_cache mirrors the new stock only for non-variant items, whose stock is counted on
        // the row itself.
        double fakeStok = NumberUtils.toDouble(item.getStok_kulakan()) + released;
        String s1 = NumberUtils.format(fakeStok, 3);
            item.setStok_kulakan(s1);

        // Cache hanya untuk item yang tidak sebagai varian
        if(!item.getIs_varian().equals("1")) {
            item.setStok_cache(String.valueOf(fakeStok));
        }

        // Pastikan dihapus dari selected items
        if(item.getJumlah() <= 0) {
            // Removal uses equals() against basket entries, so it depends on how Item defines
            // equality.
            for(int i = 0; i< selectedItems.size(); i++) {
                if(item.equals(selectedItems.get(i))) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            // Update objek
            upsertSelected(item);
        }

        // For a variant, the first non-variant row in current with the same id_item is redrawn,
        // because that row shows the batch stock. Other items redraw at the given position.
        if(item.getIs_varian().equals("1")) {
            for (int i = 0; i < current.size(); i++) {
                if (current.get(i).getId_item().equals(item.getId_item())) {

                    if (current.get(i).getIs_varian().equals("1")) {
                        continue;
                    }
                    itemAdapter.notifyItemChanged(i, item);
                    break;
                }
            }
        } else {
            itemAdapter.notifyItemChanged(pos, item);
        }

        selectedAdapter.notifyDataSetChanged();
        checkEmpty();

    }

    /**
     * Like decrementItem with an arbitrary amount. The amount is capped at the current quantity:
     * 0.5 minus 0.7 releases 0.5 and leaves 0. For variants, value times jumlah_varian goes to
     * consumeVariantStock, which adds that much back to the batch rows.
     */
    private void decrementItemBy(Item item, int pos, double value) {
        double oldQty = item.getJumlah();
        double qty = oldQty - value;
        // Negative results mean the request was larger than the quantity, so only what was held is
        // released.
        if (qty < 0) {
            // Hanya jumlah yang ada yang dikembalikan
            value = oldQty;
            qty = 0;
        }

        if(item.getIs_varian().equals("1")) {
            double jumlahBeli = NumberUtils.toDouble(item.getJumlah_varian()) * value;
            consumeVariantStock(item, jumlahBeli);
        }

        item.setJumlah(qty);
        double fakeStok = NumberUtils.toDouble(item.getStok_kulakan()) + value;
        String s1 = NumberUtils.format(fakeStok, 3);
            item.setStok_kulakan(s1);

        // Cache hanya untuk item yang tidak sebagai varian
        if(!item.getIs_varian().equals("1")) {
            item.setStok_cache(String.valueOf(fakeStok));
        }

        // Pastikan dihapus dari selected items
        if(item.getJumlah() <= 0) {
            for (int i = 0; i< selectedItems.size(); i++) {
                if(item.equals(selectedItems.get(i))) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            // Update objek
            upsertSelected(item);
        }

        if(item.getIs_varian().equals("1")) {
            for (int i = 0; i < current.size(); i++) {
                if (current.get(i).getId_item().equals(item.getId_item())) {

                    if (current.get(i).getIs_varian().equals("1")) {
                        continue;
                    }
                    itemAdapter.notifyItemChanged(i, item);
                    break;
                }
            }
        } else {
            itemAdapter.notifyItemChanged(pos, item);
        }
        selectedAdapter.notifyDataSetChanged();
        checkEmpty();

    }
    /**
     * Removes one unit from a basket entry. A quantity that would reach 0 or below goes to
     * removeItem instead. For non-variant items the change is applied to the matching loaded row
     * through adjustStock; for variants the allocation of one unit is given back.
     */
    private void removeOne(Item item) {
         // Kurangi 1
         double oldQty = item.getJumlah();
         double qty = oldQty - 1;

         if (qty <= 0) {
             removeItem(item);
             return;
         }

         boolean found = true;
         // found starts false for non-variant items and becomes true only when a loaded row with
         // the same id_item and id_stok exists, for example when the item is on a page already
         // fetched.
         if(!item.getIs_varian().equals("1")) {
             item.setJumlah(qty);
             found = false;
             for (int i = 0; i< selectedItems.size(); i++) {
                 if (item.equals(selectedItems.get(i))) {
                     for (int j = 0; j < allItems.size(); j++) {
                         if (item.getId_item().equals(allItems.get(j).getId_item())) {
                             if (item.getId_stok().equals(allItems.get(j).getId_stok())) {

                                 // Update field
                                 allItems.get(j).setJumlah(oldQty);
                                 // The row's jumlah is set back to oldQty first so adjustStock
                                 // sees a drop of one. Example: row 3, stock 5, adjustStock(row,
                                 // 2) makes stock 6; item then points at the row.
                                 adjustStock(allItems.get(j), qty);
                                 item = allItems.get(j);
                                 found = true;
                                 break;
                             }
                         }
                     }
                     break;
                 }
             }
         } else {
             // For variants, restoreVariantStock adds one jumlah_varian of allocation back to the
             // batch rows and refreshes the whole list.
             restoreVariantStock(item);
         }

         // Daftar item hanya diperbarui jika item ditemukan
         if (found) {
             // Writes the new quantity to whichever object item now refers to, the loaded row or
             // the variant entry, before both lists are redrawn.
             item.setJumlah(qty);
             itemAdapter.notifyDataSetChanged();
         }

         selectedAdapter.notifyDataSetChanged();
         checkEmpty();

         if(selectedItems.size() == 0)
         {
             llSum.setVisibility(View.GONE);
         }
     }

    /**
     * Exceptions from animating or reading the basket are swallowed so a layout pass is never
     * broken by them.
     */
    private void handleKeyboardVisibility(boolean isVisible) {
        try {
            if(isVisible) {
                // Hide if keyboard is visible
                animateVisibility(cvViewBasket, View.GONE);

            } else {
                // Show/hide based on selection
                updateBasketVisibility();
            }
        } catch (Exception e)
        {
            //
        }
    }

    /**
     * Recomputes how the item's current jumlah is spread over purchase batches and saves the
     * result. Unlike allocateVariantStock, it does not copy batch stock back into allItems.
     */
    private void updateVariantStock(Item item) {
        double availableStock = 0;

        // Get available stock
        availableStock = DiscountCalculator.getAvailableStock(getActivity(), item, selectedItems);
        List<StockPurchase> listStockPurchases = DiscountCalculator.getStockPurchases(getActivity(), item, selectedItems);

        List<StockVarian> listStockVarian = item.getListStockVarian();
        listStockVarian = DiscountCalculator.allocateVariants(getActivity(), item, listStockVarian, listStockPurchases, availableStock, item.getJumlah());
        item.setListStockVarian(listStockVarian);
        DiscountCalculator.saveVariants(getActivity(), item, listStockVarian);

    }

    /**
     * Drops the item that was being edited from the basket, then detaches and reattaches the
     * fragment so onCreateView and onViewCreated run again with fresh data. The instance and its
     * field lists survive this, so the basket remains.
     */
    private void refreshAfterResult() {
        try
        {
            // Hapus item yang sedang diedit dari daftar terpilih
            if(!pendingItemId.equals("")) {
                // Only the first basket entry with that id_item is removed, whichever batch it
                // uses.
                for(int i=0; i < selectedItems.size(); i++)
                {
                    if(selectedItems.get(i).getId_item().contentEquals(pendingItemId)) {
                        selectedItems.remove(i);
                        selectedAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                pendingItemId = "";
            }

            // Refresh fragment sekarang
            try {
                // Detach and attach are two separate commits. Reordering is turned off on API 26
                // and above so the two steps are not merged.
                FragmentTransaction f = getParentFragmentManager().beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    f.setReorderingAllowed(false);
                }
                f.detach(this).commit();
                getParentFragmentManager().beginTransaction().attach(this).commit();
            } catch (Exception e)
            {
                //
            }

            // Runs after the reattach is scheduled, so the rebuilt view pages from the start.
            resetPaging();
        } catch(Exception x)
        {
            //
        }

    }
    /**
     * Paging state returns to the first page, and endReached is cleared so scrolling can load
     * pages again.
     */
    private void resetPaging() {
        offset = 0;
        page = 1;
        endReached = false;
    }

    /**
     * Scales by 10^d, rounds half up with Math.round, then divides. Example: roundTo(2.4567, 3)
     * gives 2456.7, then 2457, then 2.457. With d = 0, 2.5 becomes 3.
     */
    private static double roundTo(double val, int d) {
        double p = (int) Math.pow(10, d);
        double ret = Math.round(val * p) / p;
        return ret;
    }

    /**
     * Adds one unit to the first loaded row whose id_item matches, passing position 0 to addItem.
     * A null item throws on getId_item, the catch swallows it, and nothing is added.
     */
    private void highlightItem(Item item)
    {
        try {
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).getId_item().equals(item.getId_item())) {
                    addItem(allItems.get(i), 0);
                    return;
                }
            }
        } catch (Exception e)
        {
            //
        }
    }

    /**
     * An empty basket hides both the sum button and the sum panel.
     */
    private void updateSumButton() {
        if (selectedItems.size() > 0) {
            btnSum.setVisibility(View.VISIBLE);
        } else {
            btnSum.setVisibility(View.GONE);
            llSum.setVisibility(View.GONE);
        }
    }

    /**
     * Totals are computed first, then the basket card and sum button follow the basket size. An
     * exception in any step stops the later steps without surfacing.
     */
    private void checkEmpty() {
        try {
            updateTotals();
            // Set tampilan cart
            updateBasketVisibility();
            updateSumButton();
        } catch (Exception e)
        {
            //
        }
    }

    /**
     * The basket card is animated in for a non-empty basket and out for an empty one.
     */
    private void updateBasketVisibility() {
        int visibility = selectedItems.size() > 0 ? View.VISIBLE : View.GONE;
        setBasketVisibility(visibility);
    }

    /**
     * Mode 1 hides the search field and keyboard, mode 2 also shows the group bar, and mode 3
     * shows both and opens the keyboard. Other values change nothing. The last check hides the
     * group bar whenever groups are off, overriding modes 2 and 3.
     */
    private void setSearchMode(int mode) {
        // Mode 1: Tutup layout search
        // Mode 2: Tutup layout search, tampilkan group
        // Mode 3: Tampilkan layout search dan group (tampil keyboard)
        if (mode == 1) {
            llSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getContext(), etSearchItem);
            etSearchItem.setShowSoftInputOnFocus(false);
        }
        if (mode == 2) {
            llSearch.setVisibility(View.GONE);
            rvGroup.setVisibility(View.VISIBLE);

            KeyboardUtils.hideKeyboard(getContext(), etSearchItem);
            etSearchItem.setShowSoftInputOnFocus(false);
        }
        if (mode == 3) {
            etSearchItem.setShowSoftInputOnFocus(true);
            rvGroup.setVisibility(View.VISIBLE);
            llSearch.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(getContext(), etSearchItem);
        }

        // Cek jika group tidak aktif
        if(!settings.getItemUseGroup().contentEquals("1")) {
            // Applied after the mode branches, so the group setting wins.
            rvGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one unit to a row after a stock check and updates the basket and both lists. Variants
     * pass their whole new quantity to the check and then spread it over batches; other items need
     * one unit. The row's stok_kulakan drops by 1, for example 10 becomes 9.
     */
    private void addItem(Item item, int pos) {

        try {
            // Returns without adding when app.adView is null. If app itself is null, the exception
            // is swallowed and adding goes on.
            if (app.adView == null) {
                return;
            }
        } catch (Exception e)
        {
            //
        }

        // qty is the new total. jumlah is not written until the stock check passes, so a refused
        // add leaves the item as it was.
        double qty = item.getJumlah();
        qty += 1;

        // Items whose is_stok is not "1" take their purchase price from the last purchase in
        // StockStore on every add.
        if (!item.getIs_stok().equals("1")) {
            double p = itemPriceRepo.getLastPurchasePrice(item.getId_item());
            String s1 = NumberUtils.toPlainString(p);
            item.setHarga_kulakan(s1);
        }
        // Jika harga kulakan 0 (belum diisi), dan bukan varian
        if ((NumberUtils.isEmpty(item.getHarga_kulakan()) || item.getHarga_kulakan().equals("0")) && !item.getIs_varian().equals("1")) {
            // An empty or "0" purchase price on a non-variant item falls back to harga_dasar,
            // normalized as a number string.
            String s1 = NumberUtils.normalize(item.getHarga_dasar());
            item.setHarga_kulakan(s1);
        }

        // Jumlah diperlukan
        double jumlahNeeded = 1;
        // Variants check the full quantity because their availability comes from
        // DiscountCalculator against the whole basket.
        if (item.getIs_varian().equals("1")) {
            jumlahNeeded = qty;

        }

        // Periksa stok sebelum menambahkan item
        if(!hasStock(item, jumlahNeeded)) {

            // On refusal only an alert is shown; quantity, stock and basket stay unchanged.
            String errorMessage = getResources().getString(R.string.stock_is_not_enough);
            new AlertDialog.Builder(requireActivity())
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissStockAlert(dialog, which)).show();
            return;
        }

        // Jika bukan desimal, maka dibuat bilangan bulat
        if (!item.getIs_decimal().equals("1")) {
            // Non-decimal items round to a whole number; after adding 1 to an integer this changes
            // nothing.
            qty = roundTo(qty, 0);
        }
        item.setJumlah(qty);

        // Jika varian, isi listStockVarian
        if(item.getIs_varian().equals("1")) {
            // Runs after jumlah is set, because the allocation is computed for item.getJumlah().
            allocateVariantStock(item);
        }

        // The displayed stock always drops by exactly one unit per call, even for variants.
        double fakeStok = NumberUtils.toDouble(item.getStok_kulakan());
        fakeStok--;
        item.setStok_kulakan(NumberUtils.format(fakeStok, 3));


        // Cache hanya untuk item yang tidak sebagai varian
        if(!item.getIs_varian().equals("1")) {
            // stok_cache is kept only for non-variant items; variant stock lives on the batch
            // rows.
            item.setStok_cache(String.valueOf(fakeStok));
        }

        // Update objek
        upsertSelected(item);

        // The variant branch redraws the first non-variant row with the same id_item, not the row
        // at pos.
        if(item.getIs_varian().equals("1")) {
            for (int i = 0; i < current.size(); i++) {
                if (current.get(i).getId_item().equals(item.getId_item())) {

                    if (current.get(i).getIs_varian().equals("1")) {
                        continue;
                    }
                    itemAdapter.notifyItemChanged(i, item);
                    break;
                }
            }
        } else {
            itemAdapter.notifyItemChanged(pos, item);
        }

        // The Boolean.TRUE payload asks ItemInputAdapter for a partial rebind of the row
        // upsertSelected just wrote.
        selectedAdapter.notifyItemChanged(selectedIndex, Boolean.TRUE);

        // Animasi item terpilih saat ditambahkan dari barcode
        if (suppressSearch) {
            // suppressSearch is true only during a barcode add. The basket scrolls to the row, and
            // the visible child tagged id_item + id_stok plays a 200 ms animation. A child with no
            // tag throws and ends the animation quietly.
            try {
                rvListSelected.scrollToPosition(selectedIndex);
                for (int i = 0; i < rvListSelected.getChildCount(); i++) {
                    View v = rvListSelected.getChildAt(i);
                    if (v.getTag().equals(item.getId_item() + item.getId_stok())) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.drawable.anim_01);
                        animation.setDuration(200);
                        v.setAnimation(animation);
                        break;
                    }
                }
            } catch (Exception e)
            {
                //
            }
        }

        checkEmpty();
    }

    /**
     * Same steps as addItem, but adds value instead of 1 and skips the adView check. Called from
     * adjustStock for the fractional part and from applyItems with a template quantity. For
     * non-variant items jumlahNeeded stays 1, so the check asks whether one unit remains.
     */
    private void addItemBy(Item item, int pos, double value) {
        double qty = item.getJumlah();
        qty += value;

        if (!item.getIs_stok().equals("1")) {
            double p = itemPriceRepo.getLastPurchasePrice(item.getId_item());
            String s1 = NumberUtils.toPlainString(p);
            item.setHarga_kulakan(s1);
        }
        // Jika harga kulakan 0 (belum diisi), dan bukan varian
        if ((NumberUtils.isEmpty(item.getHarga_kulakan()) || item.getHarga_kulakan().equals("0")) && !item.getIs_varian().equals("1")) {
            String s1 = NumberUtils.normalize(item.getHarga_dasar());
            item.setHarga_kulakan(s1);
        }

        // Jumlah diperlukan
        double jumlahNeeded = 1;
        if (item.getIs_varian().equals("1")) {
            jumlahNeeded = qty;

        }

        // Periksa stok sebelum menambahkan item
        if(!hasStock(item, jumlahNeeded)) {
            // tampil popup error: stok tidak cukup
            String errorMessage = getResources().getString(R.string.stock_is_not_enough);
            // A refusal returns before any field changes, like addItem.
            new AlertDialog.Builder(requireActivity())
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissStockAlertNested(dialog, which)).show();
            return;
        }

        // Jika bukan desimal, maka dibuat bilangan bulat
        if (!item.getIs_decimal().equals("1")) {
            qty = roundTo(qty, 0);
        }
        item.setJumlah(qty);

        // Jika varian, isi listStockVarian
        if(item.getIs_varian().equals("1")) {
            allocateVariantStock(item);
        }

        // The displayed stock drops by value. For example, 10 with value 2.5 becomes 7.5.
        double fakeStok = NumberUtils.toDouble(item.getStok_kulakan());
        fakeStok-=value;
        item.setStok_kulakan(NumberUtils.format(fakeStok, 3));

        // Cache hanya untuk item yang tidak sebagai varian
        if(!item.getIs_varian().equals("1")) {
            item.setStok_cache(String.valueOf(fakeStok));
        }

        // Update objek
        upsertSelected(item);

        if(item.getIs_varian().equals("1")) {
            for (int i = 0; i < current.size(); i++) {
                if (current.get(i).getId_item().equals(item.getId_item())) {

                    if (current.get(i).getIs_varian().equals("1")) {
                        continue;
                    }
                    itemAdapter.notifyItemChanged(i, item);
                    break;
                }
            }
        } else {
            itemAdapter.notifyItemChanged(pos, item);
        }

        selectedAdapter.notifyDataSetChanged();

        checkEmpty();
    }

    /**
     * Writes the item's quantity, prices, stock and variant allocation into the basket entry with
     * the same id_item and id_stok, or appends the item itself if none exists. A zero quantity
     * instead removes every basket entry equal() to the item. selectedIndex ends at the written or
     * appended index, or 0.
     */
    private void upsertSelected(Item item) {
        selectedIndex = 0;
        // Only positive quantities are stored; zero or below means removal.
        if (item.getJumlah() > 0) {
            boolean isAddNew = true;
            for (int i = 0; i< selectedItems.size(); i++) {
                // ID_ITEM berdasarkan ID_STOK UNIK agar map nilai jumlahnya
                if (selectedItems.get(i).getId_item().equals(item.getId_item())) {
                    // Matching needs both ids, so the same item from two stock batches makes two
                    // basket entries.
                    if(selectedItems.get(i).getId_stok().equals(item.getId_stok())) {
                        selectedItems.get(i).setJumlah(item.getJumlah());

                        // Harga, termasuk harga varian
                        selectedItems.get(i).setHarga(item.getHarga());
                        selectedItems.get(i).setHarga_ori(item.getHarga_ori());
                        selectedItems.get(i).setHarga_varian(item.getHarga_varian());

                        // Stok
                        selectedItems.get(i).setStok_kulakan(item.getStok_kulakan());
                        selectedItems.get(i).setId_stok(item.getId_stok());

                        // List Stok
                        selectedItems.get(i).setListStockVarian(item.getListStockVarian());

                        isAddNew = false;
                        selectedIndex = i;
                        break;
                    }
                }
            }

            // Jika item baru, maka ditambah
            if (isAddNew) {
                // The given object is stored, not a copy, so later changes to the list row also
                // change the basket entry.
                selectedItems.add(item);
                selectedIndex = selectedItems.size() - 1;
            }
        } else {
            // Walks backward so a removal does not shift the next index to be checked.
            for (int i = selectedItems.size()-1; i>= 0; i--) {
                if (selectedItems.get(i).equals(item)) {
                    selectedItems.remove(i);
                }
            }
        }
    }

    /**
     * Fades a view in or out. A hide sets its final visibility only when the fade ends. Exceptions
     * are swallowed.
     */
    private void animateVisibility(final View v, final int visibility) {
        try {
            // Cancelling and removing the listener first stops an earlier hide's onAnimationEnd
            // from setting GONE after a newer show.
            v.animate().cancel();
            v.animate().setListener(null);

            // A show sets VISIBLE at once while alpha climbs to 1, so the view can be tapped
            // during the fade.
            if (visibility == View.VISIBLE) {
                // Showing animation
                v.animate().alpha(1f).start();
                v.setVisibility(View.VISIBLE);
            } else {
                // Hiding animation
                v.animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(visibility);
                    }
                }).alpha(0f).start();
            }
        } catch (Exception e)
        {
            //
        }
    }
    /**
     * Mendaftarkan listener untuk keyboard yang terlihat/tersembunyi
     */
    private void registerKeyboardListener(final KeyboardVisibilityListener listener) {
        // Compares the root view height with the visible window frame on every global layout. A
        // gap of at least 148 dp counts as keyboard shown. Only changes are reported. The listener
        // is saved so onDestroyView can remove it.
        try {
            final View contentView =  ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) return;
            final int minKeyboardHeight = 100;
            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean keyboardShown;
                // 48 plus minKeyboardHeight gives 148 dp, converted to pixels on each pass.
                private final int thresholdDp = 48 + minKeyboardHeight;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    // Example at density 2.0: the threshold is 296 px. A root of 2000 px with a
                    // visible frame of 1200 px gives a difference of 800, so the keyboard counts
                    // as shown.
                    int thresholdPowPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            thresholdDp,
                            contentView.getResources().getDisplayMetrics()
                    );
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    int heightDiff = contentView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
                    boolean isShown = heightDiff >= thresholdPowPx;
                    // Repeated layouts in the same state return here, so the listener is called
                    // once per change.
                    if (isShown == this.keyboardShown) return;
                    this.keyboardShown = isShown;
                    listener.onVisibilityChanged(isShown);
                }
            });
        } catch (Exception e)
        {
            //
        }
    }

    /**
     * Brings an item's state in line with a new quantity. Non-variant items only change
     * stok_kulakan by the difference and leave jumlah to the caller: jumlah 2, newQty 5, stock 10
     * gives 7. Variant items step through addItem or decrementItem, which change jumlah
     * themselves.
     */
    private void adjustStock(Item item, double newQty) {

        // A variant difference of 2.5 runs three passes: 0.5 through addItemBy, then two addItem
        // calls, for 2.5 in total. A whole difference of 3 runs three addItem calls.
        if(item.getIs_varian().equals("1")) {

            double qty = item.getJumlah();
            if(qty < newQty) {
                double diffQty = newQty - qty;
                // The loop bound is compared as a double, so a fractional difference adds one
                // extra pass, and that pass handles the fraction.
                for(int i=0; i < diffQty; i++) {
                    // Sisa pecahan ditambahkan pada putaran pertama
                    if(i == 0 && (diffQty%1 > 0) && (diffQty%1) < 1) {
                        // diffQty % 1 is the fractional part; it is used only on the first pass,
                        // and only when it lies strictly between 0 and 1.
                        addItemBy(item, 0, (diffQty%1));
                    } else {
                        addItem(item, 0);
                    }
                }
            }
            else {
                double diffQty = qty - newQty;
                for(int i=0; i < diffQty; i++) {
                    // Sisa pecahan dikurangi pada putaran pertama
                    if(i == 0 && (diffQty%1 > 0) && (diffQty%1) < 1) {
                        decrementItemBy(item, 0, (diffQty%1));
                    } else {
                        decrementItem(item, 0);
                    }
                }
            }
        } else {
            // When newQty equals qty, the else branch adds a difference of 0 and only reformats
            // the stock string.
            double qty = item.getJumlah();
            double stok = 0;
            if(qty < newQty) {
                double diffQty = newQty - qty;
                stok = NumberUtils.toDouble(item.getStok_kulakan()) - diffQty;
            }
            else {
                double diffQty = qty - newQty;
                stok = diffQty + NumberUtils.toDouble(item.getStok_kulakan());
            }
            item.setStok_kulakan(NumberUtils.format(stok, 3));
        }
    }

    /**
     * Gson reads a JSON array of Item. The result goes straight to applyItems; a malformed string
     * throws to the caller.
     */
    private void loadItemsFromJson(String json, boolean isAdd) {
        List<Item> item = new Gson().fromJson(json, new TypeToken<List<Item>>(){}.getType());
        applyItems(item, isAdd);
    }
    /**
     * isAdd true adds template lines to the basket. isAdd false reconciles the basket with the
     * list returned by checkout: entries missing from the list are removed and the rest take its
     * quantities and prices.
     */
    private void applyItems(List<Item> list, boolean isAdd) {
        ItemDao repo = new ItemDao(getActivity());
        // Template path. The merged-stock setting decides whether lines are added through loaded
        // rows or rebuilt from the database.
        if(isAdd) {

            // Use stok_cache
            if(settings.getItemUseStockGabung().equals("1")) {
                // Merged stock: each template line is matched to every loaded row with the same
                // id_item. The line takes the row's id_stok, and the row receives the template
                // quantity through addItemBy with its stock check.
                for (int i = 0; i < list.size(); i++) {
                    Item item1 = list.get(i);
                    for (int j = 0; j < allItems.size(); j++) {
                        Item item2 = allItems.get(j);
                        if (item2.getId_item().equals(item1.getId_item())) {
                            item1.setId_stok(item2.getId_stok());
                            addItemBy(item2, 0, item1.getJumlah());
                        }
                    }
                }
            } else {

                // Kosongkan dulu data selected
                selectedItems.clear();
                // Other stock mode: the basket is emptied and rebuilt line by line from database
                // rows, not from the loaded list.
                for (int i = 0; i < list.size(); i++) {
                    Item item1 = list.get(i);

                    // Template lines with id_item "0" are skipped.
                    if (item1.getId_item().equals("0")) continue;

                    Item item2;
                    if(settings.getItemUseStockGabung().equals("1")) {
                        item2 = repo.findByIdWithStock(item1.getId_item());
                    } else {
                        item2 = repo.findByIdFirstStock(item1.getId_item());
                    }


                    // jika id_stok "0" maka isi sesuai data yang dimuat
                    if (item2.getId_stok().equals("0")) {
                        // A database row with id_stok "0" takes the batch recorded in the
                        // template.
                        item2.setId_stok(item1.getId_stok());
                    }

                    if (item1.getIs_varian().equals("1")) {

                        // Variant lines keep the template object, priced from its unit-variant
                        // record and allocated over batches before being added.
                        UnitVariantDao varianRepo = new UnitVariantDao(getActivity());
                        ItemUnitDetail unitVarian = varianRepo.findById(item1.getId_item_unit());
                        item1.setHarga(unitVarian.getPrice());
                        item1.setHarga_ori(unitVarian.getPrice());

                        // Dapatkan stok kulakan varian
                        if (item1.getIs_varian().equals("1")) {
                            allocateVariantStock(item1);
                        }
                    } else {

                        // Non-variant lines use the database row with the template quantity;
                        // harga_ori starts equal to harga.
                        item2.setJumlah(item1.getJumlah());
                        item2.setHarga_ori(item2.getHarga());
                        list.get(i).setId_stok(item2.getId_stok());

                        if (settings.getItemUseStock().equals("1")) {
                            if (item2.getIs_stok().equals("1")) {
                                // With stock tracking on, the quantity is capped at the row's
                                // stock. Example: stock 3 and template quantity 5 give -2, so
                                // stock becomes 0 and the quantity 3.
                                double fakeStok = NumberUtils.toDouble(item2.getStok_kulakan());
                                fakeStok = fakeStok - item1.getJumlah();

                                if (fakeStok < 0) {
                                    fakeStok = 0;
                                    item2.setJumlah(NumberUtils.toDouble(item2.getStok_kulakan()));
                                    list.get(i).setJumlah(item2.getJumlah());
                                }
                                list.get(i).setStok_kulakan(NumberUtils.format(fakeStok, 3));
                            }
                        }
                        // The database row, not the template object, is what goes into the basket
                        // for non-variant lines.
                        item1 = item2;
                    }

                    // Masukkan ke selected items
                    selectedItems.add(item1);

                }


            }
        } else{

            // Hapus jika ada yang tidak ada dalam list
            tempItems.clear();
            // Walks the basket backward so removals do not skip entries. An entry survives only if
            // the returned list has the same id_item and id_stok.
            for(int i = selectedItems.size()-1; i >= 0; i--)
            {
                boolean isActive = false;
                Item selectedItem = selectedItems.get(i);

                for(int j = 0; j < list.size(); j++) {
                    Item item = list.get(j);
                    if(selectedItem.getId_item().equals(item.getId_item()))
                    {
                        if(selectedItem.getId_stok().equals(item.getId_stok())) {
                            // Ditemukan, artinya tidak dihapus
                            isActive = true;
                            break;
                        }
                    }
                }
                // Removed entries also reset the matching loaded row's jumlah to 0, so the list no
                // longer shows them as chosen.
                if(!isActive) {
                    // reset jumlahnya
                    for(int j = 0; j < allItems.size(); j++) {
                        Item item = allItems.get(j);
                        if(item.getId_item().equals(selectedItems.get(i).getId_item()))
                        {
                            if(item.getId_stok().equals(selectedItems.get(i).getId_stok())) {
                                allItems.get(j).setJumlah(0);
                                break;
                            }
                        }
                    }
                    selectedItems.remove(i);
                }
            }

            // Refresh adapter
            selectedAdapter.notifyDataSetChanged();

            // Perbarui item terpilih berdasarkan object terbaru
            for(int i = 0; i < selectedItems.size(); i++) {
                // Each surviving entry is updated from the returned list. Variant lines match by
                // id_item alone; other lines also need id_stok.
                Item selectedItem = selectedItems.get(i); // item selected

                for(int j = 0; j < list.size(); j++) {
                    Item item = list.get(j);

                    // Object terbaru item varian
                    if(item.getIs_varian().equals("1")) {
                        // Variant lines copy quantity, prices, stock, discount fields and
                        // allocation straight from the returned object.
                        if(!selectedItem.getId_item().equals(item.getId_item())) {
                            continue;
                        }
                        selectedItem.setJumlah(item.getJumlah());
                        selectedItem.setJumlah_varian(item.getJumlah_varian());
                        selectedItem.setHarga(item.getHarga());
                        selectedItem.setStok_kulakan(item.getStok_kulakan());
                        selectedItem.setHarga_lain_cache(item.getHarga_lain_cache());
                        selectedItem.setIs_use_num(item.getIs_use_num());
                        selectedItem.setDiskon_num(item.getDiskon_num());
                        selectedItem.setHarga_varian(item.getHarga_varian());
                        selectedItem.setHarga_kulakan_varian(item.getHarga_kulakan_varian());
                        selectedItem.setListStockVarian(item.getListStockVarian());

                        if(!item.getHarga().equals(item.getHarga_ori())) {
                            selectedItem.setHarga(item.getHarga());
                            selectedItem.setHarga_ori(item.getHarga_ori());
                        }
                    }
                     else {
                        // Non-variant lines re-read the first-stock row from the database for each
                        // list entry. The quantity and discount fields come from the returned
                        // line, and the price comes from the database row.
                        Item object = repo.findByIdFirstStock(item.getId_item());
                        object.setJumlah(item.getJumlah());
                        object.setIs_use_num(item.getIs_use_num());
                        object.setDiskon_num(item.getDiskon_num());

                        // Ditemukan
                        if(selectedItem.getId_item().contentEquals(item.getId_item())) {
                            if (selectedItem.getId_stok().contentEquals(item.getId_stok())) {

                                selectedItem.setJumlah(object.getJumlah());
                                selectedItem.setHarga(object.getHarga());

                                selectedItem.setStok_kulakan(item.getStok_kulakan());

                                // Tambahan diskon
                                selectedItem.setHarga_lain_cache(item.getHarga_lain_cache());
                                selectedItem.setIs_use_num(object.getIs_use_num());
                                selectedItem.setDiskon_num(object.getDiskon_num());
                                // A returned price that differs from its original means it was
                                // edited at checkout, so both the price and the original are kept
                                // from the returned line.
                                if(!item.getHarga().equals(item.getHarga_ori())) {
                                    selectedItem.setHarga(item.getHarga());
                                    selectedItem.setHarga_ori(item.getHarga_ori());
                                }
                            }
                        }
                    }
                }
            }

            selectedAdapter.notifyDataSetChanged();

            // Jika fungsi ini dimaksudkan untuk refresh saja
            if(isAdd) return;

            // The isAdd check above never returns here, because this branch runs only when isAdd
            // is false, so totals and both lists are always refreshed.
            checkEmpty();

            itemAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Debounces search typing: each call cancels the pending countdown, so only the last edit
     * within delay ms reloads.
     */
    private void startSearchDebounce(long delay) {

        // Cancelling drops the previous timer's onFinish, so rapid typing causes one reload rather
        // than one per key.
        if(debounceTimer != null) {
            debounceTimer.cancel();
        }

        // The 30 ms tick does nothing. onFinish runs once after delay, resets paging and reloads
        // page 1 with the current searchFilter.
        debounceTimer = new CountDownTimer(delay, 30) {

            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                resetPaging();
                loadItems(1, searchFilter);
                itemAdapter.notifyDataSetChanged();
            }

        }.start();
    }

    /**
     * Opens a dialog to set an item's quantity and, when is_allow_change_price is "1", its price.
     * Alternative prices from harga_lain appear as chips. OK runs the stock check, adjustStock,
     * the price and alternative-price save, the quantity write, an optional variant re-allocation
     * and the basket update, in that order. Exceptions while building the dialog are swallowed.
     */
    private void showQuantityDialog(Item item, int pos) {
        try {
            setBasketVisibility(View.GONE);

            // An item not yet in the basket opens with 1 pre-filled.
            double qty = item.getJumlah();
            if (qty == 0) {
                qty = 1;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            View view = getLayoutInflater().inflate(R.layout.dialog_input_jumlah, null);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            EditText etPrice = view.findViewById(R.id.etPrice);
            EditText etJumlah = (EditText) view.findViewById(R.id.etJumlah);
            TextInputLayout tilPrice = view.findViewById(R.id.tilPrice);

            // List diskon
            RecyclerView rvHargaLain = view.findViewById(R.id.rvHargaLain);

            etJumlah.setText(item.getIs_decimal().equals("1") ? NumberUtils.format(qty, 3) : String.valueOf((int) qty));
            // Form diskon
            lainList.clear();
            try {
                // harga_lain holds a JSON list of HargaLain. Unparsable or null input leaves an
                // empty list.
                lainList = new Gson().fromJson(item.getHarga_lain(),new TypeToken<List<HargaLain>>(){}.getType());
            } catch (Exception e)
            {
                //
            }
            if (lainList == null) lainList = new ArrayList<>();

            // The price field is reset to enabled and normal colours first, because the same
            // layout is inflated for every item.
            etPrice.setEnabled(true);

            etPrice.setBackgroundColor(getActivity().getColor(R.color.pure_white));
            etPrice.setTextColor(getActivity().getColor(R.color.font_black_primary));
            // Jika ada harga lain dan harga manual tidak diizinkan, maka harga tidak bisa diubah
            if(lainList.size() > 0) {
                // When alternatives exist and manual prices are disallowed, the field is greyed
                // and disabled, so only the chips can change the price.
                if(settings.getItemUseNoManualPrice().equals("1")) {
                    etPrice.setEnabled(false);
                    etPrice.setTextColor(getActivity().getColor(R.color.font_black_secondary));
                    etPrice.setBackgroundColor(getActivity().getColor(R.color.grey_200));
                }
            }

            // The price section stays hidden unless the item allows price changes; the chips live
            // inside that branch too.
            tilPrice.setVisibility(View.GONE);

            if(item.getIs_allow_change_price().equals("1")) {
                etPrice.addTextChangedListener(new CurrencyTextWatcher(getActivity(), etPrice, 2));
                tilPrice.setVisibility(View.VISIBLE);

                etPrice.setText(item.getIs_varian().equals("1") ? formatter.formatNumberString(item.getHarga_varian()) : formatter.formatNumberString(item.getHarga()));

                rvHargaLain.setVisibility(View.GONE);
                // View Diskon Per Pembelian
                if (lainList.size() > 0) {
                    rvHargaLain.setVisibility(View.VISIBLE);
                    lainAdapter = new ExtraPriceAdapter(getActivity(), lainList, new ExtraPriceAdapter.ExtraPriceListener() {
                        @Override
                        public void onItemClick(HargaLain hargaLain) {

                            // Hapus semua yang lain
                            for (int i = 0; i < lainList.size(); i++) {
                                // Selection is exclusive: every other chip is cleared before the
                                // tapped one is judged.
                                if (!lainList.get(i).getNama().equals(hargaLain.getNama())) {
                                    lainList.get(i).setSelected(false);
                                }
                            }

                            // Is selected sebelum diklik?
                            if (hargaLain.isSelected()) {
                                // Tapping a chip that was already selected restores harga_ori and
                                // clears all chips. The item note is cleared when notes for other
                                // prices are on.
                                etPrice.setText(formatter.formatNumberString(item.getHarga_ori()));

                                for (int i = 0; i < lainList.size(); i++) {
                                    lainList.get(i).setSelected(false);
                                }
                                if(settings.getItemNoteOtherPrice().equals("1")) item.setItem_note("");
                            } else {
                                // Selecting a chip puts its price in the field and, if that
                                // setting is on, its name in the item note.
                                hargaLain.setSelected(true);
                                etPrice.setText(formatter.formatNumberString(hargaLain.getHarga()));

                                if(settings.getItemNoteOtherPrice().equals("1")) item.setItem_note(hargaLain.getNama());

                            }
                            lainAdapter.notifyDataSetChanged();
                        }

                    });
                    LinearLayoutManager lm2 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    rvHargaLain.setLayoutManager(lm2);
                    rvHargaLain.setAdapter(lainAdapter);

                    // Untuk custom harga
                    for (int i = 0; i < lainList.size(); i++) {
                        // The chip whose name equals harga_lain_cache starts selected, so
                        // reopening the dialog shows the last choice.
                        if (lainList.get(i).getNama().equals(item.getHarga_lain_cache())) {
                            lainList.get(i).setSelected(true);
                        } else {
                            lainList.get(i).setSelected(false);
                        }
                    }
                    lainAdapter.notifyDataSetChanged();
                }
            }

            String itemName = item.getNama();
            etJumlah.setEnabled(true);

            // Jika varian, maka menambahkan nama varian
            if(item.getIs_varian().equals("1")) {
                // Variant titles add the unit name from UnitDao, and the chips are hidden for
                // variants.
                UnitDao unitRepo = new UnitDao(getActivity());
                itemName += " ("+unitRepo.findById(item.getId_unit_varian()).getName()+") ";


                rvHargaLain.setVisibility(View.GONE);
            }

            tvTitle.setText(itemName);

            builder.setView(view);
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            KeyboardUtils.hideKeyboard(getContext());
                            dialog.dismiss();
                        }
                    });
            // OK reads the quantity, checks stock, applies it, then saves price and quantity. On a
            // failed stock check the dialog closes and an alert opens instead.
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A blank field counts as 0, which removes the item through
                            // adjustStock and upsertSelected.
                            if(etJumlah.getText().toString().equals("")) {
                                etJumlah.setText("0");
                            }

                            // Non-decimal items drop the fractional part here: 2.9 becomes 2.
                            double qty = NumberUtils.toDouble(etJumlah.getText().toString());
                            // Jika non desimal, maka cukup integer
                            if (!item.getIs_decimal().equals("1")) {
                                qty = (int) qty;
                            }

                            // Cek stock
                            if (!hasEnoughStock(item, qty)) {
                                // hasEnoughStock adds back the units already held. For example,
                                // stock 4 with 3 in the basket allows up to 7.
                                dialog.dismiss();
                                setBasketVisibility(View.GONE);
                                // tampil popup error: stok tidak cukup
                                String errorMessage = getResources().getString(R.string.stock_is_not_enough);
                                new AlertDialog.Builder(requireActivity())
                                        .setMessage(errorMessage)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                return;
                            }

                            // Adjust stock
                            adjustStock(item, qty);

                            // update harga sesuai edit text jika custom price
                            if(item.getIs_allow_change_price().equals("1")) {
                                // The field's text is turned back into a plain number string.
                                // Variants copy it into harga_varian as well.
                                item.setHarga(formatter.cleanNumberString(etPrice.getText().toString()));
                                if(item.getIs_varian().equals("1")) {
                                    item.setHarga_varian(item.getHarga());
                                }

                                // The chip states are written back into harga_lain.
                                // harga_lain_cache is cleared, then set to the last selected
                                // chip's name, if any.
                                if(lainList.size() > 0) {
                                    String json = new Gson().toJson(lainList);
                                    item.setHarga_lain(json);

                                    // hapus catatan diskon item
                                    item.setHarga_lain_cache("");

                                    for(int i=0; i<lainList.size(); i++) {
                                        if(lainList.get(i).isSelected()) {
                                            item.setHarga_lain_cache(lainList.get(i).getNama());
                                        }
                                    }
                                }
                            }

                            // jumlah is written only here, after adjustStock has measured the
                            // change against the old jumlah.
                            if (item.getIs_decimal().equals("1")) {
                                item.setJumlah(roundTo(qty, 3));
                            }
                            else {
                                String s1 = String.valueOf((int) qty);
                                item.setJumlah(NumberUtils.toDouble(s1));
                            }

                            // Jika item diskon nominal aktif dan harga berubah maka ditiadakan
                            if(item.getIs_use_num().equals("1") && (NumberUtils.toDouble(item.getHarga()) != NumberUtils.toDouble(item.getHarga_ori()))) {
                                // A nominal discount is dropped once the price no longer equals
                                // harga_ori, whether a chip or a manual entry changed it.
                                item.setIs_use_num("");
                                item.setDiskon_num("");
                            }

                            // Variants re-allocate their batches for the new quantity before the
                            // basket entry is updated.
                            if(item.getIs_varian().equals("1")) {
                                updateVariantStock(item);
                            }
                            // A quantity of 0 removes the basket entry here.
                            upsertSelected(item);

                            if(item.getIs_varian().equals("1")) {
                                // untuk varian, notify semuanya
                                int ct = 0;
                                // Redraws rows with this item's id, stopping soon after the first
                                // match. With one match at i, rows i to i+9 are checked; further
                                // matches end the scan sooner because ct grows faster.
                                for(int i = 0; i < current.size(); i++) {
                                    if(current.get(i).getId_item().equals(item.getId_item())) {
                                        ct++;
                                        itemAdapter.notifyItemChanged(i, item);
                                    }
                                    if(ct > 0) {
                                        ct++;
                                        // hanya tampil 10 notify update
                                        if(ct > 10) {
                                            break;
                                        }
                                    }
                                }
                            } else {
                                itemAdapter.notifyItemChanged(pos, item);

                            }
                            selectedAdapter.notifyDataSetChanged();
                            checkEmpty();


                            // Check jika akhirnya tidak ada item
                            if(selectedItems.size() == 0)
                            {
                                llSum.setVisibility(View.GONE);
                            }

                            KeyboardUtils.hideKeyboard(getContext());
                            dialog.dismiss();
                        }
                    }).show();

            // The keyboard opens 100 ms after show(), on the price field when it is editable and
            // on the quantity field otherwise.
            if(item.getIs_allow_change_price().contentEquals("1")) {
                etPrice.postDelayed(() -> {
                    showKeyboardForPrice(etPrice);
                }, 100);
            } else {
                etJumlah.postDelayed(() -> {
                    showKeyboardForQty(etJumlah);
                }, 100);
            }
        } catch (Exception e)
        {
            //
        }
    }

    /**
     * Empties an entry and gives its stock back. Variants call restoreVariantStock once per
     * started unit, since the loop bound is a double: 2.5 runs three times. The matching loaded
     * row gets its jumlah set to the old quantity and goes through adjustStock to 0. Example for
     * non-variants: quantity 3, stock 4 gives stock 7.
     */
    private void removeItem(Item item) {
        double qty = item.getJumlah();

        // Khusus varian
        if(item.getIs_varian().equals("1")) {
            for (int i = 0; i < qty; i++) {
                restoreVariantStock(item);
            }
        }

        // jumlah is cleared before the basket search, so the basket entry is removed with quantity
        // 0.
        item.setJumlah(0);

        for (int i = 0; i< selectedItems.size(); i++) {
            if (item.equals(selectedItems.get(i))) {

                selectedItems.remove(i);
                checkEmpty();

                for (int j = 0; j < allItems.size(); j++) {
                    if (item.getId_item().equals(allItems.get(j).getId_item())) {
                        if (item.getId_stok().equals(allItems.get(j).getId_stok())) {
                            // Update field
                            allItems.get(j).setJumlah(qty);
                            // adjustStock measures from the restored old quantity to 0, then the
                            // row's jumlah is cleared so the list shows it unselected.
                            adjustStock(allItems.get(j), 0);
                            allItems.get(j).setJumlah(0);
                            itemAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }

        }
        selectedAdapter.notifyDataSetChanged();
        updateSumButton();

        if(selectedItems.size() == 0)
        {
            llSum.setVisibility(View.GONE);
        }
    }

    /**
     * Only empties the list; callers must refresh the adapters and totals themselves.
     */
    public void clearSelected() {
        selectedItems.clear();
    }
    /**
     * Folds the basket into the loaded rows. Each row with the same id_item and id_stok as a
     * basket entry is replaced by that entry, so both lists share one object. Then each variant
     * entry's batch allocation is taken off the matching batch rows. Material names are attached
     * when showMaterial is set.
     */
    private void refreshStockFromSelected() {

        MaterialDao repoMaterial = new MaterialDao(getActivity());
        List<Item> lVarian = new ArrayList<>();
        for(int i = 0; i< allItems.size(); i++) {
            Item item1 = allItems.get(i);

            // A harga_ori of "0" means it was never set, so it starts equal to harga.
            if(item1.getHarga_ori().equals("0")) {
                item1.setHarga_ori(item1.getHarga());
            }

            for(int j = 0; j < selectedItems.size(); j++) {
                Item item2 = selectedItems.get(j);

                if(item1.getId_item().equals(item2.getId_item())) {
                    if(item1.getId_stok().equals(item2.getId_stok())) {
                        // Sharing the object means a later quantity change in either list shows in
                        // both.
                        allItems.set(i, item2);

                        if(item2.getIs_varian().equals("1")) {
                            lVarian.add(item2);
                        }
                        break;
                    }
                }
            }

            if(showMaterial) {
                String materials = repoMaterial.getMaterialsForItem(item1.getId_item());
                item1.setStr_material(materials);
            }
        }


        // Kurangi stok kulakan batch sesuai alokasi varian terpilih
        for(int i = 0; i < lVarian.size(); i++) {
            // Example: a variant allocation of 2 on batch X lowers X's stok_kulakan by 2 on every
            // loaded row with that id_stok.
            Item item1 = lVarian.get(i);
            List<StockVarian> listStockVarian2 = item1.getListStockVarian();
            for (int l = 0; l < listStockVarian2.size(); l++) {
                StockVarian stockVarian = listStockVarian2.get(l);
                for (int m = 0; m < allItems.size(); m++) {
                    Item itemBatch = allItems.get(m);

                    if (itemBatch.getId_stok().equals(stockVarian.getId_stok())) {

                        double jumlahPembelianVarian = NumberUtils.toDouble(stockVarian.getJumlah());
                        double stokCache = NumberUtils.toDouble(itemBatch.getStok_kulakan()) - jumlahPembelianVarian;

                        // update stok kulakan dari allItems
                        itemBatch.setStok_kulakan(NumberUtils.toPlainString(stokCache));
                    }
                }
            }
        }
    }


    /**
     * Flag 1 replaces the list and fetches everything from offset 0 up to offset + PAGE_SIZE. Flag
     * 2 appends the next PAGE_SIZE rows at offset. Each load folds the basket in afterwards and
     * saves the previous row count before taking a new snapshot. Exceptions, such as a null
     * result, end the method quietly.
     */
    private void loadItems(int flag, String search) {
        try {

            // Kosongkan items untuk pencarian
            if(flag == 1) {
                allItems.clear();
            }


            List<Item> result;

            if(flag == 1)
            {
                // Example: at offset 100, a reload fetches 150 rows from 0, so a list scrolled to
                // page 3 comes back with all three pages.
                int limit = offset + PAGE_SIZE;
                result = itemRepo.listPaged(search, limit, 0);
            }
            else
            {
                result = itemRepo.listPaged(search, PAGE_SIZE, offset);
                // A null or empty next page steps offset and page back, not below 0 and 1, so the
                // next scroll retries the same page.
                if(result == null) {
                    offset-=PAGE_SIZE;
                    page--;
                    if(offset < 0) offset = 0;
                    if(page <= 0) page = 1;
                } else if (result.size() <= 0) {
                    offset-=PAGE_SIZE;
                    page--;
                    if(offset < 0) offset = 0;
                    if(page <= 0) page = 1;
                }
            }

            // Tandai item sudah tersinkron
            for(int i=0; i<result.size(); i++) {
                // Fresh rows are marked "x" so the scroll listener's sync pass skips them.
                result.get(i).setNeed_sync("x");
            }

            // atur jika kosong
            if(!(result.size() <= 0)) {
                // An empty result on either flag sets endReached, which stops scroll paging until
                // resetPaging.
                allItems.addAll(result);
            } else {
                endReached = true;
            }

            // Runs after every load so newly fetched rows reflect basket quantities and variant
            // allocations.
            refreshStockFromSelected();

            // Daftar item
            itemAdapter.notifyDataSetChanged();
            // lastItemCount gets the old snapshot size before current is replaced; the scroll
            // listener compares the two.
            lastItemCount = current.size(); current = itemAdapter.getItems();

        }
        catch (Exception e)
        {
            //
        }
    }

    /**
     * Mengembalikan alokasi stok varian sebanyak jumlah_varian item
     * ke stok kulakan batch di allItems.
     */
    private void restoreVariantStock(Item item) {
        // One call gives back jumlah_varian units. It walks the allocation from the last entry
        // backward, emptying entries until the amount is used up. Example: jumlah_varian 3 with
        // allocations A 2 and B 2 empties B (+2 to B's stock), then takes 1 from A (+1 to A's
        // stock).
        double qty = NumberUtils.toDouble(item.getJumlah_varian());

        List<StockVarian> listStockVarian = item.getListStockVarian();
        // The early break on qty at most 0 stops once the whole amount has been returned.
        for (int i = listStockVarian.size() - 1; i >= 0; i--) {

            if (qty <= 0) break;

            StockVarian v = listStockVarian.get(i);
            String id_stok = v.getId_stok();
            double jumlah = NumberUtils.toDouble(v.getJumlah());

            // Jika qty <= jumlah
            if (jumlah >= qty) {
                // With enough in this entry, it keeps the rest. In merged mode the amount goes to
                // the first non-variant row with the same id_item; otherwise to every loaded row
                // with this id_stok.
                v.setJumlah(String.valueOf(jumlah - qty));
                for(int j=0; j<allItems.size(); j++) {
                    Item itemBatch = allItems.get(j);

                    // Input langsung ke buffer allItems
                    if(settings.getItemUseStockGabung().equals("1")) {
                        if (itemBatch.getId_item().equals(item.getId_item())) {
                            // Hanya yang non varian yang dihitung stok kulakan
                            if (!itemBatch.getIs_varian().equals("1")) {
                                double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + qty;
                                itemBatch.setStok_kulakan(String.valueOf(stok));
                                break;
                            }
                        }
                    } else {
                        // Berdasarkan id_stok, agar efek langsung ke ui
                        if (id_stok.equals(itemBatch.getId_stok())) {
                            double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + qty;
                            itemBatch.setStok_kulakan(String.valueOf(stok));
                        }
                    }
                }
                break;
            }

            // Jika stok_varian lebih kecil dari qty, seluruh stok_varian dikembalikan dan sisa qty diproses batch berikutnya
            qty = qty - jumlah;
            // With too little in this entry, it is emptied, all of it is returned, and the
            // remainder carries over to the next earlier entry.
            v.setJumlah("0");

            for(int j=0; j<allItems.size(); j++) {
                Item itemBatch = allItems.get(j);

                // Input langsung ke buffer allItems
                if(settings.getItemUseStockGabung().equals("1")) {
                    if (itemBatch.getId_item().equals(item.getId_item())) {
                        // Hanya yang non varian yang dihitung stok kulakan
                        if (!itemBatch.getIs_varian().equals("1")) {
                            double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + jumlah;
                            itemBatch.setStok_kulakan(String.valueOf(stok));
                            break;
                        }
                    }
                } else {
                    // Berdasarkan id_stok, agar efek langsung ke ui
                    if (id_stok.equals(itemBatch.getId_stok())) {
                        double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + jumlah;
                        itemBatch.setStok_kulakan(String.valueOf(stok));
                    }
                }
            }

        }

        // The changed allocation is saved through DiscountCalculator and the list is redrawn.
        item.setListStockVarian(listStockVarian);
        DiscountCalculator.saveVariants(getActivity(), item, listStockVarian);
        itemAdapter.notifyDataSetChanged();
    }
    /**
     * Mengembalikan alokasi stok varian sebanyak qtyJumlahDikurangi
     * ke stok kulakan batch di allItems, dipanggil dari decrementItemBy.
     */
    private void consumeVariantStock(Item item, double qtyJumlahDikurangi) {

        // Same backward walk and stock return as restoreVariantStock, but the amount is passed in;
        // decrementItemBy passes jumlah_varian times the units removed.
        double qty = qtyJumlahDikurangi;

        List<StockVarian> listStockVarian = item.getListStockVarian();
        for (int i = listStockVarian.size() - 1; i >= 0; i--) {

            if (qty <= 0) break;

            StockVarian v = listStockVarian.get(i);
            String id_stok = v.getId_stok();
            double jumlah = NumberUtils.toDouble(v.getJumlah());

            // Jika qty <= jumlah (cukup stock_varian)
            if (jumlah >= qty) {
                // Same split as restoreVariantStock: merged mode credits the item's first
                // non-variant row, other modes credit each row with this id_stok.
                v.setJumlah(String.valueOf(jumlah - qty));

                for(int j=0; j<allItems.size(); j++) {
                    Item itemBatch = allItems.get(j);

                    // Input langsung ke buffer allItems
                    if(settings.getItemUseStockGabung().equals("1")) {
                        if (itemBatch.getId_item().equals(item.getId_item())) {
                            // Hanya yang non varian yang dihitung stok kulakan
                            if (!itemBatch.getIs_varian().equals("1")) {
                                double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + qty;
                                itemBatch.setStok_kulakan(String.valueOf(stok));
                                break;
                            }
                        }
                    } else {
                        // Berdasarkan id_stok, agar efek langsung ke ui
                        if (id_stok.equals(itemBatch.getId_stok())) {
                            double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + qty;
                            itemBatch.setStok_kulakan(String.valueOf(stok));
                        }
                    }
                }

                break;
            }

            // Jika stok_varian lebih kecil dari qty, seluruh stok_varian dikembalikan dan sisa qty diproses batch berikutnya
            qty = qty - jumlah;
            v.setJumlah("0");

            for(int j=0; j<allItems.size(); j++) {
                Item itemBatch = allItems.get(j);

                // Input langsung ke buffer allItems
                if(settings.getItemUseStockGabung().equals("1")) {
                    if (itemBatch.getId_item().equals(item.getId_item())) {
                        // Hanya yang non varian yang dihitung stok kulakan
                        if (!itemBatch.getIs_varian().equals("1")) {
                            double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + jumlah;
                            itemBatch.setStok_kulakan(String.valueOf(stok));
                            break;
                        }
                    }
                } else {
                    // Berdasarkan id_stok, agar efek langsung ke ui
                    if (id_stok.equals(itemBatch.getId_stok())) {
                        double stok = NumberUtils.toDouble(itemBatch.getStok_kulakan()) + jumlah;
                        itemBatch.setStok_kulakan(String.valueOf(stok));
                    }
                }
            }

        }

        item.setListStockVarian(listStockVarian);
        DiscountCalculator.saveVariants(getActivity(), item, listStockVarian);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Always animated; callers pass View.VISIBLE or View.GONE.
     */
    private void setBasketVisibility(int visibility) {
        animateVisibility(cvViewBasket, visibility);
    }
    /**
     * Checks whether jumlahNeeded more units can be taken. It is true when stock tracking is off
     * or the item's is_stok is "0". Variants defer to hasVariantStock. Other items need
     * stok_kulakan minus the request to stay at or above 0: stock 0.5 with a request of 1 fails.
     */
    private boolean hasStock(Item item, double jumlahNeeded) {

        // Tanpa cek stok
        if(!settings.getItemUseStock().equals("1"))
        {
            return true;
        }
        // jika tidak menggunakan stok
        if(item.getIs_stok().equals("0")) {
            return true;
        }

        // Variants skip the row's own stok_kulakan and use the batch availability from
        // DiscountCalculator.
        if(item.getIs_varian().equals("1")) {
            return hasVariantStock(item, jumlahNeeded);
        }

        if(NumberUtils.toDouble(item.getStok_kulakan()) - jumlahNeeded < 0)
        {
            return false;
        }

        return true;
    }

    /**
     * Checks a new total quantity. The current jumlah is added back because stok_kulakan already
     * excludes it: stock 2 with 3 held allows up to 5.
     */
    private boolean hasEnoughStock(Item item, double jumlahNeeded) {

        // Tanpa cek stok
        if(!settings.getItemUseStock().equals("1"))
        {
            return true;
        }
        // jika tidak menggunakan stok
        if(item.getIs_stok().equals("0")) {
            return true;
        }

        if(item.getIs_varian().equals("1")) {
            return hasVariantStock(item, jumlahNeeded);
        }

        // Fails only when the new total is above stock plus the units already held.
        if(NumberUtils.toDouble(item.getStok_kulakan()) + item.getJumlah() < jumlahNeeded)
        {
            return false;
        }

        return true;
    }

    /**
     * The stock must cover jumlahNeeded times jumlah_varian. For example, 2 variant units of 6
     * each need 12 available.
     */
    private boolean hasVariantStock(Item item, double jumlahNeeded) {
        double fakeStock = DiscountCalculator.getAvailableStock(getActivity(), item, selectedItems);
        double jumlahVarianPerUnit = NumberUtils.toDouble(item.getJumlah_varian());

        // Stok harus cukup untuk jumlah varian dikali isi per varian
        if (fakeStock < jumlahNeeded * jumlahVarianPerUnit) {
            // Availability comes from DiscountCalculator given the whole basket.
            return false;
        }

        return true;
    }

    /**
     * Menyinkronkan stok kulakan di allItems dari hasil stok pembelian.
     */
    private void syncStockFromBatches(List<StockPurchase> listStockPurchases, List<StockVarian> listStockVarian) {
        // Copies batch stock from the purchase list onto loaded rows. In merged mode all batches
        // are summed and written to the first non-variant row of the item. Otherwise each batch's
        // stock is written to the first row with its id_stok.
        if(settings.getItemUseStockGabung().equals("1")) {

            // id_item ends as the last entry's item id; an empty list leaves it null and no row
            // matches.
            String id_item = null;
            double totalStokKulakan = 0;

            // Total stok pembelian per item
            for (int i = 0; i < listStockPurchases.size(); i++) {

                StockPurchase stockPurchase = listStockPurchases.get(i);
                id_item = stockPurchase.getItemId();

                double stockPurchaseStock = NumberUtils.toDouble(stockPurchase.getStock());
                totalStokKulakan+=stockPurchaseStock;

            }

            // update efek ke buffer allItems non varian yg sama dengan id_item
            for(int i = 0; i < allItems.size(); i++) {
                // Only the first non-variant row of that item receives the total.
                Item item = allItems.get(i);
                if(item.getId_item().equals(id_item)) {
                    if(!item.getIs_varian().equals("1")) {

                        // set stok setelah pembelian ini
                        item.setStok_kulakan(String.valueOf(totalStokKulakan)); // total stok kulakan item
                        break;
                    }
                }
            }
        }
        else {
            // Each batch updates only the first loaded row with that id_stok; rows not loaded are
            // skipped.
            for (int i = 0; i < listStockPurchases.size(); i++) {

                StockPurchase stockPurchase = listStockPurchases.get(i);
                String id_stok = stockPurchase.getStockId();

                double stockPurchaseStock = NumberUtils.toDouble(stockPurchase.getStock());

                for(int j=0; j<allItems.size(); j++) {
                    Item item = allItems.get(j);
                    if(item.getId_stok().equals(id_stok)) {

                        // Set stok setelah pembelian ini
                        item.setStok_kulakan(String.valueOf(stockPurchaseStock));
                        break;
                    }
                }
            }
        }

        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Mengalokasikan stok varian untuk item, lalu menyinkronkan stok kulakan di allItems.
     */
    private void allocateVariantStock(Item item) {

        // Allocates the item's current jumlah over purchase batches and saves it. Purchases are
        // then read again so syncStockFromBatches sees stock after this allocation; reusing the
        // earlier list would show the state before it.
        double availableStock = DiscountCalculator.getAvailableStock(getActivity(), item, selectedItems);
        List<StockPurchase> listStockPurchases = DiscountCalculator.getStockPurchases(getActivity(), item, selectedItems);

        List<StockVarian> listStockVarian = item.getListStockVarian();
        listStockVarian = DiscountCalculator.allocateVariants(getActivity(), item, listStockVarian, listStockPurchases, availableStock, item.getJumlah());
        item.setListStockVarian(listStockVarian);
        DiscountCalculator.saveVariants(getActivity(), item, listStockVarian);

        // sync fake stok
        listStockPurchases = DiscountCalculator.getStockPurchases(getActivity(), item, selectedItems);
        // The batch stock is written into allItems, and the list is redrawn inside
        // syncStockFromBatches.
        syncStockFromBatches(listStockPurchases, listStockVarian);

    }

    private static void dismissStockAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private static void dismissStockAlertNested(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Does no background work. onPostExecute runs on the main thread after the queued task
     * finishes, which moves the drawer close past the rest of onViewCreated. Errors, for example a
     * detached fragment, are swallowed.
     */
    @SuppressLint("StaticFieldLeak")
    private class CloseDrawerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        /**
         * Closes the host's drawer from the start edge with animation.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
            } catch (Exception e)
            {
                //
            }
        }
    }

    /**
     * Public so the host can call it; onViewCreated calls it when a barcode is waiting. It reads
     * and clears the stored barcode first, so the barcode is used at most once. It then follows
     * the same path as a camera scan and also opens the sum panel.
     */
    public void loadPendingItem() {
        try {
            suppressSearch = true;
            // The stored value is cleared before use, so a failure below does not leave it to run
            // again.
            String brcd = AppPreferences.getInstance(getActivity()).getBrcdStr();
            AppPreferences.getInstance(getActivity()).setBrcdStr("");
            // An empty barcode only restores keyboard input and search, then returns.
            if (NumberUtils.isEmpty(brcd)) {
                suppressSearch = false;
                etSearchItem.setShowSoftInputOnFocus(true);
                return;
            }

            ((VNvg) requireActivity()).barcodeBuffer="";
            // The host's barcode buffer is emptied before the lookup. Any exception shows a
            // not-found toast, and the lines after the catch still restore input and search.
            Item item = itemRepo.findByBarcode(brcd);
            etSearchItem.setText(brcd);

            llSearch.setVisibility(View.VISIBLE);

            loadItems(1, searchFilter);
            // Unlike a camera scan, this opens the sum panel so the added line is in view.
            llSum.setVisibility(View.VISIBLE);
            llSum.clearFocus();
            highlightItem(item);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error: not found", Toast.LENGTH_SHORT).show();
        }
        etSearchItem.setShowSoftInputOnFocus(true);
        suppressSearch = false;

    }

    /**
     * Does nothing beyond a toast when the basket is empty. Each basket entry is checked first:
     * any deleted item aborts with a no-data toast, and any quantity that stock no longer covers
     * aborts with an alert. Only then are list_item, total and an optional id_pelanggan sent to
     * VCrt.
     */
    public void checkout() {
        if (hasItemsToCheckout()) {
            Intent intent = new Intent(getActivity(), VCrt.class);

            // Checks happen in basket order and the first failure returns, so later entries are
            // not checked.
            for(int i=0; i < selectedItems.size(); i++) {
                Item item = selectedItems.get(i);
                if(item.getIs_delete().equals("1"))
                {
                    Toast.makeText(getActivity(), R.string.no_data_found, Toast.LENGTH_SHORT).show();
                    return;
                } else
                {

                    // Cek stok
                    if (!hasEnoughStock(item, item.getJumlah())) {
                        // tampil popup error: stok tidak cukup
                        String errorMessage = getResources().getString(R.string.stock_is_not_enough);
                        new AlertDialog.Builder(requireActivity())
                                .setMessage(errorMessage)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }
                }
            }

            // The basket goes as Gson JSON; onCheckoutResult may send it back under the same key.
            intent.putExtra("list_item", new Gson().toJson(selectedItems));
            intent.putExtra("total", total);
            if(customer != null)
            {
                intent.putExtra("id_pelanggan", customer.getId_pelanggan());
            }

            checkoutLauncher.launch(intent);
        }
    }
    /**
     * total comes from DiscountCalculator over the basket. The count label shows basket rows, not
     * units: 2 rows of 5 show 2.
     */
    public void updateTotals() {
        total = DiscountCalculator.getTotal(selectedItems);
        tvTotalPrice.setText(formatter.formatCurrency(total));
        tvJumlahItem.setText(String.valueOf(selectedItems.size()));

        // Only shows the customer and search buttons, when resumeFlag is set and app.cachedToken
        // is longer than 5 characters; nothing here hides them. A null app throws, and checkEmpty
        // swallows it.
        if(resumeFlag && app.cachedToken.length() > 5) {
            btnAddCustomer.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads only the basket size; the views are not touched.
     */
    public boolean hasSelectedItems() {
        return selectedItems.size() > 0;
    }

    /**
     * Like search modes 1 and 3 but without the group bar; opening focuses the field and enables
     * the soft keyboard for it.
     */
    public void toggleSearchBar() {
        if(llSearch.getVisibility() == View.VISIBLE) {
            llSearch.setVisibility(View.GONE);
            etSearchItem.setShowSoftInputOnFocus(false);
            KeyboardUtils.hideKeyboard(getContext(), etSearchItem);
        } else {
            llSearch.setVisibility(View.VISIBLE);
            etSearchItem.setShowSoftInputOnFocus(true);
            etSearchItem.requestFocus();
        }
    }
    /**
     * Shows the fill-the-item toast when the basket is empty, so callers need no message of their
     * own.
     */
    public boolean hasItemsToCheckout() {
        if (selectedItems.size() == 0 ) {
            Toast.makeText(getActivity(), R.string.fill_the_item, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Removes the global layout listener added by registerKeyboardListener before the view goes
     * away. A reattach registers it again in onViewCreated.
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
     * Fails fast with a ClassCastException that includes the context's text when the host does not
     * implement QuickAddListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (QuickAddListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MyInterface ");
        }
    }
}
