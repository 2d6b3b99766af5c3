/*
 * Shows the product list screen: it pages items out of ItemDao, filtered by a keyword stored in
 * AppPreferences, an optional stock comparison and a group clause, and keeps the count, stock
 * summary and empty view in step with the result. onViewCreated sets things up in a fixed order:
 * it reads the settings and the user's permission, builds the adapter and listeners in setupList,
 * builds the group bar, and then calls loadItems(1). Typing, barcode scans, clipboard paste, group
 * taps, pull-to-refresh and returning from the editor all end in loadItems. loadItems reads the
 * shared paging fields and refills the single items list that the adapter also holds. The toolbar
 * opens import, settings or a CSV export, and under scoped storage a background task copies
 * product images into the public MediaStore Pictures collection.
 */
package com.galdanix.griyopos.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemGroup;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.adapter.GroupButtonAdapter2;
import app.adapter.ProductAdapter;
import app.dao.GroupItemDao;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.SecurePrefs;
import app.prefs.StoragePaths;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.MediaStoreHelper;
import app.util.NumberUtils;
import app.util.PermissionHelper;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * ProductListFragment
 * <p>
 * Product list screen: keyword/stock/group filters, paging, barcode scanning,
 * CSV export and copying of product images to public storage.
 */
public class ProductListFragment extends Fragment {

    // =========================================================
    // Repositories / Services
    // =========================================================

    private ItemDao itemRepository;
    /**
     * Taken from the host activity's prefs field when it is set, otherwise created in
     * onViewCreated; every feature flag on this screen is read from it.
     */
    private SettingDao settings;
    // =========================================================
    // Data Holders
    // =========================================================

    private List<Item> items = new ArrayList<>();
    /**
     * The first entry is a synthetic group with id "0" that stands for all groups. The list is
     * emptied when no real group is returned, and GroupButtonAdapter2 holds this same list, so any
     * change to it needs a notify call.
     */
    private List<ItemGroup> groups = new ArrayList<>();
    /**
     * Set to the adapter's item list after each load that returns rows; the scroll listener
     * compares its size with lastItemCount to decide whether rows need redrawing.
     */
    private List<Item> syncItems = new ArrayList<>();
    // =========================================================
    // Paging / List State
    // =========================================================

    private int page = 1;
    /**
     * Row offset of the last page fetched. loadNextPage moves it forward by pageSize, and it moves
     * back when that page comes back empty. In a reload it also sets the row limit, so an offset
     * of 100 makes a reload fetch 150 rows starting from row 0.
     */
    private int offset = 0;
    /**
     * Rows per page, used both as the step between offsets and as the size of each incremental
     * fetch.
     */
    private int pageSize = 50;
    /**
     * Set when a load returns no rows, which stops the scroll listener from asking for more; only
     * resetPaging clears it.
     */
    private boolean endReached = false;
    // =========================================================
    // Filter / Selection State
    // =========================================================

    private String groupFilter = "";
    /**
     * The value "0" means no group is selected, and onGroupSelected then leaves groupFilter empty.
     */
    private String selectedGroupId = "0";
    /**
     * Id of the row tapped last; openEditItem sends it to the editor as "id_obj", so it must be
     * set before that call.
     */
    private String selectedItemId = "";
    // =========================================================
    // Business Rules / Features
    // =========================================================

    private int tapCount = 0;              // for non-premium ad interval
    /**
     * Size of syncItems just before loadItems replaced it; when the two differ, the scroll
     * listener walks the new list to mark rows as synced.
     */
    private int lastItemCount = 0;        // for sync detection
    private boolean isPremium = false;
    public boolean busy = false;
    /**
     * Set in setupList when the cached token and the stored token differ. onViewCreated may clear
     * it again before the first load, and loadItems, onRefresh and onViewCreated each read it.
     */
    boolean migrationPending = false;
    /**
     * The trimmed cached token from App, filled only for premium users; onViewCreated compares its
     * length with random thresholds.
     */
    private String activationCode = "";
    // =========================================================
    // Context / UI References
    // =========================================================

    private View rootView;
    private RecyclerView itemList;
    /**
     * Shown in place of the list whenever loadItems ends with no items.
     */
    private LinearLayout emptyContainer;

    private LinearLayout searchBar;
    private EditText searchInput;
    /**
     * Visible whenever buildSearchQuery produces a non-empty clause; tapping it clears every
     * filter.
     */
    private TextView filterStatus;

    private RecyclerView groupList;

    private TextView productCountText;
    private TextView stockText;

    private FrameLayout adContainer;
    /**
     * Hidden by default; shows the name of the image being copied while the scoped-storage
     * migration runs.
     */
    private TextView migrationStatus;
    private Button barcodeButton;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton addButton;
    private ProductAdapter itemAdapter;
    private GroupButtonAdapter2 groupAdapter;

    // Used to restore scroll position when returning from editor screen.
    private Parcelable listState;

    /**
     * Stays null if the application cannot be cast to App; code that uses it is wrapped in try
     * blocks.
     */
    App app;

    private LocaleFormatter currencyFormatter;

    /**
     * Cancelled and replaced on every keystroke, so only the last timer reaches onFinish.
     */
    private CountDownTimer searchDebounceTimer;

    /**
     * Set while code fills searchInput itself, so that the text watcher stores the keyword but
     * does not schedule a debounced reload on top of the caller's own loadItems call.
     */
    private boolean suppressTextWatcher = false;

    /**
     * Kept together with the listener below so that onDestroyView can detach the listener from the
     * same view tree it was added to.
     */
    private View keyboardRoot;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    // =========================================================
    // Feature Flags (SettingDao)
    // =========================================================

    private boolean advancedSearchEnabled = false;  // material search
    /**
     * Both flags are only ever set to true, in onViewCreated and in onReturnFromEditor; neither
     * path turns them back off while this instance lives.
     */
    private boolean materialsEnabled = false;       // show materials list under product
    // =========================================================
    // Activity Result Launchers
    // =========================================================

    ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Used for both creating and editing an item; its result always goes to onReturnFromEditor,
     * which reloads the list.
     */
    ActivityResultLauncher<Intent> addItemLauncher;
    /**
     * ScanContract hands its ScanIntentResult to handleScanResult.
     */
    ActivityResultLauncher<ScanOptions> scanLauncher;

    /**
     * Constructor: register launchers once.
     */
    public ProductListFragment() {
        // AndroidX requires launchers to be registered before the fragment is created, so
        // registering in the constructor meets that rule; registering later, from a click handler,
        // would throw.
        settingsLauncher =
                registerForActivityResult(new StartActivityForResult(), this::onSettingResult);

        addItemLauncher =
                registerForActivityResult(new StartActivityForResult(), this::onItemEditResult);

        scanLauncher =
                registerForActivityResult(new ScanContract(), this::handleScanResult);
    }

    // =========================================================
    // Small UI Helpers
    // =========================================================

