/*
 * Sets up process-wide state when the app starts, then shares one banner AdView across screens. On
 * the first run it copies six strings from the native "pos-jni" library into secure preferences
 * and sets a flag, so later starts skip the copy. Unless secure prefs report ads disabled, it
 * builds a banner AdView, takes its unit id from prefs or decrypts one, and starts loading it. The
 * ad listener keeps adLoadedAt, which loadBanner reads when it places the shared AdView into a
 * screen's container, or shows a fallback layout with a minute-based background when offline.
 */
package com.galdanix.griyopos.view;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.galdanix.griyopos.R;

import java.util.Calendar;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;
import app.prefs.SecurePrefs;
import app.util.AesCipher;
import app.util.BluetoothPrinter;
import app.util.DateRanges;
import app.util.NumberUtils;

public class App extends Application {

    /**
     * Created once in onCreate; loadBanner moves it between containers, so it always has at most
     * one parent.
     */
    public AdView adView;
    public AdRequest adRequest;
    public long startTime;
    /**
     * Incremented in onAdLoaded, so it counts successful loads rather than closes.
     */
    public int adCloseCount = 0;
    /**
     * Seconds of the last failed load; reset to 0 on a successful load, and loadBanner shows the
     * fallback while it is nonzero.
     */
    public long adLoadedAt = 0;

    BluetoothPrinter billingHelper;
    public String cachedUrl = "";
    public String cachedToken = "";
    public String cachedStoreId = "";
    public String cachedUserId = "";
    public String cachedPlan = "";
    public String cachedEmail = "";
    public String cachedPhone = "";
    public String defaultAdSlot = "0";
    public int retryCount = 0;
    public long lastRequestTime = 0;
    public String cachedName = "";
    public String cachedAddress = "";
    public String cachedHeader = "";
    public String cachedLogo = "";
    public String cachedTitle = "";
    public String cachedCurrency = "";

    public String cachedTaxId = "";
    /**
     * When true, the AdView is still created but gets no size, unit id or request, so it never
     * loads.
     */
    public boolean adsDisabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // copy the values from the native library into the secure prefs once
            if (!AppPreferences.getInstance(getApplicationContext()).isJn1Enabled()) {
                SecurePrefs.getInstance(getApplicationContext()).setFieldO(stringFromJNI1());
                SecurePrefs.getInstance(getApplicationContext()).setFieldP(stringFromJNI2());
                SecurePrefs.getInstance(getApplicationContext()).setFieldQ(stringFromJNI3());
                SecurePrefs.getInstance(getApplicationContext()).setFieldR(stringFromJNI4());
                SecurePrefs.getInstance(getApplicationContext()).setFieldS(stringFromJNI5());
                SecurePrefs.getInstance(getApplicationContext()).setFieldT(stringFromJNI6());
                // Set only after all six writes succeed; if any write throws, the flag stays unset
                // and the copy is retried on the next start.
                AppPreferences.getInstance(getApplicationContext()).enableJn1();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            // A failed copy ends the process rather than continuing without the stored values.
            System.exit(1);
        }

        adView = new AdView(this);

        adsDisabled = SecurePrefs.getInstance(getApplicationContext()).hasTokenSiji();

        if (!adsDisabled) {
            try {
                // Size and unit id must both be set before loadAd is called.
                adView.setAdSize(AdSize.BANNER);
                String adId = SecurePrefs.getInstance(getApplicationContext()).getBannerAdId();
                if (NumberUtils.isEmpty(adId)) {
                    // With no stored banner id, the id comes from a cipher built from stored
                    // fields P and S.
                    AesCipher cipher = AesCipher.create(SecurePrefs.getInstance(getApplicationContext()).getFieldP(), SecurePrefs.getInstance(getApplicationContext()).getFieldS(), new byte[16]);
                    adId = cipher.decrypt("");
                    adView.setAdUnitId(adId);
                } else {
                    adView.setAdUnitId(adId);
                }
                adRequest = new AdRequest.Builder().build();
                // Registered before loadAd so that callbacks from this first load are caught.
                registerAdListener();
                adView.loadAd(adRequest);
            } catch (Exception e) {
            }
        }
    }

    private void registerAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                adLoadedAt = DateRanges.nowSeconds();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Records the load through updateLoadBan and clears the failure stamp, so the
                // fallback is hidden on the next loadBanner.
                AppPreferences.getInstance(App.this).updateLoadBan();
                adCloseCount++;
                adLoadedAt = 0;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Multiples of 10 are checked first because they are also multiples of 5; for example, minute
     * 30 gives ads4, 25 gives ads3, 7 gives ads1, 8 gives ads2, and minute 0 gives ads4.
     */
    private void setRandomBackground(LinearLayout layout) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);

        // ganti kalau kelipatan 10
        if (minute % 10 == 0) {
            layout.setBackgroundResource(R.drawable.ads4);
        } else if (minute % 5 == 0) {
            layout.setBackgroundResource(R.drawable.ads3);
        } else {
            // kalau ganjil → ads1, genap → ads2
            if (minute % 2 == 1) {
                layout.setBackgroundResource(R.drawable.ads1);
            } else {
                layout.setBackgroundResource(R.drawable.ads2);
            }
        }
    }

    public void loadBanner(final FrameLayout container, final LinearLayout fallbackLayout) {

        if (!NetworkUtil.isConnected(this)) {
            container.removeAllViews();

            container.addView(fallbackLayout);

            setRandomBackground(fallbackLayout);

            return;
        }

        // A View can have only one parent, so the AdView is detached from the previous screen
        // before it is added here, or addView would throw.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);

        // Hidden by default, shown if the last load failed, then hidden again while a load is
        // running; for example, a nonzero adLoadedAt with isLoading true ends as GONE.
        fallbackLayout.setVisibility(View.GONE);
        if (adLoadedAt > 0) {
            fallbackLayout.setVisibility(View.VISIBLE);
        }
        if (adView.isLoading()) {
            fallbackLayout.setVisibility(View.GONE);
        }

    }


    static {
        // Loaded when the class initialises, before onCreate calls any native method.
        System.loadLibrary("pos-jni");
    }

    /**
     * Each of the six natives supplies one value, written in onCreate to secure fields O through
     * T.
     */
    public native String stringFromJNI1();

    public native String stringFromJNI2();

    public native String stringFromJNI3();

    public native String stringFromJNI4();

    public native String stringFromJNI5();

    public native String stringFromJNI6();

}
