package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.GeneralLog;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import app.dao.BaseDao;
import app.dao.GeneralLogDao;
import app.dao.ItemDailyRecap;
import dao.SettingDao;
import app.dao.TransactionRepository;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.prefs.NetworkUtil;
import app.prefs.StoragePaths;
import util.CipherHelper;
import app.util.DatabaseHelper;
import util.DateFormatter;
import util.DateUtil;
import util.KeyboardUtil;
import util.SdkUtil;
import util.StoragePermission;
import util.StringUtil;

public class DatabaseFragment extends Fragment implements l1.f_2 {
    MaterialTextView backupPathText;
    androidx.activity.result.ActivityResultLauncher<Intent> restoreFileLauncher;
    protected SQLiteDatabase database = null;
    private MaterialButton backupButton, restoreButton;
    BillingClient billingClient;
    private RadioGroup frequencyGroup;
    private RadioButton frequency1Button, frequency7Button, frequency30Button;
    private androidx.appcompat.app.AlertDialog videoDialog;
    private MaterialButton watchVideoButton;
    private View settingsView, videoDialogView;
    private SettingDao preferences;
    private TextView videoTooLongText, timerText;
    private View rootView;
    private Runnable refreshRunnable;
    private final Handler handler = new Handler();
    public boolean promptShown = false;
    private String licenseKey = "";
    private boolean isPremium = false;

