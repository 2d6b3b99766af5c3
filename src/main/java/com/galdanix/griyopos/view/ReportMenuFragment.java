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
import util.StringUtils;
import util.TimeUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import reflect.TypeTokenHelper;
import java.util.List;
import billing.AcknowledgeListener;
import billing.PurchaseUpdateListener;
import report.ExpenseReportFragment;
import report.PaymentReportFragment;
import report.StockReportFragment;
import json.JsonSerializer;

/**
 * Report menu with five cards. Each opens its report into R.id.frameMenu with a back stack entry.
 * The fragment also runs the rewarded-video dialog and a repeating ad-loading timer.
 */
public class ReportMenuFragment extends Fragment implements PurchaseUpdateListener {
    private LinearLayout salesCard;
    private LinearLayout stockCard;
    private LinearLayout expenseCard;
    private LinearLayout piutangCard;
    private LinearLayout paymentCard;

    private View dialogView;
    private AlertDialog videoDialog;
    private TextView timerText;
    private MaterialButton watchVideoButton;
    private TextView videoTooLongText;

    private final Handler handler = new Handler();
    private Runnable timerRunnable;
    private View v;
    /**
     * Set from canAccessAll() when the view is created. When true, the ad-loading timer never
     * runs.
     */
    private boolean isTrial = false;

