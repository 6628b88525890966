package com.unity3d.player;

import android.util.Log;

/** Stand-in for Unity's player: logs each message that the engine's game object would receive. */
public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String param) {
        Log.i(TAG, gameObject + "." + method + "(" + param + ")");
    }
}
