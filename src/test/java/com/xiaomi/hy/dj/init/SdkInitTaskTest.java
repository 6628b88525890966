/*
 * Robolectric tests of the init task's routes: a MiLink answer, a MiLink answer that is empty or
 * broken, and no MiLink at all. A local InitServer serves the HTTP side, and MiLinkChannel gets a
 * fake server that records the packet sent. Results are collected as strings of the form "retCode
 * body".
 */
package com.xiaomi.hy.dj.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.client.MiLinkChannel;
import com.pririzo.AppStart;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.server.InitServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTaskTest {
    static final byte[] OK = LoginProto.SdkInitRsp.newBuilder().setRetCode(200).build().toByteArray();
    final List<String> results = new ArrayList<>();
    final SdkInitCallback callback = (retCode, body) -> results.add(retCode + " " + body);
    InitServer server;
    PacketData sent;

    @Before
    public void startServer() throws Exception {
        server = new InitServer();
        URLConfig.LOGIN_URL_INIT = server.url();
    }

    /**
     * MiLinkChannel and Client.OAID are static, so each test clears them to keep its setup from
     * reaching the next test.
     */
    @After
    public void stopServers() {
        server.stop();
        MiLinkChannel.attach(null);
        Client.OAID = null;
    }

    /**
     * A null answer makes the fake server return no packet; any other bytes come back as the
     * packet data.
     */
    void attachMiLink(byte[] answer) {
        PacketData packet = new PacketData();
        packet.setData(answer);
        MiLinkChannel.attach(request -> {
            sent = request;
            return answer == null ? null : packet;
        });
    }

    /**
     * Runs the task on the test thread with an empty IMEI and no IMSI or MD5, then idles the main
     * looper so results posted there reach the callback.
     */
    void run(String appKey) {
        new SdkInitTask(RuntimeEnvironment.getApplication(), "android_xiaomi", "id", appKey, "pkg", "", null,
                "1.0", "ua", "ch", "ch", null, callback).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String logs() {
        return AppStart.logs(SdkInitHelper.TAG, "");
    }

    /**
     * Goes through SdkInitHelper.init on its own thread, so it waits with idleUntil; the installed
     * service's version 1.2 appears as SDK_TY_1.2.
     */
    @Test
    public void appStartSendsInitOverMiLinkWithoutEmptyFields() throws Exception {
        PackageInfo service = new PackageInfo();
        service.packageName = "com.xiaomi.gamecenter.sdk.service";
        service.versionName = "1.2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(service);
        Client.OAID = "oaid";
        attachMiLink(OK);
        SdkInitHelper.init(RuntimeEnvironment.getApplication(), "android_xiaomi", "id", "key", callback);
        AppStart.idleUntil(() -> !results.isEmpty());
        // The MiLink body keeps a space after the colon, while the HTTP route's body, rebuilt by
        // JSONObject.toString, has none.
        assertEquals(List.of("200 {\"retCode\": 200}"), results);
        assertTrue(logs().contains("milink init finished"));
        assertEquals("gamesdk.account.init", sent.getCommand());
        LoginProto.SdkInitReq req = LoginProto.SdkInitReq.parseFrom(sent.getData());
        assertFalse(req.hasImei() || req.hasImsi() || req.hasImeiMd5() || req.hasUa());
        assertEquals("key", req.getAppKey());
        assertEquals("oaid", req.getOaid());
        assertEquals("SDK_TY_1.2", req.getExtraSDKVersion());
        assertEquals("null", req.getSafeCenterVer());
        assertFalse(req.getMiGameDeviceID().isEmpty());
    }

    @Test
    public void miLinkWithoutAnswerFallsBackToHttp() {
        attachMiLink(null);
        run("key");
        assertEquals(List.of("200 {\"retCode\":200}"), results);
        assertTrue(logs().contains("milink gave no response"));
        assertTrue(logs().contains("milink init finished"));
    }

    /**
     * A single 0xff byte cannot be parsed as an SdkInitRsp, so the result is an error; only one
     * result arrives, so HTTP was not tried.
     */
    @Test
    public void brokenMiLinkAnswerIsAnErrorWithoutHttp() {
        attachMiLink(new byte[]{(byte) 0xff});
        run("key");
        assertEquals(List.of(SdkInitHelper.RET_ERROR + " milink init error"), results);
        assertTrue(logs().contains("milink init finished"));
    }

    /**
     * With no MiLink, the empty app key fails the server's appKey=[^&]+ check, so the body carries
     * retCode 400 even though the HTTP status is 200. Once the server is stopped, the connection
     * is refused.
     */
    @Test
    public void withoutMiLinkHttpRefusalAndNoServerReachTheCallback() {
        run("");
        assertTrue(logs().contains("milink not connected"));
        assertFalse(logs().contains("milink init finished"));
        server.stop();
        run("key");
        assertEquals(2, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("400 "));
        assertTrue(results.get(1), results.get(1).startsWith(SdkInitHelper.RET_ERROR + " java.net.ConnectException"));
    }
}
