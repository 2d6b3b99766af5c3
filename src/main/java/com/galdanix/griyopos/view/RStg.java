/*
 * Builds the admin settings screen: it checks admin access, shows the version, lock and language
 * state, and wires each row to a settings activity or to a fragment that replaces the menu frame.
 * The premium-removal path goes from the row, through a confirmation dialog and a connectivity
 * check, to sendUsageReport. That method packs the stored tokens and store id into a form and
 * passes it to RevokePremiumTask. The task posts the form in the background, clears the stored
 * tokens and the premium flag, and restarts the host activity when the flag ends up false.
 * onCreateView and sendUsageReport share one cipher, created lazily and kept on the host activity.
 */
package com.galdanix.griyopos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.galdanix.griyopos.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.KeyMixer;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.DateRanges;
import app.util.NumberUtils;

public class RStg extends Fragment {
    private ImageView languageImage, lockImage;
    private App app;
    private View rootView;
    private LinearLayout languageButton, dateTimeButton, currencyButton, taxButton, transactionButton, loginButton, trialButton, logsButton, removePremiumButton, printerButton, databaseButton, paymentButton, productButton, debugLayout, faqButton, troubleshootingButton, technicianButton, purchaseButton;
    /**
     * Read once in onCreateView; onViewCreated reads it again to decide whether to open VRcptK, so
     * it reflects the flag as it was when the view was built.
     */
    private boolean isPremium = false;

    // Sends the revoke request and clears the locally stored purchase data.
    private static class RevokePremiumTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the running task does not keep the context reachable; every use calls
         * get() again.
         */
        private WeakReference<Context> contextRef;
        private String url;
        private Map<String, String> params;
        /**
         * Filled from the POST response in doInBackground; success in onPostExecute is judged by
         * the stored premium flag, not by these.
         */
        protected int resultCode;
        protected String message = "";

