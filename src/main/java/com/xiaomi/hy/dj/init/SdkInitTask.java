/*
 * Builds an init request from values captured at construction and sends it, over a MiLink
 * connection when ExtraConfig enables it and the client is connected, otherwise over HTTP through
 * SdkInitHelper.sendRequest. MiLink outcomes are reported by posting task objects to
 * SdkInitHelper.mainHandler, so they reach that handler's thread rather than the thread running
 * this Runnable. A parsed reply whose retCode is not 200 ends the process. The HTTP path hands the
 * callback over directly.
 */
package com.xiaomi.hy.dj.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mi.milink.sdk.aidl.PacketData;
import com.xiaomi.gamecenter.sdk.anti.AntiHelper;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.pbformat.JsonFormat;
import com.xiaomi.gamecenter.sdk.utils.Client;
import com.xiaomi.gamecenter.sdk.utils.MiGameDeviceID;
import com.xiaomi.hy.dj.ExtraConfig;
import com.xiaomi.hy.dj.config.URLConfig;
import com.xiaomi.hy.dj.log.SdkLogger;
import com.xiaomi.hy.dj.milink.MiLinkClient;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.xiaomi.gamecenter.milink.msg.LoginProto;

/**
 * All request inputs are final fields set once in the constructor, so run works from a fixed
 * snapshot of them.
 */
final class SdkInitTask implements Runnable {

    final Context context;
    final String channel;
    final String devAppId;
    final String appKey;
    final String packageName;
    final String imei;
    final String imsi;
    final String sdkVersion;
    final String ua;
    final String firstChannel;
    final String currentChannel;
    final String imeiMd5;
    final SdkInitCallback callback;

    SdkInitTask(Context context, String channel, String devAppId,
                String appKey, String packageName, String imei, String imsi,
                String sdkVersion, String ua, String firstChannel, String currentChannel, String imeiMd5,
                SdkInitCallback callback) {
        this.context = context;
        this.channel = channel;
        this.devAppId = devAppId;
        this.appKey = appKey;
        this.packageName = packageName;
        this.imei = imei;
        this.imsi = imsi;
        this.sdkVersion = sdkVersion;
        this.ua = ua;
        this.firstChannel = firstChannel;
        this.currentChannel = currentChannel;
        this.imeiMd5 = imeiMd5;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Looked up on each run, before the request is built, so the current service package
        // version is used.
        MiAppInfo.sServiceVerCode = SdkInitHelper.getServiceVerCode(context, "com.xiaomi.gamecenter.sdk.service");
        //做初始化
        LoginProto.SdkInitReq.Builder sdkInitReqBuilder = LoginProto.SdkInitReq.newBuilder();
        sdkInitReqBuilder.setChannel(channel);
        sdkInitReqBuilder.setDevAppId(devAppId);
        sdkInitReqBuilder.setAppKey(appKey);
        sdkInitReqBuilder.setPackageName(packageName);
        // Optional fields are set only when non-empty; TextUtils.isEmpty also treats null as
        // empty, so null values leave the field unset.
        if (!TextUtils.isEmpty(imei)) {
            sdkInitReqBuilder.setImei(imei);
        }
        if (!TextUtils.isEmpty(imsi)) {
            sdkInitReqBuilder.setImsi(imsi);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            sdkInitReqBuilder.setSdkVersion(sdkVersion);
        }
        if (!TextUtils.isEmpty(ua)) {
            sdkInitReqBuilder.setUa(ua);
        }
        if (!TextUtils.isEmpty(firstChannel)) {
            sdkInitReqBuilder.setFirstChannel(firstChannel);
        }
        if (!TextUtils.isEmpty(currentChannel)) {
            sdkInitReqBuilder.setCurrentChannel(currentChannel);
        }
        if (!TextUtils.isEmpty(imeiMd5)) {
            sdkInitReqBuilder.setImeiMd5(imeiMd5);
        }
        if (!TextUtils.isEmpty(Client.OAID)) {
            sdkInitReqBuilder.setOaid(Client.OAID);
        }
        String vn = SdkInitHelper.getPackageVersion(context, "com.xiaomi.gamecenter.sdk.service");
        if (!TextUtils.isEmpty(vn)) {
            // The version is prefixed, so a version of 1.2 is sent as SDK_TY_1.2.
            sdkInitReqBuilder.setExtraSDKVersion("SDK_TY_" + vn);
        }
        sdkInitReqBuilder.setMiGameDeviceID(MiGameDeviceID.getGameDeviceID(context));
        // String.valueOf turns a null lookup result into the text null, so this field is set on
        // every run.
        sdkInitReqBuilder.setSafeCenterVer(String.valueOf(SdkInitHelper.getPackageVersion(context, "com.miui.securitycenter")));
        PacketData ret = null;
        // ret stays null unless MiLink returns a packet, and that is what decides the HTTP
        // fallback below.
        if (ExtraConfig.isMilink()) {
            if (MiLinkClient.getInstance().isConnected()) {
                try {
                    ret = MiLinkClient.getInstance().sendRequest("gamesdk.account.init", sdkInitReqBuilder.build());
                    if (null != ret) {
                        final LoginProto.SdkInitRsp sdkInitRsp = LoginProto.SdkInitRsp.parseFrom(ret.getData());
                        final String jsonStr = new JsonFormat().printToString(sdkInitRsp);
                        SdkLogger.log("MiDJSdk", "resp body :\n" + jsonStr);
                        JSONObject totalData = new JSONObject(jsonStr);
                        SdkInitHelper.checkResponse(totalData, null);
                        String retCode = totalData.optString("retCode");
                        // Any retCode other than 200 calls AntiHelper.onExit and terminates the
                        // process before a success task is posted.
                        if (!"200".equals(retCode)) {
                            Log.e("error", retCode);
                            AntiHelper.onExit();
                            System.exit(0);
                        }
                        SdkInitHelper.mainHandler.post(new InitSuccessTask(this, jsonStr));
                    } else {
                        // An empty MiLink reply is reported here and also leaves ret null, so the
                        // HTTP request below is sent too.
                        SdkInitHelper.mainHandler.post(new InitEmptyResponseTask(this));
                    }
                } catch (Exception e) {
                    // A failure after ret was assigned, such as a parse error, keeps ret non-null,
                    // so no HTTP request follows; only InitErrorTask reports it.
                    e.printStackTrace();
                    SdkInitHelper.mainHandler.post(new InitErrorTask(this));
                }
                // Posted after the success, empty or error task, once per connected attempt.
                SdkInitHelper.mainHandler.post(new InitFinishTask(this));
            } else {
                SdkInitHelper.mainHandler.post(new MilinkUnavailableTask(this));
            }

        }
        // Without a MiLink response the init request goes over HTTP
        if (ret == null) {
            try {
                // The body is encoded as UTF-8, which every Java platform supports, so the catch
                // only satisfies the checked exception.
                SdkInitHelper.sendRequest(callback, URLConfig.LOGIN_URL_INIT, SdkInitHelper.buildRequestBody(sdkInitReqBuilder.build(), appKey, devAppId).getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }
}
