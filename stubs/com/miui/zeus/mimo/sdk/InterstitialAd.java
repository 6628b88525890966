package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for the ad SDK's interstitial: no ad network is here. A non-empty id loads, an empty
 * one fails; a loaded ad shows and closes, once.
 */
public class InterstitialAd {
    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int errorCode, String errorMsg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

    private boolean mLoaded;

    public void loadAd(String adId, InterstitialAdLoadListener listener) {
        mLoaded = !TextUtils.isEmpty(adId);
        if (mLoaded) {
            listener.onAdLoadSuccess();
        } else {
            listener.onAdLoadFailed(-1, "empty ad id");
        }
    }

    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        if (!mLoaded) {
            listener.onRenderFail(-1, "ad not loaded");
            return;
        }
        mLoaded = false;
        listener.onAdShow();
        listener.onAdClosed();
    }
}