    public DatabaseFragment() {
        restoreFileLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onRestoreResult);


    }

    @SuppressLint("StaticFieldLeak")
    private class RecapTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                rebuildDailyRecap();
                AppPreferences.getInstance(m()).markRecapRebuilt();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private void rebuildDailyRecap() {
        try {
            TransactionRepository transactionRepository = new TransactionRepository(m());
            BaseDao daoRekap = new ItemDailyRecap(m());
            SQLiteDatabase db = daoRekap.getDatabase();

            String sql = "";
                sql = "SELECT min(c_date) FROM toko_transaksi ORDER BY c_date DESC LIMIT 60";
            String minDate = daoRekap.queryString(sql);
            sql = "delete from toko_rekap_item_harian where tgl >= '" + minDate + "'";
            daoRekap.execute(sql);

            sql = "";
                sql = "SELECT distinct c_date FROM toko_transaksi ORDER BY c_date DESC LIMIT 60";

            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                transactionRepository.rebuildItemRecap(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
    }



    private void updateVideoButton() {
        try {
            if (((VNvg) y1()).rewardedInterstitialAd != null) {
                watchVideoButton.setEnabled(true);
                watchVideoButton.setText(X(R.string.watch_video));
            } else if (!NetworkUtil.isConnected(y1())) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) y1()).rewardLoading) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.loading);
            } else {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.please_wait);
            }
        } catch (Exception ignore) {
        }
    }

    private void showFreeVideoDialog() {
        if (AppPreferences.getInstance(m()).canAccessBackup()) return;

        updateVideoButton();
        watchVideoButton.setOnClickListener(this::onWatchVideoClick);
        videoDialog.o(videoDialogView);
        videoDialog.show();
        MaterialButton btnBuy = videoDialogView.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this::onBuyClick);
    }

    private void startRefreshLoop() {
        try {
            if (isPremium) return;

            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshVideoState();
                    handler.postDelayed(this, 2500);
                }
            };
            refreshRunnable.run();
        } catch (Exception e) {
        }
    }

    private void showBackupDialog() {
        showFreeVideoDialog();
        if (!AppPreferences.getInstance(m()).canAccessBackup())
            return;

        try {
            if (!((App) y1().getApplication()).cachedUrl.equals(SecurePrefs.getInstance(m()).getOrderId())) {
                return;
            }
        } catch (Exception ignore) {
        }
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(m());
        final View dialogLayout = G().inflate(R.layout.dialog_input_filename, null);
        ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText(X(R.string.backup));
        ((TextView) dialogLayout.findViewById(R.id.tvKeterangan)).setVisibility(View.GONE);
        final EditText fileName = (EditText) dialogLayout.findViewById(R.id.etFileName);
        final EditText password = (EditText) dialogLayout.findViewById(R.id.etPassword);
        password.setText(preferences.getBackupPassword());

        String filenameDef = "backup_" + DateUtil.getTimestamp() + ".db";

        dialogLayout.findViewById(R.id.tvFile).setOnClickListener(view14 -> toggleFileName(fileName, "backup.db", filenameDef, view14));
        try {
            if (((App) m().getApplication()).adView == null) {
                backupButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }

        dialogBuilder.r(dialogLayout);

        dialogBuilder.i(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        KeyboardUtil.hide(w(), fileName);
                        dialog.dismiss();
                    }
                })
                .m(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        KeyboardUtil.hide(w(), fileName);
                        try {
                            if (isPremium && licenseKey.length() < 20) {
                                password.setText("");
                            }
                            String folder = StoragePaths.backupFolder;
                            if (fileName.getText().toString().contentEquals("")) {
                                fileName.setText("backup.db");
                            }
                            String sPassword = password.getText().toString();
                            if (sPassword.equals("")) {
                                Toast.makeText(m(), X(R.string.password_diisi), Toast.LENGTH_SHORT).show();
                            } else {
                                String fullFileName = folder + fileName.getText().toString();
                                if (SdkUtil.isScopedStorage()) {
                                    fullFileName = fileName.getText().toString();
                                }
                                preferences.setBackupPassword(sPassword);

                                backupToFile(fullFileName, sPassword);

                                long now = DateUtil.currentTime();
                                String dateStr = new DateFormatter(m()).format(now);
                                String b4k = preferences.getValue("n_b4k");
                                int b4kNumber = 0;
                                if (StringUtil.isEmpty(b4k)) {
                                    preferences.setValue("n_b4k", "1");
                                    b4kNumber = 1;
                                } else {
                                    b4kNumber = Integer.parseInt(b4k) + 1;
                                }
                                preferences.setValue("n_b4k", String.valueOf(b4kNumber));
                                preferences.setBackupDate(dateStr);
                                preferences.setReminderDate(dateStr);
                                AppPreferences.getInstance(m()).setBackupDue(false);

                                AppPreferences.getInstance(m()).saveBackupTime();

                                GeneralLogDao daoLog = new GeneralLogDao(m());
                                GeneralLog log = new GeneralLog();
                                log.setUserId(AppPreferences.getInstance(m()).getUser().getId());
                                log.setActivity("Backup");
                                daoLog.insert(log);
                                dialog.dismiss();

                                // recap task
                                RecapTask recapTask = new RecapTask();
                                recapTask.execute();

                            }
                        } catch (SQLException e) {
                            Toast.makeText(m(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .s();
        final EditText etFileName = (EditText) dialogLayout.findViewById(R.id.etFileName);
        StringUtil.isEmpty(etFileName.getText().toString());
        fileName.postDelayed(() -> showBackupKeyboard(fileName), 100);
    }

    private void initBillingClient() {
        App myApp = (App) m().getApplication();
        myApp.cachedUrl = "";
        myApp.cachedToken = "";
        myApp.startTime = 0;
        billingClient = BillingClient.newBuilder(m())
                .b()
                .c(this)
                .a();
    }

    private void refreshVideoState() {
        try {
            if (isPremium) return;
            if (AppPreferences.getInstance(m()).canAccessBackup())
                return;
            ((VNvg) y1()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception e) {
        }
    }

    private static void toggleFileName(EditText etFn, String fn1, String fn2, View view14) {
        if (etFn.getText().toString().equals(fn1)) {
            etFn.setText(fn2);
        } else {
            etFn.setText(fn1);
        }
    }

    private void showBackupKeyboard(EditText etRp) {
        KeyboardUtil.show(w(), etRp);
    }

    private void showRestoreKeyboard(EditText etRp) {
        KeyboardUtil.show(w(), etRp);
    }

    l1.b_2 purchaseListener = new l1.b_2() {
        @Override
        public void a(com.android.billingclient.api.BillingResult billingResult) {
        }
    };

    private void onRestoreResult(androidx.activity.result.ActivityResult result) {
        Intent data = result.a();
        if (data != null) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(m());
            final View dialogLayout = G().inflate(R.layout.dialog_input_filename, null);
            ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText(X(R.string.restore));
            ((LinearLayout) dialogLayout.findViewById(R.id.llSub)).setVisibility(View.GONE);
            ((EditText) dialogLayout.findViewById(R.id.etFileName)).setVisibility(View.GONE);
            final EditText password = (EditText) dialogLayout.findViewById(R.id.etPassword);

            dialogBuilder.r(dialogLayout);

            dialogBuilder.i(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardUtil.hide(w(), password);
                            dialog.dismiss();
                        }
                    })
                    .m(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardUtil.hide(w(), password);
                            Uri uri = data.getData();
                            try {

                                InputStream backupFile = m().getContentResolver().openInputStream(uri);

                                DatabaseHelper mDbHelper = DatabaseHelper.getInstance(m());
                                try {
                                    mDbHelper.restore(
                                            backupFile, password.getText().toString());

                                    Toast.makeText(m(), m().getString(R.string.restore_completed), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    ((VNvg) y1()).reloadAfterRestore();
                                } catch (Exception e) {
                                    Toast.makeText(m(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(m(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .s();
            password.postDelayed(() -> showRestoreKeyboard(password), 100);
        }
    }

    private void onBackupClick(View view) {
        StoragePermission.request(m());
        if (StoragePermission.isGranted(m())) {
            showBackupDialog();
        }
    }

    private void onRestoreClick(View view) {
        StoragePermission.request(m());
        if (StoragePermission.isGranted(m())) {
            openRestoreChooser();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onWatchVideoClick(View view14) {
        try {
            if (((VNvg) y1()).rewardedInterstitialAd != null) {
                videoDialog.dismiss();
                ((VNvg) m()).rewardSource = "f_bak_res";
                ((VNvg) y1()).showRewardedAd();
            }
        } catch (Exception e) {
        }
    }

    private void onBuyClick(View view15) {
        startActivity(new Intent(m(), VPrc.class));
        videoDialog.dismiss();
    }

    void openRestoreChooser() {
        showFreeVideoDialog();
        if (!AppPreferences.getInstance(m()).canAccessBackup()) return;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        try {
            restoreFileLauncher.launch(
                    Intent.createChooser(intent, "Restore DB"));
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    public void backupToFile(String dbFileName, String fileName) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(m());

        File sdDir = new File(StoragePaths.backupFolder);

        boolean success = true;
        if (!SdkUtil.isScopedStorage())
            if (!sdDir.exists()) {
                success = sdDir.mkdirs();
            }

        if (success) {
            mDbHelper.backup(dbFileName, fileName);
        } else {
            Toast.makeText(m(), "Unable to create directory. Retry", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void C0() {
        handler.removeCallbacks(refreshRunnable);
        super.C0();
    }

    @Override
    public void D0() {
        super.D0();
        handler.removeCallbacks(refreshRunnable);
    }

    public void saveFrequency() {
        try {
            int id = frequencyGroup.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) settingsView.findViewById(id);
            if (rb != null) {
                String frequency = rb.getTag().toString();

                preferences.setBackupFrequency(frequency);
            } else {
                preferences.setBackupFrequency("7");
            }
        } catch (SQLException e) {
            Toast.makeText(m(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void L0() {
        super.L0();
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void Q0() {
        super.Q0();
        startRefreshLoop();
        ((VNvg) y1()).runAdmobBanner(rootView);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ((VNvg) y1()).runAdmobBanner(view);
        if (!AppPreferences.getInstance(m()).canAccessBackup()) {
            ((VNvg) y1()).loadRewardedInterstitialAd();
        }
        StoragePermission.request(m());
        preferences = ((VNvg) y1()).prefs;
        if (preferences == null)
            preferences = new SettingDao(m());

        String freq = preferences.getBackupFrequency();
        switch (freq) {
            case "1":
                frequency1Button.setChecked(true);
                break;
            case "7":
                frequency7Button.setChecked(true);
                break;
            case "30":
                frequency30Button.setChecked(true);
                break;
        }
        backupButton.setOnClickListener(this::onBackupClick);
        restoreButton.setOnClickListener(this::onRestoreClick);

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(m());
        dialogBuilder.i(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));

        videoDialogView = G().inflate(R.layout.dialog_free_video, null);
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        videoDialog = dialogBuilder.a();
        watchVideoButton = videoDialogView.findViewById(R.id.btnVideo);
        videoTooLongText = videoDialogView.findViewById(R.id.tvVideoTooLong);
        timerText = videoDialogView.findViewById(R.id.timer);
        videoTooLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        if (!promptShown && isPremium && AppPreferences.getInstance(m()).getUser().getIsAdmin()
                .equals("1")) {
            backupButton.callOnClick();
        }

        if (isPremium && AppPreferences.getInstance(m()).isLicenseCheckEnabled()) {
            long timeDiff = DateUtil.currentTime() - AppPreferences.getInstance(m()).getLastLicenseCheck();
            if (timeDiff > 7200) {
                AppPreferences.getInstance(m()).saveLicenseCheckTime();
                try {
                    String cachedToken = SecurePrefs.getInstance(m()).getOrderId();
                    if (((VNvg) y1()).cipher == null) {
                        ((VNvg) y1()).cipher =
                                CipherHelper.create(SecurePrefs.getInstance(m()).getCipherKey(),
                                        SecurePrefs.getInstance(m()).getCipherSalt(),
                                        new byte[16]);
                    }
                    String tauLabel = AppPreferences.getInstance(m()).decrypt(((VNvg) y1()).cipher, "28/MzU35CmgSk29ip4w8ag==");
                    if (!StringUtil.isEmpty(tauLabel)) {
                        if (!cachedToken.substring(0, 3).equals(tauLabel)) {
                            AppPreferences.getInstance(m()).setPremium(false);
                            SecurePrefs.getInstance(m()).setOrderId("");
                            SecurePrefs.getInstance(m()).setPurchaseToken("");
                            SecurePrefs.getInstance(m()).setUserId("");
                            SecurePrefs.getInstance(m()).setExtraData("");
                            ((App) m().getApplication()).adView = null;
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (isPremium) {
            long tg = DateUtil.currentTime() - AppPreferences.getInstance(m()).getLastBillingCheck();
            if (tg < 234567) {
                return;
            }

            AppPreferences.getInstance(m()).saveBillingCheckTime();
            initBillingClient();
        }
        handler.removeCallbacksAndMessages(null);
        startRefreshLoop();
    }

    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.e() == Purchase.PurchaseState.PURCHASED) {
                SecurePrefs.getInstance(m()).setOrderId(purchase.b());
                SecurePrefs.getInstance(m()).setPurchaseToken(purchase.g());
                SecurePrefs.getInstance(m()).setPurchaseTime(purchase.f());
                SecurePrefs.getInstance(m()).setUserId(purchase.d());
                AppPreferences.getInstance(m()).setPremium(true);
                AppPreferences.getInstance(m()).setPurchaseProduct("");
                AppPreferences.getInstance(m()).setPurchaseOrder(purchase.b());
                AppPreferences.getInstance(m()).setPurchaseTime(purchase.f());

                if (!purchase.i()) {
                    l1.a_2 acknowledgeParams =
                            l1.a_2.b().b(purchase.g()).a();
                    billingClient.a(acknowledgeParams,
                            purchaseListener);
                }
            } else if (purchase.e() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            }
        } catch (Exception e) {
        }
    }

    void cachePurchase(Purchase purchase) {
        try {
            if (purchase.e() == Purchase.PurchaseState.PURCHASED) {
                App myApp = (App) m().getApplication();
                myApp.cachedUrl = purchase.b();
                myApp.cachedToken = purchase.g();
                myApp.startTime = purchase.f();
                myApp.cachedUserId = purchase.d();
                myApp.cachedPlan = purchase.a();
                myApp.cachedEmail = purchase.h();
                myApp.cachedPhone = purchase.c();
                myApp.adsDisabled = true;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void v(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                cachePurchase(purchase);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settingsView = inflater.inflate(R.layout.setting_database, container, false);
        AppPreferences.getInstance(m()).setCurrentMenu("ID_DATABASE");
        backupButton = settingsView.findViewById(R.id.btnBackup);
        restoreButton = settingsView.findViewById(R.id.btnRestore);
        frequencyGroup = settingsView.findViewById(R.id.rgFrequency);
        frequency1Button = settingsView.findViewById(R.id.rb1);
        frequency7Button = settingsView.findViewById(R.id.rb7);
        frequency30Button = settingsView.findViewById(R.id.rb30);
        backupPathText = settingsView.findViewById(R.id.tvLbPath);
        if (SdkUtil.isScopedStorage()) {
            backupPathText.setText(m().getString(R.string.location_backup_file_11));
        }

        ((VNvg) y1()).titleView.setText(R.string.database);

        if (!AppPreferences.getInstance(m()).getUser().getIsAdmin().equals("1")) {
            Toast.makeText(m(), X(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            E().V0(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        isPremium = AppPreferences.getInstance(m()).isPremium();

        licenseKey = SecurePrefs.getInstance(m()).getLicenseKey();
        return settingsView;
    }
}
