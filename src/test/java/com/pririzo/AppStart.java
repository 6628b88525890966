/*
 * Launch and log helpers shared by the Robolectric tests, plus one test that runs the app start
 * end to end and prints what Unity and the SDK init produced. Tests read results back from
 * ShadowLog, so these helpers work on logged messages rather than on return values.
 */
package com.pririzo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.server.InitServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The start, run by `mvn -q test -Dtest=AppStart`: Android's and Unity's part, no more. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * After launch it shows both kinds of ad, tracks one event, then pauses and resumes; it
	 * asserts nothing and only prints.
	 */
	@Test
	public void start() throws Exception {
		ActivityController<AppActivity> app = launch();
		AppActivity activity = app.get();
		activity.ShowInterstitialAdForTag("start");
		activity.ShowIncentivizedAdForTag("start");
		activity.Track("level_start", "1");
		app.pause().resume();
		System.out.println("Unity messages:\n" + logs(UnityPlayer.TAG, "") + "Init result:\n" + logs(AppActivity.TAG, "SDK init"));
	}

	/** Starts the init server stand-in, points the SDK at it and launches the app as Android would. */
	public static ActivityController<AppActivity> launch() throws Exception {
		InitServer server = new InitServer();
		URLConfig.LOGIN_URL_INIT = server.url();
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		// The init callback is posted to the main looper, which Robolectric runs only when it is
		// idled, so this idles it until AppActivity logs the init result; the server is stopped
		// only after that.
		idleUntil(() -> !logs(AppActivity.TAG, "SDK init").isEmpty());
		server.stop();
		return app;
	}

	/**
	 * Checks first, then runs up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 s
	 * in all; on timeout it returns quietly and leaves the failure to the caller's assertions.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Each message under the tag that starts with start, each ending in a newline; an empty start
	 * matches all messages, and no match gives an empty string.
	 */
	public static String logs(String tag, String start) {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				out.append(item.msg).append('\n');
			}
		}
		return out.toString();
	}
}
