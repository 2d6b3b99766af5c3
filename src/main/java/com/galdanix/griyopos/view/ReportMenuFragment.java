/*
 * Shows the report menu: five cards, each of which replaces R.id.frameMenu with a report fragment,
 * adds it to the back stack and sets the host activity's title. onCreateView wires the cards.
 * onViewCreated then hides the cards a non-admin user may not open, builds the rewarded-video
 * dialog, and may run a timed check of a stored token against a cached value. The sales card opens
 * the video dialog while sales stats are locked. A timer ticks every 2.5 s to load a rewarded ad
 * and refresh the dialog button. The host activity is cast to VNvg throughout, so it must be one.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import dao.SettingDao;
import app.dao.PaymentStore;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.DataMigration;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.NumberUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.util.List;
import report.ExpenseReportFragment;
import report.PaymentReportFragment;
import report.StockReportFragment;

/**
 * Billing results are delivered to onPurchasesUpdated through the PurchasesUpdatedListener
 * interface.
 */
public class ReportMenuFragment extends Fragment implements PurchasesUpdatedListener {
    private LinearLayout salesCard;
    private LinearLayout stockCard;
    private LinearLayout expenseCard;
    private LinearLayout piutangCard;
    private LinearLayout paymentCard;

    /**
     * The dialog view, the dialog and its widgets are created in onViewCreated; showVideoDialog
     * and updateVideoButton use them afterwards.
     */
    private View dialogView;
    private AlertDialog videoDialog;
    private TextView timerText;
    private MaterialButton watchVideoButton;
    private TextView videoTooLongText;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment; timerRunnable
     * reposts itself on it.
     */
    private final Handler handler = new Handler();
    private Runnable timerRunnable;
    /**
     * The root view is kept so onResume can pass it to runAdmobBanner.
     */
    private View v;
    /**
     * Set in onCreateView from canAccessAll(). When true, the timer and its tick do nothing, and
     * onViewCreated runs the timed token check and the purchase-check stamp.
     */
    private boolean isTrial = false;

    /**
     * Does nothing when isTrial is set or sales stats are already accessible. Otherwise it asks
     * the activity to load a rewarded ad and refreshes the video button, which becomes enabled
     * once an ad is ready. Exceptions, for example from requireActivity after detaching, are
     * swallowed so a tick never crashes.
     */
    private void onTimerTick() {
        try {
            if (isTrial) return;
            if (AppPreferences.getInstance(getActivity()).canAccessSalesStat()) {
                return;
            }
            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception e) {
        }
    }

