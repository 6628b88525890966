package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the game center SDK's app info: the service version that the init found. */
public class MiAppInfo {
    public static int sServiceVerCode;
}
