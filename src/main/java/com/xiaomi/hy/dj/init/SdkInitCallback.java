package com.xiaomi.hy.dj.init;

/** Receives the init result on the main thread: the server's retCode (200 is success) and body. */
public interface SdkInitCallback {
    void onResult(int retCode, String body);
}