    /**
     * Called every 2.5 s by the timer. It returns early when isTrial is set or sales stats are
     * already unlocked; otherwise it requests a rewarded ad and refreshes the button. Exceptions
     * are swallowed and the timer reschedules regardless.
     */
    private void onTimerTick() {
        try {
            if (isTrial) return;
            if (AppPreferences.getInstance(m()).canAccessSalesStat()) {
                return;
            }
            ((VNvg) y1()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception e) {
        }
    }

    private void openPaymentReport() {
        PaymentReportFragment f2 = new PaymentReportFragment();
        y1().U().l()
                .r(R.id.frameMenu, f2, "ID_LAPORAN_PAYMENT")
                .g(null)
                .i();
        ((VNvg) m()).titleView.setText(X(R.string.report_payment));
    }

    private void onSalesReportClick(View view) {
        // The dialog is offered first; the report opens only if canAccessSalesStat already holds.
        // showVideoDialog returns at once when access is granted.
        showVideoDialog();
        if (!AppPreferences.getInstance(m()).canAccessSalesStat()) return;
        if (AppPreferences.getInstance(m()).canAccessAll()) {
            try {
                // Runs at most once per 7200 s since getLastGpCheck. The window restarts only
                // after a match; a mismatch or any exception leaves the report closed.
                if (AppPreferences.getInstance(m()).isLocalGepaEnabled() && TimeUtils.nowSeconds() - AppPreferences.getInstance(m()).getLastGpCheck() > (3600 * 2)) {
                    AesCipher cipher = ((VNvg) y1()).cipher;
                    String x1 = AppPreferences.getInstance(m()).getCachedValueFromStore(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    // substring(0, 3) throws for a token shorter than 3 characters, and the catch
                    // turns that into a refusal.
                    if (!SecurePrefs.getInstance(m()).getTokenSiji().substring(0, 3).equals(x1)) {
                        return;
                    }
                    AppPreferences.getInstance(m()).updateGpCheck();
                }
            } catch (Exception e) {
                return;
            }
        }
        SalesReportFragment f2 = new SalesReportFragment();
        y1().U().l()
                .r(R.id.frameMenu, f2, "ID_LAPORAN_SALES")
                .g(null)
                .i();
        ((VNvg) m()).titleView.setText(X(R.string.report_sales));
    }

    /**
     * Same gate as the sales report, but without the video dialog.
     */
    private void onStockReportClick(View view) {
        if (AppPreferences.getInstance(m()).canAccessAll()) {
            try {
                if (AppPreferences.getInstance(m()).isLocalGepaEnabled() && TimeUtils.nowSeconds() - AppPreferences.getInstance(m()).getLastGpCheck() > (3600 * 2)) {
                    AesCipher cipher = ((VNvg) y1()).cipher;
                    String x1 = AppPreferences.getInstance(m()).getCachedValueFromStore(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    if (!SecurePrefs.getInstance(m()).getTokenSiji().substring(0, 3).equals(x1)) {
                        return;
                    }
                    AppPreferences.getInstance(m()).updateGpCheck();
                }
            } catch (Exception e) {
                return;
            }
        }
        StockReportFragment f2 = new StockReportFragment();
        y1().U().l()
                .r(R.id.frameMenu, f2, "ID_LAPORAN_STOK")
                .g(null)
                .i();
        ((VNvg) m()).titleView.setText(X(R.string.report_stock));
    }

    private void onExpenseReportClick(View view) {
        ExpenseReportFragment f2 = new ExpenseReportFragment();
        y1().U().l()
                .r(R.id.frameMenu, f2, "ID_LAPORAN_PENGELUARAN")
                .g(null)
                .i();
        ((VNvg) m()).titleView.setText(X(R.string.report_expense));
    }

    private void onPiutangReportClick(View view) {
        ReceivablesReportFragment f2 = new ReceivablesReportFragment();
        y1().U().l()
                .r(R.id.frameMenu, f2, "ID_LAPORAN_PIUTANG")
                .g(null)
                .i();
        ((VNvg) m()).titleView.setText(X(R.string.report_piutang));
    }

    private void onConfirmClearData(DialogInterface dialog, int i) {
        // Dates are normalized before the payment report is opened.
        new PaymentStore(m()).normalizeDates();
        dialog.dismiss();
        openPaymentReport();

    }

    private void onPaymentReportClick(View view) {
        if (!new SettingDao(m()).isMigCdatePayDone()) {
            // Above 200 rows the update runs only after the user confirms the dialog; at 200 or
            // fewer it runs straight away.
            if (new TransactionRepository(m()).count2() > 200) {
                new AlertDialog.Builder(m())
                        .h(X(R.string.updating_data))
                        .n(X(R.string.ya), (dialog, i) -> onConfirmClearData(dialog, i))
                        .s();
                return;
            } else {
                new PaymentStore(m()).normalizeDates();
                openPaymentReport();
            }
        } else {
            openPaymentReport();
        }
    }

    private void onWatchVideoClick(View view) {
        try {
            // Until an ad has loaded, the click does nothing and the dialog stays open.
            if (((VNvg) y1()).rewardedInterstitialAd != null) {
                videoDialog.dismiss();
                ((VNvg) m()).rewardSource = "f_sales_stat";
                ((VNvg) y1()).showRewardedAd();
            }
        } catch (Exception e) {
        }
    }

    private void onBuyClick(View view) {
        startActivity(new Intent(m(), VPrc.class));
        videoDialog.dismiss();
    }

    /**
     * Button states in priority order: ad loaded, no network, loading, then waiting.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) y1()).rewardedInterstitialAd != null) {
                watchVideoButton.setEnabled(true);
                watchVideoButton.setText(X(R.string.watch_video));
            } else if (!NetworkUtil.isNetworkAvailable(y1())) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) y1()).rewardLoading) {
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
        // videoDialog, dialogView and watchVideoButton are created in U0, so this may run only
        // after that.
        if (AppPreferences.getInstance(m()).canAccessSalesStat()) return;
        updateVideoButton();
        watchVideoButton.setOnClickListener(view -> onWatchVideoClick(view));
        videoDialog.o(dialogView);
        videoDialog.show();
        MaterialButton btnBuy = dialogView.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(view -> onBuyClick(view));
    }

    private void startTimer() {
        try {
            if (isTrial) return;
            // Any earlier runnable is removed first, so repeated starts never run two loops at
            // once.
            if (timerRunnable != null) handler.removeCallbacks(timerRunnable);
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimerTick();
                    // Reschedules itself every 2500 ms until a lifecycle callback removes it. The
                    // first tick runs synchronously in startTimer.
                    handler.postDelayed(this, 2500);
                }
            };
            timerRunnable.run();
        } catch (Exception e) {
        }
    }

    /**
     * No background work is done; onPostExecute runs on the main thread and opens the drawer at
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
                ((VNvg) y1()).drawerLayout.e(8388611, true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void C0() {
        // Stops the timer loop; Q0 starts it again.
        handler.removeCallbacks(timerRunnable);
        super.C0();
    }

    @Override
    public void D0() {
        super.D0();
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void L0() {
        super.L0();
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void Q0() {
        super.Q0();
        startTimer();
        ((VNvg) y1()).runAdmobBanner(v);
    }

    @Override
    public View z0(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.laporan, container, false);
        salesCard = (LinearLayout) rootView.findViewById(R.id.imgSales);
        stockCard = (LinearLayout) rootView.findViewById(R.id.imgStock);
        expenseCard = (LinearLayout) rootView.findViewById(R.id.imgExpense);
        piutangCard = (LinearLayout) rootView.findViewById(R.id.imgPiutang);
        paymentCard = (LinearLayout) rootView.findViewById(R.id.imgPayment);

        v = rootView;

        ((VNvg) y1()).titleView.setText(X(R.string.report));
        // Captured once here, so later changes to canAccessAll apply only when the view is
        // recreated.
        isTrial = AppPreferences.getInstance(m()).canAccessAll();
        salesCard.setOnClickListener(view -> onSalesReportClick(view));
        stockCard.setOnClickListener(view -> onStockReportClick(view));
        expenseCard.setOnClickListener(view -> onExpenseReportClick(view));
        piutangCard.setOnClickListener(view -> onPiutangReportClick(view));
        paymentCard.setOnClickListener(view -> onPaymentReportClick(view));
        return rootView;
    }

    @Override
    public void U0(View view, Bundle savedInstanceState) {
        super.U0(view, savedInstanceState);
        ((VNvg) y1()).runAdmobBanner(view);
        DataMigration.migrateUsers(m());
        new OpenDrawerTask().execute();
        // Level "1" sees every card. Other users see only the cards whose permission flag is "1",
        // and a null parse result falls back to a default UserPermission.
        if (!AppPreferences.getInstance(m()).loadUser().getLevel().equals("1")) {
            User u = new UserDao(m()).findById(AppPreferences.getInstance(m()).loadUser().getUserId());
            JsonSerializer gson = new JsonSerializer();
            UserPermission userPermission = gson.fromJson(u.getPermission(), new TypeTokenHelper<UserPermission>() {
            }.getType());
            if (userPermission == null)
                userPermission = new UserPermission();

            if (!userPermission.getAllow_sales_report().equals("1")) salesCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_stock_report().equals("1")) stockCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_expense_report().equals("1"))
                expenseCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_piutang_report().equals("1"))
                piutangCard.setVisibility(View.GONE);
            if (!userPermission.getAllow_payment_report().equals("1"))
                paymentCard.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(m());
        builder.i(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogView = G().inflate(R.layout.dialog_free_video, null);

        // A previous dialog still showing is dismissed before its reference is replaced.
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }

        videoDialog = builder.a();

        watchVideoButton = dialogView.findViewById(R.id.btnVideo);
        videoTooLongText = dialogView.findViewById(R.id.tvVideoTooLong);
        timerText = dialogView.findViewById(R.id.timer);
        videoTooLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        if (isTrial) {
            // Runs at most once per 7200 s. updateGpCheck runs before the comparison, so a
            // mismatch or exception still restarts the window.
            if (AppPreferences.getInstance(m()).isLocalGepaEnabled() && TimeUtils.nowSeconds() - AppPreferences.getInstance(m()).getLastGpCheck() > (3600 * 2)) {
                AppPreferences.getInstance(m()).updateGpCheck();
                try {
                    String x0 = SecurePrefs.getInstance(m()).getTokenSiji();
                    AesCipher cipher = ((VNvg) y1()).cipher;
                    // The cipher is built once and kept on the activity, where the sales and stock
                    // gates reuse it.
                    if (cipher == null) {
                        ((VNvg) y1()).cipher = AesCipher.create(SecurePrefs.getInstance(m()).getFieldP(), SecurePrefs.getInstance(m()).getFieldS(), new byte[16]);
                        cipher = ((VNvg) y1()).cipher;
                    }
                    String x1 = AppPreferences.getInstance(m()).getCachedValueFromStore(cipher, "28/MzU35CmgSk29ip4w8ag==");
                    // stored token does not match: reset credentials
                    if (!StringUtils.isEmpty(x1) && !x0.substring(0, 3).equals(x1)) {
                        AppPreferences.getInstance(m()).setJn2(false);
                        SecurePrefs.getInstance(m()).setTokenSiji("");
                        SecurePrefs.getInstance(m()).setTokenLoro("");
                        SecurePrefs.getInstance(m()).setTokenWolu("");
                        SecurePrefs.getInstance(m()).setTokenPapat("");
                        ((App) m().getApplication()).adView = null;
                        return;
                    }
                } catch (Exception e) {

                }
            }
        }
        // Clears every pending callback on this handler, not only the timer, before a fresh loop
        // starts.
        handler.removeCallbacksAndMessages(null); // bersihin runnable lama
        startTimer();
        if (isTrial) {
            // 234567 s is roughly 65 hours; within that interval since getLastPurCheck, nothing
            // further happens.
            if (TimeUtils.nowSeconds() - AppPreferences.getInstance(m()).getLastPurCheck() < 234567L) {
                return;
            }
            AppPreferences.getInstance(m()).updatePurCheck();
        }
    }

    void handlePurchase(Purchase purchase) {
    }

    AcknowledgeListener purchaseListener = new AcknowledgeListener() {
        @Override
        public void onAcknowledged(BillingResult billingResult) {
        }
    };

    @Override
    public void onPurchasesUpdated(BillingResult BillingResponse, List<Purchase> purchaseList) {
        // Only an OK response passes the purchases on; any other code leaves the list untouched.
        if (BillingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
    }
}