    /**
     * The tag lets the fragment manager find this report later. Pressing back returns to the menu
     * because of addToBackStack.
     */
    private void openPaymentReport() {
        PaymentReportFragment f2 = new PaymentReportFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, f2, "ID_LAPORAN_PAYMENT")
                .addToBackStack(null)
                .commit();
        ((VNvg) getActivity()).titleView.setText(getString(R.string.report_payment));
    }

    /**
     * showVideoDialog runs first and returns at once when sales stats are accessible. Otherwise it
     * shows the dialog, and the next line then stops navigation.
     */
    private void onSalesReportClick(View view) {
        showVideoDialog();
        if (!AppPreferences.getInstance(getActivity()).canAccessSalesStat()) return;
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try {
                // The token check runs at most once per 7200 s window. Example: 8000 s since the
                // last check exceeds 7200, so the comparison runs; after 3000 s it is skipped and
                // navigation continues.
                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled() && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > (3600 * 2)) {
                    AesCipher cipher = ((VNvg) requireActivity()).cipher;
                    String x1 = AppPreferences.getInstance(getActivity()).getCachedValue(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    // The first three characters of the stored token must equal the cached value.
                    // A mismatch or any exception, such as a token shorter than three characters,
                    // aborts navigation without recording a check.
                    if (!SecurePrefs.getInstance(getActivity()).getTokenSiji().substring(0, 3).equals(x1)) {
                        return;
                    }
                    // The time is recorded only after a match, so a mismatch is checked again on
                    // the next click.
                    AppPreferences.getInstance(getActivity()).updateGpCheck();
                }
            } catch (Exception e) {
                return;
            }
        }
        SalesReportFragment f2 = new SalesReportFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, f2, "ID_LAPORAN_SALES")
                .addToBackStack(null)
                .commit();
        ((VNvg) getActivity()).titleView.setText(getString(R.string.report_sales));
    }

    /**
     * Uses the same timed token gate as the sales card, but without the video dialog.
     */
    private void onStockReportClick(View view) {
        if (AppPreferences.getInstance(getActivity()).canAccessAll()) {
            try {
                if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled() && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > (3600 * 2)) {
                    AesCipher cipher = ((VNvg) requireActivity()).cipher;
                    String x1 = AppPreferences.getInstance(getActivity()).getCachedValue(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    if (!SecurePrefs.getInstance(getActivity()).getTokenSiji().substring(0, 3).equals(x1)) {
                        return;
                    }
                    AppPreferences.getInstance(getActivity()).updateGpCheck();
                }
            } catch (Exception e) {
                return;
            }
        }
        StockReportFragment f2 = new StockReportFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, f2, "ID_LAPORAN_STOK")
                .addToBackStack(null)
                .commit();
        ((VNvg) getActivity()).titleView.setText(getString(R.string.report_stock));
    }

    private void onExpenseReportClick(View view) {
        ExpenseReportFragment f2 = new ExpenseReportFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, f2, "ID_LAPORAN_PENGELUARAN")
                .addToBackStack(null)
                .commit();
        ((VNvg) getActivity()).titleView.setText(getString(R.string.report_expense));
    }

    private void onPiutangReportClick(View view) {
        ReceivablesReportFragment f2 = new ReceivablesReportFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameMenu, f2, "ID_LAPORAN_PIUTANG")
                .addToBackStack(null)
                .commit();
        ((VNvg) getActivity()).titleView.setText(getString(R.string.report_piutang));
    }

    /**
     * Runs the payment-date normalisation after the user confirms, then dismisses the dialog and
     * opens the payment report.
     */
    private void onConfirmClearData(DialogInterface dialog, int i) {
        new PaymentStore(getActivity()).normalizeDates();
        dialog.dismiss();
        openPaymentReport();

    }

    /**
     * Until the migration flag is set, payment dates are normalised before the report opens. Only
     * the count decides whether the user is asked first: 201 transactions shows a confirmation
     * dialog, while 200 normalises immediately.
     */
    private void onPaymentReportClick(View view) {
        if (!new SettingDao(getActivity()).isMigCdatePayDone()) {
            if (new TransactionRepository(getActivity()).count2() > 200) {
                // The dialog has only a positive button. Dismissing it any other way leaves the
                // menu open without normalising.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.updating_data))
                        .setPositiveButton(getString(R.string.ya), (dialog, i) -> onConfirmClearData(dialog, i))
                        .show();
                return;
            } else {
                new PaymentStore(getActivity()).normalizeDates();
                openPaymentReport();
            }
        } else {
            openPaymentReport();
        }
    }

    /**
     * Acts only when the activity holds a loaded ad. rewardSource is set before showRewardedAd is
     * called.
     */
    private void onWatchVideoClick(View view) {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                videoDialog.dismiss();
                ((VNvg) getActivity()).rewardSource = "f_sales_stat";
                ((VNvg) requireActivity()).showRewardedAd();
            }
        } catch (Exception e) {
        }
    }

    private void onBuyClick(View view) {
        startActivity(new Intent(getActivity(), VPrc.class));
        videoDialog.dismiss();
    }

    /**
     * States are checked in order: ad ready, no network, ad loading, then waiting. Only the first
     * state enables the button. Exceptions, such as a null button before onViewCreated, are
     * ignored.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                watchVideoButton.setEnabled(true);
                watchVideoButton.setText(getString(R.string.watch_video));
            } else if (!NetworkUtil.isNetworkAvailable(requireActivity())) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) requireActivity()).rewardLoading) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.loading);
            } else {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.please_wait);
            }
        } catch (Exception e) {
        }
    }

    private void showVideoDialog() {
        // videoDialog, dialogView and watchVideoButton are created in onViewCreated, so this may
        // run only after that.
        if (AppPreferences.getInstance(getActivity()).canAccessSalesStat()) return;
        // The state is refreshed before showing. The click listeners are set again on every call,
        // replacing the previous ones.
        updateVideoButton();
        watchVideoButton.setOnClickListener(view -> onWatchVideoClick(view));
        videoDialog.setView(dialogView);
        videoDialog.show();
        MaterialButton btnBuy = dialogView.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(view -> onBuyClick(view));
    }

    /**
     * Removing the old runnable first keeps a single loop alive. The first tick runs
     * synchronously, and each run reposts itself 2500 ms later until onPause, onDestroyView or
     * onDestroy removes it.
     */
    private void startTimer() {
        try {
            if (isTrial) return;
            if (timerRunnable != null) handler.removeCallbacks(timerRunnable);
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimerTick();
                    handler.postDelayed(this, 2500);
                }
            };
            timerRunnable.run();
        } catch (Exception e) {
        }
    }

    /**
     * No background work is done; onPostExecute runs on the main thread and closes the drawer at
     * gravity 8388611, which is Gravity.START.
     */
    @SuppressLint("StaticFieldLeak")
    private class OpenDrawerTask extends AsyncTask<Void, Void, Void> {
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
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer loop; onResume starts it again.
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks once the view is gone, because the tick touches dialog widgets built for
        // that view.
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while the fragment is not resumed; onResume restarts the loop.
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loop stopped in onPause and reattaches the banner to the saved root view.
        startTimer();
        ((VNvg) requireActivity()).runAdmobBanner(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.laporan, container, false);
        salesCard = (LinearLayout) rootView.findViewById(R.id.imgSales);
        stockCard = (LinearLayout) rootView.findViewById(R.id.imgStock);
        expenseCard = (LinearLayout) rootView.findViewById(R.id.imgExpense);
        piutangCard = (LinearLayout) rootView.findViewById(R.id.imgPiutang);
        paymentCard = (LinearLayout) rootView.findViewById(R.id.imgPayment);

        v = rootView;

        ((VNvg) requireActivity()).titleView.setText(getString(R.string.report));
        // This must be set here, before onViewCreated and onResume read it.
        isTrial = AppPreferences.getInstance(getActivity()).canAccessAll();
        salesCard.setOnClickListener(view -> onSalesReportClick(view));
        stockCard.setOnClickListener(view -> onStockReportClick(view));
        expenseCard.setOnClickListener(view -> onExpenseReportClick(view));
        piutangCard.setOnClickListener(view -> onPiutangReportClick(view));
        paymentCard.setOnClickListener(view -> onPaymentReportClick(view));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // The user data migration runs before loadUser and findById below.
        DataMigration.migrateUsers(getActivity());
        new OpenDrawerTask().execute();
        // Admins keep all five cards. For other users, the permission JSON is read from their
        // stored record.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            User u = new UserDao(getActivity()).findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
            Gson gson = new Gson();
            UserPermission userPermission = gson.fromJson(u.getPermission(), new TypeToken<UserPermission>() {
            }.getType());
            // Gson yields null for null or empty JSON, so a default UserPermission is used
            // instead.
            if (userPermission == null)
                userPermission = new UserPermission();

            // Each card stays visible only when its flag equals "1"; any other value hides it.
            if (!userPermission.getAllow_sales_report().equals("1")) salesCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_stock_report().equals("1")) stockCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_expense_report().equals("1"))
                expenseCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_piutang_report().equals("1"))
                piutangCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_payment_report().equals("1"))
                paymentCard.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);

        // When the view is recreated, any dialog still showing is dismissed before the reference
        // is replaced.
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }

        videoDialog = builder.create();

        watchVideoButton = dialogView.findViewById(R.id.btnVideo);
        videoTooLongText = dialogView.findViewById(R.id.tvVideoTooLong);
        timerText = dialogView.findViewById(R.id.timer);
        videoTooLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        if (isTrial) {
            // Uses the same 7200 s window as the card clicks. Here the check time is recorded
            // before comparing, so a failure is not retried until the next window.
            if (AppPreferences.getInstance(getActivity()).isLocalGepaEnabled() && DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck() > (3600 * 2)) {
                AppPreferences.getInstance(getActivity()).updateGpCheck();
                try {
                    String x0 = SecurePrefs.getInstance(getActivity()).getTokenSiji();
                    AesCipher cipher = ((VNvg) requireActivity()).cipher;
                    // The activity's cipher is created from the stored fields and kept on the
                    // activity when it is missing.
                    if (cipher == null) {
                        ((VNvg) requireActivity()).cipher = AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(), SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                        cipher = ((VNvg) requireActivity()).cipher;
                    }
                    String x1 = AppPreferences.getInstance(getActivity()).getCachedValue(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    // stored token does not match: reset credentials
                    if (!NumberUtils.isEmpty(x1) && !x0.substring(0, 3).equals(x1)) {
                        // On a mismatch with a non-empty cached value, a flag is cleared, four
                        // tokens are emptied and the app's adView is dropped. The method then
                        // returns before the timer starts. An empty cached value skips the reset.
                        AppPreferences.getInstance(getActivity()).setJn2(false);
                        SecurePrefs.getInstance(getActivity()).setTokenSiji("");
                        SecurePrefs.getInstance(getActivity()).setTokenLoro("");
                        SecurePrefs.getInstance(getActivity()).setTokenWolu("");
                        SecurePrefs.getInstance(getActivity()).setTokenPapat("");
                        ((App) getActivity().getApplication()).adView = null;
                        return;
                    }
                } catch (Exception e) {

                }
            }
        }
        handler.removeCallbacksAndMessages(null); // bersihin runnable lama
        // Runs after the handler has been cleared of everything, so only this loop is left.
        startTimer();
        if (isTrial) {
            // The stamp updates only when at least 234567 s have passed. Example: 234566 returns
            // early, while 234567 updates. Nothing follows, so the early return skips only the
            // stamp.
            if (DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastPurCheck() < 234567L) {
                return;
            }
            AppPreferences.getInstance(getActivity()).updatePurCheck();
        }
    }

    void handlePurchase(Purchase purchase) {
    }

    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Only an OK response passes each purchase to handlePurchase; other codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult BillingResponse, List<Purchase> purchaseList) {
        if (BillingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
    }
}
