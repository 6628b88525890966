package com.pririzo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.server.InitServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	MockedStatic<Adjust> adjust;
	MockedStatic<AppsFlyerLib> appsFlyerStatic;
	AppsFlyerLib appsFlyer = mock(AppsFlyerLib.class);

	@Before
	public void mockTrackers() {
		adjust = mockStatic(Adjust.class);
		appsFlyerStatic = mockStatic(AppsFlyerLib.class);
		appsFlyerStatic.when(AppsFlyerLib::getInstance).thenReturn(appsFlyer);
	}

	@After
	public void closeMocks() {
		adjust.close();
		appsFlyerStatic.close();
	}

	@Test
	public void startLoadsAdsStartsTrackersAndInitsSdk() throws Exception {
		InitServer server = new InitServer();
		URLConfig.LOGIN_URL_INIT = server.url();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		for (int i = 0; i < 100 && AppStart.logs(AppActivity.TAG, "SDK init").isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();

		assertEquals("SDK init: retCode=200 {\"retCode\":200}\n", AppStart.logs(AppActivity.TAG, "SDK init"));
		String loads = AppStart.logs(AppActivity.TAG, "Load");
		assertTrue(loads, loads.contains("reward_id_1") && loads.contains("inter_id_1"));
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		verify(appsFlyer).init(eq("afDevKeyPlaceholder"), isNull(), any());
		verify(appsFlyer).startTracking(activity.getApplication());
		adjust.verify(() -> Adjust.onCreate(any()));
	}
}
