/*
 * Shows the admin master-data menu as a three-column grid of twelve tiles and, on a long press of
 * a tile, replaces the frameMenu container with the matching list fragment while keeping the menu
 * on the back stack. onCreateView inflates the layout and finds the RecyclerView; onViewCreated
 * then checks the logged-in user's admin flag, fills menuItems and builds the adapter. When
 * AppPreferences.canAccessAll is true, it may also remove the first two tiles after comparing
 * stored purchase values. The same branch re-queries Google Play in-app purchases once enough time
 * has passed since the last check: restorePurchases clears cached and stored purchase data, then
 * savePurchase and applyPurchaseToApp write each purchased item back into SecurePrefs,
 * AppPreferences and the App instance on the UI thread. New purchases delivered to
 * onPurchasesUpdated go through the same two methods.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MenuAdapter;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.util.DateRanges;
import app.util.NumberUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.OptionEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Also serves as the billing listener, so purchases reported while a client built in
 * restorePurchases is connected arrive in onPurchasesUpdated.
 */
public class MasterMenuFragment extends Fragment implements PurchasesUpdatedListener {
    /**
     * Created only in restorePurchases, and each call builds a fresh client; savePurchase uses
     * whichever client is current to acknowledge purchases.
     */
    BillingClient billingClient;
    /**
     * Kept from onViewCreated so onResume can hand the same view to runAdmobBanner again.
     */
    private View rootView;

    /**
     * Appends without clearing, so callers must clear menuItems first or the tiles repeat. The
     * order matters because onViewCreated may drop the first two entries, which are item and
     * customer here. Twelve entries fill four rows of the three-column grid.
     */
    void populateMenuItems() {
        // the first number of each entry selects the fragment opened on long click
        menuItems.add(new OptionEntry(2, R.drawable.lamp, (R.color.green_700), getString(R.string.item)));
        menuItems.add(new OptionEntry(3, R.drawable.ic_hail, (R.color.orange_800), getString(R.string.customer)));
        menuItems.add(new OptionEntry(14, R.drawable.dump_truck, (R.color.green_700), getString(R.string.supplier)));
        menuItems.add(new OptionEntry(11, R.drawable.ic_dresser_outline, (R.color.green_700), getString(R.string.group_item)));
        menuItems.add(new OptionEntry(13, R.drawable.barley, (R.color.green_700), getString(R.string.material)));
        AppPreferences.getInstance(getActivity()).canAccessAll();
        menuItems.add(new OptionEntry(8, R.drawable.weight, (R.color.purple_700), getString(R.string.unit)));
        menuItems.add(new OptionEntry(6, R.drawable.cash_minus_white, (R.color.purple_700), getString(R.string.item_expense)));
        menuItems.add(new OptionEntry(9, R.drawable.ic_cash_100_white, (R.color.purple_700), getString(R.string.jenis_pembayaran)));
        menuItems.add(new OptionEntry(10, R.drawable.bike_fast_white, (R.color.green_700), getString(R.string.add_quick)));
        menuItems.add(new OptionEntry(15, R.drawable.table_large_white, (R.color.green_700), getString(R.string.catalog)));
        menuItems.add(new OptionEntry(16, R.drawable.ic_person_outline_white_24dp, (R.color.green_700), getString(R.string.staff)));
        menuItems.add(new OptionEntry(17, R.drawable.gift_outline_white, (R.color.green_700), getString(R.string.poin)));
    }

