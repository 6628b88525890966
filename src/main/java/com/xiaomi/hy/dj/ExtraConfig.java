/*
 * Holds a process-wide flag, fixed at true, that isMilink reports.
 */
package com.xiaomi.hy.dj;

public class ExtraConfig {
    private static boolean sMilink = true;

    public static boolean isMilink() {
        return sMilink;
    }
}
