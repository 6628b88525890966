package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for the ad SDK's rewarded video: no ad network is here. A non-empty id loads, an empty
 * one fails; a loaded ad plays through when shown, once.
 */
public class RewardVideoAd {
    public interface RewardVideoLoadListener {
        void onAdLoadSuccess();

        void onAdRequestSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String message);

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onPicAdEnd();
    }

    private boolean mLoaded;

    public void loadAd(String adId, RewardVideoLoadListener listener) {
        mLoaded = !TextUtils.isEmpty(adId);
        if (mLoaded) {
            listener.onAdRequestSuccess();
            listener.onAdLoadSuccess();
        } else {
            listener.onAdLoadFailed(-1, "empty ad id");
        }
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        if (!mLoaded) {
            listener.onAdFailed("ad not loaded");
            return;
        }
        mLoaded = false;
        listener.onAdPresent();
        listener.onVideoStart();
        listener.onVideoComplete();
        listener.onAdDismissed();
    }
}
