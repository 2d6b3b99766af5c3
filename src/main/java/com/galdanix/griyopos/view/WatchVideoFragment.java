/*
 * Shows a screen that offers a rewarded video or a purchase, and keeps the video button in step
 * with the hosting VNvg activity's ad state. onCreateView clears the session through preferences,
 * asks the activity to load an ad, reads premium state from SecurePrefs and finds both buttons.
 * onViewCreated then starts a 2500 ms polling loop and attaches the click handlers, and
 * onDestroyView stops the loop.
 */
package com.galdanix.griyopos.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.galdanix.griyopos.R;

import dao.SettingDao;
import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;
import app.prefs.NetworkUtil;

public class WatchVideoFragment extends Fragment {
    /**
     * Read once in onCreateView; when true, no polling loop is started.
     */
    private boolean isPremium = false;
    private final Handler handler = new Handler();

    private Runnable refreshRunnable;

    private MaterialButton videoButton, buyButton;
    private SettingDao adHelper;

    /**
     * Each poll asks the activity to load a rewarded ad and then refreshes the button label.
     */
    private void refreshAdState() {
        try {
            if (isPremium) return;

            ((VNvg) requireActivity()).loadRewardedInterstitialAd();
            updateVideoButton();
        } catch (Exception ignored) {
            // ignore, non-critical
        }
    }

    /**
     * Acts only when an ad is loaded and tags the reward with this screen's source key before
     * playback; the screen itself stays open.
     */
    private void onWatchVideoClick(View v) {
        try {
            VNvg a = ((VNvg) requireActivity());

            if (a.rewardedInterstitialAd != null) {
                ((VNvg) getActivity()).rewardSource = "f_gnt_tgl";
                ((VNvg) requireActivity()).showRewardedAd();
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void onBuyClick(View v) {
        Intent intent = new Intent(getActivity(), VPrc.class);
        startActivity(intent);
    }

    /**
     * A loaded ad enables the button. Otherwise the button stays disabled with the no-internet,
     * loading or please-wait label, checked in that order.
     */
    private void updateVideoButton() {
        try {
            if (((VNvg) requireActivity()).rewardedInterstitialAd != null) {
                videoButton.setEnabled(true);
                videoButton.setText(getString(R.string.watch_video));
            } else if (!NetworkUtil.isConnected(requireActivity())) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.tidak_ada_internet);
            } else if (((VNvg) requireActivity()).rewardLoading) {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.loading);
            } else {
                videoButton.setEnabled(false);
                videoButton.setText(R.string.please_wait);
            }
        } catch (Exception ignored) {
            // ignore
        }
    }

    private void scheduleRefresh() {
        try {
            // Premium users never get a loop. Otherwise the earlier runnable is cancelled, the new
            // one runs at once, and it re-posts itself every 2500 ms.
            if (isPremium) return;

            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshAdState();
                    handler.postDelayed(this, 2500);
                }
            };
            refreshRunnable.run();
        } catch (Exception ignored) {
            // ignore, non-critical
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        VNvg a = ((VNvg) requireActivity());
        // load admob banner
        a.runAdmobBanner(v);

        // Drops leftover callbacks so that only one loop runs.
        handler.removeCallbacksAndMessages(null);
        scheduleRefresh();

        // Both buttons were looked up in onCreateView, which runs before this method.
        videoButton.setOnClickListener(this::onWatchVideoClick);
        buyButton.setOnClickListener(this::onBuyClick);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.rvid,
                container, false
        );

        // ---- Begin Free Video ----
        AppPreferences.getInstance(getActivity()).clearSessionToVid();
        VNvg a = ((VNvg) requireActivity());
        a.loadRewardedInterstitialAd();

        // Premium state here comes from SecurePrefs and is read once per view creation.
        isPremium = SecurePrefs.getInstance(getActivity()).hasTokenSiji();
        adHelper = a.prefs;
        // Falls back to a new SettingDao instance when VNvg holds none.
        if (adHelper == null) {
            adHelper = new SettingDao(getActivity());
        }
        videoButton = view.findViewById(R.id.btnVideo);
        buyButton = view.findViewById(R.id.btnBuy);

        a.titleView.setText(R.string.watch_video);

        return view;
    }
}