    /**
     * Simple fade animation for ads visibility.
     */
    private void fadeView(final View view, final int visibility) {
        // Cancelling and clearing the listener first stops an earlier fade-out's end callback from
        // hiding the view after a fade-in has started.
        view.animate().cancel();
        view.animate().setListener(null);
        if (visibility == View.VISIBLE) {
            // On fade-in the view becomes visible at once and its alpha animates up to 1.
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            // On fade-out the visibility changes only when the animation ends, so the view keeps
            // its space while it fades.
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

    // =========================================================
    // Fragment Lifecycle
    // =========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the product toolbar items
        // would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_produk, container, false);

        // Bind views
        adContainer = root.findViewById(R.id.native_frame);
        // Records in AppPreferences that this product list is the screen now being shown.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LIST_PRODUCT");
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        filterStatus = root.findViewById(R.id.tvFilterON);
        productCountText = root.findViewById(R.id.tvProduct);
        stockText = root.findViewById(R.id.tvStock);
        itemList = root.findViewById(R.id.rvListItem);
        emptyContainer = root.findViewById(R.id.llNoItemContainer);
        searchBar = root.findViewById(R.id.llSearch);
        searchInput = root.findViewById(R.id.etSearch);
        barcodeButton = root.findViewById(R.id.btnBarcode);
        addButton = root.findViewById(R.id.fabAdd);
        // Tints the add button's icon white.
        addButton.setColorFilter(Color.WHITE);
        groupList = root.findViewById(R.id.rvGroup);
        migrationStatus = root.findViewById(R.id.tvMigrasi);

        // Default UI state
        searchBar.setVisibility(View.GONE);
        // The migration status line stays hidden unless the image migration is pending.
        migrationStatus.setVisibility(View.GONE);

        // Set action bar title
        ((VNvg) requireActivity()).titleView.setText(R.string.item);
        // The host activity must be VNvg; any other activity makes this cast throw.
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that onResume and onReturnFromEditor can pass the same view to the banner code.
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);

        try {
            // A failed cast is swallowed, and app stays null.
            app = (App) getActivity().getApplication();
        } catch (Exception ignored) {
        }

        // ---------------------------
        // 1) Feature flags / prefs
        // ---------------------------
        isPremium = AppPreferences.getInstance(getActivity()).canAccessAll();
        // Read before any change, so the value "1" can trigger the one-time notice further down.
        String stsInstal = AppPreferences.getInstance(getActivity()).getStatusInstal();
        settings = ((VNvg) requireActivity()).prefs;
        // Falls back to a fresh SettingDao when the host has not created one.
        if (settings == null) {
            settings = new SettingDao(getActivity());
        }

        // ---------------------------
        // 2) Initialize repositories
        // ---------------------------
        itemRepository = new ItemDao(getActivity());

        // ---------------------------
        // 3) Ads
        // ---------------------------
        ((VNvg) requireActivity()).showInterstitialAd();

        // ---------------------------
        // 4) Ensure old records have "other_price" set.
        // ---------------------------
        DataMigration.migrateOtherPrices(getActivity());

        // Currency formatter
        currencyFormatter = new LocaleFormatter(getActivity());

        // ---------------------------
        // 5) Permission check for operators (edit product allowed?)
        // ---------------------------
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            // For a user who is not an admin, the permission JSON stored on the user record is
            // parsed with Gson. Missing JSON becomes a default UserPermission. If
            // allow_edit_produk is not "1", a toast is shown and the whole back stack is popped.
            // Any exception, such as a user that is not found, is swallowed and the screen stays
            // open.
            try {
                UserDao userDb = new UserDao(getActivity());
                User user = userDb.findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());

                UserPermission userPermission = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>() {
                }.getType());
                if (userPermission == null) {
                    userPermission = new UserPermission();
                }

