/*
 * Builds a searchable, paged list of expense bills inside the VNvg host, with a row for each month
 * that carries that month's count and total. loadExpenses is the single loader: it reads the saved
 * keyword through applyKeyword, queries ExpenseDao by page, and rewrites each bill's id, unit and
 * balance to mark the month rows. Scrolling to the last row loads the next page. The swipe, search
 * box and filter label reset paging and reload. Results from the add and edit screens reload the
 * list on RESULT_OK. A global layout listener tracks the soft keyboard to fade the native ad
 * frame, and it is removed in onDestroyView.
 */
package com.galdanix.griyopos.view;

import static android.app.Activity.RESULT_OK;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.ExpenseBill;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.adapter.ExpenseAdapter;
import app.dao.ExpenseDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.KeyboardUtils;
import app.util.NumberUtils;

public class ExpenseFragment extends Fragment {
    /**
     * Kept from onViewCreated so that onResume can rerun the banner on the same view.
     */
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar progressBar;
    private EditText searchEdit;
    private TextView filterLabel;
    private FrameLayout nativeAdFrame;

    private ExpenseAdapter adapter;
    private List<ExpenseBill> expenses = new ArrayList<>();
    /**
     * page, offset and pageSize together give offset = (page - 1) * pageSize. loadNextPage moves
     * them forward, and resetPaging sets them back to 1, 0 and not ended.
     */
    private int page = 1;
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Once set, the scroll listener stops requesting pages until resetPaging clears it.
     */
    private boolean endReached = false;
    /**
     * Written by the item click listener and read by openEditor, which may run later, after an
     * interstitial.
     */
    private String selectedId = "";
    /**
     * Counts item clicks for users without canAccessAll. It resets to 0 on every second click.
     */
    private int clickCount = 0;
    /**
     * Both fields are kept so that onDestroyView can remove the exact listener that
     * observeKeyboard added.
     */
    private View keyboardContentView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    public ExpenseFragment() {}


