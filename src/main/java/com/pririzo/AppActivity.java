/*
 * Sets up analytics, attribution and ad SDKs when the activity initialises, then keeps one
 * rewarded video and one interstitial loading, and reports ad lifecycle events through
 * SendMessageToUnity and TrackAd. Init reads which trackers are enabled, creates both ad objects,
 * splits the comma-separated ad unit lists and starts the first loads. Each load rotates to the
 * next ID and, on failure, retries on a timer with a doubling delay, while closing an ad starts
 * the next load of that type. mHasRewards is shared between the show call and the reward callbacks
 * to choose between completion and failure messages.
 */
package com.pririzo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.hellogames.rxfc.mi.R;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.xiaomi.hy.dj.init.SdkInitHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppActivity extends BaseActivity {
	static final String TAG = "xiaomiAppActivity";
	Activity mThisActivity = null;

	/**
	 * Milliseconds before the next reload after a failure; each delay is doubled before its retry
	 * is scheduled and is reset to 1000 on a successful load, and the interstitial delay below
	 * works the same way.
	 */
	int mRewardRetryDelay = 1000;
	int mInterRetryDelay = 1000;

	/**
	 * Set false just before a rewarded video is shown and true by onVideoComplete or onPicAdEnd;
	 * onAdDismissed reads it to pick the completion or failure message.
	 */
	boolean mHasRewards = false;

	/**
	 * Filled in Init by splitting string resources on commas; the load methods index these arrays,
	 * so Init must fill them before either load runs.
	 */
	String[] mInterAdIDs = null;
	String[] mRewardAdIDs = null;

	/**
	 * Incremented before use, so the first load takes index 1, or 0 when only one ID is
	 * configured; with three IDs the loads go 1, 2, 0, 1 and so on.
	 */
	int mInterIDIndex = 0;
	int mRewardIDIndex = 0;

	/**
	 * Set in Init; every tracking call and the Adjust pause and resume hooks are skipped while the
	 * matching flag is false.
	 */
	boolean mEnableAppsFlyer = false;
	boolean mEnableAdjust = false;

	@Override
	public void Login(){}

	@Override
	public void ShowBanner(boolean bAnimation, String identifier){}
	@Override
	public void HideBanner(){}

	@Override
	protected void Init() {
		mThisActivity = this;

		String appsFlyerKey = GetMetaString("AF_DEV_KEY");
		// Only the literal text null disables AppsFlyer; any other value enables it and is used as
		// the dev key.
		mEnableAppsFlyer = !appsFlyerKey.equals("null");
		mEnableAdjust = !getString(R.string.adjust_app_token).equals("null");

		Log.d(TAG, "| mEnableAdjust =>" + mEnableAdjust + "| mEnableAppsFlyer =>" + mEnableAppsFlyer);

		// AppLog is initialised on every run, unlike the two trackers below that depend on the
		// flags.
		InitConfig config = new InitConfig(getString(R.string.jrtt_applog_appid), getString(R.string.jrtt_channel));
        config.setUriConfig(0);
        config.setEnablePlay(true);
        config.setAutoStart(true);
		AppLog.init(this, config);

		if (mEnableAppsFlyer) {
			AppsFlyerLib.getInstance().init(GetMetaString("AF_DEV_KEY"), null, getApplicationContext());
			AppsFlyerLib.getInstance().setCollectIMEI(true);
			AppsFlyerLib.getInstance().startTracking(this.getApplication());
		}
		if (mEnableAdjust) {
			AdjustConfig adjustConfig = new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION);
			AdjustImei.readImei();
			AdjustOaid.readOaid();

			Adjust.onCreate(adjustConfig);
		}
		// Runtime permissions exist from API 23; if any of the three is missing, all three are
		// requested together with request code 0, and Init carries on without waiting for the
		// result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this,Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.INTERNET},
						0);
			}
		}

		mRewardVideoAd = new RewardVideoAd();
		mInterstitialAd = new InterstitialAd();
		
		// Must come before LoadRewardAd and LoadInterstitialAd, which index these arrays and use
		// their length as the modulus for the rotating index.
		mInterAdIDs = getString(R.string.xiaomi_inter_id).split(",");
		mRewardAdIDs = getString(R.string.xiaomi_rewardedvideo_id).split(",");

		LoadRewardAd();

		LoadInterstitialAd();

		// The SDK init result is only logged; nothing else in this class waits on it.
		SdkInitHelper.init(this, GetChannel(), getString(R.string.mi_app_id), getString(R.string.mi_app_key),
				(retCode, body) -> Log.d(TAG, "SDK init: retCode=" + retCode + " " + body));
	}

	/**
	 * Advances to the next reward ID and starts a load; success resets the retry delay, failure
	 * schedules this same method again on a fresh Timer.
	 */
	void LoadRewardAd(){
		if (mRewardVideoAd == null) {
			mRewardVideoAd = new RewardVideoAd();
		}

		// Rotating before each load means a retry after a failure tries a different ID whenever
		// more than one is configured.
		mRewardIDIndex++;
		mRewardIDIndex %= mRewardAdIDs.length;

		Log.d(TAG, "LoadRewardAd: ID=>" + mRewardAdIDs[mRewardIDIndex]);

		mRewardVideoAd.loadAd(mRewardAdIDs[mRewardIDIndex], new RewardVideoAd.RewardVideoLoadListener() {
			@Override
			public void onAdLoadSuccess() {
				Log.d(TAG, "RewardVideoAd => onRewardVideoAdLoaded: ");
				mRewardRetryDelay = 1000;
			}

			@Override
			public void onAdRequestSuccess() {
				
			}

			@Override
			public void onAdLoadFailed(int errorCode, String errorMsg) {
				Log.d(TAG, "RewardVideoAd => onRewardVideoAdLoadError: " + errorCode + "  msg=" + errorMsg);

				// Retry with a doubled delay
				Timer retryTimer = new Timer();
				// The delay is doubled before it is passed, so the first failure waits 2000 ms,
				// the next 4000 ms, then 8000 ms, until a load succeeds.
				retryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						LoadRewardAd();
						// Cancelling ends this Timer's background thread once its single retry has
						// started.
						retryTimer.cancel();
					}
				}, mRewardRetryDelay *= 2);
			}
		});
	}

	/**
	 * Same rotation and retry scheme as LoadRewardAd, with its own index and delay so the two ad
	 * types back off independently.
	 */
	void LoadInterstitialAd(){
		if (mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd();
		}
		mInterIDIndex++;
		mInterIDIndex %= mInterAdIDs.length;

		Log.d(TAG, "LoadInterstitialAd: ID=>" + mInterAdIDs[mInterIDIndex]);

		mInterstitialAd.loadAd(mInterAdIDs[mInterIDIndex], new InterstitialAd.InterstitialAdLoadListener() {

			@Override
			public void onAdLoadSuccess() {
				Log.d(TAG, "InterstitialAd => onAdLoadSuccess");
				mInterRetryDelay = 1000;
			}

			@Override
			public void onAdLoadFailed(int errorCode, String errorMsg) {
				Log.d(TAG, "InterstitialAd => onAdLoadFailed: " + errorCode + "  msg=" + errorMsg);

				// Retry with a doubled delay
				Timer retryTimer = new Timer();
				retryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						LoadInterstitialAd();
						retryTimer.cancel();
					}
				}, mInterRetryDelay *= 2);
			}
		});
	}

	//////////////////////////////////////////////////////////////////
	// ********* Interstitial Ad *********
	//////////////////////////////////////////////////////////////////
	private InterstitialAd mInterstitialAd;
	/**
	 * Forwards interstitial show, click and close events to SendMessageToUnity and TrackAd;
	 * closing also starts the next interstitial load so one is ready for the next show, while
	 * render and video callbacks only log.
	 */
	private InterstitialAd.InterstitialAdInteractionListener mInterstitialAdInteractionListener = new InterstitialAd.InterstitialAdInteractionListener() {
		@Override
		public void onAdClick() {
			Log.d(TAG, "InterstitialAd => onAdClicked: ");

			SendMessageToUnity("callback_didClickAdWithTag", "");
			TrackAd("interADClick", getString(R.string.adjust_eventtoken_interadclick));
		}

		@Override
		public void onAdShow() {
			Log.d(TAG, "InterstitialAd => onAdShown: ");

			SendMessageToUnity("callback_didShowAdWithTag", "");
			TrackAd("interADShow", getString(R.string.adjust_eventtoken_interadshow));
		}

		@Override
		public void onAdClosed() {
			Log.d(TAG, "InterstitialAd => onAdClosed: ");

			SendMessageToUnity("callback_didHideAdWithTag", "");
			LoadInterstitialAd();
			TrackAd("interADClose", getString(R.string.adjust_eventtoken_interadclose));
		}

		@Override
		public void onRenderFail(int errorCode, String errorMsg) {
			Log.d(TAG, "InterstitialAd => onRenderFail");

		}

		@Override
		public void onVideoStart() {
			Log.d(TAG, "InterstitialAd => onVideoStart");

		}

		@Override
		public void onVideoPause() {
			Log.d(TAG, "InterstitialAd => onVideoPause");

		}

		@Override
		public void onVideoResume() {
			Log.d(TAG, "InterstitialAd => onVideoResume");

		}

		@Override
		public void onVideoEnd() {
			Log.d(TAG, "InterstitialAd => onVideoEnd");

		}
	};

	/**
	 * The show call is posted to the UI thread and may run after this method returns; nothing
	 * happens when the ad object is null.
	 */
	@Override
	public void ShowInterstitialAdForTag(String identifier) {
		if (mInterstitialAd != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mInterstitialAd.show(mThisActivity, mInterstitialAdInteractionListener);
				}
			});
		}
	}

	/**
	 * True whenever the ad object exists; no check is made on whether a load has succeeded.
	 */
	@Override
	public boolean IsInterstitialAdAvailableForTag(String identifier) { return mInterstitialAd != null; }

	//////////////////////////////////////////////////////////////////
	// ********* video Ad *********
	//////////////////////////////////////////////////////////////////
	private RewardVideoAd mRewardVideoAd;
	/**
	 * Maps rewarded video callbacks to messages and tracked events; finishing the video or picture
	 * ad marks the reward as earned, and dismissal reports it, hides, then reloads.
	 */
	private RewardVideoAd.RewardVideoInteractionListener mRewardVideoInteractionListener = new RewardVideoAd.RewardVideoInteractionListener() {
		@Override
		public void onAdPresent() {
			Log.d(TAG, "RewardVideoAd => onAdPresent onAdShown: ");

			SendMessageToUnity("callback_didShowAdWithTag", "");
			TrackAd("rewardADShow", getString(R.string.adjust_eventtoken_rewardadshow));
		}

		@Override
		public void onAdClick() {
			Log.d(TAG, "RewardVideoAd => onAdClick: ");

			SendMessageToUnity("callback_didClickAdWithTag", "");
			TrackAd("rewardADClick", getString(R.string.adjust_eventtoken_rewardadclick));
		}

		@Override
		public void onAdDismissed() {
			Log.d(TAG, "RewardVideoAd => onAdDismissed: ");

			// The completed-or-failed message is always sent before the hide message.
			if (mHasRewards) { SendMessageToUnity("callback_didCompleteAdWithTag", ""); }
			else { SendMessageToUnity("callback_didFailToCompleteAdWithTag", ""); }

			SendMessageToUnity("callback_didHideAdWithTag", "");
			LoadRewardAd();
			TrackAd("rewardADClose", getString(R.string.adjust_eventtoken_rewardadclose));
		}

		@Override
		public void onAdFailed(String message) {
			Log.d(TAG, "RewardVideoAd => onAdFailed: " + message);
			mHasRewards = false;
		}

		@Override
		public void onVideoStart() {
			Log.d(TAG, "RewardVideoAd => onVideoStart");
		}

		@Override
		public void onVideoPause() {
			Log.d(TAG, "RewardVideoAd => onVideoPause");
		}

		@Override
		public void onVideoComplete() {
			Log.d(TAG, "RewardVideoAd => onVideoComplete");
			mHasRewards = true;
		}

		@Override
		public void onPicAdEnd() {
			Log.d(TAG, "RewardVideoAd => onPicAdEnd");
			mHasRewards = true;
		}
	};

	@Override
	public void ShowIncentivizedAdForTag(String identifier){
		if(mRewardVideoAd != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reset on the UI thread right before showing so a reward earned by an earlier
					// ad cannot carry into this one's dismissal.
					mHasRewards = false;
					mRewardVideoAd.showAd(mThisActivity, mRewardVideoInteractionListener);
				}
			});
		}
	}
	@Override
	public boolean IsIncentivizedAdAvailableForTag(String identifier) { return mRewardVideoAd != null; }

	//////////////////////////////////////////////////////////////////
	// ********* track *********
	//////////////////////////////////////////////////////////////////
	@Override
	public void Track(String event) {
		// Adjust sends every event under the universal token with the name as the eventId callback
		// parameter, while AppsFlyer uses the name itself as the event name.
		if (mEnableAdjust) {
			AdjustEvent adEvent = new AdjustEvent(getString(R.string.adjust_eventtoken_universal));
			adEvent.addCallbackParameter("eventId",event);
			Adjust.trackEvent(adEvent);
		}
		if (mEnableAppsFlyer) {
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), event, null);
		}
	}

	@Override
	public void Track(String event, String param) {
		// The extra value goes under the key param for both trackers.
		if (mEnableAdjust) {
			AdjustEvent adEvent = new AdjustEvent(getString(R.string.adjust_eventtoken_universal));
			adEvent.addCallbackParameter("eventId",event);
			adEvent.addCallbackParameter("param",param);
			Adjust.trackEvent(adEvent);
		}
		if (mEnableAppsFlyer) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("param", param);
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), event, eventValue);
		}
	}

	@Override
	public void Track(String event, HashMap<String, String> dic) {
		// Every dic entry is copied into each enabled tracker's parameters, so dic must be
		// non-null when either tracker is enabled.
		if (mEnableAdjust) {
			AdjustEvent adEvent = new AdjustEvent(getString(R.string.adjust_eventtoken_universal));
			adEvent.addCallbackParameter("eventId",event);
			for (String key : dic.keySet()) {
				adEvent.addCallbackParameter(key, dic.get(key));
			}
			Adjust.trackEvent(adEvent);
		}
		if (mEnableAppsFlyer) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			for (String key : dic.keySet()) {
				eventValue.put(key, dic.get(key));
			}
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), event, eventValue);
		}
	}

	/**
	 * Ad events go to Adjust under a per-event token from resources, and always to AppsFlyer as
	 * af_content_view with adType in af_content_type.
	 */
	void TrackAd(String adType, String token) {
		if (mEnableAdjust) {
			AdjustEvent adEvent = new AdjustEvent(token);
			adEvent.addCallbackParameter("eventId",adType);
			Adjust.trackEvent(adEvent);
		}
		if (mEnableAppsFlyer) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_content_type", adType);
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_content_view", eventValue);
		}
	}

	/**
	 * Adjust pause and resume are forwarded only when Adjust was enabled in Init.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mEnableAdjust){
			Adjust.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mEnableAdjust){
			Adjust.onResume();
		}
	}

	/**
	 * This fixed channel is passed to SdkInitHelper.init in Init.
	 */
	@Override
	public String GetChannel() { return "android_xiaomi"; }
}
