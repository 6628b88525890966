package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in for the game center SDK's client info: the OAID, unset while no OAID service is here. */
public class Client {
    public static String OAID;
}