    /**
     * The list backing the adapter; onViewCreated clears it, refills it and may shorten it, then
     * notifies the adapter.
     */
    List<OptionEntry> menuItems = new ArrayList<>();
    RecyclerView menuRecycler;
    MenuAdapter menuAdapter;
    /**
     * Does no background work; its only effect is in onPostExecute, which runs on the main thread
     * after the empty task finishes, shortly after the view is created.
     */
    @SuppressLint("StaticFieldLeak")
    private class DrawerOpenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Closes the start-side drawer with animation; a failed cast or a missing activity is
            // swallowed, so this step never stops the menu from showing.
            try {
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
            } catch (Exception ignored) {
            }
        }
    }

    public MasterMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Reloads the banner each time the fragment returns to the foreground, using the view saved in
     * onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    /**
     * Acknowledgement results arrive here but are not acted on, so the outcome of an
     * acknowledgement is not recorded anywhere in this class.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Resets purchase state and rebuilds it from Google Play. The App cache fields are cleared at
     * once, but SecurePrefs tokenSiji and the premium flag are cleared only after the billing
     * connection succeeds, so a failed connection leaves the stored preferences untouched.
     */
    private void restorePurchases() {
        App application = (App) getActivity().getApplication();
        // Clearing cachedUrl makes the comparison with tokenSiji in onViewCreated fail until
        // applyPurchaseToApp stores an order id again.
        application.cachedUrl = "";
        application.cachedToken = "";
        application.startTime = 0;
        // Registers this fragment as the PurchasesUpdatedListener, so later purchase updates from
        // this client arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup touches stored data; other response codes and
                // onBillingServiceDisconnected do nothing, and no reconnection is attempted.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // remove everything saved in local

                    try {
                        // Clearing before the query means a user whose INAPP query returns no
                        // purchase ends up non-premium.
                        SecurePrefs.getInstance(getActivity()).setTokenSiji(null);
                        AppPreferences.getInstance(getActivity()).setPremium(false);
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult dResult, List<Purchase> purchaseList) {
                                // Each purchase is written to two places: savePurchase updates the
                                // preferences and applyPurchaseToApp updates the App cache, and
                                // both post their work through runOnUiThread.
                                if (dResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // restore each purchase found
                                    for (Purchase purchase : purchaseList) {
                                        savePurchase(purchase);
                                        applyPurchaseToApp(purchase);
                                    }
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // Starts DrawerOpenTask, whose only effect is to close the navigation drawer once the task
        // finishes.
        new DrawerOpenTask().execute();
        // Any value other than "1" counts as non-admin. popBackStack with a null name and
        // POP_BACK_STACK_INCLUSIVE pops every back-stack entry; the pop is queued rather than
        // immediate, and the rest of this method still runs.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")){
            Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Clearing first keeps tiles from doubling when the view is recreated while the fragment
        // instance and its list are kept, as on return from the back stack.
        menuItems.clear();
        populateMenuItems();

        // When App.adView is null, the list is emptied so the grid shows no tiles; any exception
        // raised by this check is swallowed.
        try {
            App App = (App) getActivity().getApplication();
            if (App.adView == null) {
                menuItems.clear();
                menuAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}

        // Short clicks do nothing; only a long press opens a screen.
        menuAdapter = new MenuAdapter(getActivity(), menuItems,
                new MenuAdapter.MenuClickListener() {
                    @Override
                    public void onMenuClick(OptionEntry item, int position) {
                    }

                    @Override
                    public void onMenuLongClick(OptionEntry item, int position) {
                        Fragment f = null;
                        String tag = "";
                        // Mapping nama menu ke fragment
                        switch (item.getId()) {
                            case 2:
                                ProductListFragment productListFragment = new ProductListFragment();
                                productListFragment.busy = true;
                                f = productListFragment;
                                tag = "ID_LIST_PRODUCT";
                                break;
                            case 3:
                                CustomerListFragment customerListFragment = new CustomerListFragment();
                                customerListFragment.inProgress = true;
                                f = customerListFragment;
                                tag = "ID_PELANGGAN";
                                break;
                            case 6:
                                ExpenseFragment2 expenseFragment = new ExpenseFragment2();
                                expenseFragment.filterEnabled = true;
                                f = expenseFragment;
                                tag = "ID_BIAYA_ITEM";
                                break;
                            case 8:
                                UnitListFragment unitListFragment = new UnitListFragment();
                                unitListFragment.filterActive = true;
                                f = unitListFragment;
                                tag = "ID_UNIT";
                                break;
                            case 9:
                                PaymentTypeFragment paymentTypeFragment = new PaymentTypeFragment();
                                paymentTypeFragment.filterEnabled = true;
                                f = paymentTypeFragment;
                                tag = "ID_JENIS_BAYAR";
                                break;
                            case 10:
                                TemplateListFragment templateListFragment = new TemplateListFragment();
                                templateListFragment.filterActive = true;
                                f = templateListFragment;
                                tag = "ID_LIST_QUICK_ADD";
                                break;
                            case 11:
                                GroupItemFragment groupItemFragment = new GroupItemFragment();
                                groupItemFragment.filterEnabled = true;
                                f = groupItemFragment;
                                tag = "ID_GROUP_ITEM";
                                break;
                            case 13:
                                MaterialListFragment materialListFragment = new MaterialListFragment();
                                materialListFragment.loaded = true;
                                f = materialListFragment;
                                tag = "ID_MATERIAL";
                                break;
                            case 14:
                                SupplierListFragment supplierListFragment = new SupplierListFragment();
                                supplierListFragment.adShown = true;
                                f = supplierListFragment;
                                tag = "ID_SUPPLIER";
                                break;
                            case 15:
                                CatalogListFragment catalogListFragment = new CatalogListFragment();
                                catalogListFragment.dirty = true;
                                f = catalogListFragment;
                                tag = "ID_CATALOG";
                                break;
                            case 16:
                                TechnicianListFragment troubleshootingFragment = new TechnicianListFragment();
                                troubleshootingFragment.adVisible = true;
                                f = troubleshootingFragment;
                                tag = "ID_TEKNISI";
                                break;
                            case 17:
                                PoinListFragment poinListFragment = new PoinListFragment();
                                poinListFragment.pendingReload = true;
                                f = poinListFragment;
                                tag = "ID_POIN";
                                break;

                        }

                        if (f != null) {
                            FragmentActivity activity = requireActivity();
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // replace swaps out whatever frameMenu currently holds, and
                            // addToBackStack(null) lets Back bring the menu back. The transaction
                            // goes through the activity's fragment manager, not this fragment's
                            // child manager.
                            fragmentTransaction.replace(R.id.frameMenu, f, tag)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }

                });
        // With three columns, twelve tiles fill four rows, and ten tiles still take four rows, the
        // last holding a single tile.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        menuRecycler.setLayoutManager(gridLayoutManager);
        menuRecycler.setAdapter(menuAdapter);

        // nextInt(5) returns 0 to 4, so randomNum ranges from 1 to 5. Values 1 to 3, three chances
        // in five, compare App.cachedUrl with SecurePrefs tokenSiji; 4 or 5 test whether tokenEnem
        // is non-empty. Whichever test fires removes the first two tiles.
        if (AppPreferences.getInstance(getActivity()).canAccessAll()){
            try {
                int min = 1;
                int max = 5;
                int randomNum = new Random().nextInt((max - min) + 1) + min;
                if (randomNum <= 3) {
                    App mApp = (App) getActivity().getApplication();
                    // The two values are equal only when both hold the same order id, as after
                    // savePurchase and applyPurchaseToApp ran for one purchase; a null tokenSiji
                    // never equals the non-null cachedUrl.
                    if (!mApp.cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())){
                        // subList(0, 2).clear() removes indices 0 and 1 from menuItems itself. If
                        // fewer than two entries remain, for example after the adView branch
                        // emptied the list, subList throws, and the catch skips the notify call.
                        menuItems.subList(0, 2).clear();
                    }
                } else {
                    if (!NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenEnem())) {
                        menuItems.subList(0, 2).clear();
                    }
                }
                menuAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }

            // purchases are checked again only after the interval has passed
            if ((DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastPurCheck()) < 234567L) {
                // Example: with a last check at 1,000,000 and a current value of 1,200,000, the
                // difference is 200,000, which is under 234567, so the method returns here without
                // querying Google Play.
                return;
            }

            // The check time is stored before the query starts, so a failed billing setup still
            // waits a full interval before the next attempt.
            AppPreferences.getInstance(getActivity()).updatePurCheck();
            restorePurchases();
        }
    }

    // Stores a purchased item in the preferences and acknowledges it when needed
    void savePurchase(Purchase purchase) {
        // The work is posted to the UI thread, and every exception inside run is dropped, so a
        // preference write that fails partway leaves the earlier writes in place.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only PURCHASED items are stored; PENDING and other states change nothing, so
                    // premium becomes true only after the payment completes.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        purchase.getPurchaseToken();

                        // The order id stored in tokenSiji is the value onViewCreated later
                        // compares with App.cachedUrl.
                        SecurePrefs.getInstance(getActivity()).setTokenSiji(purchase.getOrderId());
                        SecurePrefs.getInstance(getActivity()).setTokenLoro(purchase.getPurchaseToken());
                        SecurePrefs.getInstance(getActivity()).setTokenTelu(purchase.getPurchaseTime());
                        SecurePrefs.getInstance(getActivity()).setTokenPapat("griyopos_premium");
                        SecurePrefs.getInstance(getActivity()).setTokenLima(purchase.getPackageName());

                        // AppPreferences gets its own copy of the same order id, time and token,
                        // alongside the premium flags.
                        AppPreferences.getInstance(getActivity()).resetPrtCheck();
                        AppPreferences.getInstance(getActivity()).setPremium(true);
                        AppPreferences.getInstance(getActivity()).setPremiumChecked(true);
                        AppPreferences.getInstance(getActivity()).setPrcSix("");
                        AppPreferences.getInstance(getActivity()).setPrcId(purchase.getOrderId());
                        AppPreferences.getInstance(getActivity()).setPrcTim(purchase.getPurchaseTime());
                        AppPreferences.getInstance(getActivity()).setPrcTkn(purchase.getPurchaseToken());

                        // Unacknowledged purchases are acknowledged by token through the current
                        // billingClient; already acknowledged ones are skipped, so the
                        // acknowledgement is not repeated.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgeParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // nothing is done for pending purchases
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    // Copies the purchase data into the App instance
    void applyPurchaseToApp(Purchase purchase) {
        // Refills the App fields that restorePurchases cleared, on the UI thread and only for
        // PURCHASED items. Setting cachedUrl to the order id makes the comparison with tokenSiji
        // in onViewCreated match on a later view, and adsDisabled is set to true.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        App mApp = (App) getActivity().getApplication();
                        mApp.cachedUrl = purchase.getOrderId();
                        mApp.cachedToken = purchase.getPurchaseToken();
                        mApp.startTime = purchase.getPurchaseTime();
                        mApp.cachedStoreId = "griyopos_premium";
                        mApp.cachedUserId = purchase.getPackageName();
                        mApp.cachedPlan = purchase.getDeveloperPayload();
                        mApp.cachedEmail = purchase.getSignature();
                        mApp.cachedPhone = purchase.getOriginalJson();
                        mApp.adsDisabled = true;
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // Results other than OK, such as a cancelled purchase flow, are ignored; each reported
        // purchase goes through savePurchase and applyPurchaseToApp, the same path as a restore.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {
                savePurchase(purchase);
                applyPurchaseToApp(purchase);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.master, container, false);

        // Looked up here so that onViewCreated, which runs next, can attach the layout manager and
        // the adapter.
        menuRecycler = v.findViewById(R.id.rvMenuMaster);
        VNvg activity = ((VNvg) requireActivity());
        // Sets the host activity's title; the cast means this fragment expects to be hosted by
        // VNvg.
        activity.titleView.setText(R.string.master);
        return v;
    }
}