        RevokePremiumTask(Context context, String url, Map<String, String> params) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When the reachability check fails, nothing is cleared, so the premium flag stays
            // true and onPostExecute shows the error toast.
            if (!isServerReachable(url)) return null;
            try {
                // With this HTTP library, code() is the call that actually sends the request and
                // reads the status, and body() then reads the response text.
                HttpRequest request = HttpRequest.post(url).form(params);
                request.trustAllCerts();
                request.trustAllHosts();
                resultCode = request.code();
                message = request.body();
                // Tokens and the premium flag are cleared whatever status code came back. An
                // exception in the request skips these lines and leaves premium set.
                SecurePrefs.getInstance(contextRef.get()).setTokenSiji("");
                SecurePrefs.getInstance(contextRef.get()).setTokenLoro("");
                SecurePrefs.getInstance(contextRef.get()).setTokenTelu(0L);
                SecurePrefs.getInstance(contextRef.get()).setTokenLima("");
                AppPreferences.getInstance(contextRef.get()).setPremium(false);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A false premium flag counts as success. The context must be a VNvg activity, because
            // the casts below turn ads back on and restart it.
            if (!AppPreferences.getInstance(contextRef.get()).isPremium()) {
                Toast.makeText(contextRef.get(), "OK", Toast.LENGTH_SHORT).show();
                ((App) ((VNvg) Objects.requireNonNull(contextRef.get())).getApplication()).adsDisabled = false;
                ((VNvg) Objects.requireNonNull(contextRef.get())).restartApp();
            } else
                Toast.makeText(contextRef.get(), "Error. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    // Checks whether the server matching the given url answers with HTTP 200.
    private static boolean isServerReachable(String url) {
        HttpURLConnection urlc = null;
        try {
            // Checks the fixed base host when the given url contains the substring lion; otherwise
            // lion in the base is swapped for tiger, so a url without it checks the second host.
            String u = "https://lion.pos-server.example";
            if (!url.contains("lion")) {
                u = u.replace("lion", "tiger");
            }
            urlc = (HttpURLConnection) new URL(u).openConnection();
            urlc.setRequestProperty("User-Agent", "mobile");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect timeout is set, at 2000 ms. Any status other than 200, redirects
            // included, and any exception both report the server as unreachable.
            urlc.setConnectTimeout(2000);
            urlc.connect();
            return (urlc.getResponseCode() == 200);
        } catch (Exception ignored) {
            return false;
        } finally {
            // Runs on every path, including the early return, so the connection is always
            // released.
            if (urlc != null) urlc.disconnect();
        }
    }

    /**
     * Does no background work; its only effect is to close the drawer from onPostExecute on the
     * main thread, after the fragment's view setup has returned.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // requireActivity throws once the fragment is detached; the exception is swallowed,
            // and the drawer is then left as it is.
            try {
                ((VNvg) RStg.this.requireActivity()).drawerLayout.closeDrawer(GravityCompat.START, true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layout, ViewGroup views, Bundle bundle) {
        View root = layout.inflate(R.layout.setting, views, false);
        ((VNvg) requireActivity()).titleView.setText(getString(R.string.setting));
        try {
            // app stays null if the activity or its application is missing; the later uses of app
            // sit inside try blocks that swallow the resulting exception.
            app = (App) getActivity().getApplication();
        } catch (Exception ignored) {
        }
        isPremium = AppPreferences.getInstance(getActivity()).isPremium();

        MaterialTextView versionTextView = root.findViewById(R.id.tvVersi);
        languageButton = root.findViewById(R.id.btnBahasa);
        dateTimeButton = root.findViewById(R.id.btnDateTime);
        currencyButton = root.findViewById(R.id.btnMataUang);
        taxButton = root.findViewById(R.id.btnPajak);
        productButton = root.findViewById(R.id.btnProduk);
        transactionButton = root.findViewById(R.id.btnTransaksi);
        paymentButton = root.findViewById(R.id.btnPembayaran);
        printerButton = root.findViewById(R.id.btnPrinter);
        databaseButton = root.findViewById(R.id.btnDatabase);
        loginButton = root.findViewById(R.id.btnLogin);
        logsButton = root.findViewById(R.id.btnLogs);
        faqButton = root.findViewById(R.id.btnFaq);
        trialButton = root.findViewById(R.id.btnTrial);
        removePremiumButton = root.findViewById(R.id.btnRemovePremium);
        lockImage = root.findViewById(R.id.imgLock);
        languageImage = root.findViewById(R.id.imgLang);
        debugLayout = root.findViewById(R.id.llDebug);
        troubleshootingButton = root.findViewById(R.id.btnTroubleshooting);
        technicianButton = root.findViewById(R.id.btnTeknisi);
        purchaseButton = root.findViewById(R.id.btnPembelian);

        removePremiumButton.setVisibility(View.GONE);

        debugLayout.setVisibility(View.GONE);
        // A non-admin user gets a toast and the whole back stack is popped, but this method still
        // finishes and returns the view.
        if (!AppPreferences.getInstance(getActivity()).loadUser().getIsAdmin().equals("1")) {
            Toast.makeText(getActivity(), getString(R.string.no_access_feature), Toast.LENGTH_SHORT).show();
            getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The trial row is shown only when the trial setting is exactly "1".
        if (!AppPreferences.getInstance(getActivity()).getTrialSetting().equals("1"))
            trialButton.setVisibility(View.GONE);
        // Shown as is when the cipher cannot be built or decryption throws; on success the
        // decrypted label gets " : 0.45" appended.
        String version = "Version";
        try {
            AesCipher c = ((VNvg) requireActivity()).cipher;
            // The cipher is built once from the two SecurePrefs fields and stored on the activity,
            // so sendUsageReport and later views reuse it.
            if (c == null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(), SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                c = ((VNvg) requireActivity()).cipher;
            }
            version = AppPreferences.getInstance(getActivity()).decrypt(c, "7SuADYzQumzYHsRoBvkeWA==") + " : 0.45";
        } catch (Exception ignored) {
        }
        versionTextView.setText(version);
        SettingDao miscSettings = new SettingDao(getActivity());

        // Login-active "1" shows the closed lock; the language icon shows English only for "en",
        // and every other value shows the other flag.
        lockImage.setImageResource(miscSettings.getLoginActive().equals("1") ? R.drawable.lock : R.drawable.lock_open);
        languageImage.setImageResource(miscSettings.getLang().equals("en") ? R.drawable.english : R.drawable.indonesia);

        AppPreferences.getInstance(getActivity()).refreshCachedData();
        AppPreferences.getInstance(getActivity()).reloadPreferences();
        AppPreferences.getInstance(getActivity()).syncPreferences();
        AppPreferences.getInstance(getActivity()).applyDefaults();
        AppPreferences.getInstance(getActivity()).applyDefaults();
        AppPreferences.getInstance(getActivity()).restoreDefaults();
        AppPreferences.getInstance(getActivity()).restoreDefaults();

        try {
            // Row click listeners are bound only when the application's adView is non-null; if app
            // is null, the exception is swallowed and no row responds.
            if (app.adView != null) {
                bindClickListeners();
            }
        } catch (Exception ignored) {
        }

        try {
            // The remove-premium row appears only for premium users who also have a non-empty
            // store id; otherwise it stays hidden as set above.
            if (isPremium) {
                removePremiumButton.setVisibility(View.VISIBLE);
                if (NumberUtils.isEmpty(AppPreferences.getInstance(getActivity()).getStoreId()))
                    removePremiumButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onResume can run the banner again on the same view.
        rootView = view;
        ((VNvg) requireActivity()).runAdmobBanner(view);
        // Closes the drawer after this callback returns, through OpenDrawerTask's onPostExecute.
        new OpenDrawerTask().execute();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            // A premium user whose cached store id is empty is sent to VRcptK; a null app throws
            // here and the exception is swallowed.
            if (isPremium && NumberUtils.isEmpty(app.cachedStoreId))
                startActivity(new Intent(getActivity(), VRcptK.class));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    /**
     * Called only from onCreateView when the adView check passes. The FAQ row also has a long
     * press that wipes saved credentials, and the technician and purchase rows open fragments, not
     * the activities their method names suggest.
     */
    private void bindClickListeners() {
        languageButton.setOnClickListener(this::openBahasaSettings);
        dateTimeButton.setOnClickListener(this::openDateTimeSettings);
        currencyButton.setOnClickListener(this::openCurrencySettings);
        taxButton.setOnClickListener(this::openTaxSettings);
        transactionButton.setOnClickListener(this::openTransactionSettings);
        printerButton.setOnClickListener(this::openPrinterSettings);
        databaseButton.setOnClickListener(this::openDatabaseFragment);
        loginButton.setOnClickListener(this::openLoginFragment);
        trialButton.setOnClickListener(this::openTrialFragment);
        removePremiumButton.setOnClickListener(this::onRemovePremiumClick);
        logsButton.setOnClickListener(this::openLogsActivity);
        paymentButton.setOnClickListener(this::openPaymentSettings);
        productButton.setOnClickListener(this::openProductSettings);
        faqButton.setOnClickListener(this::openFaqActivity);
        faqButton.setOnLongClickListener(this::resetAppData);
        troubleshootingButton.setOnClickListener(this::openTroubleshooting);
        technicianButton.setOnClickListener(this::openDatabaseSettings);
        purchaseButton.setOnClickListener(this::openBackupSettings);
    }

    private void openBahasaSettings(View v) {
        startActivity(new Intent(getActivity(), LanguageSettingActivity.class));
    }

    private void openDateTimeSettings(View v) {
        startActivity(new Intent(getActivity(), VStgDt.class));
    }

    private void openCurrencySettings(View v) {
        startActivity(new Intent(getActivity(), VStgCur.class));
    }

    private void openTaxSettings(View v) {
        startActivity(new Intent(getActivity(), VStgPjk.class));
    }

    private void openTransactionSettings(View v) {
        startActivity(new Intent(getActivity(), VStgTrx.class));
    }

    private void openPrinterSettings(View v) {
        startActivity(new Intent(getActivity(), VStgPrt.class));
    }

    private void openTroubleshooting(View view) {
        startActivity(new Intent(getActivity(), VTrblSht.class));
    }

    /**
     * Unlike openBackupSettings, this path sets promptShown on the DatabaseFragment before showing
     * it. Both replace the menu frame and add to the back stack, so Back returns here.
     */
    private void openDatabaseFragment(View v) {
        DatabaseFragment fragment = new DatabaseFragment();
        fragment.promptShown = true;
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, fragment, "ID_DATABASE").addToBackStack(null).commit();
    }

    private void openBackupSettings(View v) {
        DatabaseFragment f = new DatabaseFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, f, "ID_DATABASE").addToBackStack(null).commit();
    }

