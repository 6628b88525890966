package com.adjust.sdk.imei;

/** Stand-in for Adjust's IMEI plugin, which no registry serves: this device has no IMEI to read. */
public class AdjustImei {
    public static void readImei() {
    }
}
