/*
 * Runs the database settings screen: encrypted backup to a file, restore from a picked file, and
 * the automatic-backup frequency choice. Backup and restore go through a gate: when backup access
 * is not yet unlocked, a dialog offers a rewarded video or a purchase screen, and a 2.5-second
 * loop on the handler keeps its button state current. A successful backup records counters, dates
 * and a log row, then rebuilds the daily item recap for the 60 latest transaction dates on a
 * background task. Premium users also get periodic token checks and a billing client whose
 * purchase callbacks store and cache purchase details.
 */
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

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.TableChangeLog;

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
import app.util.AesCipher;
import app.util.DatabaseHelper;
import app.util.LocaleFormatter;
import app.util.DateRanges;
import app.util.KeyboardUtils;
import app.util.StorageHelper;
import app.util.PermissionHelper;
import app.util.NumberUtils;

public class DatabaseFragment extends Fragment implements PurchasesUpdatedListener {
    /**
     * Shows the backup location; onCreateView swaps in a different text when scoped storage is in
     * use.
     */
    MaterialTextView backupPathText;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * fragment is created; picked files arrive in onRestoreResult.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> restoreFileLauncher;
    protected SQLiteDatabase database = null;
    private MaterialButton backupButton, restoreButton;
    /**
     * Built only by initBillingClient; handlePurchase uses it to acknowledge purchases.
     */
    BillingClient billingClient;
    private RadioGroup frequencyGroup;
    private RadioButton frequency1Button, frequency7Button, frequency30Button;
    /**
     * Recreated on every onViewCreated; its content view is attached only when showFreeVideoDialog
     * runs.
     */
    private androidx.appcompat.app.AlertDialog videoDialog;
    private MaterialButton watchVideoButton;
    private View settingsView, videoDialogView;
    /**
     * Taken from the host activity's prefs when present, otherwise built fresh in onViewCreated.
     */
    private SettingDao preferences;
    private TextView videoTooLongText, timerText;
    private View rootView;
    /**
     * Reschedules itself every 2500 ms; onPause, onDestroyView and onDestroy remove it from the
     * handler.
     */
    private Runnable refreshRunnable;
    private final Handler handler = new Handler();
    /**
     * While false, onViewCreated auto-opens the backup dialog for premium admin users; the shown
     * code never sets it.
     */
    public boolean promptShown = false;
    /**
     * Loaded from a secure-prefs token in onCreateView; its length decides whether the backup
     * password is cleared on OK.
     */
    private String licenseKey = "";
    /**
     * Read once in onCreateView; it gates the refresh loop, the token checks and the billing
     * re-check.
     */
    private boolean isPremium = false;

