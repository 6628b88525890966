/*
 * Writes SDK messages to Android's debug log under the caller's tag.
 */
package com.xiaomi.hy.dj.log;

import android.util.Log;

public class SdkLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
