package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for the game center SDK's device id: a random id, kept in the app's preferences. */
public class MiGameDeviceID {
    public static String getGameDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mi_game_device", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
