package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AppLog analytics SDK: no analytics server is here, so init only logs. */
public class AppLog {
    public static void init(Context context, InitConfig config) {
        Log.d("AppLog", "init appId=" + config.mAppId + " channel=" + config.mChannel);
    }
}
