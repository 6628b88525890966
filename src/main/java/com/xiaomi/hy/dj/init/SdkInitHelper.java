/*
 * Starts the SDK init. init reads the phone's identifiers on the calling thread, then passes them
 * with the app's ids to an SdkInitTask that runs on a new thread. The package lookups and HTTP
 * helpers are package-private, for use inside the init package. sendRequest posts the form, parses
 * the JSON answer and reports its retCode through checkResponse. Its results go through reply,
 * which posts them to mainHandler, so callbacks run on the main thread whichever thread produced
 * them.
 */
package com.xiaomi.hy.dj.init;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.pbformat.JsonFormat;
import com.xiaomi.hy.dj.log.SdkLogger;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

/** Starts the SDK init and holds what its task uses: package lookups and the HTTP request. */
public final class SdkInitHelper {
    static final String TAG = "MiDJSdk";
    static final String SDK_VERSION = "1.0.0";
    /**
     * Code for failures that have no server answer, and the fallback when an answer lacks retCode.
     */
    static final int RET_ERROR = -1;
    /**
     * Built on the main looper when the class loads, so anything posted here runs on the main
     * thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Gathers the device's values and sends the init request once, off the main thread. */
    public static void init(Context context, String channel, String devAppId, String appKey, SdkInitCallback callback) {
        String imei = null;
        String imsi = null;
        String imeiMd5 = null;
        // A failure here, such as a missing READ_PHONE_STATE permission, is only logged; values
        // already read are kept and the rest stay null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imei)) {
                // BigInteger(1, …) reads the digest as positive, and %032x pads the result to 32
                // hex digits, so a digest that starts with byte 0x00 still prints its leading
                // zeros.
                imeiMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(imei.getBytes("UTF-8"))));
            }
        } catch (Exception e) {
            SdkLogger.log(TAG, "no phone state: " + e);
        }
        // The task gets the application context, and its user agent is null when http.agent is
        // unset; each call starts a new thread.
        new Thread(new SdkInitTask(context.getApplicationContext(), channel, devAppId, appKey, context.getPackageName(),
                imei, imsi, SDK_VERSION, System.getProperty("http.agent"), channel, channel, imeiMd5, callback)).start();
    }

    /**
     * Gives -1 when the package is not installed, and getPackageVersion gives null in the same
     * case.
     */
    static int getServiceVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    static String getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A missing or non-numeric retCode becomes RET_ERROR. The body passed on is the JSON
     * serialized again, and with no callback the result is only logged.
     */
    static void checkResponse(JSONObject rsp, SdkInitCallback callback) {
        int retCode = rsp.optInt("retCode", RET_ERROR);
        SdkLogger.log(TAG, "init retCode: " + retCode);
        if (callback != null) {
            reply(callback, retCode, rsp.toString());
        }
    }

    /** The form posted to the init URL: the app's id and key, and the request as JSON. */
    static String buildRequestBody(LoginProto.SdkInitReq req, String appKey, String devAppId) {
        // Uri.encode escapes each value, so an app key such as a&b is sent as a%26b and cannot
        // split the form.
        return "devAppId=" + Uri.encode(devAppId) + "&appKey=" + Uri.encode(appKey)
                + "&p=" + Uri.encode(new JsonFormat().printToString(req));
    }

    static void sendRequest(SdkInitCallback callback, String url, byte[] body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Turning on output makes HttpURLConnection send a POST; the body is written and
            // closed before the response is read.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            String rsp;
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                // The \\A delimiter makes the whole stream a single token; an empty body makes
                // next throw, which ends in RET_ERROR.
                rsp = in.useDelimiter("\\A").next();
            }
            SdkLogger.log(TAG, "resp body :\n" + rsp);
            checkResponse(new JSONObject(rsp), callback);
        } catch (Exception e) {
            SdkLogger.log(TAG, "init request failed: " + e);
            reply(callback, RET_ERROR, e.toString());
        }
    }

    private static void reply(SdkInitCallback callback, int retCode, String body) {
        mainHandler.post(() -> callback.onResult(retCode, body));
    }
}
