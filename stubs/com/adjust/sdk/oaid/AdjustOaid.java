package com.adjust.sdk.oaid;

/** Stand-in for Adjust's OAID plugin, which no registry serves: this device has no OAID to read. */
public class AdjustOaid {
    public static void readOaid() {
    }
}
