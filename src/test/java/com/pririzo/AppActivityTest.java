/*
 * Robolectric tests that drive AppActivity through the public calls Unity makes and check what
 * comes out: Unity messages read back from the log, Adjust events captured on a static mock, and
 * AppsFlyer calls on a mock instance. The Adjust and AppsFlyerLib statics are mocked before each
 * test so no tracker code runs. Ads use the InterstitialAd and RewardVideoAd classes on the
 * classpath, where a non-empty id loads and a loaded ad plays through when shown, unless a test
 * swaps them for mocks.
 */
package com.pririzo;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.InterstitialAd.InterstitialAdInteractionListener;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd.RewardVideoInteractionListener;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	MockedStatic<Adjust> adjust;
	MockedStatic<AppsFlyerLib> appsFlyerStatic;
	/**
	 * A fresh mock for each test, because JUnit makes a new instance per test;
	 * AppsFlyerLib.getInstance returns it while the static mock is open.
	 */
	AppsFlyerLib appsFlyer = mock(AppsFlyerLib.class);

	@Before
	public void mockTrackers() {
		// Static mocks stay open on this thread until closed, and Mockito refuses a second one for
		// the same class, so closeMocks must run after every test.
		adjust = mockStatic(Adjust.class);
		appsFlyerStatic = mockStatic(AppsFlyerLib.class);
		appsFlyerStatic.when(AppsFlyerLib::getInstance).thenReturn(appsFlyer);
	}

	@After
	public void closeMocks() {
		adjust.close();
		appsFlyerStatic.close();
	}

	/**
	 * Uses AppStart.launch, so the init reaches a local server and its logged result is in place
	 * before it is read; the permissions must match in this order.
	 */
	@Test
	public void startLoadsAdsStartsTrackersAndInitsSdk() throws Exception {
		AppActivity activity = AppStart.launch().get();
		assertEquals("SDK init: retCode=200 {\"retCode\":200}\n", AppStart.logs(AppActivity.TAG, "SDK init"));
		String loads = AppStart.logs(AppActivity.TAG, "Load");
		assertTrue(loads, loads.contains("reward_id_1") && loads.contains("inter_id_1"));
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		verify(appsFlyer).init(eq("afDevKeyPlaceholder"), isNull(), any());
		verify(appsFlyer).startTracking(activity.getApplication());
		adjust.verify(() -> Adjust.onCreate(any()));
	}

	/**
	 * Creates and resumes the activity without an init server, for tests that ignore the init
	 * result.
	 */
	static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Cuts the shared Platform.callback_did prefix and the AdWithTag() ending, so each Unity
	 * message reads as a bare word such as Show.
	 */
	static String unity() {
		return AppStart.logs(UnityPlayer.TAG, "").replace("Platform.callback_did", "").replace("AdWithTag()", "");
	}

	/**
	 * Each Adjust event as its token followed by its callback parameters; atLeast(0) lets the
	 * capture pass with an empty list when nothing was tracked.
	 */
	List<String> adjustEvents() {
		ArgumentCaptor<AdjustEvent> events = ArgumentCaptor.forClass(AdjustEvent.class);
		adjust.verify(() -> Adjust.trackEvent(events.capture()), atLeast(0));
		List<String> out = new ArrayList<>();
		for (AdjustEvent event : events.getAllValues()) {
			out.add(event.eventToken + event.callbackParameters);
		}
		return out;
	}

	/**
	 * Empty ids make every load fail. The first failures double each delay from the 1000 that a
	 * successful load leaves to 2000. Sleeping 3000 ms lets the 2000 ms retries run on index 1,
	 * which fails again and doubles the delay to 4000. Real ids then load and bring it back to
	 * 1000.
	 */
	@Test
	public void failedLoadRetriesNextIdAfterDoubledDelayAndSuccessResetsIt() throws Exception {
		AppActivity activity = start();
		activity.mInterAdIDs = activity.mRewardAdIDs = new String[]{"", ""};
		activity.LoadInterstitialAd();
		activity.LoadRewardAd();
		assertEquals(0, activity.mInterIDIndex);
		assertEquals(2000, activity.mInterRetryDelay);
		assertEquals(2000, activity.mRewardRetryDelay);
		Thread.sleep(3000);
		assertEquals(1, activity.mInterIDIndex);
		assertEquals(1, activity.mRewardIDIndex);
		assertEquals(4000, activity.mInterRetryDelay);
		assertEquals(4000, activity.mRewardRetryDelay);
		activity.mInterAdIDs = activity.mRewardAdIDs = new String[]{"id_0", "id_1"};
		activity.LoadInterstitialAd();
		activity.LoadRewardAd();
		assertEquals(1000, activity.mInterRetryDelay);
		assertEquals(1000, activity.mRewardRetryDelay);
	}

	/**
	 * Start has already loaded an ad, so showing it sends Show, then Hide on close, tracks both in
	 * Adjust and loads the next id.
	 */
	@Test
	public void interstitialShowsHidesAndLoadsNextId() {
		AppActivity activity = start();
		assertTrue(activity.IsInterstitialAdAvailableForTag("t"));
		activity.ShowInterstitialAdForTag("t");
		assertEquals("Show\nHide\n", unity());
		assertEquals(List.of("ishow1{eventId=interADShow}", "iclos1{eventId=interADClose}"), adjustEvents());
		assertEquals(2, activity.mInterIDIndex);
	}

	/**
	 * A full play-through sends Complete between Show and Hide, and Adjust records only the show
	 * and close events.
	 */
	@Test
	public void rewardedAdCompletesHidesAndLoadsNextId() {
		AppActivity activity = start();
		assertTrue(activity.IsIncentivizedAdAvailableForTag("t"));
		activity.ShowIncentivizedAdForTag("t");
		assertEquals("Show\nComplete\nHide\n", unity());
		assertEquals(List.of("rshow1{eventId=rewardADShow}", "rclos1{eventId=rewardADClose}"), adjustEvents());
		assertEquals(0, activity.mRewardIDIndex);
	}

	/**
	 * With both ad classes mocked, show does nothing, so the test fires callbacks through the
	 * captured listeners by hand and no Show appears. A click sends Click. onPicAdEnd before
	 * dismiss counts as Complete. Dismissing without completion, onVideoComplete followed by
	 * onAdFailed, and a completion fired before the next show each end in FailToComplete, then
	 * Hide.
	 */
	@Test
	public void clickAndRewardOutcomes() {
		try (MockedConstruction<InterstitialAd> inter = mockConstruction(InterstitialAd.class);
			 MockedConstruction<RewardVideoAd> reward = mockConstruction(RewardVideoAd.class)) {
			AppActivity activity = start();
			ArgumentCaptor<InterstitialAdInteractionListener> interListener = ArgumentCaptor.forClass(InterstitialAdInteractionListener.class);
			activity.ShowInterstitialAdForTag("t");
			verify(inter.constructed().get(0)).show(eq(activity), interListener.capture());
			interListener.getValue().onAdClick();
			assertEquals(List.of("iclik1{eventId=interADClick}"), adjustEvents());

			ArgumentCaptor<RewardVideoInteractionListener> captor = ArgumentCaptor.forClass(RewardVideoInteractionListener.class);
			activity.ShowIncentivizedAdForTag("t");
			verify(reward.constructed().get(0)).showAd(eq(activity), captor.capture());
			RewardVideoInteractionListener listener = captor.getValue();
			listener.onPicAdEnd();
			listener.onAdDismissed();
			activity.ShowIncentivizedAdForTag("t");
			listener.onAdDismissed();
			activity.ShowIncentivizedAdForTag("t");
			listener.onVideoComplete();
			listener.onAdFailed("render");
			listener.onAdDismissed();
			listener.onVideoComplete();
			activity.ShowIncentivizedAdForTag("t");
			listener.onAdDismissed();
			assertEquals("Click\nComplete\nHide\nFailToComplete\nHide\nFailToComplete\nHide\nFailToComplete\nHide\n", unity());
		}
	}

	/**
	 * Every plain Track uses the Adjust token univ01, with the name under eventId beside any
	 * values, while TrackAd uses its own token. AppsFlyer gets a null map for a bare event,
	 * {param: p} for one value and the map itself for a dictionary. Ad events go to it as
	 * af_content_view, with the ad name as the content type.
	 */
	@Test
	public void trackSendsAdjustAndAppsFlyerEvents() {
		AppActivity activity = start();
		HashMap<String, String> dic = new HashMap<>();
		dic.put("k", "v");
		activity.Track("e1");
		activity.Track("e2", "p");
		activity.Track("e3", dic);
		activity.TrackAd("rewardADClick", "rclik1");
		assertEquals(List.of("univ01{eventId=e1}", "univ01{eventId=e2, param=p}", "univ01{eventId=e3, k=v}",
				"rclik1{eventId=rewardADClick}"), adjustEvents());
		verify(appsFlyer).trackEvent(any(), eq("e1"), isNull());
		verify(appsFlyer).trackEvent(any(), eq("e2"), eq(Map.of("param", "p")));
		verify(appsFlyer).trackEvent(any(), eq("e3"), eq(Map.of("k", "v")));
		verify(appsFlyer).trackEvent(any(), eq("af_content_view"), eq(Map.of("af_content_type", "rewardADClick")));
	}

	/**
	 * setup already resumes once, so the extra resume makes at least two onResume calls.
	 */
	@Test
	public void pauseAndResumeReachAdjust() {
		Robolectric.buildActivity(AppActivity.class).setup().pause().resume();
		adjust.verify(Adjust::onPause);
		adjust.verify(Adjust::onResume, atLeast(2));
	}

	/**
	 * An AF_DEV_KEY meta-data value of the string null keeps AppsFlyer from being touched at all.
	 * Adjust is switched off only after setup, so only the later event and pause calls are
	 * checked.
	 */
	@Test
	public void trackersOffSendNothing() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.hellogames.rxfc.mi")
				.applicationInfo.metaData.putString("AF_DEV_KEY", "null");
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = app.get();
		activity.mEnableAdjust = false;
		activity.Track("e");
		activity.Track("e", "p");
		activity.Track("e", new HashMap<>());
		activity.TrackAd("interADShow", "ishow1");
		app.pause().resume();
		verifyNoInteractions(appsFlyer);
		adjust.verify(() -> Adjust.trackEvent(any()), never());
		adjust.verify(Adjust::onPause, never());
	}

	/**
	 * Login and the banner calls send nothing to Unity, and GetChannel reports the fixed channel
	 * name.
	 */
	@Test
	public void channelIsXiaomiAndBannerCallsDoNothing() {
		AppActivity activity = start();
		activity.Login();
		activity.ShowBanner(true, "t");
		activity.HideBanner();
		assertEquals("android_xiaomi", activity.GetChannel());
		assertEquals("", unity());
	}
}
