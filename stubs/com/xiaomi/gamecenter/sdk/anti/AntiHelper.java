package com.xiaomi.gamecenter.sdk.anti;

import android.util.Log;

/** Stand-in for the game center SDK's anti-addiction helper: no play-time service is here. */
public class AntiHelper {
    public static void onExit() {
        Log.d("AntiHelper", "onExit");
    }
}
