/*
 * Runnable that only logs that MiLink returned no answer and HTTP is tried next, naming the task's
 * app id.
 */
package com.xiaomi.hy.dj.init;

import com.xiaomi.hy.dj.log.SdkLogger;

final class InitEmptyResponseTask implements Runnable {
    final SdkInitTask task;

    InitEmptyResponseTask(SdkInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SdkLogger.log(SdkInitHelper.TAG, "milink gave no response, trying http: " + task.devAppId);
    }
}