    /**
     * Opens TechnicianListFragment, yet uses the same "ID_DATABASE" tag as the two database paths,
     * so a lookup by that tag finds whichever was shown last.
     */
    private void openDatabaseSettings(View v) {
        TechnicianListFragment f = new TechnicianListFragment();
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, f, "ID_DATABASE").addToBackStack(null).commit();
    }

    private void openLoginFragment(View v) {
        UserFragment fragment = new UserFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, fragment, "ID_USER").addToBackStack(null).commit();
    }

    private void openTrialFragment(View v) {
        TrialFragment fragment = new TrialFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu, fragment, "ID_TRIAL").addToBackStack(null).commit();
    }

    private void onRemovePremiumClick(View v) {
        showRemovePremiumDialog();
    }

    private void openLogsActivity(View v) {
        startActivity(new Intent(getActivity(), VLLog.class));
    }

    private void openPaymentSettings(View v) {
        startActivity(new Intent(getActivity(), PaymentSettingActivity.class));
    }

    private void openProductSettings(View v) {
        startActivity(new Intent(getActivity(), VStgPrd.class));
    }

    private void openFaqActivity(View v) {
        startActivity(new Intent(getActivity(), VFaqWeb.class));
    }

    private static void dismissDialog(DialogInterface d, int id) {
        d.dismiss();
    }

    /**
     * Any failure while building or showing the dialog is swallowed, and nothing appears.
     */
    private void showRemovePremiumDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setNegativeButton(android.R.string.cancel, (d, i) -> dismissDialog(d, i));
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_remove_premium, null);
            // Created before the listener is attached because the revoke button's lambda captures
            // this dialog in order to dismiss it.
            AlertDialog dialog = builder.create();
            MaterialButton revokeButton = (MaterialButton) dialogView.findViewById(R.id.btnRevoke);
            revokeButton.setOnClickListener(v -> onRevokeClick(dialog, v));
            dialog.setTitle(R.string.app_name);
            dialog.setIcon(R.drawable.griyopos);
            dialog.setView(dialogView);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * When offline, a toast is shown and the dialog stays open; otherwise the report is started
     * and the dialog is dismissed at once, without waiting for the task.
     */
    private void onRevokeClick(AlertDialog dialog, View v) {
        if (!NetworkUtil.isConnected(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.tidak_ada_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        sendUsageReport();
        dialog.dismiss();
    }

    // Detaches and re-attaches this fragment so its view is rebuilt.
    private void restartFragment() {
        try {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // Detach and attach go in two separate commits, detach first, so the fragment tears
            // down and then recreates its view.
            if (Build.VERSION.SDK_INT >= 26) {
                transaction.setReorderingAllowed(false);
            }
            transaction.detach(this).commit();
            FragmentTransaction attachTransaction = getParentFragmentManager().beginTransaction();
            attachTransaction.attach(this).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Long-click handler for the FAQ row. It clears the saved user, password and PIN, then runs
     * the preference resets in this order. Returning true consumes the long press, so the normal
     * click does not also fire.
     */
    private boolean resetAppData(View v) {
        SettingDao miscSettings = new SettingDao(getActivity());
        miscSettings.setSavedUser("");
        miscSettings.setSavedPassword("");
        miscSettings.setSavedPin("");
        AppPreferences.getInstance(getActivity()).clearSession();
        AppPreferences.getInstance(getActivity()).restoreDefaults();
        AppPreferences.getInstance(getActivity()).reloadPreferences();
        AppPreferences.getInstance(getActivity()).resetCounters();
        AppPreferences.getInstance(getActivity()).refreshCachedData();
        AppPreferences.getInstance(getActivity()).syncPreferences();
        AppPreferences.getInstance(getActivity()).applyDefaults();
        AppPreferences.getInstance(getActivity()).clearCachedData();
        AppPreferences.getInstance(getActivity()).resetFlags();
        AppPreferences.getInstance(getActivity()).restoreDefaults();

        Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();
        // Rebuilds the view so the icons and rows reflect the reset preferences.
        restartFragment();
        return true;
    }

    private void sendUsageReport() {
        try {
            if (!NetworkUtil.isConnected(requireActivity())) return;
            String token1 = SecurePrefs.getInstance(getActivity()).getTokenSiji();
            String token2 = SecurePrefs.getInstance(getActivity()).getTokenLoro();
            long token3 = SecurePrefs.getInstance(getActivity()).getTokenTelu();
            String token4 = SecurePrefs.getInstance(getActivity()).getPurchaseSignature();
            // The four token values are joined into one string; the report is skipped only when
            // NumberUtils treats that joined string as empty.
            if (NumberUtils.isEmpty(token1 + token2 + token3 + token4)) return;
            // Same lazy cipher setup as in onCreateView, shared through the activity.
            AesCipher c = ((VNvg) requireActivity()).cipher;
            if (c == null) {
                ((VNvg) requireActivity()).cipher = AesCipher.create(SecurePrefs.getInstance(getActivity()).getFieldP(), SecurePrefs.getInstance(getActivity()).getFieldS(), new byte[16]);
                c = ((VNvg) requireActivity()).cipher;
            }
            String storeId = AppPreferences.getInstance(getActivity()).getStoreId();
            // A store id is required; without one, no request is built and the premium data stays
            // in place.
            if (NumberUtils.isEmpty(storeId)) return;
            // The endpoint is built by KeyMixer from the "uninst" action and device info.
            String url = KeyMixer.wrapWithDeviceInfo("uninst", getActivity());
            String tokenUser = AppPreferences.getInstance(getActivity()).getUserToken();
            Map<String, String> params = new HashMap<>();
            // Form field names and one value are stored encrypted and decrypted here with the
            // shared cipher. The values are the user token, the secure value, the store id, the
            // current time in seconds, the device model and the stored tokens.
            params.put(AppPreferences.getInstance(getActivity()).decrypt(c, "AMXkaOAzM3GU3/o013d1tw=="), tokenUser);
            params.put(AppPreferences.getInstance(getActivity()).decrypt(c, "UQI7zO4CvgqgCDXMsINe3Q=="), SecurePrefs.getInstance(getActivity()).getSecureValue());
            params.put(AppPreferences.getInstance(getActivity()).decrypt(c, "uJsUYY8XfP74ylLcW1yu/Q=="), storeId);
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "zoqTPQUUvT+v/DdHPcQBRQ=="), String.valueOf(DateRanges.nowSeconds()));
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "3ajyjXnF8xfFTelIos4xyQ=="), AppPreferences.getInstance(getActivity()).decrypt(c, "43vAnpGI0RAJcqiLbIXAeA=="));
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "BPY9P8Xmmmsfj5Orcs4lVQ=="), Build.MODEL);
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "Dm0J6VfHMfP4NZIsMpR0oQ=="), token1);
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "hI/Bk3gC8iUBjTzHrEhCxw=="), token2);
            // This field carries the second token joined directly to the purchase signature.
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "q5JAZ2Z6KwEQjhEBZr9pYQ=="), token2 + token4);
            params.put(AppPreferences.getInstance(getActivity()).decryptString(c, "lI6PEbK8h5l/QCPk3yhTOQ=="), token4);
            // The request runs off the main thread; any exception before this point is swallowed,
            // so the caller still dismisses the dialog.
            new RevokePremiumTask(getActivity(), url, params).execute();
        } catch (Exception ignored) {
        }
    }
}
