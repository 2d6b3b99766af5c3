/*
 * Runs the point-of-sale dashboard screen. onCreateView either inflates the dashboard and binds
 * its views, or, when the reset-temp flag or a start screen is set, sends the user straight to the
 * transaction list. onViewCreated then reads the premium state and settings, builds the free-video
 * dialog and calls setupDashboard to wire the buttons and set their visibility from the user's
 * permissions. It also starts a self-reposting three-second tick that nudges the quick-add image
 * and rotates a daily bar chart. Chart data is built once into lists held by the host activity and
 * marked done in AppPreferences, so later ticks only advance a stored index. Navigation goes
 * through the DashboardActions interface, and timed background tasks post registration, server,
 * premium and usage data, each gated by elapsed seconds against stored timestamps.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.DashPathEffect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Item;
import com.galdanix.griyopos.model.ItemPriceRecord;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.TableChangeLog;
import com.galdanix.griyopos.model.User;
import com.galdanix.griyopos.model.UserPermission;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.dao.BaseDao;
import app.dao.CatalogDao;
import app.dao.CustomerDao;
import app.dao.DebtDao;
import app.dao.ExpenseDao;
import app.dao.GeneralLogDao;
import app.dao.ItemDailyRecap;
import app.dao.ItemDao;
import app.dao.MaterialDao;
import dao.SettingDao;
import app.dao.PurchaseStore;
import app.dao.StoreTable;
import app.dao.TransactionRepository;
import app.dao.UserDao;
import app.prefs.AppPreferences;
import app.prefs.KeyMixer;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.BluetoothPrinter;
import app.util.DatabaseHelper;
import app.util.DateRanges;
import app.util.MediaStoreHelper;
import app.util.EscPosCommands;
import app.util.LocaleFormatter;
import app.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    /**
     * Boxed true passed as the force argument to claimInterface in printTestPage. This class never
     * reassigns it, so the null check there always takes the claiming branch.
     */
    private static Boolean TRUE_FLAG = true;

    /**
     * First row of StoreTable, loaded in onViewCreated. Its city and address feed the summary in
     * sendReportData, and an empty registration code on it sends onViewCreated down the
     * requestInitApp path.
     */
    private StoreProfile storeProfile;
    /**
     * Settings store taken from the host activity's prefs field, or created fresh in onViewCreated
     * when that is null. Most of its flags are compared against the string "1".
     */
    private SettingDao settings;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. refreshRunnable and every chart update it makes run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Captured once per view creation from DateRanges.nowSeconds. It is compared with stored check
     * times through thresholds such as 300L, 23456 and 87654L, and is sent to the server as a
     * string inside several request forms.
     */
    private long lastTimestamp;

    private View rootView;
    /**
     * Colours for the chart bars. setupChart replaces this list with the activity's selectedIds
     * list, seeding it with 22 colours when that list is empty, so the palette outlives fragment
     * reloads.
     */
    private List<Integer> colors = new ArrayList<>();
    /**
     * Largest daily quantity or price returned by ItemDailyRecap. setupChart recomputes it and
     * uses it only to size the left axis maximum.
     */
    private double maxValue = 0.0;
    /**
     * Bars drawn per day. updateChartData reads it from the dashboard max setting and clamps it to
     * at least 5; both padding and truncation of each day's bars depend on it.
     */
    private int barCount = 5;
    /**
     * Either "qty" or another value meaning price. It selects which record field becomes the bar
     * height and which value formatter createBarDataSet attaches.
     */
    private String chartMode = "qty";
    /**
     * When true, showChartItem returns at once, so the chart stays on the current day while the
     * tick keeps running. Tapping the chart layout toggles it, and onResume and onSettingsResult
     * clear it.
     */
    private boolean chartStopped = false;

    private TextView timerText;

    /**
     * The current tick. startQuickAddAnimation replaces it, and onPause, onDestroyView and
     * onDestroy remove it from the handler so it stops touching views that are gone.
     */
    private Runnable refreshRunnable;

    private LinearLayout warningVersionLayout;
    private LinearLayout warningBackupLayout;

    private LinearLayout itemButton;
    private LinearLayout stockItemButton;
    private LinearLayout barChartLayout;
    private View freeVideoView;

    private ImageView addTransactionImage;
    private ImageView quickAddImage;
    /**
     * Left margin of the quick-add image in pixels. It moves by 2 per tick and wraps from above
     * scrollLimit back to its negative.
     */
    private int scrollOffset = 0;
    private int scrollLimit = 20;
    /**
     * Copied from AppPreferences in onViewCreated. It gates the purchase and debt buttons, the
     * premium dialog and sync, the ad refresh and the report interval.
     */
    private boolean isPremium = false;

    private HorizontalBarChart barChart;
    private TextView dateChartText;
    private LocaleFormatter formatter;

    private Button noAdsButton;
    private Button logoutButton;
    private Button cashDrawerButton;

    private LinearLayout transactionListButton;
    private LinearLayout quickAddButton;
    private LinearLayout customerButton;
    private LinearLayout materialButton;
    private LinearLayout catalogButton;
    private LinearLayout masterButton;
    private LinearLayout reportButton;
    private LinearLayout cashflowButton;
    private LinearLayout purchaseButton;
    private LinearLayout expenseButton;
    private LinearLayout debtButton;
    private LinearLayout settingButton;

    private MaterialButton videoButton;
    private TextView videoTooLongText;
    private AlertDialog freeVideoDialog;
    private TextView chartStopText;
    App app;
    /**
     * The host activity, cast in onAttach. Every dashboard button ends up calling one of its
     * methods.
     */
    private DashboardActions actions;
    /**
     * Opened from the dashboard-settings menu item. Any return, whatever the result code, goes to
     * onSettingsResult, which rebuilds the chart state.
     */
    ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSettingsResult(result)
    );
    /**
     * Opened from the welcome dialog. Only a RESULT_OK return moves on to the item screen.
     */
    ActivityResultLauncher<Intent> productLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onProductInitResult(result)
    );

    /**
     * Hides the backup warning and replaces the menu frame with a DatabaseFragment tagged
     * ID_DATABASE. The fragment is added to the back stack, so pressing back returns to the
     * dashboard.
     */
    private void onBackupClick(View v) {
        fadeView(warningBackupLayout, View.GONE);

        DatabaseFragment frag = new DatabaseFragment();
        frag.promptShown = false;

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.frameMenu, frag, "ID_DATABASE").addToBackStack(null).commit();
    }

    /**
     * Stores the current time as the last warning date and clears the need-backup flag.
     * checkBackupReminder then measures the next reminder from this date instead of from the last
     * backup, which postpones the warning by the backup frequency.
     */
    private void dismissBackupWarning(View v) {
        long now = lastTimestamp;
        String nowStr = new LocaleFormatter(getActivity()).formatIsoDate(now);
        settings.setDbLastWarning(nowStr);

        AppPreferences.getInstance(getActivity()).setNeedBackup(false);

        fadeView(warningBackupLayout, View.GONE);
    }

    private void onMaterialClick(View v) { actions.onOpenMaterial(); }

    /**
     * Used as the negative button of the logout dialog; it only closes the dialog.
     */
    private static void dismissLogoutDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Writes a "logout" change-log row tagged with the current user id, then clears the stored
     * user and restarts the app. The id is read before clearUser runs, so the log row still
     * carries it.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        GeneralLogDao logDao = new GeneralLogDao(getActivity());
        TableChangeLog logItem = new TableChangeLog();
        logItem.setUserId( AppPreferences.getInstance(getActivity()).loadUser().getUserId() );
        logItem.setDescription("logout");
        logDao.insert(logItem);

        AppPreferences.getInstance(getActivity()).clearUser();

        ((VNvg) requireActivity()).restartApp();
    }

    /**
     * Asks for confirmation before logging out; only the positive button reaches
     * onLogoutConfirmed.
     */
    private void showLogoutConfirm(View v) {
        String msgLogout = getResources().getString(R.string.are_you_sure_logout);

        new AlertDialog.Builder(requireActivity())
                .setTitle(" ")
                .setMessage(msgLogout)
                .setIcon(R.drawable.alert_octagon)
                .setNegativeButton(android.R.string.no, (dialog, which) -> dismissLogoutDialog(dialog, which))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onLogoutConfirmed(dialog, which))
                .show();
    }

    private void onFreeVideoClick(View v) {
        showFreeVideoDialog();
    }

    private static void dismissInitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the product setup screen through productLauncher, so its result can go on to the item
     * screen, then closes the welcome dialog.
     */
    private void onInitNextClick(AlertDialog alertDialog, View v) {
        Intent intent = new Intent(getActivity(), VIntPrdk.class);
        productLauncher.launch(intent);
        alertDialog.dismiss();
    }

    /**
     * Reapplies the chart setup, unfreezes the chart and clears the built-data flag so the next
     * tick regroups the data. It then detaches and reattaches the fragment so the whole dashboard
     * is rebuilt with the new settings.
     */
    private void onSettingsResult(ActivityResult result) {
        setupChart();
        chartStopped = false;
        AppPreferences.getInstance(getActivity()).clearArrDs();
        reloadFragment();
    }

    /**
     * Clicks the item button programmatically after a successful product setup, which goes through
     * onItemClick to the host's onOpenItem.
     */
    private void onProductInitResult(ActivityResult result) {
        if (result.getResultCode() == androidx.appcompat.app.AppCompatActivity.RESULT_OK) {
            itemButton.callOnClick();
        }
    }

    /**
     * Resuming calls showChartItem at once instead of waiting up to three seconds for the next
     * tick. Stopping only shows the label; the tick keeps running but showChartItem returns early.
     */
    private void onChartToggle(View v) {
        if(chartStopped) {
            chartStopped = false;
            showChartItem();
            chartStopText.setVisibility(View.GONE);
        } else {
            chartStopText.setVisibility(View.VISIBLE);
            chartStopped = true;
        }
    }


    /**
     * Printer type "1" takes the Bluetooth path, using a helper kept on the application object and
     * created on first use. If Bluetooth is off, it asks the system to enable it and returns
     * without opening the drawer. Exceptions while getting the helper are ignored and the kick
     * still goes ahead. Any other printer type sends the pulse over the USB connection set up by
     * usbPermissionReceiver.
     */
    private void onCashDrawerClick(View v) {
        if (settings.getPrinterType().equals("1")) {
            try {
                App app = (App) getActivity().getApplication();
                if (app.billingHelper == null) {
                    app.billingHelper = new BluetoothPrinter(getActivity());
                }
                if (!app.billingHelper.isBluetoothEnabled()) {
                    Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(i);
                    return;
                }
            } catch (Exception ignore) {}
            // The open-drawer flag is set before the background kick is queued.
            AppPreferences.getInstance(getActivity()).setNeedOpenDrawer();
            new ShutdownTask().execute();
        } else {
            // Uses the fields filled by usbPermissionReceiver; when permission was never granted
            // they are still null and printTestPage only shows a toast.
            printTestPage(usbConnection, usbInterface);
        }
    }


    private static void dismissVideoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @SuppressLint("StaticFieldLeak")
    private class ShutdownTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                App app = (App) getActivity().getApplication();
                app.billingHelper.kickDrawer();
            } catch (Exception ignore) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private static void dismissPremiumDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Replaces the menu frame with RStg tagged ID_SETTING, adds it to the back stack, then closes
     * the premium dialog.
     */
    private void openSettingsScreen(AlertDialog alertDialog, View v) {
        RStg fr = new RStg();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameMenu, fr, "ID_SETTING").addToBackStack(null).commit();
        alertDialog.dismiss();
    }

    /**
     * When offline it shows a toast and leaves the dialog open. Otherwise it starts the sync and
     * restarts the app; syncStoreData only queues its background task, so the restart does not
     * wait for the server reply.
     */
    private void onRefreshDataClick(AlertDialog alertDialog, View v) {
        if (!NetworkUtil.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.tidak_ada_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        syncStoreData();
        alertDialog.dismiss();
        ((VNvg) requireActivity()).restartApp();
    }

    /**
     * Dashboard buttons for the store page, opening backup and postponing the backup reminder;
     * bound in onCreateView and given listeners in setupDashboard.
     */
    private MaterialButton playStoreButton, backupButton, remindLaterButton;

    /**
     * USB printer state. requestUsbPermission fills the manager and device, usbPermissionReceiver
     * fills the interface, endpoint and connection, and printTestPage and onDestroy use them.
     */
    private UsbDeviceConnection usbConnection;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbInterface usbInterface;
    private UsbEndpoint usbEndpoint;
    private PendingIntent permissionIntent;

    /**
     * Device list and iterator from the last scan; the protocol of the last device visited is kept
     * but not read in this class.
     */
    HashMap<String, UsbDevice> deviceMap;
    Iterator<UsbDevice> deviceIterator;
    int deviceProtocol;


    /**
     * Acts only when the host activity already holds a loaded rewarded ad. It closes the
     * free-video dialog and sets the reward source before showing the ad, so the reward can be
     * traced to this button.
     */
    private void onWatchVideoClick(View v) {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd!=null) {
                freeVideoDialog.dismiss();
                ((VNvg) getActivity()).rewardSource = "n_ad";
                ((VNvg) requireActivity()).showRewardedAd();
            }
        } catch (Exception ignore) {}
    }


    /**
     * Opens VPrc and closes the free-video dialog.
     */
    private void onBuyPremiumClick(View v) {
        startActivity(new Intent(getActivity(), VPrc.class));
        freeVideoDialog.dismiss();
    }

    /**
     * Picks the add-transaction image from the dashboard image setting. "ori" uses a static cart
     * icon on a circle; the animated choices clear the icon, set an animation-list background and
     * start it. The cast needs each of those drawables to be an AnimationDrawable. Any other value
     * leaves the layout's image as inflated.
     */
    private void applyIcon() {
        String dImage = settings.getDashboardImageAdd();

        switch (dImage) {
            case "ori":
                addTransactionImage.setImageResource(R.drawable.cart_white_plus_48);
                addTransactionImage.setBackgroundResource(R.drawable.bg_circle);
                break;
            case "cat":
                addTransactionImage.setImageIcon(null);
                addTransactionImage.setBackgroundResource(R.drawable.cat_animation);
                ((AnimationDrawable) addTransactionImage.getBackground()).start();
                break;
            case "matroska":
                addTransactionImage.setImageIcon(null);
                addTransactionImage.setBackgroundResource(R.drawable.matroska_animation);
                ((AnimationDrawable) addTransactionImage.getBackground()).start();
                break;
            case "plus_circle":
                addTransactionImage.setImageIcon(null);
                addTransactionImage.setBackgroundResource(R.drawable.plus_circle_animation);
                ((AnimationDrawable) addTransactionImage.getBackground()).start();
                break;
            case "plus_square":
                addTransactionImage.setImageIcon(null);
                addTransactionImage.setBackgroundResource(R.drawable.plus_square_animation);
                ((AnimationDrawable) addTransactionImage.getBackground()).start();
                break;
            case "daruma":
                addTransactionImage.setImageIcon(null);
                addTransactionImage.setBackgroundResource(R.drawable.daruma_animation);
                ((AnimationDrawable) addTransactionImage.getBackground()).start();
                break;
        }
    }

    /**
     * Builds a Locale from the saved language code, makes it the JVM default and pushes it into
     * the fragment's and the activity's resource configuration. onCreateView calls this before
     * inflating, so the layout's strings resolve in that language.
     */
    private void applyLocale() {
        String languageToLoad  = AppPreferences.getInstance(getActivity()).getLang();
        Configuration config = getResources().getConfiguration();
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

        Resources resources = requireActivity().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Cancels any running animation and drops its listener first, so the end listener of an
     * earlier fade-out cannot hide a view that is now being shown. Showing makes the view visible
     * at once and animates alpha to 1; hiding animates alpha to 0 and sets the target visibility
     * only when that animation ends.
     */
    private void fadeView(final View target, final int targetVisibility) {
        target.animate().cancel();
        target.animate().setListener(null);
        if (targetVisibility == View.VISIBLE) {
            target.animate().alpha(1f).start();
            target.setVisibility(View.VISIBLE);
        } else {
            target.animate().setListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    target.setVisibility(targetVisibility);
                }
            }).alpha(0f).start();
        }
    }

    /**
     * Sets the watch-video button by priority: a loaded ad enables it; otherwise it is disabled
     * with a no-internet, loading or please-wait label, tested in that order. Exceptions, such as
     * a host that is not VNvg, leave the button as it was.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd!=null) {
                videoButton.setEnabled(true);
                videoButton.setText(getString(R.string.watch_video));
            } else if (!NetworkUtil.isOnline(requireActivity())) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) requireActivity()).rewardLoading) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.loading);
            } else {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.please_wait);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Runs only for admins and starts from a hidden warning and a cleared need-backup flag; it
     * also records this check for the 23456-second gate in setupDashboard. Empty last-backup or
     * last-warning dates are first seeded with now, so a new install waits a full interval. Any
     * exception, such as an unparsable date, leaves the warning hidden.
     */
    private void checkBackupReminder() {
        try {
        warningBackupLayout.setVisibility(View.GONE);
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            return;
        }
        AppPreferences.getInstance(getActivity()).setNeedBackup(false);
        AppPreferences.getInstance(getActivity()).updateBackupCheck();

        String lastBackup = settings.getDbLastBackup();
        String lastWarning = settings.getDbLastWarning();

        if (lastBackup.equals("") || lastWarning.equals("")) {
            long now = lastTimestamp;
            String nowStr = new LocaleFormatter(getActivity()).formatIsoDate(now);
            if (lastBackup.equals(""))
                settings.setDbLastBackup(nowStr);
            if (lastWarning.equals(""))
                settings.setDbLastWarning(nowStr);
        }

        java.util.Date lastBackupDate = formatter.parseDate(settings.getDbLastBackup());
        java.util.Date lastWarningDate = formatter.parseDate(settings.getDbLastWarning());
        // Kept as the interval in days only when parsing the frequency setting throws.
        int freq = 7;
        try {
            freq = NumberUtils.parseIntSafe(settings.getDbFrequency());
        } catch (Exception ignore) {}

        long now = DateRanges.currentTimeMillis();
        // Whole days between the two stored dates; integer division drops partial days, so 6.9
        // days counts as 6.
        long diffNow = (lastWarningDate.getTime() - lastBackupDate.getTime()) / 1000 / 60 / 60 / 24;
        // If the last dismissal came at least freq days after the last backup, the user postponed
        // the reminder, so the next one is measured from that dismissal. Example with freq 7:
        // backup on day 0, dismissed on day 8, and the warning returns on day 15.
        if (diffNow >= freq) { // warning terakhir >= freq hari setelah backup
            diffNow = (now - lastWarningDate.getTime()) / 1000 / 60 / 60 / 24;
            if (diffNow >= freq) { // >= freq hari sejak last warning
                warningBackupLayout.setVisibility(View.VISIBLE);
                AppPreferences.getInstance(getActivity()).setNeedBackup(true);
            }
        } else {
            // Otherwise the reminder is measured from the last backup. Example with freq 7: backup
            // and warning both on day 0 give a difference of 0, which is below 7, so the warning
            // shows once 7 days have passed since day 0.
            diffNow = (now - lastBackupDate.getTime()) / 1000 / 60 / 60 / 24;
            if (diffNow >= freq) { // >= freq hari sejak last backup
                warningBackupLayout.setVisibility(View.VISIBLE);
                AppPreferences.getInstance(getActivity()).setNeedBackup(true);
            }
        }
        } catch (Exception ignore) {}
    }

    /**
     * Shows the premium dialog only when the local premium flag is on, the first secure token is
     * not empty and SecurePrefs also reports premium. Its revoke button opens the settings screen
     * and its refresh button re-syncs and restarts; any exception skips the dialog.
     */
    private void checkPremiumDialog() {
        try {
            if (!isPremium) {
                return;
            }
            if (NumberUtils.isEmpty(SecurePrefs.getInstance(getActivity()).getTokenSiji())) {
                return;
            }
            if (!SecurePrefs.getInstance(getActivity()).isPremium()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> dismissPremiumDialog(dialog, which);
            builder.setNegativeButton(android.R.string.cancel, dialogClickListener);

            View customLayout = getLayoutInflater().inflate(R.layout.dialog_max_premium, null);
            AlertDialog alertDialog = builder.create();

            MaterialButton btnRevoke = customLayout.findViewById(R.id.btnRevoke);
            MaterialButton btnRefresh = customLayout.findViewById(R.id.btnRefresh);

            btnRevoke.setOnClickListener(v -> openSettingsScreen(alertDialog, v));
            btnRefresh.setOnClickListener(v -> onRefreshDataClick(alertDialog, v));

            alertDialog.setTitle(R.string.app_name);
            alertDialog.setIcon(R.drawable.griyopos);
            alertDialog.setView(customLayout);
            alertDialog.show();
        } catch (Exception ignore) {}
    }

    /**
     * Shows the version banner when the stored last version is above 115, the same build number
     * that sendReportData writes into its summary. The return value tells onRateAppClick whether
     * the banner is up.
     */
    private boolean checkVersionWarning() {
        warningVersionLayout.setVisibility(View.GONE);
        if (AppPreferences.getInstance(getActivity()).getLastVersion() > 115) {
            warningVersionLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Returns at once when canAccessAd is true, so the dialog appears only while that check fails.
     * The button state and listeners are refreshed on each call, and the dialog is dismissed first
     * if already showing so the new view state takes effect.
     */
    private void showFreeVideoDialog() {
        if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
            return;
        }

        updateVideoButton();

        videoButton.setOnClickListener(this::onWatchVideoClick);

        freeVideoDialog.setView(freeVideoView);
        if (freeVideoDialog.isShowing()) {
            freeVideoDialog.dismiss();
        }
        freeVideoDialog.show();
        MaterialButton buyButton = freeVideoView.findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(this::onBuyPremiumClick);
    }

    /**
     * Sends store and token data to the "prtlite" endpoint so PrinterSetupTask can store the
     * premium value from the reply. It stops when offline. When all three string tokens are empty
     * it only calls updatePrt. Any exception ends it silently.
     */
    private void syncStoreData() {
        try {
            if (!NetworkUtil.isOnline(requireActivity())) {
                return;
            }
            String fieldO = SecurePrefs.getInstance(getActivity()).getTokenSiji();
            String fieldR = SecurePrefs.getInstance(getActivity()).getTokenLoro();
            long fieldT = SecurePrefs.getInstance(getActivity()).getTokenTelu();
            String fieldE = SecurePrefs.getInstance(getActivity()).getTokenPapat();
            if (NumberUtils.isEmpty(fieldO+fieldR+fieldE)) {
                AppPreferences.getInstance(getActivity()).updatePrt();
                return;
            }

            // The cipher is created once and cached on the host activity; every request builder in
            // this class reuses it to obtain the form field names.
            AesCipher cipher = ((VNvg) requireActivity()).cipher;
            if (cipher==null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(
                        SecurePrefs.getInstance(getActivity()).getFieldP(),
                        SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                cipher = ((VNvg) requireActivity()).cipher;
            }
            String pre = AppPreferences.getInstance(getActivity()).getSecureKey();
            // Without a secure key nothing is sent.
            if (NumberUtils.isEmpty(pre)) {
                return;
            }

        // The form carries the device id, registration code, secure key, current seconds, device
        // model and the stored tokens. updatePrt is called just before the task is queued.
        String url = KeyMixer.wrapWithDeviceInfo("prtlite", getActivity());
        String pkgName = AppPreferences.getInstance(getActivity()).getAndroidId();

        Map<String, String> params = new HashMap<>();
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pkgName);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), SecurePrefs.getInstance(getActivity()).getCode());
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pre);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""));
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), Build.MODEL);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), fieldO);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(fieldT));
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), fieldR+fieldE);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), fieldE);
        AppPreferences.getInstance(getActivity()).updatePrt();
        new PrinterSetupTask(getActivity(), url, params).execute();
        } catch (Exception ignore) {}
    }

    /**
     * Admins get the full backup check at most once every 23456 seconds; in between, the cached
     * need-backup flag decides the warning. For example, a check 10000 seconds ago is below the
     * gate, so the flag from that check is reused. Failures in this first block are swallowed, so
     * listeners below are still bound.
     */
    private void setupDashboard() {
        try {
            checkVersionWarning();
            if (AppPreferences.getInstance(
                    getActivity()).loadUser().getIsAdmin().equals("1")) {
                if (lastTimestamp - AppPreferences.getInstance(getActivity()).getLastBackupCheck() > 23456) {
                    checkBackupReminder();
                } else {
                    if (AppPreferences.getInstance(
                            getActivity()).isBackupNeeded()) {
                        warningBackupLayout.setVisibility(View.VISIBLE);
                    } else {
                        warningBackupLayout.setVisibility(View.GONE);
                    }
                }
            }
            setupChart();
        } catch (Exception ignore) {}

        addTransactionImage.setOnClickListener( this::onAddTransactionClick );

        playStoreButton.setOnClickListener( this::onRateAppClick );

        // The stock button shows only when item stock tracking is "1", and the material button
        // only when item material use is "1".
        stockItemButton.setVisibility(View.GONE);
         if (settings.getItemUseStock().equals("1")) {
             stockItemButton.setVisibility(View.VISIBLE);
         }

        transactionListButton.setOnClickListener( this::onTransactionListClick );
        quickAddButton.setOnClickListener( this::onQuickAddClick );
        itemButton.setOnClickListener( this::onItemClick );
        stockItemButton.setOnClickListener( this::onStockItemClick );
        customerButton.setOnClickListener( this::onCustomerClick );
        masterButton.setOnClickListener( this::onMasterClick );
        reportButton.setOnClickListener( this::onReportClick );
        cashflowButton.setOnClickListener( this::onCashflowClick );
        purchaseButton.setOnClickListener( this::onPurchaseClick );
        expenseButton.setOnClickListener( this::onExpenseClick );
        debtButton.setOnClickListener( this::onDebtClick );
        settingButton.setOnClickListener( this::onSettingClick );
        catalogButton.setOnClickListener( this::onCatalogClick );

        backupButton.setOnClickListener( this::onBackupClick );
        remindLaterButton.setOnClickListener( this::dismissBackupWarning );

        materialButton.setOnClickListener( this::onMaterialClick );
        if (settings.getItemUseMaterial().equals("1")) {
            materialButton.setVisibility(View.VISIBLE);
        } else {
            materialButton.setVisibility(View.GONE);
        }

        logoutButton.setOnClickListener( this::showLogoutConfirm );
        noAdsButton.setOnClickListener( this::onFreeVideoClick );

        // No items at all marks a first run. Scoped-storage migration is initialised when the
        // platform needs it, the large-receipt setting is cleared and a welcome dialog leads to
        // product setup.
        long itemCount = new ItemDao(getActivity()).count2();
        if (itemCount == 0 ) {
            try {
                if (MediaStoreHelper.requiresScopedStorage()) {
                    settings.initMigQ();
                }
                settings.setReceiptStoreBig("");
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> dismissInitDialog(dialog, which);
                builder.setNegativeButton(android.R.string.cancel, dialogClickListener);

                View customInitLayout = getLayoutInflater().inflate(R.layout.dialog_init_produk, null);

                AlertDialog alertDialog = builder.create();

                MaterialButton btnNext = customInitLayout.findViewById(R.id.btnNext);
                btnNext.setOnClickListener(v -> onInitNextClick(alertDialog, v));

                alertDialog.setTitle(R.string.welcome);
                alertDialog.setIcon(R.drawable.griyopos);
                alertDialog.setView(customInitLayout);
                alertDialog.show();
            } catch (Exception ignore) {}
        }

        // Install status "1" opens the item screen at once by clicking its button.
        if (AppPreferences.getInstance(getActivity()).getStatusInstal().equals("1")) {
            itemButton.callOnClick();
        }
        // Purchase and debt are premium features; the cashflow, item, master and expense buttons
        // are shown here and then narrowed for non-admins below.
        purchaseButton.setVisibility(View.GONE);
        debtButton.setVisibility(View.GONE);
        if (isPremium) {
            purchaseButton.setVisibility(View.VISIBLE);
            debtButton.setVisibility(View.VISIBLE);
        }
        cashflowButton.setVisibility(View.VISIBLE);
        itemButton.setVisibility(View.VISIBLE);
        masterButton.setVisibility(View.VISIBLE);
        expenseButton.setVisibility(View.VISIBLE);

        // Non-admins get permissions from the JSON stored on their user record. A null parse falls
        // back to a default UserPermission, and each button stays visible only when its flag is
        // "1". The master button is always hidden for them.
        if (!AppPreferences.getInstance(
                getActivity()).loadUser().getIsAdmin().equals("1")) {
            User u = (new UserDao(getActivity())).findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
            UserPermission up = new Gson().fromJson(u.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if (up == null) up = new UserPermission();
            if (!up.getAllow_purchase().equals("1")) purchaseButton.setVisibility(View.GONE);
            if (!up.getAllow_cashflow().equals("1")) cashflowButton.setVisibility(View.GONE);
            if (!up.getAllow_edit_produk().equals("1")) itemButton.setVisibility(View.GONE);
            if (!up.getAllow_expense().equals("1")) expenseButton.setVisibility(View.GONE);
            if (!up.getAllow_debt().equals("1")) debtButton.setVisibility(View.GONE);
            masterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the version banner is shown. It tries the store app through a market URI and
     * falls back to the web store page when no activity can handle it.
     */
    private void onRateAppClick(View view) {
        if (!checkVersionWarning()) {
            return;
        }
        Context context = getActivity();
        String pkgName = context.getPackageName();
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkgName));
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    /**
     * Removes any earlier tick before creating a new one, so repeated calls from onViewCreated and
     * onResume never run two loops. The first tick runs at once and each tick reposts itself 3000
     * ms later. The repost sits outside the inner try, so a failing tick does not end the loop.
     */
    private void startQuickAddAnimation() {
        try {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshAdBanner();
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                                quickAddImage.getLayoutParams();
                        // The fresh LayoutParams copy only width and height, so every margin
                        // except the left one passed below is zero.
                        LinearLayout.LayoutParams newLp
                                = new LinearLayout.LayoutParams(lp.width, lp.height);
                        // Slides the image two pixels per tick and wraps at the limit. With a
                        // limit of 20, an offset of 20 becomes 22, which is above the limit, so it
                        // resets to -20.
                        scrollOffset = scrollOffset + 2;
                        if (scrollOffset > scrollLimit) {
                            scrollOffset = -1 * scrollLimit;
                        }
                        newLp.setMargins(scrollOffset, newLp.topMargin, newLp.rightMargin, newLp.bottomMargin);
                        quickAddImage.setLayoutParams(newLp);

                        // With stats on, updateChartData returns early once the data is built, so
                        // most ticks only advance showChartItem to the next day. With stats off,
                        // the chart is hidden.
                        if (settings.getDashboardShowStat().equals("1")) {
                            updateChartData();
                            showChartItem();
                        } else {
                            barChart.setVisibility(View.GONE);
                        }
                    } catch (Exception ignore) {}
                    handler.postDelayed(this, 3000);
                }
            };
            refreshRunnable.run();
        } catch (Exception ignore){}
    }

    /**
     * For non-premium users for whom canAccessAd is false, asks the host to load a rewarded ad on
     * every tick and refreshes the watch-video button to match. Exceptions are ignored.
     */
    private void refreshAdBanner() {
        try {
            if (isPremium) {
                return;
            }
        if (AppPreferences.getInstance(getActivity()).canAccessAd()) {
            return;
        }

        ((VNvg) requireActivity()).loadRewardedInterstitialAd();
        updateVideoButton();

        } catch (Exception ignore) {}
    }

    /**
     * Builds a one-line usage summary and posts it to the "truck" path on the configured server.
     * It does nothing when isPrinterSupported is true or the device is offline. The summary holds
     * a location tag, per-table highest ids, feature letters and device details.
     */
    private void sendReportData() {
        if (AppPreferences.getInstance(getActivity()).isPrinterSupported()) {
            return;
        }
        if (!NetworkUtil.isOnline(requireActivity())) {
            return;
        }
        String pre = AppPreferences.getInstance(getActivity()).getSecureKey();
        String pkgName = AppPreferences.getInstance(getActivity()).getAndroidId();
        Map<String, String> params = new HashMap<>();

        BaseDao trxDao = new TransactionRepository(getActivity());
        BaseDao productDao = new ItemDao(getActivity());
        BaseDao inventoryDao = new ExpenseDao(getActivity());
        BaseDao customerDao = new CustomerDao(getActivity());
        BaseDao catalogDao = new CatalogDao(getActivity());
        BaseDao debtDao = new DebtDao(getActivity());
        BaseDao purchaseDao = new PurchaseStore(getActivity());
        BaseDao materialDao = new MaterialDao(getActivity());
        BaseDao userDao = new UserDao(getActivity());

        // Each table's highest id gets a one-letter prefix and is left out when it is "0"; for
        // example, a transaction max id of "42" becomes "t42".
        String trx = trxDao.maxId();
        trx = trx.equals("0") ? "" : "t"+trx;
        String prd = productDao.maxId();
        prd = prd.equals("0") ? "" : "i"+prd;
        String inv = inventoryDao.maxId();
        inv = inv.equals("0") ? "" : "e"+inv;
        String cus = customerDao.maxId();
        cus = cus.equals("0") ? "" : "c"+cus;
        String cat = catalogDao.maxId();
        cat = cat.equals("0") ? "" : "g"+cat;
        String deb = debtDao.maxId();
        deb = deb.equals("0") ? "" : "d"+deb;
        String pur = purchaseDao.maxId();
        pur = pur.equals("0") ? "" : "p"+pur;
        String mat = materialDao.maxId();
        mat = mat.equals("0") ? "" : "m"+mat;
        String usr = userDao.maxId();
        usr = usr.equals("0") ? "" : "u"+usr;

        // Feature letters are added only when their setting is set. For example, stock, login and
        // USB printing give "lsu" in the flag segment.
        String s = "";
        if (!NumberUtils.isEmpty(settings.getItemUseStock()))
            s += "s";
        String l = "";
        if (!NumberUtils.isEmpty(settings.getLoginActive()))
            l += "l";
        String r = "";
        if (AppPreferences.getInstance(getActivity()).isCashDrawerOn())
            r += "r";
        String x = "";
        if (!NumberUtils.isEmpty(settings.getTrxUseExtBarcode()))
            x += "x";
        // Registration segments come from formatRegistrationCode; only the fifth is given a
        // non-empty argument.
        String dName1 = settings.formatRegistrationCode("");
        String dName2 = settings.formatRegistrationCode("");
        String dName3 = settings.formatRegistrationCode("");
        String dName4 = settings.formatRegistrationCode("");
        String regName5 = settings.formatRegistrationCode("n_b05");
        String u = "";
        if (!settings.getPrinterType().equals("1"))
            u += "u";
        String g = "";
        if (AppPreferences.getInstance(getActivity()).isImageModeOn())
            g += "g";
        String D = "";
        if (settings.getTrxUseGrid().equals("1"))
            D += "d";
        String M = "";
        if (settings.getTrxUseTable().equals("1"))
            M += "m";
        String P = "";
        if (settings.getTrxUseProgress().equals("1"))
            P += "p";
        String T = "";
        if (settings.getTrxUseTransaction().equals("1"))
            T += "t";
        String K = "";
        if (settings.getTrxUseTeknisi().equals("1"))
            K += "k";
        String en = "";
        if (AppPreferences.getInstance(getActivity()).getLang().equals("en"))
            en += ".e";
        // Only the first character of the dashboard image setting is sent, for example "o" for
        // "ori".
        String dashboardImageAdd = settings.getDashboardImageAdd().substring(0, 1);
        String url = KeyMixer.joinWithDeviceInfo(SecurePrefs.getInstance(getActivity()).getServerUrl(), "truck", getActivity());
        // "*" marks a premium install in the summary and "-" any other.
        String pnp = "-";
        try {
            if (isPremium) {
                pnp = "*";
            }
        } catch (Exception ignore) {}
        JSONObject jsonTrxPayload = new JSONObject();
        try {
            // City and address are stripped of whitespace and cut to 15 characters each, then
            // joined as address.city.COUNTRY. For example, address "Main St 1", city "Rivertown"
            // and ISO "id" give "MainSt1.Rivertown.ID", and "XX" is used when no network country
            // is available.
            String m_cru = storeProfile.getCity().replaceAll("\\s+","");
            if ( m_cru.length() > 15 ) {
                m_cru = m_cru.substring(0,15);
            }
            String m_cr2 = storeProfile.getAddress().replaceAll("\\s+","");
            if ( m_cr2.length() > 15 ) {
                m_cr2 = m_cr2.substring(0,15);
            }
            m_cru = m_cr2+"."+m_cru;

            String cntrCode = "";
            try {
                cntrCode = ((TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            } catch (Exception ignore) {}
            if (NumberUtils.isEmpty(cntrCode)) {
                cntrCode = "XX";
            }

            m_cru += "."+cntrCode.toUpperCase();

            jsonTrxPayload.put("id_toko", pre);
            // Space-separated segments: location, image letter followed by table ids and
            // registration codes, feature letters, then manufacturer, model, OS release, build
            // number 115 and the premium mark, joined by double underscores.
            jsonTrxPayload.put("isi", m_cru+" "
                    +dashboardImageAdd
                    +trx+inv+prd+cus+cat+pur
                    +deb+mat+usr+dName1+dName2+dName3+dName4+regName5+" "+l+r+s+x+u+g+P+D+M+T+K+en+" "
                    +Build.MANUFACTURER+"__"+Build.MODEL+"__"+Build.VERSION.RELEASE+"__115__"+pnp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AesCipher cipher = ((VNvg) requireActivity()).cipher;
            if (cipher==null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(
                        SecurePrefs.getInstance(getActivity()).getFieldP(),
                        SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                cipher = ((VNvg) requireActivity()).cipher;
            }
        // The form carries the secure key, device id, registration code, timestamp and the JSON
        // payload. updateTrukCheck runs before the request is queued, and the reply is never read.
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pre);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pkgName);
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), SecurePrefs.getInstance(getActivity()).getCode());
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""));
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
        params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), jsonTrxPayload.toString());
        AppPreferences.getInstance(getActivity()).updateTrukCheck();

        new CloudRegisterTask(getActivity(), url, params).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the "getsrv" endpoint which server this device should use; ServerInfoTask stores the
     * reply. updateServerCheck runs before sending, which feeds the 300-second gate in
     * onViewCreated.
     */
    private void fetchServerInfo() {
        try {
            if (!NetworkUtil.isOnline(requireActivity())) {
                return;
            }
            AesCipher cipher = ((VNvg) requireActivity()).cipher;
            if (cipher==null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(
                        SecurePrefs.getInstance(getActivity()).getFieldP(),
                        SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                cipher = ((VNvg) requireActivity()).cipher;
            }
            String url = KeyMixer.wrapWithDeviceInfo("getsrv", getActivity());
            String pkgName = AppPreferences.getInstance(getActivity()).getAndroidId();
            Map<String, String> params = new HashMap<>();
            AppPreferences.getInstance(getActivity()).updateServerCheck();
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pkgName);
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), SecurePrefs.getInstance(getActivity()).getCode());
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""));
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
            new ServerInfoTask(getActivity(), url, params).execute();
        } catch (Exception ignore) {}
    }

    /**
     * Posts to "initapp" on the configured server with the stored registration code.
     * AppRegisterTask writes the returned store id and times into the toko table. The server-check
     * timestamp is updated here too, so this call and fetchServerInfo share the 300-second gate.
     */
    private void requestInitApp() {
        try {
            if (!NetworkUtil.isOnline(requireActivity())) {
                return;
            }
            AesCipher cipher = ((VNvg) requireActivity()).cipher;
            if (cipher==null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(
                        SecurePrefs.getInstance(getActivity()).getFieldP(),
                        SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                cipher = ((VNvg) requireActivity()).cipher;
            }
            String url = KeyMixer.joinWithDeviceInfo(SecurePrefs.getInstance(getActivity()).getServerUrl(), "initapp", getActivity());
            String pkgName = AppPreferences.getInstance(getActivity()).getAndroidId();
            Map<String, String> params = new HashMap<>();
            AppPreferences.getInstance(getActivity()).updateServerCheck();
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), pkgName);
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), SecurePrefs.getInstance(getActivity()).getCode());
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""));
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), String.valueOf(lastTimestamp));
            params.put(AppPreferences.getInstance(getActivity()).getCachedValue(cipher, ""), SecurePrefs.getInstance(getActivity()).getRegCode());
            new AppRegisterTask(getActivity(), url, params).execute();
        } catch (Exception ignore) {}
    }

    // CHART

    private void setupChart() {

        // Configures the chart only when dashboard stats are "1". It shares its colour palette
        // with the host activity and sets the left axis maximum from the largest recorded value.
        if (!settings.getDashboardShowStat().equals("1")) {
            return;
        }

        // This is the activity's own list object, so the colours added below are stored on the
        // activity as well.
        colors = ((VNvg) requireActivity()).selectedIds;

        if (colors.size()==0) {
            colors.add(ContextCompat.getColor(getActivity(), R.color.red_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.green_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.yellow_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.grey_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.cyan_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.purple_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.amber_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.brown_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.indigo_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.blue_400));
            colors.add(ContextCompat.getColor(getActivity(), R.color.black55));
            colors.add(ContextCompat.getColor(getActivity(), R.color.pure_white));
            colors.add(ContextCompat.getColor(getActivity(), R.color.red_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.green_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.yellow_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.grey_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.cyan_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.purple_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.amber_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.brown_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.indigo_700));
            colors.add(ContextCompat.getColor(getActivity(), R.color.blue_700));
            ( (VNvg) requireActivity()).selectedIds = colors;
        }

        maxValue = 0.0;

        // The maximum comes from quantity or price depending on the stat-by setting; an unparsable
        // value falls to whatever parseDoubleSafe returns.
        maxValue = NumberUtils.parseDoubleSafe(
                settings.getDashboardStatBy().equals("qty")
                        ?new ItemDailyRecap(getActivity()).getMaxQty("")
                        :new ItemDailyRecap(getActivity()).getMaxPrice("")
        );

        barChart.setPinchZoom(false);
        barChart.setTouchEnabled(false);
        barChart.setDescription(null);

        barChart.setHorizontalScrollBarEnabled(true);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        barChart.setDrawGridBackground(false);
        barChart.setFitBars(true);

        XAxis xl = barChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(false);
        xl.setGranularity(10f);
        xl.setAxisMinimum(0f);
        xl.setDrawLabels(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0f);
        // Adds headroom by size band: 250 becomes 260, 5000 becomes 5200, 50000 becomes 52000 and
        // 200000 becomes 220000. Values at or below 100 and exact boundaries such as 1000 fall
        // through to +5, so 50 becomes 55.
        double highestValue = maxValue + (
                maxValue > 100 && maxValue < 1000 ? 10
                        : (maxValue > 1000 && maxValue < 10000 ? 200
                        : (maxValue > 10000 && maxValue < 100000 ? 2000
                        : (maxValue>100000 ? 20000 : 5
                ))));
        leftAxis.setAxisMaximum(Float.parseFloat(String.valueOf(highestValue)));
        leftAxis.setValueFormatter(new ThousandsAxisFormatter());

        YAxis rightAxisLine = barChart.getAxisRight();
        rightAxisLine.setDrawAxisLine(true);
        rightAxisLine.setDrawGridLines(false);
        rightAxisLine.setAxisMinimum(0f);

        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setYOffset(10f);
        legend.setXOffset(20f);
        legend.setYEntrySpace(0f);
        legend.setTextSize(8f);
    }

    /**
     * Each bar is its own data set with one entry, so every item gets its own colour and legend
     * label. The value formatter is chosen from chartMode at the moment each set is created.
     */
    private BarDataSet createBarDataSet(String label, ArrayList<BarEntry> values, int color) {
        BarDataSet set = new BarDataSet(values, label);
        set.setDrawIcons(false);

        set.setColor(color);
        set.setValueTextSize(9f);
        set.setValueFormatter(chartMode.equals("qty")?new QuantityAxisFormatter():new ValueAxisFormatter());

        set.setFormLineWidth(1f);

        set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set.setFormSize(15f);

        return set;
    }


    /**
     * Posts the premium sync form after the reachability probe passes, reads error and data from
     * the JSON reply and stores the "m_prt" field of data through setPremium. The error code is
     * read but not checked. A missing or unparsable field ends the task without storing anything.
     */
    private static class PrinterSetupTask extends AsyncTask<Void, Void, Void> {
        private String url;

        private Map<String, String> params;
        private WeakReference<Context> contextRef;
        protected JSONObject json;
        protected int error;
        protected int responseCode;
        protected String data = "";
        protected String responseBody = "";
        /**
         * Static, so the last failure of any instance overwrites that of the previous one.
         */
        protected static String lastError = "";

        PrinterSetupTask(Context ctx, String url, Map<String, String> params) {
            contextRef  = new WeakReference<>(ctx);
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!isNetworkAvailable(url)) {
                return null;
            }

            try {
                HttpRequest request = HttpRequest.post(url).form(params);
                request.trustAllCerts();
                request.trustAllHosts();
                responseCode = request.code();
                responseBody = request.body();
                json = new JSONObject(responseBody);
                error = json.getInt("error");
                data = json.getString("data");

            } catch (IllegalStateException e) {
                lastError = responseBody;
                return null;
            } catch (Exception e) {
                lastError = "";
                return null;
            }
            try {
                JSONObject jdat = new JSONObject(data);
                // Gson reads the field text as a JSON string, so a quoted value loses its quotes.
                // A null result is stored as an empty string.
                String mName  = (String)new Gson().fromJson(jdat.getString("m_prt"), new TypeToken<String>(){}.getType());

                if (mName==null) mName = "";
                SecurePrefs.getInstance(contextRef.get()).setPremium(mName);

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the usage summary once the probe passes. The response code and body are kept but never
     * read, and every failure is ignored.
     */
    private static class CloudRegisterTask extends AsyncTask<Void, Void, Void> {
        private String url;

        private Map<String, String> params;
        private WeakReference<Context> contextRef;
        protected int responseCode;
        protected String responseBody = "";

        CloudRegisterTask(Context ctx, String url, Map<String, String> params) {
            contextRef  = new WeakReference<>(ctx);
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!isNetworkAvailable(url)) {
                return null;
            }

            try {
                HttpRequest request = HttpRequest.post(url).form(params);
                responseCode = request.code();
                responseBody = request.body();
            } catch (Exception ignore) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * On a parsable reply, it stores the returned registration code in SecurePrefs and writes the
     * store id and current seconds into the toko table. Column names and stored values are
     * produced through a cipher built from the secure fields. Parse failures record their message
     * in the shared lastError; an IllegalStateException records the response body.
     */
    private static class AppRegisterTask extends AsyncTask<Void, Void, Void> {
        private String url;

        private Map<String, String> params;
        private WeakReference<Context> contextRef;
        protected JSONObject json;
        protected int error;
        protected int responseCode;
        protected String data = "";
        protected String responseBody = "";
        protected static String lastError = "";

        AppRegisterTask(Context ctx, String url, Map<String, String> params) {
            contextRef  = new WeakReference<>(ctx);
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!isNetworkAvailable(url)) {
                return null;
            }

            String message = "";
            try {
                HttpRequest request = HttpRequest.post(url).form(params);
                request.trustAllCerts();
                request.trustAllHosts();
                responseCode = request.code();
                responseBody = request.body();
                json = new JSONObject(responseBody);
                error = json.getInt("error");
                data = json.getString("data");

                SQLiteDatabase database = DatabaseHelper.getDatabase();
                // Seconds since the epoch as a string, used for the stored number value and the
                // last-update time.
                String now = Long.toString(DateRanges.nowSeconds());
                JsonObject jdat = (JsonObject) new JsonParser().parse(data);
                // A local holder that only groups the two values read from the reply.
                class StoreKeys {
                    String storeId;
                    String regCode;
                }
                StoreKeys keys = new StoreKeys();
                keys.storeId = jdat.get("id_toko").getAsString();
                keys.regCode = jdat.get("kodereg").getAsString();
                SecurePrefs.getInstance(contextRef.get()).setRegCode(keys.regCode);

                AesCipher cipher = AesCipher.create(
                        SecurePrefs.getInstance(contextRef.get()).getFieldP(),
                        SecurePrefs.getInstance(contextRef.get()).getFieldS(), new byte[16]);
                StoreProfile profile = new StoreTable(contextRef.get()).getFirst();
                profile.setNumberValue(now);
                profile.setLastUpdate(now);
                profile.setKodeReg(cipher.encrypt(profile.getKodeReg()));

                ContentValues values = new ContentValues();
                values.put(cipher.decrypt(""), cipher.encrypt(keys.storeId));
                values.put(cipher.decrypt(""), cipher.encrypt(profile.getNumberValue()));
                values.put("c", profile.getNumberValue());
                values.put("lu", profile.getLastUpdate());
                // A null where clause updates every row of the toko table.
                database.update("toko", values, null, null);
                return null;
            } catch (IllegalStateException e) {
                message = responseBody;
            } catch (JsonSyntaxException | JSONException e) {
                message = e.getMessage();
            } catch (Exception ignore) {}
            lastError = message;
            return null;
        }
    }

    /**
     * Fetches this device's server assignment. The URL is percent-decoded before it is stored with
     * the server id, and the server code is stored as well. Marking the server configured lets
     * onViewCreated skip this request from then on. A missing field or bad JSON ends the task
     * without storing anything.
     */
    private static class ServerInfoTask extends AsyncTask<Void, Void, Void> {
        private String url;

        private Map<String, String> params;
        private WeakReference<Context> contextRef;
        protected JSONObject json;
        protected int error;
        protected int responseCode;
        protected String data = "";
        protected String responseBody = "";
        protected static String lastError = "";

        ServerInfoTask(Context ctx, String url, Map<String, String> params) {
            contextRef  = new WeakReference<>(ctx);
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!isNetworkAvailable(url)) {
                return null;
            }

            try {
                HttpRequest request = HttpRequest.post(url).form(params);
                responseCode = request.code();
                responseBody = request.body();
                json = new JSONObject(responseBody);
                error = json.getInt("error");
                data = json.getString("data");
            } catch (IllegalStateException e) {
                lastError = responseBody;
                return null;
            } catch (JsonSyntaxException | JSONException e) {
                lastError = e.getMessage();
                return null;
            } catch (Exception e) {
                lastError = "";
                return null;
            }
            try {
                JSONObject jdat = new JSONObject(data);
                String serverId = (String) new Gson().fromJson(jdat.getString("id_server"), new TypeToken<String>(){}.getType());
                String serverUrl = (String) new Gson().fromJson(jdat.getString("url_server"), new TypeToken<String>(){}.getType());
                String serverCode = (String) new Gson().fromJson(jdat.getString("kode"), new TypeToken<String>(){}.getType());
                try {
                    // Decoding turns percent-escapes such as %2F back into characters; an
                    // unsupported charset skips storing everything.
                    String decodedUrl = URLDecoder.decode(serverUrl, StandardCharsets.UTF_8.name());
                    SecurePrefs.getInstance(contextRef.get()).setServer(serverId, decodedUrl);
                    SecurePrefs.getInstance(contextRef.get()).setServerCode(serverCode);
                    AppPreferences.getInstance(contextRef.get()).setServerConfigured(true);
                } catch (UnsupportedEncodingException ignore) {}
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Probes a fixed host: the "lion" one when the given url contains "lion", otherwise the "tiger" one
    private static boolean isNetworkAvailable(String url) {
        // Counts as reachable only when a connection opens within 2 seconds and the probe answers
        // HTTP 200. Any exception returns false, and each task then returns without posting.
        try {
            String checkUrl = !url.contains("lion")
                    ? "https://lion.pos-host.example".replace("lion","tiger")
                    : "https://lion.pos-host.example";
            HttpURLConnection urlc = (HttpURLConnection) (new URL(checkUrl).openConnection());
            urlc.setRequestProperty("User-Agent", "mobile");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(2000);
            urlc.connect();
            return (urlc.getResponseCode() == 200);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AppInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                App app = (App) getActivity().getApplication();

                if (app.cachedName.equals("")) {

                    app.cachedName = "1";

                    app.cachedUrl = SecurePrefs.getInstance(getActivity()).getTokenByIndex(1);
                    app.cachedToken = SecurePrefs.getInstance(getActivity()).getTokenByIndex(2);
                    app.startTime = SecurePrefs.getInstance(getActivity()).getTokenTimeByIndex(3);

                    app.cachedStoreId = SecurePrefs.getInstance(getActivity()).getTokenByIndex(4);
                    app.cachedUserId = SecurePrefs.getInstance(getActivity()).getTokenByIndex(5);
                    app.cachedPlan = SecurePrefs.getInstance(getActivity()).getTokenByIndex(6);
                    app.cachedEmail = SecurePrefs.getInstance(getActivity()).getTokenByIndex(7);
                    app.cachedPhone = SecurePrefs.getInstance(getActivity()).getTokenByIndex(8);
                }

                if (isPremium) {
                    if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcId())) {
                        AppPreferences.getInstance(getActivity()).setPrcId(SecurePrefs.getInstance(getActivity()).getTokenSiji());
                    }
                    if (AppPreferences.getInstance(getActivity()).getPrcSix().equals("1")) {
                        AppPreferences.getInstance(getActivity()).setPrcSix(SecurePrefs.getInstance(getActivity()).getTokenEnem());
                    }
                }

            } catch (Exception ignore) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DrawerCloseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                ((VNvg) requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
            } catch (Exception ignore) {}
        }
    }

    /**
     * Shows the stored day's bars, falling back to day 0 when the stored index no longer fits the
     * list. The date label comes from that day's first record. The index then advances and wraps:
     * with 3 days, index 2 becomes 3, which is not below the size, so it returns to 0. Any failure
     * clears the built-data flag so the next tick regroups.
     */
    private void showChartItem() {
        try {
            if (chartStopped) {
                return;
            }
            int k = AppPreferences.getInstance(getActivity()).getDsIndex();

            ArrayList<IBarDataSet> dynamicItems2;

            try {
                dynamicItems2 = ((VNvg) requireActivity()).templateItems.get(k);
            } catch (Exception e) {
                dynamicItems2 = ((VNvg) requireActivity()).templateItems.get(0);
                k = 0;
            }

            BarData data = new BarData(dynamicItems2);

            barChart.setData(data);

            String menuDate = ((VNvg) requireActivity()).menuItemGroups.get(k).get(0).getDate();

            String s = formatter.parseLocalDate(menuDate);

            dateChartText.setText(s);

            barChart.animateXY(10, 10);


            k++;
            if (k >= ((VNvg) requireActivity()).templateItems.size()) {
                k = 0;
            }
            AppPreferences.getInstance(getActivity()).setDsIndex(k);
        } catch (Exception e){
            try {
                AppPreferences.getInstance(getActivity()).clearArrDs();
                Log.e("setbarchart", e.getMessage());
            } catch (Exception ignore) {}
        }
    }

    private void updateChartData() {

        // A built-data flag of "1" means the lists are already filled; onSettingsResult and
        // showChartItem failures clear it.
        if (AppPreferences.getInstance(getActivity()).getArrDs().equals("1")) {
            return;
        }

        try {
            // The setting cannot drop below 5 bars; an exception keeps the 5 set first.
            barCount = 5;
            barCount = NumberUtils.parseIntSafe(settings.getDashboardMaxJumlah());
            if (barCount < 5) {
                barCount = 5;
            }
        } catch (Exception ignore) {}

        try {
            // Resets the display index and the activity's chart lists, then groups the daily item
            // records by date under the current mode. The groups stay on the activity for the date
            // labels in showChartItem.
            AppPreferences.getInstance(getActivity()).setDsIndex(0);

            ((VNvg) requireActivity()).templateItems.clear();
            chartMode = settings.getDashboardStatBy();

            ((VNvg) requireActivity()).menuItemGroups = new ItemDailyRecap(getActivity()).getGroupedByDate(chartMode);

            for (int k = 0; k < ((VNvg) requireActivity()).menuItemGroups.size(); k++) {
                ArrayList<IBarDataSet> dynamicItems = new ArrayList<>();
                List<ItemPriceRecord> cartItems = ((VNvg) requireActivity()).menuItemGroups.get(k);

                // Pads days with fewer items than barCount with zero-height blank sets at x
                // positions 1 to diff, so every day shows the same number of slots. Example:
                // barCount 5 and 3 items give diff 2, so the blanks sit at x 1 and 2.
                int diff = 0;
                if (cartItems.size() < barCount) {
                    diff = barCount - cartItems.size();
                    if (diff < 0) {
                        diff = 1;
                    }
                    for (int l = 0; l < diff; l++) {
                        ArrayList<BarEntry> yVals = new ArrayList<>();
                        yVals.add(new BarEntry(l + 1, 0));

                        BarDataSet set = createBarDataSet("", yVals, 0);

                        dynamicItems.add(set);
                    }
                }

                // Days with more items than barCount keep only the last barCount records. Example:
                // 8 items and barCount 5 give iL 3, so l runs from 7 down to 3.
                int iL = 0;
                if (cartItems.size() > barCount) {
                    iL = cartItems.size() - barCount;
                }
                int colorIndex = 0;
                // stops at the first item that fails or once the chart is full
                try {
                    // Walks the records from last to first, looking up each item for its name. The
                    // x position l+1+diff puts padded days' real bars after the blanks; with 3
                    // items and diff 2 they land at 5, 4 and 3. A failure on any record stops the
                    // day at the bars added so far.
                    for (int l = cartItems.size() - 1; l >= iL; l--) {
                        ItemPriceRecord cartItem = cartItems.get(l);
                        Item listItem = new ItemDao(getActivity()).findById(cartItem.getItemId());

                        ArrayList<BarEntry> yVals1 = new ArrayList<>();

                        if (chartMode.equals("qty")) {
                            // Bar heights are cut to whole numbers through the long cast, so a
                            // quantity of 2.7 draws as 2.
                            yVals1.add(new BarEntry(l + 1 + diff, (long) NumberUtils.parseDoubleSafe(cartItem.getQuantity())));
                        } else {
                            yVals1.add(new BarEntry(l + 1 + diff, (long) NumberUtils.parseDoubleSafe(cartItem.getPrice())));
                        }

                        // Legend labels are cut to their first 10 characters.
                        String nama = listItem.getNama();
                        try {
                            if (listItem.getNama().length() > 10) {
                                nama = listItem.getNama().substring(0, 10);

                            }
                        } catch (Exception ignore) {}

                        // The colour index restarts at 0 once the palette runs out. With 22
                        // colours, the 23rd bar takes colour 0 and the next takes colour 1.
                        int c = colorIndex;
                        if (colorIndex >= colors.size()) {
                            c = 0;
                        }
                        BarDataSet set = createBarDataSet(
                                nama,
                                yVals1,
                                colors.get(c)
                        );

                        // Stops adding once the day already holds barCount sets, blanks included.
                        if (dynamicItems.size() >= this.barCount) {
                            break;
                        }
                        dynamicItems.add(set);
                        colorIndex = c + 1;
                    }
                } catch (Exception ignore) {}

                ((VNvg) requireActivity()).templateItems.add(dynamicItems);
            }

            // Set only after every day has been built; a failure before this point leaves the flag
            // unset, so the next tick retries.
            AppPreferences.getInstance(getActivity()).markArrDs();

        } catch (Exception ignore) {}
    }

    /**
     * Swaps in a still frame for the cat, matroska and daruma images before handing control to the
     * host's onAddTransaction. The other images are left as they are.
     */
    private void onAddTransactionClick(View view) {
        String dImage = settings.getDashboardImageAdd();

        switch (dImage) {
            case "daruma":
                addTransactionImage.setBackgroundResource(R.drawable.darumamelekmesem);
                break;
            case "cat":
                addTransactionImage.setBackgroundResource(R.drawable.cat_0);
                break;
            case "matroska":
                addTransactionImage.setBackgroundResource(R.drawable.matroska_0);
                break;
        }

        actions.onAddTransaction();
    }


    /**
     * Needs both the interface and the connection from usbPermissionReceiver; otherwise it shows a
     * toast. The claim forces the interface free of any kernel driver. A new thread then sends the
     * ESC/POS drawer pulse over the stored bulk endpoint, using the connection field rather than
     * the parameter, so the UI thread never blocks on the USB write.
     */
    private void printTestPage(UsbDeviceConnection usbConnection, UsbInterface usbInterface) {
        if(usbInterface != null){
            if(usbConnection == null) {
                Toast.makeText(getActivity(), "Printer not connected..", Toast.LENGTH_SHORT).show();
            } else {
                if (TRUE_FLAG != null) {
                    usbConnection.claimInterface(usbInterface, TRUE_FLAG);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Open a cash drawer
                            DashboardFragment.this.usbConnection.bulkTransfer(usbEndpoint, EscPosCommands.CASH_DRAWER_PULSE, EscPosCommands.CASH_DRAWER_PULSE.length, 0);
                        }
                    }).start();
                } else {
                    Toast.makeText(getActivity(), "Printer not connected.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), "Printer not connected.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans the attached USB devices and keeps the last one the iteration reaches, then registers
     * usbPermissionReceiver for the app's permission action and asks the system for access. From
     * Android 13 the receiver is registered as not exported. The PendingIntent is mutable so the
     * system can attach the device and grant extras.
     */
    private void requestUsbPermission() {
        usbManager = ((UsbManager) getActivity().getSystemService(Context.USB_SERVICE));

        deviceMap = usbManager.getDeviceList();
        deviceIterator = deviceMap.values().iterator();

        while(deviceIterator.hasNext()) {
            try {
                UsbDevice device = deviceIterator.next();
                deviceProtocol = device.getDeviceProtocol();
                usbDevice = device;
            } catch (Exception e) {}
        }
        if (usbDevice != null) {
            try {
                String ACTION_USB_PERMISSION = "com.galdanix.griyopos.USB_PERMISSION";
                permissionIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(getActivity().getPackageName()), PendingIntent.FLAG_MUTABLE);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(usbPermissionReceiver, filter);
                }

                usbManager.requestPermission(usbDevice, permissionIntent);
            } catch (Exception ignore) {}
        }
    }

    /**
     * On a granted permission it opens the device and keeps interface 0 and its endpoint 1 for the
     * drawer pulse. A denial shows a toast, and a grant without a device extra leaves the fields
     * as they were.
     */
    final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String ACTION_USB_PERMISSION = "com.galdanix.griyopos.USB_PERMISSION";
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            usbInterface = device.getInterface(0);
                            usbEndpoint = usbInterface.getEndpoint(1);
                            usbConnection = usbManager.openDevice(device);
                        }
                    } else {
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Formats bar values through the locale formatter; a result of "0" becomes blank, so padding
     * bars show no label.
     */
    private class ValueAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            String s = String.valueOf(value);
            s = formatter.formatNumber(NumberUtils.parseDoubleSafe(s));
            if (s.equals("0")) {
                s = "";
            }
            return s;
        }
    }

    /**
     * Writes quantities in plain decimal notation; zero becomes blank, as in ValueAxisFormatter.
     */
    private static class QuantityAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            String s = String.valueOf(value);
            s = NumberUtils.toPlainString(NumberUtils.parseDoubleSafe(s));
            if (s.equals("0")) {
                s = "";
            }
            return s;
        }
    }

    /**
     * Rounds the value and groups it with the Indonesian separator ".", then shortens whole
     * thousands and millions. For example, 5000 becomes "5.000" and then "5K", 2000000 becomes
     * "2M", 2500000 becomes "2.500K", 1500 stays "1.500", and 0 becomes blank.
     */
    private static class ThousandsAxisFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            String s = String.valueOf(Math.round(value));

            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(new Locale("in", "ID"));
            DecimalFormat df = new DecimalFormat("#,###",otherSymbols);
            s = df.format(NumberUtils.parseDoubleSafe(s)).replace(".000.000","M").replace(".000","K").replaceAll("\\.0$","");

            if (s.equals("0")) {
                s = "";
            }
            return s;
        }
    }


    /**
     * This and the click handlers below only forward to the host's DashboardActions;
     * setupDashboard binds them to their buttons.
     */
    private void onTransactionListClick(View view) {
        actions.onOpenTransactionList();
    }

    private void onQuickAddClick(View view) {
        actions.onQuickAdd();
    }

    private void onItemClick(View view) {
        actions.onOpenItem();
    }

    private void onStockItemClick(View v) {
        actions.onOpenStockItem();
    }

    private void onCustomerClick(View v) {
        actions.onOpenCustomer();
    }

    private void onMasterClick(View view) {
        actions.onOpenMaster();
    }

    private void onReportClick(View view) {
        actions.onOpenReport();
    }

    private void onCashflowClick(View v) {
        actions.onOpenCashflow();
    }

    private void onPurchaseClick(View v) {
        actions.onOpenPurchase();
    }

    private void onExpenseClick(View v) {
        actions.onOpenExpense();
    }

    private void onDebtClick(View v) {
        actions.onOpenDebt();
    }

    private void onSettingClick(View v) {
        actions.onOpenSetting();
    }

    private void onCatalogClick(View v) {
        actions.onOpenCatalog();
    }

    @Override
    public void onDestroy() {
        // Stops the tick and closes the USB connection opened by usbPermissionReceiver.
        handler.removeCallbacks(refreshRunnable);
        // Closing the printer connection also releases its claimed interface.
        if (usbConnection != null) usbConnection.close();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tick touches views inflated by onCreateView, so it must stop once they are
        // destroyed.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The boss-report item goes to the host, help opens VFaqWeb, and dashboard settings open
        // VStgDash through settingsLauncher so onSettingsResult runs on return.
        int itemId = item.getItemId();
        if (itemId == R.id.action_bos) {
            actions.onReportToBoss();
        } else if (itemId == R.id.action_help) {
            startActivity(new Intent(getActivity(), VFaqWeb.class));
        } else if (itemId == R.id.action_setting) {
            Intent intent = new Intent(getActivity(), VStgDash.class);
            settingsLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which restarts the tick.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unfreezes the chart and restarts the tick; startQuickAddAnimation removes the previous
        // one first, so this does not double the loop started in onViewCreated. It also clears the
        // host's search text and runs its banner on the saved root view.
        chartStopped = false;
        startQuickAddAnimation();
        try {
            ((VNvg) requireActivity()).searchText = "";
        } catch (Exception ignore) {}
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs only when onCreateView returned a view. It stores that view for onResume and reads
        // the premium flag into both this fragment and the host activity.
        this.rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        isPremium = ((VNvg) requireActivity()).isPremium = AppPreferences.getInstance(getActivity()).isPremium();
        formatter = new LocaleFormatter(getActivity());
        lastTimestamp = DateRanges.nowSeconds();
        storeProfile = new StoreTable(getActivity()).getFirst();
        settings = ((VNvg) requireActivity()).prefs;
        if (settings == null) {
            settings = new SettingDao(getActivity());
        }
        try {
            app = (App) getActivity().getApplication();
        } catch (Exception ignore) {}
        // Copies tokens into the application cache off the main thread; it runs on every view
        // creation but only copies once per process.
        new AppInitTask().execute();
        if (!AppPreferences.getInstance(getActivity()).canAccessAd()) {
            noAdsButton.setVisibility(View.VISIBLE);
        }
        // The logout button shows only when a login setting is present, and the settings button
        // only for admins.
        if (settings.getLoginActive().equals("")) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            settingButton.setVisibility(View.GONE);
        }
        applyIcon();
        barChartLayout.setOnClickListener(this::onChartToggle);
        // Premium users get the purchase and debt buttons and the same purchase-id syncing
        // AppInitTask performs. With the cash drawer on, Bluetooth printers get their helper and
        // other printer types trigger the USB permission request before the drawer button is
        // shown.
        if (isPremium) {
            if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getPrcId())) {
                AppPreferences.getInstance(getActivity()).setPrcId(SecurePrefs.getInstance(getActivity()).getTokenSiji());
            }
            if (AppPreferences.getInstance(getActivity()).getPrcSix().equals("1")) {
                AppPreferences.getInstance(getActivity()).setPrcSix(SecurePrefs.getInstance(getActivity()).getTokenEnem());
            }
            debtButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
            if (AppPreferences.getInstance(getActivity()).isCashDrawerOn()) {
                if (settings.getPrinterType().equals("1")) {
                    try {
                        App application = (App) getActivity().getApplication();
                        if (application.billingHelper == null) {
                            application.billingHelper = new BluetoothPrinter(getActivity());
                        }
                    } catch (Exception ignore) {}
                } else {
                    requestUsbPermission();
                }
                cashDrawerButton.setVisibility(View.VISIBLE);
                cashDrawerButton.setOnClickListener(this::onCashDrawerClick);
            }
        }
        // Builds the free-video dialog and looks up its widgets once per view creation;
        // showFreeVideoDialog reuses them later. A dialog already showing from an earlier creation
        // is dismissed first.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissVideoDialog(dialog, which));
            freeVideoView = getLayoutInflater().inflate(R.layout.dialog_free_video, null);
            if (freeVideoDialog != null && freeVideoDialog.isShowing()) {
                freeVideoDialog.dismiss();
            }
            freeVideoDialog = builder.create();
            videoButton = (MaterialButton) freeVideoView.findViewById(R.id.btnVideo);
            videoTooLongText = (TextView) freeVideoView.findViewById(R.id.tvVideoTooLong);
            timerText = (TextView) freeVideoView.findViewById(R.id.timer);
            videoTooLongText.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        } catch (Exception ignore) {}
        setupDashboard();
        // While a scoped-storage migration is pending for an admin, it opens the item screen and
        // skips the rest; the tick still starts from onResume.
        if (MediaStoreHelper.requiresScopedStorage() && !settings.isMigQDone()
                && AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            itemButton.callOnClick();
            return;
        }
        // Clears everything posted on this handler, including ticks from an earlier view, before
        // the new tick starts.
        handler.removeCallbacksAndMessages(null);
        startQuickAddAnimation();
        new DrawerCloseTask().execute();
        // Until a server is configured, a missing server code means fetching server info at most
        // once every 300 seconds and stopping here. A present code only marks the server
        // configured and carries on.
        if (!AppPreferences.getInstance(getActivity()).isServerConfigured()) {
            if (SecurePrefs.getInstance(getActivity()).getServerCode().equals("")) {
                try {
                    if (lastTimestamp - AppPreferences.getInstance(getActivity()).getLastServerCheck() > 300L) {
                        fetchServerInfo();
                    }
                } catch (Exception ignore) {}
                return;
            }
            AppPreferences.getInstance(getActivity()).setServerConfigured(true);
        }
        // An empty registration code means requesting app initialisation, gated by the same
        // 300-second server check, and stopping here.
        if (storeProfile.getKodeReg().equals("")) {
            try {
                if (lastTimestamp - AppPreferences.getInstance(getActivity()).getLastServerCheck() > 300L) {
                    requestInitApp();
                }
            } catch (Exception ignore) {}
            return;
        }
        // Each branch returns before the next network call, so a view creation starts at most one
        // of the server, registration, premium-sync or report tasks. Premium users sync once more
        // than 87654 seconds have passed since the last check, otherwise they may see the premium
        // dialog. The usage report then waits 9876 seconds for premium users and 6789 for others.
        try {
            if (isPremium) {
                if (lastTimestamp - AppPreferences.getInstance(getActivity()).getLastPrtCheck() > 87654L) {
                    syncStoreData();
                    return;
                }
                checkPremiumDialog();
            }
            long interval = isPremium ? 9876L : 6789L;
            if (lastTimestamp - AppPreferences.getInstance(getActivity()).getLastTrukCheck() > interval) {
                sendReportData();
            }
        } catch (Exception ignore) {}
    }

    /**
     * Detaches and reattaches this fragment so its view is destroyed and rebuilt, running
     * onCreateView and onViewCreated again. From API 26 reordering is turned off for the detach so
     * the two transactions are applied in order.
     */
    public void reloadFragment() {
        try {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= 26) {
                transaction.setReorderingAllowed(false);
            }
            transaction.detach(this).commit();
            getParentFragmentManager().beginTransaction().attach(this).commit();
        } catch (Exception ignore) {}
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actions = (DashboardActions) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MyInterface ");
        }
        try {
            if (AppPreferences.getInstance(getActivity()).isCashDrawerOn()) {
                App application = (App) requireActivity().getApplication();
                if (application.billingHelper == null) {
                    application.billingHelper = new BluetoothPrinter(getActivity());
                }
            }
        } catch (Exception ignore) {}
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Asks for onCreateOptionsMenu so the dashboard menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_dashboard, menu);
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            menu.findItem(R.id.action_setting).setVisible(false);
            MenuItem bossItem = menu.findItem(R.id.action_bos);
            bossItem.setVisible(true);
            User u = new UserDao(getActivity()).findById(AppPreferences.getInstance(getActivity()).loadUser().getUserId());
            UserPermission up = new Gson().fromJson(u.getPermission(), new TypeToken<UserPermission>(){}.getType());
            if (up == null) up = new UserPermission();
            if (!up.getAllow_lapor_bos().equals("1")) {
                bossItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (AppPreferences.getInstance(getActivity()).getResetAll().equals("1")) {
            AppPreferences.getInstance(getActivity()).clearCart();
            AppPreferences.getInstance(getActivity()).clearSession();
            AppPreferences.getInstance(getActivity()).clearTrxFilter();
        }
        if (AppPreferences.getInstance(getActivity()).getResetTemp().equals("1")) {
            AppPreferences.getInstance(getActivity()).clearCart();
            AppPreferences.getInstance(getActivity()).clearSession();
        } else if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getStartScreen())) {
            // Applies the saved language before inflating, so the layout's strings use it.
            applyLocale();
            View view = inflater.inflate(R.layout.dashboard, group, false);
            // Records the dashboard as the current fragment and clears the host's title.
            AppPreferences.getInstance(getActivity()).setFragmentAction("ID_DASHBOARD");
            ((VNvg) requireActivity()).titleView.setText("");
            warningBackupLayout = (LinearLayout) view.findViewById(R.id.llWarningBackup);
            warningVersionLayout = (LinearLayout) view.findViewById(R.id.llWarningVersion);
            barChartLayout = (LinearLayout) view.findViewById(R.id.llbarChart);
            addTransactionImage = (ImageView) view.findViewById(R.id.btnAddTransaksi);
            quickAddImage = (ImageView) view.findViewById(R.id.imgQuickAdd);
            transactionListButton = (LinearLayout) view.findViewById(R.id.btnListTransaksi);
            quickAddButton = (LinearLayout) view.findViewById(R.id.btnQuickAdd);
            itemButton = (LinearLayout) view.findViewById(R.id.btnItem);
            stockItemButton = (LinearLayout) view.findViewById(R.id.btnStockItem);
            customerButton = (LinearLayout) view.findViewById(R.id.btnPelanggan);
            materialButton = (LinearLayout) view.findViewById(R.id.btnMaterial);
            catalogButton = (LinearLayout) view.findViewById(R.id.btnCatalog);
            masterButton = (LinearLayout) view.findViewById(R.id.btnMaster);
            reportButton = (LinearLayout) view.findViewById(R.id.btnLaporan);
            cashflowButton = (LinearLayout) view.findViewById(R.id.btnAliranKas);
            purchaseButton = (LinearLayout) view.findViewById(R.id.btnPembelian);
            expenseButton = (LinearLayout) view.findViewById(R.id.btnPengeluaran);
            debtButton = (LinearLayout) view.findViewById(R.id.btnUtang);
            settingButton = (LinearLayout) view.findViewById(R.id.btnSetting);
            playStoreButton = (MaterialButton) view.findViewById(R.id.btnPlayStore);
            backupButton = (MaterialButton) view.findViewById(R.id.btnBackup);
            remindLaterButton = (MaterialButton) view.findViewById(R.id.btnRemindLater);
            noAdsButton = (Button) view.findViewById(R.id.btnNoAds);
            logoutButton = (Button) view.findViewById(R.id.btnLogout);
            cashDrawerButton = (Button) view.findViewById(R.id.btnCashDrawer);
            barChart = (HorizontalBarChart) view.findViewById(R.id.barChart);
            dateChartText = (TextView) view.findViewById(R.id.tvDateChart);
            chartStopText = (TextView) view.findViewById(R.id.tvChartStop);
            // Warnings, the drawer button, the no-ads button and the premium buttons start hidden;
            // onViewCreated and setupDashboard show them when their conditions hold.
            warningBackupLayout.setVisibility(View.GONE);
            warningVersionLayout.setVisibility(View.GONE);
            cashDrawerButton.setVisibility(View.GONE);
            noAdsButton.setVisibility(View.GONE);
            debtButton.setVisibility(View.GONE);
            purchaseButton.setVisibility(View.GONE);
            return view;
        }
        // Returning null means the fragment has no view, so onViewCreated is not called and the
        // host opens the transaction list instead.
        actions.onOpenTransactionList();
        return null;
    }

    /**
     * The host activity implements these callbacks, one for each dashboard button or menu item,
     * and does the actual screen changes.
     */
    public interface DashboardActions {
        void onAddTransaction();

        void onOpenTransactionList();

        void onOpenPurchase();

        void onOpenDebt();

        void onOpenItem();

        void onQuickAdd();

        void onOpenReport();

        void onReportToBoss();

        void onOpenStockItem();

        void onOpenSetting();

        void onOpenCustomer();

        void onOpenExpense();

        void onOpenCashflow();

        void onOpenMaterial();

        void onOpenMaster();

        void onOpenCatalog();
    }

}