    /**
     * Shows a view at once and fades it to full opacity, or fades it out and applies the hidden
     * visibility only when the fade ends.
     */
    private void setViewVisibilityAnimated(View view, int visibility) {
        // Cancelling and dropping the old listener stops a hide that is still running from setting
        // GONE after a show has begun.
        view.animate().cancel(); // batalkan animasi sebelumnya
        view.animate().setListener(null); // bersihkan listener lama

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
     * Mode 1 replaces the list, and any other value (2 from loadNextPage) appends one page. It
     * runs on the calling thread and ends by toggling the list and the empty view.
     */
    private void loadExpenses(int mode){

        progressBar.setVisibility(View.VISIBLE);
        if(mode == 1) {
            expenses.clear();
        }
        String keyword = applyKeyword();
        ExpenseDao expenseDao = new ExpenseDao(getActivity());
        List<ExpenseBill> newExpenses = new ArrayList<>();
        if(mode == 1){ // refresh
            // Refresh fetches every row up to the current page from the start. For example, offset
            // 40 with pageSize 20 asks for 60 rows from 0, so a reload keeps all the pages already
            // scrolled.
            newExpenses = expenseDao.searchExpenses(keyword, offset+pageSize, 0);
        }else {
            newExpenses = expenseDao.searchExpenses(keyword,pageSize, offset);
            // An empty next page rolls the counters back. For example, loadNextPage moves offset
            // from 20 to 40 and page from 2 to 3, and an empty result returns them to 20 and 2.
            // Both are clamped at 0 and 1.
            if(newExpenses == null || newExpenses.size() <= 0){
                offset = offset-pageSize;
                page = page-1;
                if(offset < 0){offset = 0;};
                if(page <= 0){page = 1;};
            }
        }
        if(newExpenses != null && newExpenses.size() > 0){
            expenses.addAll(newExpenses);
        }else{
            // Refresh can set this flag too, when the search returns nothing.
            endReached = true;
        }
        String lastDate = "";
        int c = 0;
        if(expenses.size() > 0) {
            // Every load recomputes the whole list, so the month markers and totals stay right
            // after pages are appended.
            for (ExpenseBill expenseBill : expenses) {
                expenseBill.setUnit("0");expenseBill.setBalance("0");
                String thisDate = "";
                if(!expenseBill.getBillDate().contentEquals("")){
                    // The month key is the first seven characters of the bill date. An empty date
                    // gives the key "".
                    thisDate = expenseBill.getBillDate().substring(0,7);
                }
                // c > 0 means this is not the first bill. Because expenses.size() > 0 is already
                // known here, that part of the test is always true.
                if(expenses.size() > 0 && c > 0){ // Hanya hitung saat data lebih dari 1
                    if(thisDate.contentEquals(lastDate)){
                        // billId becomes a marker. The first bill gets "top", a bill whose key
                        // differs from the previous one gets "1" and has unit and balance set to
                        // that month's count and cost sum for the keyword, and a bill in the same
                        // month gets "" and keeps unit and balance at "0".
                        expenseBill.setBillId(""); // potong, tidak perlu tulis tanggal nya karena masih di bulan yang sama
                    }else{
                        expenseBill.setBillId("1");
                        expenseBill.setUnit(String.valueOf(expenseDao.countByMonth(thisDate,keyword)));
                        expenseBill.setBalance(String.valueOf(expenseDao.sumMonthlyCost(thisDate,keyword)));
                    }
                }else{
                    expenseBill.setBillId("top");
                    expenseBill.setUnit(String.valueOf(expenseDao.countByMonth(thisDate,keyword)));
                    expenseBill.setBalance(String.valueOf(expenseDao.sumMonthlyCost(thisDate,keyword)));
                }
                lastDate = thisDate;
                c++;
            }
        }
        // After a refresh with no rows the empty view shows. After an appended empty page the
        // earlier rows stay, so the list stays visible.
        if(expenses.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Doubles single quotes, so O'Neil becomes O''Neil. As a side effect it sets the
     * "on" filter flag and shows or hides filterLabel.
     */
    private String applyKeyword(){
        // The keyword is read from preferences twice: once to test for emptiness and once to quote
        // it.
        String keyword = "";
        if(!AppPreferences.getInstance(getActivity()).getExpenseFilter("keyword").contentEquals(""))
            keyword = AppPreferences.getInstance(getActivity()).getExpenseFilter("keyword").replace("'","''");
        if(!keyword.contentEquals("")) {
            AppPreferences.getInstance(getActivity()).setExpenseFilter("on","1");
            filterLabel.setVisibility(View.VISIBLE);
        }else{
            AppPreferences.getInstance(getActivity()).setExpenseFilter("on","");
            filterLabel.setVisibility(View.GONE);
        }
        return keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // The filter item is forced visible, and non-admins lose the settings item, so only admins
        // reach VStgExpns from this menu.
        inflater.inflate(R.menu.menu_setting_etc,menu);
        menu.findItem(R.id.action_filter).setVisible(true);
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_setting).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_setting){
            Intent intent = new Intent(getActivity(), VStgExpns.class); // VStgExpns = settings view for expense
            launcher.launch(intent);
        }else if(id == R.id.action_filter){
            // Toggles the search box, moving the keyboard along with it. selectAll lets a new
            // keyword replace the previous one in a single step.
            if(searchEdit.getVisibility() == View.VISIBLE){
                searchEdit.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(getContext(),searchEdit);
            }else{
                searchEdit.setVisibility(View.VISIBLE);
                KeyboardUtils.showKeyboard(getContext(),searchEdit);
                searchEdit.selectAll();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // rootView is set in onViewCreated, which runs before onResume, so the banner gets the
        // current view.
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onDestroyView() {
        // The listener is attached to the activity's content view, which lives longer than this
        // fragment's view. Leaving it attached would keep calling updateAdVisibility on views that
        // are gone.
        if (keyboardContentView != null && keyboardLayoutListener != null) {
            keyboardContentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardContentView = null;
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_expense, container, false);
        ((VNvg) requireActivity()).titleView.setText(getString(R.string.pengeluaran));
        // Stores the marker "ID_LAPORAN_PENGELUARAN" in preferences each time the view is created.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_LAPORAN_PENGELUARAN");

        nativeAdFrame = view.findViewById(R.id.native_frame);
        filterLabel = view.findViewById(R.id.tvFilterON);
        searchEdit = view.findViewById(R.id.etSearch);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.rvListItem);
        noItemContainer = view.findViewById(R.id.llNoItemContainer);
        noItemImage = view.findViewById(R.id.imgNoItem);
        noItemText = view.findViewById(R.id.tvNoItem);
        progressBar = view.findViewById(R.id.pbLoading);
        fabAdd = view.findViewById(R.id.fabAdd);
        fabAdd.setColorFilter(Color.WHITE);
        // The box starts hidden, and the filter menu item shows it.
        searchEdit.setVisibility(View.GONE);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging is reset first, so mode 1 fetches only the first pageSize rows.
                resetPaging();
                loadExpenses(1); // 1 sebagai mode refresh
                swipeRefresh.setRefreshing(false);
            }
        });

        ((VNvg) requireActivity()).showInterstitialAd();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        User user = AppPreferences.getInstance(getActivity()).loadUser();
        boolean isAdmin = user.getIsAdmin().equals("1");
        // Here any exception in the lookup is swallowed and the screen stays open. Only a parsed
        // allow_expense other than "1" shows the toast and pops the whole parent back stack.
        if(!isAdmin){ // Jika bukan admin, maka cek hak akses
            try {
                UserDao userDao = new UserDao(getActivity());
                user = userDao.findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
                UserPermission userPermission;
                Gson jsonSerializer = new Gson();
                userPermission = jsonSerializer.fromJson(user.getPermission(),new TypeToken<UserPermission>() {}.getType());
                if(userPermission == null) {userPermission = new UserPermission();} // Set default
                if(!userPermission.getAllow_expense().equals("1")){
                    Toast.makeText(getActivity(),getString(R.string.no_access_feature),Toast.LENGTH_SHORT).show();
                    getParentFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }catch (Exception ignored){}
        }
        // Inisialisasi Admob Banner
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // Tapping the "filter on" label clears the search the same way the clear icon does.
        filterLabel.setOnClickListener(this::onFilterLabelClick);
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            // Index two in getCompoundDrawables is the right-hand drawable of the search box.
            final int zero = 0;
            final int one = 1;
            final int two = 2;
            final int three = 3;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // With no right-hand drawable the touch passes through untouched.
                    if (searchEdit.getCompoundDrawables()[two] == null) {
                        return false;
                    }
                    // A tap counts as a hit when x is at or past width minus drawable width. For
                    // example, a 600 px box with a 48 px icon clears on x >= 552. Returning false
                    // lets the EditText still handle the touch.
                    int drawableStart = searchEdit.getWidth() - searchEdit.getCompoundDrawables()[two].getBounds().width();
                    if (event.getX() >= drawableStart) {
                        KeyboardUtils.hideKeyboard(getContext(),searchEdit);
                        resetSearch();
                        return false;
                    }
                }
                return false;
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int one, int two, int three) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int zero, int one, int two) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes made while the box lacks focus are ignored, so the text set by a
                // programmatic reset does not start its own reload.
                if(!searchEdit.isFocused()) return; // jika fokus bukan di search view box, batalkan perubahan
                try{
                    String filter = editable.toString();
                    // The keyword is saved to preferences because loadExpenses reads it only
                    // through applyKeyword.
                    AppPreferences.getInstance(getActivity()).setExpenseFilter("keyword",filter);
                    resetPaging();
                    loadExpenses(1); // 1 sebagai mode refresh
                    adapter.notifyDataSetChanged(); // update list
                }catch (Exception ignored){}
            }
        });

        // Must run after the views are bound, because the callback changes nativeAdFrame.
        observeKeyboard(this::updateAdVisibility);

        // The list is filled before the adapter is built on the same instance.
        loadExpenses(1);
        adapter = new ExpenseAdapter(getActivity(), expenses, new ExpenseAdapter.ExpenseListener() {
            @Override
            public void onItemClick(ExpenseBill expense, int pos) {
                selectedId = expense.getExpenseTransactionId();
                // For users without canAccessAll, every second click shows interstitials instead
                // of opening the editor. For example, click one opens the editor. Click two resets
                // the count and opens the editor only if the host's interstitialAd is null.
                if(!AppPreferences.getInstance(getActivity()).canAccessAll()) {
                    clickCount++;
                    if (clickCount >= 2) {
                        clickCount = 0; // reset
                        ((VNvg) requireActivity()).showInterstitialIfLoaded();
                        ((VNvg) requireActivity()).showInterstitialAd();
                        if (((VNvg) requireActivity()).interstitialAd == null) {
                            // Lanjut jika interstitial tidak ada
                            openEditor();
                        }
                        return;
                    }
                }
                openEditor();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // LoadNextPage
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling changes state and the last visible position is the final
                // row, so the next page loads as the end comes into view.
                if (layoutManager.findLastVisibleItemPosition() == expenses.size() - 1) {
                    if(!endReached){
                        loadNextPage();
                    }
                }
            }
        });
        // Jalankan setelah di inisialisasi
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setOnClickListener(this::onAddClick);
        // The same random visibility branch as on the debt screen. A value from 1 to 5 chooses
        // which stored value is compared, and any exception leaves the current visibility as it
        // is.
        if(AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try{
                int minVal = 1;
                int maxVal = 5;
                Random random = new Random();
                int randomNum = random.nextInt((maxVal - minVal) + 1) + minVal;
                App app;
                app = (App) getActivity().getApplication();
                if (randomNum <= 2) {
                    if (!app.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji()))
                        fabAdd.setVisibility(View.GONE);
                    else
                        fabAdd.setVisibility(View.VISIBLE);
                }else if(randomNum == 3){
                    if (app.cachedToken.equals(SecurePrefs.getInstance(getActivity()).getTokenLoro()))
                        recyclerView.setVisibility(View.VISIBLE);
                    else
                        recyclerView.setVisibility(View.GONE);
                }else{
                    if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem()))
                        fabAdd.setVisibility(View.VISIBLE);
                    else
                        fabAdd.setVisibility(View.GONE);
                }
            } catch (Exception ignored){}
        }

        // The task's background step is empty, so the drawer closes after it has run.
        new ExpenseDrawerTask().execute();
    }

    private void onFilterLabelClick(View view){
        KeyboardUtils.hideKeyboard(getContext(),searchEdit);
        resetSearch();
    }

    /**
     * When canAccessAd is true the frame is hidden at once without animation. Otherwise it fades
     * out while the keyboard is up and back in when the keyboard goes down.
     */
    private void updateAdVisibility(boolean isKeyboardVisible){
        try {
            if(AppPreferences.getInstance(getActivity()).canAccessAd()){
                nativeAdFrame.setVisibility(View.GONE);
                return;
            }
            if(isKeyboardVisible){
                setViewVisibilityAnimated(nativeAdFrame,View.GONE);
            }else{
                setViewVisibilityAnimated(nativeAdFrame,View.VISIBLE);
            }
        }catch (Exception ignored){}
    }

    private void onAddClick(View view){
        Intent intent = new Intent(getActivity(), VAdExpns.class);
        intent.putExtra("operasi","CREATE"); // kirim parameter ke expense_add activity
        launcher.launch(intent);
    }

    /**
     * Registered as a field so registration happens while the fragment is being constructed, as
     * registerForActivityResult requires. The add, edit and settings screens share it.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onEditorResult(result);
    });

    private void onEditorResult(ActivityResult result) {
        // Paging is not reset, so mode 1 refetches offset + pageSize rows and keeps the pages
        // already loaded.
        if(result.getResultCode() == RESULT_OK){
            loadExpenses(1); // 1 sebagai refresh
            adapter.notifyDataSetChanged(); // update list
        }
    }

    /**
     * Opens VAdExpns in UPDATE mode for the bill most recently clicked. It is public and can run
     * after an interstitial, so it reads selectedId rather than taking a parameter.
     */
    public void openEditor(){
        try {
            Intent intent = new Intent(getActivity(), VAdExpns.class);
            intent.putExtra("operasi", "UPDATE"); // kirim parameter ke expense_add activity
            intent.putExtra("id_biaya_transaksi", selectedId); // kirim parameter ke expense_add activity
            launcher.launch(intent);
        }catch (Exception ignored){}
    }

    /**
     * The counters move forward before the load. loadExpenses rolls them back if the page comes
     * back empty.
     */
    private void loadNextPage(){
        offset = offset+pageSize;
        page = page+1;
        loadExpenses(2); // 2 sebagai mode load next
        adapter.notifyDataSetChanged(); // update list
    }

    /**
     * The filter is cleared before the reload, so applyKeyword reads an empty keyword, sets "on"
     * to "" and hides the label.
     */
    private void resetSearch(){
        searchEdit.setText("");
        searchEdit.setVisibility(View.GONE);
        resetPaging();
        AppPreferences.getInstance(getActivity()).clearExpenseFilter();
        loadExpenses(1); // 1 sebagai mode refresh
        adapter.notifyDataSetChanged(); // update list
        filterLabel.setVisibility(View.GONE);
        ((VNvg) requireActivity()).hideKeyboard();
    }

    private void resetPaging(){
        page = 1; // reset;
        offset = 0; //reset;
        endReached = false;
    }

    /**
     * The annotation is needed because this inner class keeps the fragment reference. The catch
     * covers requireActivity throwing after detach.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExpenseDrawerTask extends AsyncTask<Void, Void, Void> {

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
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Detects the keyboard from layout changes of the activity's first content child. It registers
     * one listener, which onDestroyView removes. If the child is missing, or an exception is
     * thrown, nothing is observed.
     */
    private void observeKeyboard(OnKeyboardVisibilityListener listener) {
        try {
            final View contentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
            if (contentView == null) return;

            keyboardContentView = contentView;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int baseHeight = 100;
                // The threshold is in dp and is converted to pixels on each layout pass, so it
                // follows the current display density.
                private final int threshold = 148;
                private boolean keyboardVisible = false;
                private final Rect visibleFrame = new Rect();

                @Override
                public void onGlobalLayout() {
                    // Konversi dp ke px pada saat runtime
                    int thresholdInPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            threshold,
                            contentView.getResources().getDisplayMetrics()
                    );

                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    int screenHeight = contentView.getRootView().getHeight();
                    // The keyboard height is the root height minus the visible frame height. For
                    // example, a 2000 px root with a 1200 px visible frame gives 800 px, which
                    // counts as visible when 148 dp is 407 px at density 2.75.
                    int keypadHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top);

                    boolean isVisible = keypadHeight >= thresholdInPx;

                    // The listener is called only when the state flips, not on every layout pass.
                    // The first call happens when the keyboard first shows, since the state starts
                    // as not visible.
                    if (isVisible != keyboardVisible) {
                        keyboardVisible = isVisible;
                        listener.onVisibilityChanged(isVisible);
                    }
                }
            });
        }catch (Exception ignored){}
    }

    /**
     * Receives keyboard visibility changes from observeKeyboard. In this file updateAdVisibility
     * is the implementation.
     */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean isVisible);
    }
}