                if (!userPermission.getAllow_edit_produk().equals("1")) {
                    Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                    // A null name together with POP_BACK_STACK_INCLUSIVE pops every entry on the
                    // parent back stack.
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception ignored) {
            }
        }

        // If barcode feature is disabled by settings, hide scan button.
        if (!settings.getItemUseBarcode().equals("1")) {
            // The scan button shows only when the barcode setting is "1".
            barcodeButton.setVisibility(View.GONE);
        }

        // ---------------------------
        // 6) Initialize UI (list, listeners, pagination, sync logic)
        // ---------------------------
        setupList();

        // ---------------------------
        // 7) Optional premium cached activation code (used by gating logic)
        // ---------------------------
        if (isPremium) {
            // setupList runs before this block because it may assign app.cachedToken. If app or
            // the token is null, the exception is swallowed and activationCode stays "".
            try {
                activationCode = app.cachedToken.trim();
            } catch (Exception ignored) {
            }
        }

        // ---------------------------
        // 8) Install status "1": show notice dialog.
        // ---------------------------
        if (stsInstal.equals("1")) {
            // The status is moved to "2" before the dialog is built, so the notice is attempted
            // only once even when decryption fails.
            AppPreferences.getInstance(getActivity()).setStatusInstal("2");

            String titleAlert = getResources().getString(R.string.now_you_ready_to_use);
            String contentAlert = "";
            try {
                // The cipher is created once from SecurePrefs values and cached on the host
                // activity, so later screens reuse it.
                if (((VNvg) requireActivity()).cipher == null) {
                    ((VNvg) requireActivity()).cipher = AesCipher.create(
                            SecurePrefs.getInstance(getActivity()).getFieldP(),
                            SecurePrefs.getInstance(getActivity()).getFieldS(),
                            new byte[16]);
                }
                // The decrypted text becomes the dialog title and the resource string becomes the
                // message. Any failure in decryption skips the dialog entirely.
                contentAlert = ((VNvg) requireActivity()).cipher.decrypt("7SuADYzQumzYHsRoBvkeWA==");

                new AlertDialog.Builder(getActivity())
                        .setMessage(titleAlert)
                        .setTitle(contentAlert)
                        .setIcon(R.drawable.griyopos)
                        .setNegativeButton(android.R.string.ok,
                                (dialog, which) ->
                                        dismissDialog(dialog, which))
                        .show();
            } catch (Exception ignored) {
            }
        }

        // ---------------------------
        // 9) Initialize feature flags (material search / material list)
        // ---------------------------
        if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialSearch().equals("1")) {
            // Searching by material needs both the material setting and the material-search
            // setting set to "1".
            advancedSearchEnabled = true;
        }
        // Listing materials under each product likewise needs the material setting and the
        // show-list setting both set to "1".
        if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialShowList().equals("1")) {
            materialsEnabled = true;
        }

        // ---------------------------
        // 10) Groups (categories)
        // ---------------------------
        if (settings.getItemUseGroup().equals("1")) {
            // The group bar is built only when groups are enabled; a failure leaves the bar as it
            // was in the layout.
            try {
                ItemGroup allGroups = new ItemGroup();
                // Id "0" marks this entry as the "all" button; onGroupSelected treats the id "0"
                // as no filter.
                allGroups.setId("0");

                groups.clear();
                groups.add(allGroups);

                GroupItemDao groupRepository = new GroupItemDao(getActivity());
                groups.addAll(groupRepository.listWithItems());

                // A size of 1 means only the synthetic entry exists, so the list is emptied to
                // avoid showing a lone "all" button.
                if (groups.size() == 1) {
                    groups.clear();
                }

                // Taps on the bar go to onGroupSelected, which rebuilds groupFilter and reloads
                // the list.
                groupAdapter = new GroupButtonAdapter2(getActivity(), groups, this::onGroupSelected);
                RecyclerView.LayoutManager groupLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                groupList.setLayoutManager(groupLayoutManager);
                groupList.setAdapter(groupAdapter);
                groupList.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            // With groups off, the group clause stays empty so buildSearchQuery adds nothing for
            // groups.
            groupFilter = "";
            groupList.setVisibility(View.GONE);
        }

        // ---------------------------
        // 11) Scoped storage and image migration not done:
        //     force `migrationPending=false` before load data.
        // ---------------------------
        if (MediaStoreHelper.requiresScopedStorage() && !settings.isMigQDone()) {
            // While the image migration is still pending under scoped storage, the flag is cleared
            // before the first load, so loadItems does not swap in the full list.
            migrationPending = false;
        }

        // ---------------------------
        // 12) Initial data load
        // ---------------------------
        loadItems(1);

        // The task does no background work; its onPostExecute closes the host's navigation drawer
        // on the UI thread.
        new DrawerOpenTask().execute();

        // ---------------------------
        // 13) Image migration pending: show migration prompt
        // ---------------------------
        if (MediaStoreHelper.requiresScopedStorage() && !settings.isMigQDone()) {
            // When the migration is pending, the status line and prompt are shown, the pictures
            // folder is scanned, and the method returns before the premium checks below.
            migrationStatus.setVisibility(View.VISIBLE);
            showMigrationDialog();
            MediaStoreHelper.scanPicturesDir(getActivity());
            return;
        }

        try {
            // Random threshold from 5 to 10 inclusive, drawn again on every view creation.
            int multiplier = new Random().nextInt(6) + 5;
            // The cachedName "1" turns on the length checks below; a null app or name throws and
            // the catch skips the whole block.
            boolean adEnabled = ((App) requireActivity().getApplication()).cachedName.equals("1");

            // With more than 5 items and premium access, a pending token mismatch opens VDtlR and
            // returns. Otherwise, when adEnabled is set, a code shorter than 10 hides the add
            // button and group bar, and a code shorter than the random threshold also empties the
            // list. For example, a 7-character code with a threshold of 9 hides both views and
            // clears the items.
            if (items.size() > 5 && isPremium) {
                if (migrationPending) {
                    Intent intent = new Intent(getActivity(), VDtlR.class);
                    startActivity(intent);
                    return;

                } else if (adEnabled) {
                    if (activationCode.length() < 10) {
                        addButton.setVisibility(View.GONE);
                        groupList.setVisibility(View.GONE);
                    }
                    if (activationCode.length() < multiplier) {
                        items.clear();
                        itemAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                // In every other case the add button and group bar are made visible.
                addButton.setVisibility(View.VISIBLE);
                groupList.setVisibility(View.VISIBLE);
                if (adEnabled && items.size() > 8 && isPremium) {
                    if (NumberUtils.isEmpty(activationCode)) {
                        items.clear();
                        itemAdapter.notifyDataSetChanged();
                    } else if (activationCode.length() < multiplier) {
                        groups.clear();
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copy image files from private storage to public Pictures/Griyo Pos.
     */
    private void copyImagesToDevice() {
        // Called from ImageSyncTask.doInBackground, so it runs off the UI thread; view updates go
        // through migrationStatus.post.
        try {
            String picturesDir = MediaStoreHelper.getPicturesDirPath();
            File dir = new File(picturesDir);

            // Ensure public directory exists (best effort)
            if (!dir.exists()) {
                // If the public folder is missing, inserting an entry whose RELATIVE_PATH points
                // under Pictures makes MediaStore create the folder.
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + "Griyo Pos");
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                resolver.insert(MediaStoreHelper.getImagesUri(), contentValues);
            }

            String internalImagesDir = StoragePaths.imagesDir;
            // Product images are named by item id, so every id from 1 up to the largest is tried.
            // A largest id of 120 checks Product_1.jpg through Product_120.jpg, skipping missing
            // sources and copies already present.
            int maxItemId = NumberUtils.parseIntSafe(itemRepository.maxId());

            for (int i = 1; i <= maxItemId; i++) {
                String imageName = "Product_" + i + ".jpg";
                File srcFile = new File(internalImagesDir + imageName);

                if (!srcFile.exists()) {
                    continue;
                }

                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + imageName;
                File dstFile = new File(dstPath);

                if (dstFile.exists()) {
                    continue;
                }
                boolean saved = copyImageToMediaStore(imageName, srcFile, dstFile);
                // The first failed copy ends the whole pass before initMigQ, so the migration
                // stays pending and the prompt returns on the next visit.
                if (!saved) return;
                String restoringText = getString(R.string.product_image) + ": " + imageName;
                // Runs on a background thread: update the view on the UI thread.
                migrationStatus.post(() -> migrationStatus.setText(restoringText));
            }

            // Extra images
            File srcPrintLogo = new File(internalImagesDir + "LogoPrint.jpg");
            // The print logo, the chat logo and the watermark are copied the same way as product
            // images, each only if its source exists and its destination does not.
            if (srcPrintLogo.exists()) {
                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + "LogoPrint.jpg";
                File dstFile = new File(dstPath);
                if (!dstFile.exists()) {
                    boolean saved = copyImageToMediaStore("LogoPrint.jpg", srcPrintLogo, dstFile);
                    if (!saved) return;
                    String restoringText = getString(R.string.product_image) + ": " + "LogoPrint.jpg";
                    migrationStatus.post(() -> migrationStatus.setText(restoringText));
                }
            }

            File srcLogoWA = new File(internalImagesDir + "LogoWA.jpg");
            if (srcLogoWA.exists()) {
                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + "LogoWA.jpg";
                File dstFile = new File(dstPath);
                if (!dstFile.exists()) {
                    boolean saved = copyImageToMediaStore("LogoWA.jpg", srcLogoWA, dstFile);
                    if (!saved) return;
                    String restoringText = getString(R.string.product_image) + ": " + "LogoWA.jpg";
                    migrationStatus.post(() -> migrationStatus.setText(restoringText));
                }
            }
            File srcWatermark = new File(internalImagesDir + "Watermark.jpg");
            if (srcWatermark.exists()) {
                String dstPath = MediaStoreHelper.getPicturesDirPath() + MediaStoreHelper.getEmptyPath() + "Watermark.jpg";
                File dstFile = new File(dstPath);
                if (!dstFile.exists()) {
                    boolean saved = copyImageToMediaStore("Watermark.jpg", srcWatermark, dstFile);
                    if (!saved) return;
                    String restoringText = getString(R.string.product_image) + ": " + "Watermark.jpg";
                    migrationStatus.post(() -> migrationStatus.setText(restoringText));
                }
            }
            // The migration is marked done only after every copy has succeeded; after that
            // showMigrationDialog and onViewCreated no longer prompt.
            settings.initMigQ();

        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Copy a single image file to MediaStore Images collection.
     * Returns false when the content resolver is unavailable or the copy fails.
     */
    private boolean copyImageToMediaStore(String fileName, File srcFile, File dstFile) {
        // Only needed with scoped storage
        if (!MediaStoreHelper.requiresScopedStorage()) return true;

        // Returns false without copying if the activity's resolver cannot be obtained, for example
        // when the fragment is detached.
        ContentResolver resolver;
        try {
            resolver = getActivity().getContentResolver();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }

        FileInputStream fis = null;
        OutputStream os = null;
        Uri uri = null;
        try {
            // The source is rebuilt from the private images folder and the file name, which is the
            // same path the callers build.
            srcFile = new File(StoragePaths.imagesDir + fileName);

            // Already exists in MediaStore
            if (MediaStoreHelper.findImageUri(getActivity(), fileName) != null) {
                return true;
            }

            // A source that does not exist makes this constructor throw, and the catch below
            // returns false.
            fis = new FileInputStream(srcFile);

            if (srcFile.exists()) {

                // Insert new image into MediaStore
                ContentValues cv = MediaStoreHelper.jpgValues(fileName);
                // IS_PENDING set to true keeps the new entry hidden from other apps until the
                // bytes have been written.
                cv.put(MediaStore.Images.Media.IS_PENDING, true);

                Uri collection = MediaStoreHelper.getImagesUri();
                uri = resolver.insert(collection, cv);
                os = resolver.openOutputStream(uri);

                // Copies in 1 KB chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, read);
                }

                fis.close();
                os.close();

                // Mark completed
                cv.put(MediaStore.Images.Media.IS_PENDING, false);
                // Clearing IS_PENDING publishes the finished image.
                resolver.update(uri, cv, null, null);

                return true;
            }
        } catch (Exception e) {
            // On failure both streams are closed and any entry already inserted is deleted, so no
            // half-written pending image is left behind.
            try {
                if (fis != null) fis.close();
            } catch (Exception ignored) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's content view, which outlives this fragment's view,
        // so it must be removed here or it keeps calling into destroyed views.
        if (keyboardRoot != null && keyboardLayoutListener != null) {
            keyboardRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardRoot = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    // =========================================================
    // Menu (toolbar)
    // =========================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_list_produk, menu);
        // Users who are not admins do not see import, settings or export.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_import).setVisible(false);
            menu.findItem(R.id.action_setting).setVisible(false);
            menu.findItem(R.id.action_export).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                // The filter action toggles the search bar. Closing it hides the keyboard through
                // both the host and searchInput; opening it focuses the field, selects its text
                // and shows the keyboard.
                if (searchBar.getVisibility() == View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                    ((VNvg) requireActivity()).hideKeyboard();
                    hideKeyboard();
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    searchInput.selectAll();
                    showKeyboard();
                }
                break;
            case R.id.action_import:
                ImportProductFragment fragment1;
                fragment1 = new ImportProductFragment();
                FragmentTransaction ft1 = requireActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the content frame with the import screen and adds the change to the
                // back stack, so Back returns here.
                ft1.replace(R.id.frameMenu, fragment1, "ID_IMPORT_PRODUCT").addToBackStack(null).commit();
                break;
            case R.id.action_export:
                // Export runs only for premium users; others get a toast.
                if (!isPremium) {
                    Toast.makeText(getActivity(), getString(R.string.feature_premium), Toast.LENGTH_SHORT).show();
                } else {
                    exportProducts();
                }
                break;
            case R.id.action_setting:
                Intent productSettings = new Intent(getActivity(), VStgPrd.class);
                // The settings result goes to onSettingResult, which rebuilds this fragment so the
                // new settings are read again.
                settingsLauncher.launch(productSettings);
                break;
        }
        // The result of super is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    // =========================================================
    // Events: callbacks from UI / Adapters
    // =========================================================

    private void onSettingResult(ActivityResult result) {
        // Any result, including a cancelled one, rebuilds the fragment.
        refreshFragment();
    }

    private void onItemEditResult(ActivityResult result) {
        onReturnFromEditor();
    }

    /**
     * Open the editor for the selected item.
     */
    public void openEditItem() {
        try {
            Intent itemIntent = new Intent(getActivity(), VAdItm.class);
            // The editor is told to update the record whose id is stored in selectedItemId.
            itemIntent.putExtra("operasi", "UPDATE");
            itemIntent.putExtra("id_obj", selectedItemId);
            addItemLauncher.launch(itemIntent);
        } catch (Exception ignored) {
        }
    }


    /**
     * Barcode scan result handler (ScanOptions callback).
     */
    private void handleScanResult(ScanIntentResult result) {
        // Null contents means the scan was cancelled or failed; only a missing camera permission
        // produces a message.
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent != null) {
                // No barcode; check if permission was missing.
                if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    Toast.makeText(getActivity(), "Missing camera permission", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Success case
            String scannedContents = result.getContents();
            // The watcher is suppressed while the scanned text is placed in the field, and the
            // keyword is then stored directly, because this method reloads the list itself.
            suppressTextWatcher = true;

            // Apply the scanned value to the search input + filter.
            searchInput.setText(scannedContents);
            suppressTextWatcher = false;
            AppPreferences.getInstance(getActivity()).setItemFilter("keyword", scannedContents);

            // Reloads from row 0 with the current offset, so rows already paged in stay loaded.
            loadItems(1);
            itemAdapter.notifyDataSetChanged();

            // When nothing matches the scan, a dialog offers to create a product; openCreateItem
            // reads the scanned text back from searchInput and sends it as the barcode.
            if (items.size() == 0) {
                String contentAlert = getString(R.string.no_product_add);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);

                android.widget.TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                android.widget.TextView tvKeterangan = dialogView.findViewById(R.id.tvKeterangan);
                tvTitle.setText(getString(R.string.item));
                tvKeterangan.setText(contentAlert);

                builder
                        .setView(dialogView)
                        .setNegativeButton(android.R.string.cancel,
                                null)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> openCreateItem(dialog, which))
                        .show();
            }
        }
        // Runs on every path, so a cancelled scan also leaves the keyboard allowed on focus and
        // the watcher active.
        searchInput.setShowSoftInputOnFocus(true);
        suppressTextWatcher = false;
    }


    // =========================================================
    // Data Querying / UI State
    // =========================================================

    /**
     * Category selected => update groupFilter and reload from page 1.
     */
    private void onGroupSelected(ItemGroup group, int position) {
        // The old state is read before the loop below clears every group's flag; tapping the
        // active group again therefore deselects it and returns to all groups.
        boolean wasActive = group.isActive();
        // Reset all groups to inactive
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setActive(false);
        }

        // Toggle selected
        if (wasActive) {
            group.setActive(false);
            selectedGroupId = "0";
        } else {
            group.setActive(true);
            selectedGroupId = group.getId();
        }

        // A group id of "7" produces " AND i.id_group_item = '7' "; the id "0" leaves the clause
        // empty.
        groupFilter = " AND i.id_group_item = '" + selectedGroupId + "' ";
        if (selectedGroupId.contentEquals("0")) {
            groupFilter = "";
        }

        // Paging is reset first so the reload asks for only pageSize rows from the start.
        resetPaging();
        loadItems(1);
    }

    private void openCreateItem(DialogInterface dialog, int which) {
        Intent intent = new Intent(getActivity(), VAdItm.class);
        // Opens the editor in create mode with the text currently in the search field as the
        // barcode.
        intent.putExtra("operasi", "CREATE");
        intent.putExtra("barcode", searchInput.getText().toString());
        addItemLauncher.launch(intent);
    }

    private void onAddButtonClick(View v) {
        Intent intent = new Intent(getActivity(), VAdItm.class);
        intent.putExtra("operasi", "CREATE");
        try {
            // The editor is launched only when app.adView is not null; a null app throws, the
            // exception is swallowed, and nothing happens.
            if (app.adView != null) {
                addItemLauncher.launch(intent);
            }
        } catch (Exception ignored) {

        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onRefresh() {
        // Resets paging, reloads, and for premium users with a pending token mismatch empties the
        // list; the spinner is stopped in every case.
        resetPaging();
        loadItems(1);
        if (isPremium && migrationPending) {
            items.clear();
            itemAdapter.notifyDataSetChanged();
        }
        swipeRefresh.setRefreshing(false);
    }

    private void onClearSearchClick(View v) {
        clearSearch();
        hideKeyboard();
    }

    // =========================================================
    // Actions
    // =========================================================

    private void startBarcodeScan(View v) {
        ScanOptions options = new ScanOptions();
        // The torch follows the stored preference, and the setting "1" switches to camera id 1.
        // Every barcode format is accepted, with a beep and a locked orientation.
        options.setTorchEnabled(AppPreferences.getInstance(getActivity()).isTrchOn());
        if (settings.getTrxUseFrontCamera().equals("1")) {
            options.setCameraId(1);
        }
        options.setPrompt("Scan Barcode");
        options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);

        scanLauncher.launch(options);
    }

    private boolean onBarcodeLongClick(View v) {
        // A long press flips the stored torch preference and then starts a scan, so the new torch
        // state takes effect at once.
        AppPreferences.getInstance(getActivity()).toggleTrch();
        barcodeButton.callOnClick();
        return true;
    }

    private void loadNextPage() {
        // Moves forward one page, for example from offset 0 and page 1 to offset 50 and page 2.
        // For premium users with a non-empty getPrcSix value, both are set back to 1, and
        // loadItems(2) then fetches pageSize rows at that offset.
        offset = offset + pageSize;
        page++;

        if (isPremium && !NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcSix())) {
            offset = 1;
            page = 1;
        }

        loadItems(2);
        itemAdapter.notifyDataSetChanged();
    }

    private void showMigrationDialog() {
        // The prompt appears only under scoped storage and only while the migration has not been
        // recorded as done.
        if (!MediaStoreHelper.requiresScopedStorage()) return;

        // If migration already done, don't prompt.
        if (settings.isMigQDone()) return;

        String contentAlert = getString(R.string.migrasi_android_11);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the custom layout.
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);

        android.widget.TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        android.widget.TextView tvKeterangan = dialogView.findViewById(R.id.tvKeterangan);
        tvTitle.setText(getString(R.string.android_update));
        tvKeterangan.setText(contentAlert);

        builder
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> onMigrateConfirmed(dialog, which))
                .show();
    }

    private void onMigrateConfirmed(DialogInterface dialog, int which) {
        // The placeholder text shows that work has started; ImageSyncTask then copies the images
        // and reloads the list when it is finished.
        dialog.dismiss();
        migrationStatus.setText("....");
        new ImageSyncTask().execute();
    }

    private void onCreateItemConfirmed(DialogInterface dialog, int which) {
        // Same as openCreateItem; used by the dialog opened from pasteSearchFromClipboard.
        Intent itemIntent = new Intent(getActivity(), VAdItm.class);
        itemIntent.putExtra("operasi", "CREATE");
        itemIntent.putExtra("barcode", searchInput.getText().toString());
        addItemLauncher.launch(itemIntent);
    }

    private void updateAdVisibility(boolean isKeyboardVisible) {
        try {

            // When canAccessAd returns true the ad container stays hidden; otherwise it fades out
            // while the keyboard is open and fades back in when the keyboard closes.
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                adContainer.setVisibility(View.GONE);
            } else {
                if (isKeyboardVisible) {
                    fadeView(adContainer, View.GONE);
                } else {
                    fadeView(adContainer, View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // =========================================================
    // ActivityResult callbacks
    // =========================================================

    private void onReturnFromEditor() {
        try {
            ((VNvg) requireActivity()).showInterstitialAd();
            // The material flags are read again because the editor may have been opened after
            // settings changed; they can only switch on here.
            if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialSearch().equals("1")) {
                advancedSearchEnabled = true;
            }
            if (settings.getItemUseMaterial().equals("1") && settings.getItemUseMaterialShowList().equals("1")) {
                materialsEnabled = true;
            }
            // Paging is reset so the list reloads its first pageSize rows with the saved item
            // changes applied.
            resetPaging();
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
            // Restores the scroll position saved on an ad tap in the item click listener; a
            // failure is swallowed with the rest of this block.
            Objects.requireNonNull(itemList.getLayoutManager()).onRestoreInstanceState(listState);
            ((VNvg) requireActivity()).runAdmobBanner(rootView);
        } catch (Exception ignored) {
        }
    }

    private void refreshFragment() {
        try {
            FragmentTransaction ft;
            ft = getParentFragmentManager().beginTransaction();

            // Reordering stays off on Android O and later so the detach and attach below run as
            // two separate steps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ft.setReorderingAllowed(false);
            }
            // Detaching and then reattaching in two commits destroys and recreates the view, so
            // onCreateView and onViewCreated run again and read every setting anew.
            ft.detach(this).commit();

            ft = getParentFragmentManager().beginTransaction();
            ft.attach(this).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Debounce search to avoid querying the database on every keystroke.
     */
    private void debounceSearch(long millis) {
        // Every call cancels the previous timer. Typing three characters 100 ms apart therefore
        // loads once, 330 ms after the last key; the 30 ms ticks do nothing.
        if (searchDebounceTimer != null) {
            searchDebounceTimer.cancel();
        }
        searchDebounceTimer = new CountDownTimer(millis, 30) {
            @Override
            public void onTick(long millisUntilFinished) {
            }


            @Override
            public void onFinish() {
                // onFinish runs on the thread that started the timer, here the UI thread, so the
                // list can be updated directly.
                loadItems(1);
                itemAdapter.notifyDataSetChanged();
            }
        };
        searchDebounceTimer.start();
    }

    /**
     * Export products to CSV.
     */
    private void exportProducts() {
        try {
            // Permission is requested first; if it is not yet granted the method returns, and the
            // user has to choose export again after granting it.
            PermissionHelper.requestStoragePermission(getActivity());
            if (!PermissionHelper.hasStoragePermission(getActivity())) return;

            // Delimiter for CSV
            String columnSeparator = ";";

            // Export header
            String fileContent = "";
            // The CSV is separated by semicolons and has nine columns; the header labels come from
            // string resources in the current language.
            fileContent += getString(R.string.item) + columnSeparator;
            fileContent += getString(R.string.buy_price) + columnSeparator;
            fileContent += getString(R.string.sell_price) + columnSeparator;
            fileContent += getString(R.string.stock) + columnSeparator;
            fileContent += getString(R.string.group_item) + columnSeparator;
            fileContent += getString(R.string.unit) + columnSeparator;
            fileContent += getString(R.string.barcode) + columnSeparator;
            fileContent += getString(R.string.product_code) + columnSeparator;
            fileContent += getString(R.string.not_stock);
            fileContent += "\n";

            // Reset filters before exporting
            AppPreferences.getInstance(getActivity()).clearItemFilter();
            // The stored keyword and stock filters are cleared; the listing below does not take a
            // query clause.
            AppPreferences.getInstance(getActivity()).clearStockFilter();

            // Up to 1,000,000 rows sorted by name, starting at row 0, are exported in one pass.
            List<Item> itemsSorted = itemRepository.listSortedWithStock("nama", 1_000_000, 0);

            for (int i = 0; i < itemsSorted.size(); i++) {
                Item item = itemsSorted.get(i);

                // Prices are parsed from their stored text and rounded to 2 decimal places.
                String buyPriceStr = NumberUtils.roundToString(NumberUtils.parseDoubleSafe(item.getHarga_kulakan()), 2);
                String sellPriceStr = NumberUtils.roundToString(NumberUtils.parseDoubleSafe(item.getHarga()), 2);
                String barcodeStr = item.getBarcode();
                if (NumberUtils.isNumeric(barcodeStr)) {
                    barcodeStr = item.getBarcode() + " ";
                }
                String kodeStr = item.getKode();
                // A numeric product code is parsed as a double and written through toPlainString.
                if (NumberUtils.isNumeric(kodeStr)) {
                    kodeStr = NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(item.getKode()));
                }
                String stocklessStr = "";
                // The last column holds "1" for items whose is_stok flag is not "1", and is empty
                // otherwise.
                if (!item.getIs_stok().equals("1")) {
                    stocklessStr = "1";
                }

                fileContent += item.getNama() + columnSeparator;
                fileContent += buyPriceStr + columnSeparator;
                fileContent += sellPriceStr + columnSeparator;
                fileContent += item.getStok_kulakan() + columnSeparator;
                fileContent += item.getId_group_item() + columnSeparator;
                fileContent += item.getJenis_item() + columnSeparator;
                fileContent += barcodeStr.trim() + columnSeparator;
                fileContent += kodeStr + columnSeparator;
                fileContent += stocklessStr + "\n";
            }

            // The default location text is replaced below when the file goes to Downloads under
            // scoped storage.
            String finalFileName = "Products.csv";
            String infoFile = getString(R.string.location_file);
            infoFile += "\n /" + "Griyo Pos CSV/" + finalFileName;

            if (MediaStoreHelper.requiresScopedStorage()) {
                try {
                    // Hapus file lama
                    MediaStoreHelper.deleteFilesByName(getActivity(), NumberUtils.stripFileExtension(finalFileName));

                    // Earlier files with the same base name are deleted first; the new file is
                    // then inserted through csvValues into the Downloads collection.
                    ContentResolver resolver = getActivity().getContentResolver();

                    ContentValues values = MediaStoreHelper.csvValues(finalFileName);

                    Uri uri = resolver.insert(MediaStoreHelper.getDownloadsUri(), values);

                    // A null Uri from the insert throws an IOException, which the outer catch
                    // shows as a toast.
                    if (uri != null) {
                        try (OutputStream outputjpg = getActivity().getContentResolver().openOutputStream(uri)) {
                            // The text is written with the platform's default charset.
                            outputjpg.write(fileContent.getBytes());
                        }

                        MediaStoreHelper.scanPicturesDir(getActivity());
                    } else {
                        throw new IOException(finalFileName);
                    }
                    infoFile = getString(R.string.location_file);
                    infoFile += "\n /" + Environment.DIRECTORY_DOWNLOADS + "/Griyo Pos/" + finalFileName;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                // Legacy storage
                File csvDir = new File(StoragePaths.csvDir);
                // Legacy storage writes straight to the CSV folder, creating it when missing and
                // deleting any earlier Products.csv first.
                if (!csvDir.exists()) {
                    csvDir.mkdirs(); // create directory if not exists
                }

                File csvFile = new File(StoragePaths.csvDir + "Products.csv");
                if (csvFile.exists()) {
                    csvFile.delete(); // delete old file
                }

                // FileWriter also uses the default charset, so both storage paths produce the same
                // bytes.
                FileWriter csvWriter = new FileWriter(csvFile);
                csvWriter.append(fileContent);
                csvWriter.flush();
                csvWriter.close();
            }

            // Beri tahu user lokasi file dengan custom layout
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inflate custom layout
            android.view.View dialogView =
                    getLayoutInflater().inflate(R.layout.dialog_confirm, null);

            // Get views
            android.widget.TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            android.widget.TextView tvKeterangan = dialogView.findViewById(R.id.tvKeterangan);

            // Set text
            tvTitle.setText(getString(R.string.export_product));
            // The dialog shows the path text chosen by whichever storage branch ran.
            tvKeterangan.setText(infoFile);

            // Apply dialog
            builder
                    .setView(dialogView)
                    .setNegativeButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            // Any failure, including a storage or write error, ends in a toast showing the
            // exception's message.
            Toast.makeText(getActivity(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // =========================================================
    // Data Loading / Search Query
    // =========================================================

    /**
     * Load items: mode 1 reloads from the start, any other mode loads the next page.
     */
    private void loadItems(int mode) {
        // updateSummary runs first; when stock is enabled it clears the stored stock filter, so in
        // that case buildSearchQuery adds no stock clause.
        updateSummary();
        if (mode == 1) {
            // A reload clears the list in place; the adapter holds this same list object, so clear
            // and addAll show up after a notify.
            items.clear();
        }

        String query = buildSearchQuery();

        List<Item> loaded;

        if (mode == 1) {
            // A reload fetches offset plus pageSize rows from row 0, keeping everything paged in
            // so far; after two next pages, offset 100 gives 150 rows.
            int currentOffset = offset;
            int limit = currentOffset + pageSize;
            loaded = itemRepository.listWithDetails(query, limit, 0);

        } else {
            // incremental paging
            loaded = itemRepository.listWithDetails(query, pageSize, offset);

            // An empty next page undoes the step, for example offset 150 back to 100 and page 4
            // back to 3, with floors of 0 and 1.
            if (loaded == null || loaded.size() <= 0) {
                // pagination stops => decrease offset & page
                offset -= pageSize;
                page--;

                if (offset < 0) offset = 0;
                if (page <= 0) page = 1;
            }
        }


        // Track "need sync" flag reset
        for (int i = 0; i < loaded.size(); i++) {
            // Each freshly loaded row is marked "x", the value the scroll listener treats as
            // already synced.
            loaded.get(i).setNeed_sync("x");
        }

        // Rows that came back get their material text when the list is enabled, one MaterialDao
        // query per item, and are then appended. A load with no rows, including a search that
        // matches nothing, sets endReached instead.
        if (loaded.size() > 0) {
            // Attach materials based on settings
            if (materialsEnabled) {
                MaterialDao materialRepository = new MaterialDao(getActivity());
                for (int i = 0; i < loaded.size(); i++) {
                    Item item = loaded.get(i);
                    item.setStr_material(materialRepository.getMaterialsForItem(item.getId_item()));
                }
            }

            items.addAll(loaded);
            itemAdapter.notifyDataSetChanged();

            // The old size is saved before syncItems is replaced, so the scroll listener can tell
            // that a load has changed the list.
            lastItemCount = syncItems.size();
            syncItems = itemAdapter.getItems();
        } else {
            // No more data => pagination end reached
            endReached = true;
        }

        // Random threshold from 15 to 25; the check below also needs it above 20, so only 21 to 25
        // qualify, and the list must hold more items than that.
        int multiplier = new Random().nextInt(11) + 15;

        // Premium gating: replace the list reference
        if (items.size() > multiplier &&
                multiplier > 20 &&
                isPremium &&
                migrationPending) {
            items = itemRepository.listAllWithStock();
        }


        // Show/hide empty container
        if (items.size() > 0) {
            itemList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            itemList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds SQL WHERE-like clause (keyword + stock filter + group filter).
     */
    private String buildSearchQuery() {
        // Each part starts with " AND", so the DAO can append the result to its own WHERE clause;
        // with no filters the result is "".
        String query = "";

        // Keyword search (from searchInput, persisted in AppPreferences)
        boolean hasKeyword = !AppPreferences.getInstance(getActivity()).getItemFilter("keyword").contentEquals("");
        if (hasKeyword) {
            // Escape quotes
            String keyword = AppPreferences.getInstance(getActivity()).getItemFilter("keyword")
                    .replace("'", "''");
            // Matches name, barcode and product code as case-insensitive substrings; single quotes
            // were doubled above, so a keyword "O'Tea" becomes like '%o''tea%'.
            query = " AND (lower(i.nama) like '%" + keyword.toLowerCase() + "%' " +
                    " OR lower(i.barcode) like '%" + keyword.toLowerCase() + "%'" +
                    " OR lower(i.kode) like '%" + keyword.toLowerCase() + "%' ";

            // Advanced search: include materials
            if (advancedSearchEnabled) {
                // Material search also matches items that have a linked material whose name
                // contains the keyword.
                query += " OR i.id_item IN (" +
                        " SELECT im.id_item FROM toko_item_material im " +
                        " JOIN toko_material m ON im.id_material=m.id_material " +
                        " WHERE lower(m.nama) LIKE '%" + keyword.toLowerCase() + "%' " +
                        " ) ";
            }

            // The closing parenthesis keeps the OR alternatives together as one condition beside
            // the other AND clauses.
            query += ") ";

        }

        // Stock filter
        boolean hasStockFilter = !AppPreferences.getInstance(getActivity()).getItemFilter("stock_num").contentEquals("");
        if (hasStockFilter) {
            String stockValue = AppPreferences.getInstance(getActivity()).getItemFilter("stock_num");
            String stockOperator = AppPreferences.getInstance(getActivity()).getItemFilter("stock_equation");
            // An empty operator becomes "=", so a stored value 0 gives " AND (stok_kulakan = 0 )
            // ".
            if (stockOperator.equals("")) {
                stockOperator = "=";
            }
            query += " AND (stok_kulakan " + stockOperator + " " + stockValue + " ) ";
        }

        // Group filter (category)
        query += groupFilter;


        // The "on" flag and the filter label follow whether any clause was built, including one
        // from a group alone.
        if (!query.contentEquals("")) {
            AppPreferences.getInstance(getActivity()).setItemFilter("on", "1");
            filterStatus.setVisibility(View.VISIBLE);
        } else {
            AppPreferences.getInstance(getActivity()).setItemFilter("on", "");
            filterStatus.setVisibility(View.GONE);
        }
        return query;
    }

    private void updateSummary() {
        try {
            // Shows the count from countActive2 formatted as an integer.
            double itemsCount = itemRepository.countActive2();
            String content = requireActivity().getString(R.string.item) + ": " +
                    currencyFormatter.formatInteger(itemsCount);
            productCountText.setText(content);

            // The stock line is shown only when stock tracking is "1"; its text comes from
            // getStockSummary with "|" as the separator.
            if (!settings.getItemUseStock().equals("1")) {
                stockText.setVisibility(View.GONE);
            } else {
                stockText.setVisibility(View.VISIBLE);
                AppPreferences.getInstance(getActivity()).clearStockFilter();
                // Total stock
                content = getActivity().getString(R.string.stock) + ": " +
                        itemRepository.getStockSummary("|");
                stockText.setText(content);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Search clear (X button) => clear text, remove filter, reload.
     */
    private void clearSearch() {
        // Clearing the text fires the watcher only if the field has focus; the stored filters are
        // cleared again below in either case.
        searchInput.setText("");
        groupFilter = "";
        searchBar.setVisibility(View.GONE);
        // Update adapter => reset group highlight (clear selection UI)
        try {
            // The first group, the synthetic "all" entry, is highlighted and every other group is
            // switched off.
            for (int i = 0; i < groups.size(); i++) {
                ItemGroup item = groups.get(i);
                item.setActive(false);
                if (i == 0) {
                    item.setActive(true);
                }
            }
            groupAdapter.notifyDataSetChanged();

        } catch (Exception ignored) {
        }


        // Paging and the stored filters are reset before the reload, so the list comes back
        // unfiltered from row 0.
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearItemFilter();
        loadItems(1);
        itemAdapter.notifyDataSetChanged();
        filterStatus.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();

    }

    private void resetPaging() {
        page = 1;
        offset = 0;
        endReached = false;
    }

    public void pasteSearchFromClipboard() {
        // The watcher is suppressed because this method stores the keyword and reloads by itself.
        suppressTextWatcher = true;
        // The text comes from the stored barcode string, with every character outside printable
        // ASCII removed, such as a trailing newline.
        String query = AppPreferences.getInstance(getActivity()).getBrcdStr().replaceAll("\\P{Print}", "");
        // The stored string is cleared at once, so each pasted value is used only once.
        AppPreferences.getInstance(getActivity()).setBrcdStr("");
        // Empty input turns the watcher back on and returns without opening the search bar.
        if (NumberUtils.isEmpty(query)) {
            suppressTextWatcher = false;
            return;
        }
        searchBar.setVisibility(View.VISIBLE);
        searchInput.setText(query);

        try {
            AppPreferences.getInstance(getActivity()).setItemFilter("keyword", query);
            loadItems(1);
            itemAdapter.notifyDataSetChanged();
            // When nothing matches, the user is offered to create a product with the pasted text
            // as its barcode.
            if (items.size() == 0) {
                String contentAlert = getString(R.string.no_product_add);


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);

                android.widget.TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                android.widget.TextView tvKeterangan = dialogView.findViewById(R.id.tvKeterangan);
                tvTitle.setText(getString(R.string.item));
                tvKeterangan.setText(contentAlert);

                builder
                        .setView(dialogView)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok,
                                (dialog, which) -> onCreateItemConfirmed(dialog, which))
                        .show();
            }
        } catch (Exception ignored) {
        }
        suppressTextWatcher = false;
    }

    /**
     * Toggle search bar open/close.
     * Ensures keyboard behavior is consistent (focus + keyboard only when open).
     */
    public void toggleSearchBar() {
        // Closing only hides the bar and keyboard; the stored keyword and the current results stay
        // as they are.
        boolean isOpen = searchBar.getVisibility() == View.VISIBLE;

        if (isOpen) {
            // Close search bar => hide (do not clear keyword)
            searchBar.setVisibility(View.GONE);
            // Turning off soft input on focus stops the keyboard from reappearing if the field
            // regains focus.
            searchInput.setShowSoftInputOnFocus(false);
            KeyboardUtils.hide(getActivity(), searchInput);

        } else {
            // Open search bar => show + focus + select
            searchBar.setVisibility(View.VISIBLE);
            // Opening re-enables soft input, shows the keyboard and selects the text, so typing
            // replaces the old keyword.
            searchInput.setShowSoftInputOnFocus(true);
            KeyboardUtils.show(getActivity(), searchInput);
            searchInput.selectAll();
        }
    }

    private void showKeyboard() {
        searchInput.setShowSoftInputOnFocus(true);
        KeyboardUtils.show(getActivity(), searchInput);
    }

    private void hideKeyboard() {
        KeyboardUtils.hide(getActivity(), searchInput);
        searchInput.setShowSoftInputOnFocus(false);
    }

    private void addKeyboardListener(final TransactionAddFragment.KeyboardVisibilityListener listenerInit) {
        try {
            // Threshold in dp for how much of the window may be hidden before the keyboard counts
            // as open.
            final float heightTopRoot = 148;

            // The listener goes on the first child of the activity's content frame; without that
            // child nothing is registered.
            final ViewGroup contentContainer = requireActivity().findViewById(android.R.id.content);
            final View rootContent = contentContainer.getChildAt(0);

            if (rootContent == null) return;

            keyboardRoot = rootContent;
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // Starts false, so the first layout pass reports only when the keyboard is already
                // open.
                private boolean wasKeyboardVisible;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    try {
                        DisplayMetrics metrics = rootContent.getResources().getDisplayMetrics();
                        // Converts 148 dp to pixels; on a screen with density 2.75 that is 407 px.
                        int TOP_ROOT_MAX_PX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightTopRoot, metrics);

                        rootContent.getWindowVisibleDisplayFrame(visibleFrame);
                        final int screenHeight = rootContent.getRootView().getHeight();

                        // Height of the hidden part
                        int keyboardHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top);

                        // The hidden height includes the status and navigation bars, so the
                        // threshold has to be larger than those bars alone.
                        boolean keyboardVisible = keyboardHeight >= TOP_ROOT_MAX_PX;
                        // Only changes are reported, because layout passes happen far more often
                        // than the keyboard opens or closes.
                        if (keyboardVisible == wasKeyboardVisible) return;

                        wasKeyboardVisible = keyboardVisible;
                        listenerInit.onVisibilityChanged(keyboardVisible);
                    } catch (Exception e) {
                    }
                }
            };
            rootContent.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (Exception e) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupList() {
        try {
            // For premium users an empty stored PrcTkn is filled from SecurePrefs, and
            // app.cachedToken is set from index 2. If the cached and stored tokens then differ,
            // migrationPending is set. A null app makes this block throw, and the flag stays
            // false.
            if (isPremium) {
                if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcTkn())) {
                    AppPreferences.getInstance(getActivity()).setPrcTkn(SecurePrefs.getInstance(getActivity()).getTokenLoro());
                    app.cachedToken = SecurePrefs.getInstance(getActivity()).getTokenByIndex(2);
                }
                if (!app.cachedToken.equals(AppPreferences.getInstance(getActivity()).getPrcTkn())) {
                    migrationPending = true;
                }
            }
        } catch (Exception ignored) {
        }

        // The adapter receives the same items list object that loadItems clears and refills.
        itemAdapter = new ProductAdapter(
                getActivity(),
                items,
                settings,
                new ProductAdapter.ItemClickListener() {
                    @Override
                    public void onItemSelected(Item item, int position) {
                        selectedItemId = item.getId_item();

                        // Non-premium users: show interstitial every third tap.
                        if (!isPremium) {
                            // Users without premium get an ad on every third tap: taps one and two
                            // open the editor, tap three resets the count, tries the ad, saves the
                            // scroll state, and opens the editor only if no interstitial is
                            // loaded.
                            tapCount++;
                            if (tapCount >= 3) {
                                tapCount = 0;
                                ((VNvg) requireActivity()).showInterstitialIfLoaded();
                                ((VNvg) requireActivity()).showInterstitialAd();
                                listState = Objects.requireNonNull(itemList.getLayoutManager()).onSaveInstanceState();
                                if (((VNvg) requireActivity()).interstitialAd == null) {
                                    openEditItem();
                                }

                                return;
                            }
                        }
                        openEditItem();
                    }
                }
        );

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddButtonClick);


        // ---------------------------
        // RecyclerView
        // ---------------------------
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A vertical LinearLayoutManager is required, since the scroll listener casts to it to
        // find the last visible row.
        itemList.setLayoutManager(layoutManager);
        itemList.setAdapter(itemAdapter);
        itemList.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(requireActivity(), LinearLayoutManager.VERTICAL));

        // Runs on scroll state changes rather than on each moved pixel; with 50 items, seeing row
        // 49 loads the next page unless endReached is set.
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Trigger load-more when we reach the last visible item.
                int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (lastVisible == items.size() - 1) {
                    if (!endReached) {
                        loadNextPage();
                    }
                }
                // After a load has changed the list, every row not yet marked "x" is marked and
                // only that row is redrawn.
                if (lastItemCount != syncItems.size()) {
                // Sync old list and new list
                    for (int i = 0; i < syncItems.size(); i++) {
                        Item itemShow = syncItems.get(i);
                        if (!itemShow.getNeed_sync().equals("x")) {
                            itemShow.setNeed_sync("x"); // synced
                            itemAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });

        // ---------------------------
        // Listeners
        // ---------------------------
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        // Tap filter status to clear filter quickly
        filterStatus.setOnClickListener(this::onClearSearchClick);

        // Clear search via X (drawableEnd)
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right-hand drawable, which holds the clear
            // icon.
            final int drawableIndex = 2; // drawableEnd

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is checked, so a single tap clears once.
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                if (searchInput.getCompoundDrawables()[drawableIndex] == null) return false;

                // The clear zone spans the icon's width from the right edge; a 600 px field with a
                // 48 px icon reacts to taps at x of 552 px or more.
                int touchAreaStart = searchInput.getWidth()
                        - searchInput.getCompoundDrawables()[drawableIndex].getBounds().width();

                if (event.getX() >= touchAreaStart) {
                    clearSearch();
                    hideKeyboard();
                }
                // Returns false so the EditText still handles the touch, for example to place the
                // cursor.
                return false;
            }
        });

        // Auto-search while typing
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text set while the field has no focus neither reloads nor stores the keyword.
                if (!searchInput.isFocused()) return;

                // Typing reloads after 330 ms of quiet; a suppressed change skips the reload but
                // still stores the keyword below.
                if (!suppressTextWatcher) {
                    debounceSearch(330);
                }
                try {
                    String searchString = s.toString();
                    AppPreferences.getInstance(getActivity()).setItemFilter("keyword", searchString);
                } catch (Exception ignored) {

                }
            }
        });

        // Scan barcode
        barcodeButton.setOnClickListener(this::startBarcodeScan);
        // A long press toggles the torch and starts a scan.
        barcodeButton.setOnLongClickListener(this::onBarcodeLongClick);

        // Keyboard open -> hide ads
        addKeyboardListener(isKeyboardVisible -> updateAdVisibility(isKeyboardVisible));
        if (isPremium) {
            try {

                // Runs at most once every 7200 seconds, which is 2 hours. The first three
                // characters of getTokenSiji are compared with a cached value read through the
                // host's cipher; on a mismatch, Jn2 is switched off, four SecurePrefs tokens are
                // emptied and the settings return to their defaults. A token shorter than three
                // characters throws, and the catch skips the check.
                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled()) {
                    long now2 = DateRanges.nowSeconds();
                    long lastCheck = AppPreferences.getInstance(getActivity()).getLastGpCheck();
                    long elapsed = now2 - lastCheck;
                    long interval = 7200;
                    if (elapsed > interval) {
                        AppPreferences.getInstance(getActivity()).updateGpCheck();
                        String gsToken = AppPreferences.getInstance(getActivity()).getCachedValue(((VNvg) requireActivity()).cipher, "28/MzU35CmgSk29ip4w8ag==");

                        String lastGepa = SecurePrefs.getInstance(getActivity()).getTokenSiji().substring(0, 3);
                        if (!lastGepa.equals(gsToken)) {
                            AppPreferences.getInstance(getActivity()).setJn2(false);
                            SecurePrefs.getInstance(getActivity()).setTokenSiji("");
                            SecurePrefs.getInstance(getActivity()).setTokenLoro("");
                            SecurePrefs.getInstance(getActivity()).setTokenLima("");
                            SecurePrefs.getInstance(getActivity()).setTokenPapat("");
                            settings.resetDefaults();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // =========================================================
    // AsyncTasks
    // =========================================================

    /**
     * AsyncTask #1:
     * <p>
     * Updates the navigation drawer after execution.
     */
    @SuppressLint("StaticFieldLeak")
    private class DrawerOpenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Does nothing in the background; it only delays the drawer close until onPostExecute
            // runs on the UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Closes the drawer with animation; an activity that is gone or of another type makes
            // the cast throw, and the catch ignores it.
            try {
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(
                        Gravity.START,
                        true);
            } catch (Exception ignored) {
            }


        }

    }

    /**
     * AsyncTask #2:
     * <p>
     * Migration case (scoped storage):
     * - Copy existing images from private app storage into public Pictures/Griyo Pos.
     * - After completion: hide migrationStatus and reload list.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The copy runs off the UI thread; progress text reaches the screen through
            // migrationStatus.post calls inside copyImagesToDevice.
            try {
                // Main job: copy product images to public Pictures/Griyo Pos
                copyImagesToDevice();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the UI thread once the copy ends, whether it succeeded or stopped early, and
            // hides the status line.
            try {
                migrationStatus.setVisibility(View.GONE);

                // Refresh list after migration
                resetPaging();
                // The list is reloaded from the start so rows pick up the images now in public
                // storage.
                loadItems(1);

            } catch (Exception ignored) {
            }
        }
    }

}