    public DatabaseFragment() {
        // The launcher's result contract is the plain start-activity-for-result one, so the
        // callback receives the whole ActivityResult.
        restoreFileLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onRestoreResult);


    }

    /**
     * Runs the recap rebuild off the main thread. markRecapRebuilt is called only if
     * rebuildDailyRecap returns normally, and any thrown exception is swallowed here.
     */
    @SuppressLint("StaticFieldLeak")
    private class RecapTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                rebuildDailyRecap();
                AppPreferences.getInstance(getActivity()).markRecapRebuilt();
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

    /**
     * Finds the oldest of the 60 most recent distinct transaction dates, deletes recap rows from
     * that date onward, then rebuilds the recap one date at a time. For example, with 75 distinct
     * dates D1..D75, the window is D16..D75, minDate is D16, and rows with tgl >= D16 are deleted
     * and then rebuilt.
     */
    private void rebuildDailyRecap() {
        try {
            TransactionRepository transactionRepository = new TransactionRepository(getActivity());
            BaseDao daoRekap = new ItemDailyRecap(getActivity());
            SQLiteDatabase db = daoRekap.getDatabase();

            String sql = "";
                // The inner query keeps the newest 60 distinct dates; the outer min picks the
                // earliest of them as the delete boundary.
                sql = "SELECT min(c_date) FROM (SELECT distinct c_date FROM toko_transaksi ORDER BY c_date DESC LIMIT 60)";
            String minDate = daoRekap.queryString(sql);
            sql = "delete from toko_rekap_item_harian where tgl >= '" + minDate + "'";
            daoRekap.execute(sql);

            sql = "";
                // Same 60-date window as the boundary query, so every deleted date is rebuilt.
                sql = "SELECT distinct c_date FROM toko_transaksi ORDER BY c_date DESC LIMIT 60";

            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                // Each date's recap is recomputed by the repository from that day's transactions.
                transactionRepository.rebuildDailyItemRecap(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, and RecapTask's catch absorbs it.
            throw new RuntimeException(e);
        }
    }



    /**
     * Sets the video button by checks taken in order: a loaded ad enables it; otherwise no
     * network, an ad still loading, or any other state leave it disabled with a matching label.
     * Exceptions, such as requireActivity on a detached fragment, are ignored.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                watchVideoButton.setEnabled(true);
                watchVideoButton.setText(getString(R.string.watch_video));
            } else if (!NetworkUtil.isConnected(requireActivity())) {
                watchVideoButton.setEnabled(false);
                watchVideoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) requireActivity()).rewardLoading) {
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
        // When backup access is already unlocked nothing is shown, and callers go straight on to
        // their action.
        if (AppPreferences.getInstance(getActivity()).canAccessBackup()) return;

        updateVideoButton();
        // Listeners are set on each show because the dialog view is inflated once per
        // onViewCreated.
        watchVideoButton.setOnClickListener(this::onWatchVideoClick);
        videoDialog.setView(videoDialogView);
        videoDialog.show();
        MaterialButton btnBuy = videoDialogView.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(this::onBuyClick);
    }

    /**
     * Premium users get no loop. Any previous runnable is removed first so two loops never run at
     * once; the new one runs immediately and then every 2500 ms.
     */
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
        // The gate dialog shows first; the re-check below stops here until access is unlocked.
        showFreeVideoDialog();
        if (!AppPreferences.getInstance(getActivity()).canAccessBackup())
            return;

        try {
            // Proceeds only when the application's cached order id equals the stored order id.
            // initBillingClient resets the cached value to empty and cachePurchase fills it, so a
            // mismatch returns silently. An exception in the comparison falls through and the
            // dialog opens.
            if (!((App) requireActivity().getApplication()).cachedUrl.equals(SecurePrefs.getInstance(getActivity()).getTokenSiji())) {
                return;
            }
        } catch (Exception ignore) {
        }
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_input_filename, null);
        ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText(getString(R.string.backup));
        ((TextView) dialogLayout.findViewById(R.id.tvKeterangan)).setVisibility(View.GONE);
        final EditText fileName = (EditText) dialogLayout.findViewById(R.id.etFileName);
        final EditText password = (EditText) dialogLayout.findViewById(R.id.etPassword);
        // Pre-filled with the last password saved through setDbPass.
        password.setText(preferences.getDbPass());

        // The file label toggles the name field between this timestamped default and the fixed
        // "backup.db".
        String filenameDef = "backup_" + DateRanges.timestampFileName() + ".db";

        dialogLayout.findViewById(R.id.tvFile).setOnClickListener(view -> toggleFileName(fileName, "backup.db", filenameDef, view));
        try {
            // With no banner view on the application, the backup and restore buttons are hidden.
            if (((App) getActivity().getApplication()).adView == null) {
                backupButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
        }

        dialogBuilder.setView(dialogLayout);

        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        KeyboardUtils.hide(getContext(), fileName);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        KeyboardUtils.hide(getContext(), fileName);
                        try {
                            // For premium users whose stored token is shorter than 20 characters,
                            // the password is emptied here, so the empty-password branch below
                            // shows a toast and no backup is written.
                            if (isPremium && licenseKey.length() < 20) {
                                password.setText("");
                            }
                            String folder = StoragePaths.backupFolder;
                            // An empty name falls back to "backup.db".
                            if (fileName.getText().toString().contentEquals("")) {
                                fileName.setText("backup.db");
                            }
                            String sPassword = password.getText().toString();
                            if (sPassword.equals("")) {
                                Toast.makeText(getActivity(), getString(R.string.password_diisi), Toast.LENGTH_SHORT).show();
                            } else {
                                // Legacy storage gets the full folder path; under scoped storage
                                // only the bare name is passed on to the helper.
                                String fullFileName = folder + fileName.getText().toString();
                                if (StorageHelper.isScopedStorage()) {
                                    fullFileName = fileName.getText().toString();
                                }
                                // Saved before the backup runs so the next dialog pre-fills it
                                // even if the backup fails.
                                preferences.setDbPass(sPassword);

                                // The second argument carries the password, not a file name.
                                backupToFile(fullFileName, sPassword);
                                // On legacy storage, a backup folder that is still missing means
                                // backupToFile could not create it, so no success is recorded.
                                if (!StorageHelper.isScopedStorage() && !new File(StoragePaths.backupFolder).exists()) {
                                    return;
                                }

                                long now = DateRanges.nowSeconds();
                                String dateStr = new LocaleFormatter(getActivity()).formatIsoDate(now);
                                // Backup counter, starting at 1 when unset; a stored "4" becomes
                                // 5. It is written again below in both branches.
                                String b4k = preferences.getSetting("n_b4k");
                                int b4kNumber = 0;
                                if (NumberUtils.isEmpty(b4k)) {
                                    preferences.setValue("n_b4k", "1");
                                    b4kNumber = 1;
                                } else {
                                    b4kNumber = Integer.parseInt(b4k) + 1;
                                }
                                preferences.setValue("n_b4k", String.valueOf(b4kNumber));
                                // The last-backup and last-warning dates share one ISO date string
                                // built from the current time.
                                preferences.setDbLastBackup(dateStr);
                                preferences.setDbLastWarning(dateStr);
                                AppPreferences.getInstance(getActivity()).setNeedBackup(false);

                                AppPreferences.getInstance(getActivity()).updateBackupCheck();

                                // Logs the backup under the logged-in user's id.
                                GeneralLogDao daoLog = new GeneralLogDao(getActivity());
                                TableChangeLog log = new TableChangeLog();
                                log.setUserId(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
                                log.setDescription("Backup");
                                daoLog.insert(log);
                                dialog.dismiss();

                                // recap task
                                RecapTask recapTask = new RecapTask();
                                recapTask.execute();

                            }
                        } catch (SQLException e) {
                            // Only SQLException is caught and shown; other exceptions leave this
                            // handler.
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
        final EditText etFileName = (EditText) dialogLayout.findViewById(R.id.etFileName);
        NumberUtils.isEmpty(etFileName.getText().toString());
        // The keyboard opens 100 ms later so the dialog is on screen first.
        fileName.postDelayed(() -> showBackupKeyboard(fileName), 100);
    }

    /**
     * Clears the purchase fields cached on the application before building a billing client that
     * allows pending purchases and reports to this fragment's onPurchasesUpdated.
     */
    private void initBillingClient() {
        App myApp = (App) getActivity().getApplication();
        myApp.cachedUrl = "";
        myApp.cachedToken = "";
        myApp.startTime = 0;
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Called by the refresh loop: for non-premium users without backup access it asks the host to
     * load a rewarded ad and refreshes the button label.
     */
    private void refreshVideoState() {
        try {
            if (isPremium) return;
            if (AppPreferences.getInstance(getActivity()).canAccessBackup())
                return;
            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception e) {
        }
    }

    /**
     * Swaps between the two names; any text other than fn1, including a custom name, becomes fn1.
     */
    private static void toggleFileName(EditText etFn, String fn1, String fn2, View view) {
        if (etFn.getText().toString().equals(fn1)) {
            etFn.setText(fn2);
        } else {
            etFn.setText(fn1);
        }
    }

    private void showBackupKeyboard(EditText etRp) {
        KeyboardUtils.show(getContext(), etRp);
    }

    private void showRestoreKeyboard(EditText etRp) {
        KeyboardUtils.show(getContext(), etRp);
    }

    /**
     * Acknowledgement results are ignored.
     */
    AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
        }
    };

    /**
     * A result without data, as on cancel, does nothing. Otherwise it asks only for the password,
     * since the file is already picked.
     */
    private void onRestoreResult(androidx.activity.result.ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_input_filename, null);
            ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText(getString(R.string.restore));
            ((LinearLayout) dialogLayout.findViewById(R.id.llSub)).setVisibility(View.GONE);
            ((EditText) dialogLayout.findViewById(R.id.etFileName)).setVisibility(View.GONE);
            final EditText password = (EditText) dialogLayout.findViewById(R.id.etPassword);

            dialogBuilder.setView(dialogLayout);

            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardUtils.hide(getContext(), password);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            KeyboardUtils.hide(getContext(), password);
                            Uri uri = data.getData();
                            try {

                                // Opening the picked URI can throw; that and any restore failure
                                // show the exception message, and the app is not restarted.
                                InputStream backupFile = getActivity().getContentResolver().openInputStream(uri);

                                DatabaseHelper mDbHelper = DatabaseHelper.getInstance(getActivity());
                                try {
                                    // The restore decrypts with the typed password. Only on
                                    // success does the fragment toast, dismiss and ask the host to
                                    // restart the app.
                                    mDbHelper.restore(
                                            backupFile, password.getText().toString());

                                    Toast.makeText(getActivity(), getActivity().getString(R.string.restore_completed), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    ((VNvg) requireActivity()).restartApp();
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .show();
            // Delayed so the keyboard appears after the dialog is shown.
            password.postDelayed(() -> showRestoreKeyboard(password), 100);
        }
    }

    /**
     * Requests storage permission, then opens the backup dialog only if the permission check
     * passes at that moment.
     */
    private void onBackupClick(View view) {
        PermissionHelper.requestStoragePermission(getActivity());
        if (PermissionHelper.hasStoragePermission(getActivity())) {
            showBackupDialog();
        }
    }

    /**
     * Same permission sequence as backup, leading to the file chooser.
     */
    private void onRestoreClick(View view) {
        PermissionHelper.requestStoragePermission(getActivity());
        if (PermissionHelper.hasStoragePermission(getActivity())) {
            openRestoreChooser();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Acts only when an ad is loaded. It tags the reward source before showing the ad so the host
     * can tell this screen's reward apart.
     */
    private void onWatchVideoClick(View view) {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                videoDialog.dismiss();
                ((VNvg) getActivity()).rewardSource = "f_bak_res";
                ((VNvg) requireActivity()).showRewardedAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the purchase activity and closes the gate dialog.
     */
    private void onBuyClick(View view) {
        startActivity(new Intent(getActivity(), VPrc.class));
        videoDialog.dismiss();
    }

    /**
     * Same gate as backup, and the restore chooser opens only once access is unlocked.
     */
    void openRestoreChooser() {
        showFreeVideoDialog();
        if (!AppPreferences.getInstance(getActivity()).canAccessBackup()) return;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted because the backup file's type cannot be relied on.
        intent.setType("*/*");
        try {
            // Having no app that can handle the picker intent is silently ignored.
            restoreFileLauncher.launch(
                    Intent.createChooser(intent, "Restore DB"));
        } catch (android.content.ActivityNotFoundException ignored) {
        }
    }

    /**
     * The dbFileName argument is the target file; fileName receives the password from
     * showBackupDialog. On legacy storage the backup folder is created first, and if mkdirs fails
     * only a toast is shown.
     */
    public void backupToFile(String dbFileName, String fileName) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(getActivity());

        File sdDir = new File(StoragePaths.backupFolder);

        boolean success = true;
        if (!StorageHelper.isScopedStorage())
            if (!sdDir.exists()) {
                success = sdDir.mkdirs();
            }

        if (success) {
            mDbHelper.backup(dbFileName, fileName);
        } else {
            Toast.makeText(getActivity(), "Unable to create directory. Retry", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onDestroy() {
        // Stops the refresh loop so it does not outlive the fragment.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop touches dialog views, so it stops when the view is torn down.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Stores the checked radio button's tag as the frequency. With nothing checked, findViewById
     * gets -1 and returns null, so "7" is stored.
     */
    public void saveFrequency() {
        try {
            int id = frequencyGroup.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton) settingsView.findViewById(id);
            if (rb != null) {
                String frequency = rb.getTag().toString();

                preferences.setDbFrequency(frequency);
            } else {
                preferences.setDbFrequency("7");
            }
        } catch (SQLException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop pauses with the fragment, and onResume restarts it.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loop that onPause removed.
        startRefreshLoop();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // Starts loading a rewarded ad early for users who will meet the gate.
        if (!AppPreferences.getInstance(getActivity()).canAccessBackup()) {
            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
        }
        PermissionHelper.requestStoragePermission(getActivity());
        preferences = ((VNvg) requireActivity()).prefs;
        if (preferences == null)
            preferences = new SettingDao(getActivity());

        // Only "1", "7" and "30" check a button; any other stored value leaves the group
        // unchecked.
        String freq = preferences.getDbFrequency();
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

        // The gate dialog has only a cancel button; its body is set later from videoDialogView.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));

        videoDialogView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);
        // An older dialog still showing is dismissed before the field is replaced.
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        videoDialog = dialogBuilder.create();
        watchVideoButton = videoDialogView.findViewById(R.id.btnVideo);
        videoTooLongText = videoDialogView.findViewById(R.id.tvVideoTooLong);
        timerText = videoDialogView.findViewById(R.id.timer);
        // Both labels in the video dialog start hidden.
        videoTooLongText.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);

        // Premium admins get the backup flow opened right away while promptShown is false.
        if (!promptShown && isPremium && AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin()
                .equals("1")) {
            backupButton.callOnClick();
        }

        // At most once per 7200 seconds, when the local check is enabled, the first three
        // characters of the stored order id are compared with a value decrypted from a fixed
        // constant. A mismatch revokes premium, clears the stored tokens and the banner view, and
        // returns before the refresh loop starts.
        if (isPremium && AppPreferences.getInstance(getActivity()).isLocalGepaEnabled()) {
            long timeDiff = DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastGpCheck();
            if (timeDiff > 7200) {
                AppPreferences.getInstance(getActivity()).updateGpCheck();
                try {
                    String cachedToken = SecurePrefs.getInstance(getActivity()).getTokenSiji();
                    // The cipher is built once from two secure-prefs fields and cached on the host
                    // activity.
                    if (((VNvg) requireActivity()).cipher == null) {
                        ((VNvg) requireActivity()).cipher =
                                AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(),
                                        SecurePrefs.getInstance(getActivity()).getFieldS(),
                                        new byte[16]);
                    }
                    String tauLabel = AppPreferences.getInstance(getActivity()).decrypt(((VNvg) requireActivity()).cipher, "28/MzU35CmgSk29ip4w8ag==");
                    if (!NumberUtils.isEmpty(tauLabel)) {
                        // Any exception in this check, for example from a token shorter than three
                        // characters, is ignored.
                        if (!cachedToken.substring(0, 3).equals(tauLabel)) {
                            AppPreferences.getInstance(getActivity()).setPremium(false);
                            SecurePrefs.getInstance(getActivity()).setTokenSiji("");
                            SecurePrefs.getInstance(getActivity()).setTokenLoro("");
                            SecurePrefs.getInstance(getActivity()).setTokenLima("");
                            SecurePrefs.getInstance(getActivity()).setTokenPapat("");
                            ((App) getActivity().getApplication()).adView = null;
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // For premium users, a billing client is rebuilt once 234567 seconds have passed since the
        // last purchase check; earlier calls return here, and premium users would skip the loop
        // anyway.
        if (isPremium) {
            long tg = DateRanges.nowSeconds() - AppPreferences.getInstance(getActivity()).getLastPurCheck();
            if (tg < 234567) {
                return;
            }

            AppPreferences.getInstance(getActivity()).updatePurCheck();
            initBillingClient();
        }
        // Clears every pending post on the handler before the single new loop starts.
        handler.removeCallbacksAndMessages(null);
        startRefreshLoop();
    }

    /**
     * For a purchased item, stores the order id, token, time and package name in secure prefs,
     * marks premium and records the order id and time. It acknowledges the purchase if that has
     * not been done. Other states change nothing.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                SecurePrefs.getInstance(getActivity()).setTokenSiji(purchase.getOrderId());
                SecurePrefs.getInstance(getActivity()).setTokenLoro(purchase.getPurchaseToken());
                SecurePrefs.getInstance(getActivity()).setTokenTelu(purchase.getPurchaseTime());
                SecurePrefs.getInstance(getActivity()).setTokenLima(purchase.getPackageName());
                AppPreferences.getInstance(getActivity()).setPremium(true);
                AppPreferences.getInstance(getActivity()).setPrcSix("");
                AppPreferences.getInstance(getActivity()).setPrcId(purchase.getOrderId());
                AppPreferences.getInstance(getActivity()).setPrcTim(purchase.getPurchaseTime());

                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgeParams =
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgeParams,
                            purchaseListener);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies purchased-item details onto the application object and disables ads. The cached order
     * id is what showBackupDialog compares with the stored one.
     */
    void cachePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                App myApp = (App) getActivity().getApplication();
                myApp.cachedUrl = purchase.getOrderId();
                myApp.cachedToken = purchase.getPurchaseToken();
                myApp.startTime = purchase.getPurchaseTime();
                myApp.cachedUserId = purchase.getPackageName();
                myApp.cachedPlan = purchase.getDeveloperPayload();
                myApp.cachedEmail = purchase.getSignature();
                myApp.cachedPhone = purchase.getOriginalJson();
                myApp.adsDisabled = true;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK responses are ignored. Each purchase is stored before it is cached, so both
        // copies hold the same order id.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                cachePurchase(purchase);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in settingsView so saveFrequency can look up the checked
        // button.
        settingsView = inflater.inflate(R.layout.setting_database, container, false);
        // Records this screen as the current fragment action.
        AppPreferences.getInstance(getActivity()).setFragmentAction("ID_DATABASE");
        backupButton = settingsView.findViewById(R.id.btnBackup);
        restoreButton = settingsView.findViewById(R.id.btnRestore);
        frequencyGroup = settingsView.findViewById(R.id.rgFrequency);
        frequency1Button = settingsView.findViewById(R.id.rb1);
        frequency7Button = settingsView.findViewById(R.id.rb7);
        frequency30Button = settingsView.findViewById(R.id.rb30);
        backupPathText = settingsView.findViewById(R.id.tvLbPath);
        // Under scoped storage the path label shows the alternative location text.
        if (StorageHelper.isScopedStorage()) {
            backupPathText.setText(getActivity().getString(R.string.location_backup_file_11));
        }

        ((VNvg) requireActivity()).titleView.setText(R.string.database);

        // Non-admins get a toast and the whole back stack is popped; the view is still returned.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Premium status and the token are read once here, so later changes are seen only when the
        // view is recreated.
        isPremium = AppPreferences.getInstance(getActivity()).isPremium();

        licenseKey = SecurePrefs.getInstance(getActivity()).getTokenLoro();
        return settingsView;
    }
}
