/*
 * Shows a paged, searchable list of materials and opens an editor activity to create or update
 * one. On view creation the fragment checks the user's edit permission, wires the list, search
 * field, swipe refresh and add button in initViews, then loads the first page. Every load goes
 * through loadMaterials, which reads the search keyword from AppPreferences via resolveKeyword and
 * fills the shared items list shown by ProductAdapter2. Callers reset paging before a fresh load
 * and notify the adapter afterwards. Keyboard visibility, watched on the activity's content view,
 * fades a native ad frame out and back in.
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
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Material;
import com.galdanix.griyopos.model.Selection;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import app.adapter.ProductAdapter2;
import app.dao.MaterialDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.KeyboardUtils;
import app.util.LocaleFormatter;
import app.util.NumberUtils;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MaterialListFragment extends Fragment {
    private TextView filterOnText;
    private TextView totalText;
    private EditText searchField;
    private RecyclerView recyclerView;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar loadingProgress;
    private FloatingActionButton addButton;
    private SwipeRefreshLayout swipeRefresh;

    private ProductAdapter2 adapter;
    /**
     * The same list object is passed to ProductAdapter2 and is only cleared or appended to here,
     * never replaced, so the adapter needs notifyDataSetChanged after each change.
     */
    private List<Material> items = new ArrayList<>();
    private List<Selection> otherItems = new ArrayList<>();

    /**
     * page counts loaded pages from 1, and offset is the row offset of the latest page fetch;
     * loadNextPage advances both, and loadMaterials rolls them back when that page comes back
     * empty.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 100;
    /**
     * Set once a fetch returns no rows; the scroll listener stops requesting pages until
     * resetPaging clears it.
     */
    private boolean reachedEnd = false;
    public boolean loaded = false;
    /**
     * Holds the id of the last tapped material for openUpdateEditor, not the search text, which
     * lives in AppPreferences.
     */
    private String keyword = "";

    /**
     * Counts row taps for users without full access; every second tap goes through the
     * interstitial path.
     */
    private int tapCount = 0;

    private LocaleFormatter numberFormatter;
    private MaterialDao materialDao;

    private FrameLayout nativeAdFrame;
    private View rootView;

    /**
     * Kept so onDestroyView can detach the layout listener from the activity's content view, which
     * outlives this fragment's views.
     */
    private View keyboardRootChild;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Registering in the constructor meets the rule that registerForActivityResult runs before the
     * fragment is created; editorLauncher has no field initializer, so this assignment is not
     * overwritten.
     */
    public MaterialListFragment() {
        editorLauncher = registerForActivityResult(
                new StartActivityForResult(),
                this::onEditorResult
        );
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.list_object, container, false);

        nativeAdFrame = (FrameLayout) view.findViewById(R.id.native_frame);

        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_MATERIAL");
        ((VNvg) requireActivity()).titleView.setText(R.string.material_composition);

        // Admins skip the check; other users need allow_edit_material equal to "1" in the JSON
        // permission stored on their user record, and a null parse result falls back to a default
        // UserPermission.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            try {
                User user = new UserDao(getActivity()).findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
                UserPermission userPermissions = new Gson().fromJson(user.getPermission(), new TypeToken<UserPermission>() {
                }.getType());
                UserPermission permissions = (userPermissions == null)
                        ? new UserPermission()
                        : userPermissions;

                if (!permissions.getAllow_edit_material().equals("1")) {
                    Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                    // Popping with null and POP_BACK_STACK_INCLUSIVE clears the whole back stack;
                    // the view below is still built and returned.
                    getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

            } catch (Exception e) {
                // Any failure while loading or parsing the user, such as a missing record or a
                // null permission field, is treated the same as having no access.
                Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        filterOnText = (TextView) view.findViewById(R.id.tvFilterON);
        totalText = (TextView) view.findViewById(R.id.tvJumlah);
        searchField = (EditText) view.findViewById(R.id.etSearch);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvListItem);
        noItemContainer = (LinearLayout) view.findViewById(R.id.llNoItemContainer);
        noItemImage = (ImageView) view.findViewById(R.id.imgNoItem);
        noItemText = (MaterialTextView) view.findViewById(R.id.tvNoItem);
        loadingProgress = (ProgressBar) view.findViewById(R.id.pbLoading);
        addButton = (FloatingActionButton) view.findViewById(R.id.fabAdd);

        addButton.setColorFilter(Color.WHITE);
        // The search field stays hidden until the filter menu item shows it.
        searchField.setVisibility(View.GONE);

        return view;
    }

    /**
     * Reports only changes of keyboard state, computed on each global layout of the first child of
     * the activity's content view; if that child is missing or anything throws, no listener is
     * attached.
     */
    private void watchKeyboard(final TransactionAddFragment.KeyboardVisibilityListener listener) {
        try {
            final ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content);

            final View rootChild = root.getChildAt(0);
            if (rootChild == null) return;

            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect visibleFrame = new Rect();
                private final int minValue = 100;
                private final int thresholdDp = 148;
                private boolean keyboardOpen;

                @Override
                public void onGlobalLayout() {
                    DisplayMetrics metrics = rootChild.getResources().getDisplayMetrics();
                    // 148 dp is turned into pixels for the current density; at density 2.0 the
                    // threshold is 296 px, so a 2000 px root with a 1600 px visible frame hides
                    // 400 px and counts as open.
                    int thresholdPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, thresholdDp, metrics);

                    // The keyboard counts as open when it hides at least the threshold height of the window
                    rootChild.getWindowVisibleDisplayFrame(visibleFrame);
                    boolean isOpen = rootChild.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top)
                            >= thresholdPx;
                    // keyboardOpen starts false, so nothing is reported until the keyboard first
                    // appears.
                    if (isOpen == keyboardOpen) return;

                    keyboardOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            };

            rootChild.getViewTreeObserver()
                    .addOnGlobalLayoutListener(globalLayoutListener);
            keyboardRootChild = rootChild;
            keyboardListener = globalLayoutListener;

        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        adapter = new ProductAdapter2(getActivity(), this.items, new ProductAdapter2.ProductClickListener() {
            @Override
            public void onItemClick(Material material, int position) {
                // The tapped row's material id is stored in the keyword field because
                // openUpdateEditor reads it from there.
                keyword = material.getMaterialId();

                // Users with full access open the editor on every tap; others open it directly on
                // odd taps, and on every second tap the counter resets and the interstitial is
                // tried first.
                if (!AppPreferences.getInstance(getActivity()).canAccessAll()) {
                    tapCount++;

                    if (tapCount >= 2) {
                        tapCount = 0;

                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();

                        // The editor is opened here only when the activity holds no interstitial
                        // ad object; otherwise this tap returns without calling openUpdateEditor.
                        if (((VNvg) requireActivity()).interstitialAd == null) {
                            openUpdateEditor();
                        }

                        return;
                    }
                }

                openUpdateEditor();
            }
        });

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClick);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires when scrolling changes state with the last loaded row visible, so the next
                // page is appended only at the bottom and not after the end has been reached.
                if (layoutManager.findLastVisibleItemPosition() == items.size() - 1 && !reachedEnd) {
                    loadNextPage();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset first because loadType 1 fetches offset plus pageSize rows from
                // zero; with offset back at 0 that is exactly the first 100.
                resetPaging();

                loadMaterials(1);
                adapter.notifyDataSetChanged();

                // Loading runs synchronously above, so the spinner can be stopped right away.
                swipeRefresh.setRefreshing(false);
            }
        });

        filterOnText.setOnClickListener(this::onClearSearchClick);

        searchField.setOnTouchListener(new View.OnTouchListener() {
            final int left = 0;
            final int top = 1;
            final int right = 2;
            final int bottom = 3;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, matching the
                    // right constant.
                    if (MaterialListFragment.this.searchField.getCompoundDrawables()[right] != null) {
                        // The hit area is the rightmost strip of the field: with a 600 px field
                        // and a 48 px drawable, a release at x 552 or more clears the search.
                        int drawableStart = MaterialListFragment.this.searchField.getWidth()
                                - MaterialListFragment.this.searchField.getCompoundDrawables()[right].getBounds().width();

                        if (motionEvent.getX() >= drawableStart) {
                            KeyboardUtils.hideKeyboard(getContext(), searchField);

                            MaterialListFragment.this.resetSearch();

                            // Returning false leaves the EditText to handle the touch as usual.
                            return false;
                        }
                    }
                }

                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int s, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int s, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes made while the field is not focused, such as programmatic ones, are
                // ignored, so typing is what reloads the list.
                if (!MaterialListFragment.this.searchField.isFocused()) {
                    return;
                }

                String searchQuery = editable.toString();

                resetPaging();

                // The raw query is saved as the material filter and read back by loadMaterials
                // through resolveKeyword, so the list follows the saved filter rather than the
                // field text.
                AppPreferences.getInstance(getActivity()).setMaterialFilter("keyword", searchQuery);

                loadMaterials(1);
                adapter.notifyDataSetChanged();
            }
        });

        // The native ad frame fades out while the keyboard is open and back in when it closes.
        watchKeyboard(new TransactionAddFragment.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                MaterialListFragment.this.toggleNativeAd(visible);
            }
        });
    }

    /**
     * Visibility becomes VISIBLE at once when showing, but a hiding visibility is applied only
     * after the fade to zero ends.
     */
    private void fadeView(View view, final int visibility) {
        // Cancelling and clearing the listener first stops an unfinished fade-out from hiding the
        // view after a later fade-in has started.
        view.animate().cancel();
        view.animate().setListener(null);

        if (visibility == View.VISIBLE) {
            view.animate()
                    .alpha(1f)
                    .start();
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    private void updateTotal() {
        // The count comes from countActive on the DAO made in onViewCreated and does not take the
        // search keyword into account.
        double itemCount = NumberUtils.parseDoubleSafe(materialDao.countActive());
        String totalInfo = getActivity().getString(R.string.material) + ": " + numberFormatter.formatInteger(itemCount);

        totalText.setText(totalInfo);
    }

    /**
     * loadType 1 replaces the list with the first offset plus pageSize matching rows; any other
     * value appends the page at offset. An empty result of either kind sets reachedEnd.
     */
    private void loadMaterials(int loadType) {
        List<Material> newItems;

        updateTotal();

        if (loadType == 1) {
            this.items.clear();
        }

        String keyword = resolveKeyword();

        MaterialDao dao = new MaterialDao(getActivity());

        if (loadType == 1) {
            newItems = dao.searchPaged(keyword, this.offset + this.pageSize, 0);
        } else {
            newItems = dao.searchPaged(keyword, this.pageSize, this.offset);

            // Example: from offset 0 and page 1, loadNextPage moves to offset 100 and page 2; an
            // empty result puts them back at 0 and 1, and the clamps keep them from going below
            // those.
            if (newItems == null || newItems.size() <= 0) {
                this.offset -= this.pageSize;
                this.page--;

                if (this.offset < 0) {
                    this.offset = 0;
                }

                if (this.page <= 0) {
                    this.page = 1;
                }
            }
        }

        if (newItems != null && newItems.size() > 0) {
            this.items.addAll(newItems);
        } else {
            this.reachedEnd = true;
        }

        // The empty-state view replaces the list whenever no rows are loaded, including after a
        // search with no matches.
        if (this.items.size() > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.noItemContainer.setVisibility(View.GONE);
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.noItemContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the stored filter keyword, escaped, or an empty string, and keeps the "on" filter
     * flag and the filter indicator in step with it.
     */
    private String resolveKeyword() {
        String keyword = "";

        // Single quotes are doubled so the keyword can sit inside a quoted literal; for example, It's
        // becomes It''s. The stored filter keeps the raw text, and only the returned copy is
        // escaped.
        if (!AppPreferences.getInstance(getActivity()).getMaterialFilter("keyword").contentEquals("")) {
            keyword = AppPreferences.getInstance(getActivity()).getMaterialFilter("keyword")
                    .replace("'", "''");
        }

        if (!keyword.contentEquals("")) {
            AppPreferences.getInstance(getActivity()).setMaterialFilter("on", "1");

            this.filterOnText.setVisibility(View.VISIBLE);
        } else {
            AppPreferences.getInstance(getActivity()).setMaterialFilter("on", "");

            this.filterOnText.setVisibility(View.GONE);
        }

        return keyword;
    }

    /**
     * Any editor result, saved or cancelled, clears the search and reloads from the first page.
     */
    private void onEditorResult(ActivityResult result) {
        resetSearch();
    }

    private void onAddClick(View v) {
        Intent intent = new Intent(getActivity(), VAdMtrl.class);

        // CREATE carries no id extra, unlike the UPDATE launch in openUpdateEditor.
        intent.putExtra("operasi", "CREATE");

        editorLauncher.launch(intent);
    }

    private void onClearSearchClick(View v) {
        KeyboardUtils.hideKeyboard(getContext(), searchField);

        resetSearch();
    }

    /**
     * Advances one page before loading so loadMaterials(2) fetches the pageSize rows starting at
     * the new offset.
     */
    private void loadNextPage() {
        this.offset += this.pageSize;
        this.page++;

        loadMaterials(2);

        adapter.notifyDataSetChanged();
    }

    private void toggleNativeAd(boolean isKeyboardVisible) {
        try {
            // When canAccessAd is true the frame is hidden outright, with no fade.
            if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
                this.nativeAdFrame.setVisibility(View.GONE);
                return;
            }

            if (isKeyboardVisible) {
                fadeView(this.nativeAdFrame, View.GONE);
            } else {
                fadeView(this.nativeAdFrame, View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears both the field and the stored filter before reloading, since loadMaterials takes the
     * keyword from preferences and not from the field.
     */
    private void resetSearch() {
        searchField.setText("");
        searchField.setVisibility(View.GONE);

        resetPaging();

        AppPreferences.getInstance(getActivity()).clearMaterialFilter();

        loadMaterials(1);

        adapter.notifyDataSetChanged();

        this.filterOnText.setVisibility(View.GONE);

        ((VNvg) requireActivity()).hideKeyboard();
    }

    private void resetPaging() {
        this.page = 1;
        this.offset = 0;
        this.reachedEnd = false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The filter item toggles the search field and the keyboard together; selectAll lets newly
        // typed text replace any existing query.
        if (item.getItemId() == R.id.action_filter) {
            if (searchField.getVisibility() == View.VISIBLE) {
                searchField.setVisibility(View.GONE);

                KeyboardUtils.hideKeyboard(getContext(), searchField);
            } else {
                searchField.setVisibility(View.VISIBLE);

                KeyboardUtils.showKeyboard(getContext(), searchField);

                searchField.selectAll();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is run again on each resume with the root view saved in onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's view tree, so it is removed here or it would keep
        // calling toggleNativeAd after this fragment's views are gone.
        if (keyboardRootChild != null && keyboardListener != null) {
            keyboardRootChild.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardRootChild = null;
        keyboardListener = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;

        ((VNvg) requireActivity()).runAdmobBanner(view);
        ((VNvg) requireActivity()).showInterstitialAd();

        // Both must exist before loadMaterials, which calls updateTotal and uses them.
        materialDao = new MaterialDao(getActivity());
        numberFormatter = new LocaleFormatter(getActivity());

        initViews();

        loadMaterials(1);

        // For users with full access, add button and list visibility depend on comparing cached
        // values on App with values from SecurePrefs; the third check runs last and so decides the
        // add button, and any exception leaves visibility as it was.
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try {
                App app = (App) getActivity().getApplication();

                if (!app.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

                if (!app.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro())) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the editor in UPDATE mode for the material id kept in the keyword field; a failure to
     * launch is silently dropped.
     */
    public void openUpdateEditor() {
        try {
            Intent intent = new Intent(getActivity(), VAdMtrl.class);

            intent.putExtra("operasi", "UPDATE");
            intent.putExtra("id_obj", this.keyword);

            editorLauncher.launch(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_setting_etc, menu);
        // The shared menu's setting item is hidden and only the filter item shown on this screen.
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(true);
    }

    /**
     * Assigned in the constructor; every result is handled by onEditorResult.
     */
    ActivityResultLauncher<Intent> editorLauncher;
}
