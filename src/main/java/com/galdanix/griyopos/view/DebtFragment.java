/*
 * Builds the supplier debt list screen inside the VNvg host activity, which supplies the title
 * view, the banner, the drawer and the ad hooks. onCreateView binds the views and the
 * swipe-to-refresh listener. onViewCreated runs the permission check, fills the shared debts list
 * through loadDebts and wires it to a DebtAdapter. Every screen opened from here (settings, debt
 * detail, add) goes through one result launcher, and each return reloads the list. A no-op
 * AsyncTask closes the drawer once it has run.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.galdanix.griyopos.model.Debt;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.adapter.DebtAdapter;
import app.dao.DebtDao;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.NumberUtils;

/**
 * Shows the supplier debts returned by DebtDao. For a non-admin whose permission JSON does not
 * have allow_debt equal to "1", it shows a toast and calls getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE).
 */
public class DebtFragment extends Fragment {

    /**
     * Bound in onCreateView and used later by loadDebts and the visibility branches in
     * onViewCreated, so those must run after onCreateView.
     */
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private LinearLayout noItemContainer;
    private ImageView noItemImage;
    private MaterialTextView noItemText;
    private ProgressBar progressBar;

    private DebtAdapter adapter;
    /**
     * The same list instance is handed to DebtAdapter, so loadDebts refills it in place with clear
     * and addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<Debt> debts = new ArrayList<>();
    private final int requestAdd = 1001;
    private final int requestSetting = 1002;
    /**
     * Set from canAccessAll in onCreateView, and read in onViewCreated to decide whether the
     * random visibility block runs.
     */
    private boolean adsEnabled = false;

    public DebtFragment() {}




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This fragment inflates no menu of its own, so this branch runs only when the host's menu
        // holds an action_setting item. Going through the launcher means returning from VStgExpns
        // reloads the debts.
        if(id == R.id.action_setting){
            Intent intent = new Intent(getActivity(), VStgExpns.class);
            launcher.launch(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_list, container, false);

        ((VNvg) requireActivity()).titleView.setText(getString(R.string.debt));


        // Read once per view creation, so a change in canAccessAll shows up only after the view is
        // rebuilt.
        adsEnabled = AppPreferences.getInstance(getActivity()).canAccessAll();

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.rvListItem);
        noItemContainer = view.findViewById(R.id.llNoItemContainer);
        noItemImage = view.findViewById(R.id.imgNoItem);
        noItemText = view.findViewById(R.id.tvNoItem);
        progressBar = view.findViewById(R.id.pbLoading);
        fabAdd = view.findViewById(R.id.fabAdd);
        fabAdd.setColorFilter(Color.WHITE);

        // The reload runs synchronously, then the adapter is told about it and the spinner is
        // stopped. The adapter is created in onViewCreated, which runs before the user can swipe.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDebts();
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Inisialisasi Admob Banner
        ((VNvg) requireActivity()).runAdmobBanner(view);
        User user = AppPreferences.getInstance(getActivity()).loadUser();
        // Only the exact string "1" counts as admin. Any other value, including an empty one, goes
        // through the permission lookup.
        boolean isAdmin = user.getIsAdmin().equals("1");
        if(!isAdmin){ // Jika bukan admin, maka cek hak akses
            try {
                UserDao userDao = new UserDao(getActivity());
                // The user is reloaded from the database by the stored id, so the permission JSON
                // is the stored one and not the cached copy in preferences.
                user = userDao.findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
                UserPermission userPermission;
                Gson jsonSerializer = new Gson();
                // Any exception from the lookup or the parse is treated as no access, with the
                // same toast and back stack pop. A null parse result falls back to a default
                // UserPermission.
                userPermission = jsonSerializer.fromJson(user.getPermission(),new TypeToken<UserPermission>() {}.getType());
                if(userPermission == null) {userPermission = new UserPermission();} // Set default
                if(!userPermission.getAllow_debt().equals("1")){
                    Toast.makeText(getActivity(),getString(R.string.no_access_feature),Toast.LENGTH_SHORT).show();
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent
                    // back stack. The pop is queued rather than immediate, so the rest of
                    // onViewCreated still runs after a denial.
                    getParentFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }catch (Exception e){
                Toast.makeText(getActivity(),getString(R.string.no_access_feature),Toast.LENGTH_SHORT).show();
                getParentFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        // The list is filled before the adapter is built, so the first layout already shows the
        // rows.
        loadDebts();
        adapter = new DebtAdapter(getActivity(), debts, new DebtAdapter.OnDebtClickListener() {
            @Override
            public void onDebtSelected(Debt debt, int pos) {
                Intent intent = new Intent(getActivity(),VLDbtDtl.class);
                // Only the supplier id is passed, under the key "id_pemasok". Whatever the detail
                // screen returns, onAddResult reloads the list.
                intent.putExtra("id_pemasok",debt.getIdSupplier());
                launcher.launch(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        // Jalankan setelah di inisialisasi
        fabAdd.setVisibility(View.VISIBLE);
        fabAdd.setOnClickListener(this::onAddClick);

        // Runs only when adsEnabled is true, and any exception inside it is swallowed, so the fab
        // and list keep the visibility they had just before.
        if(adsEnabled) {
            try{
                int minVal = 1;
                int maxVal = 5;
                Random random = new Random();
                // nextInt(5) + 1 gives a value from 1 to 5. Values 1 and 2 (two in five) compare
                // cachedUrl, 3 (one in five) compares cachedToken and may hide the list, and 4 and
                // 5 (two in five) check getTokenEnem with NumberUtils.isEmpty.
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

        // The task's background step does nothing, so its only effect is that onPostExecute later
        // closes the drawer on the main thread.
        new DebtDrawerTask().execute();
    }



    private void onAddClick(View view){
        Intent intent = new Intent(getActivity(), VAdDbt.class);
        intent.putExtra("operasi","CREATE"); // kirim parameter ke debt_add activity
        launcher.launch(intent);
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, which registerForActivityResult requires. The settings, detail and add screens
     * all share this launcher.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onAddResult(result);
    });

    /**
     * The result code is not checked, so a cancelled screen also triggers a full reload.
     */
    private void onAddResult(ActivityResult result) {
        loadDebts();
        adapter.notifyDataSetChanged(); // update list
    }

    /**
     * Runs on the calling (main) thread, so the progress bar is shown and hidden within one call.
     * An empty result shows the no-item container instead of the list.
     */
    private void loadDebts(){
        progressBar.setVisibility(View.VISIBLE);
        debts.clear();
        DebtDao debtDao = new DebtDao(getActivity());
        debts.addAll(debtDao.getSupplierDebts());
        if(debts.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            noItemContainer.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noItemContainer.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The annotation is needed because this inner class keeps a reference to the fragment.
     * requireActivity throws if the fragment is detached by the time onPostExecute runs, and the
     * catch swallows that.
     */
    @SuppressLint("StaticFieldLeak")
    private class DebtDrawerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns immediately with no work.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Kembalikan null karena tidak ada yang perlu dikembalikan
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

                try {
                    ((VNvg) requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
                }catch (Exception ignored){}

        }
    }
}
