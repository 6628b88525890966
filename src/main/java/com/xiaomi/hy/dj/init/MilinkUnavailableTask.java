/*
 * Runnable that only logs that MiLink is not connected, so HTTP is tried, naming the task's app
 * id.
 */
package com.xiaomi.hy.dj.init;

import com.xiaomi.hy.dj.log.SdkLogger;

final class MilinkUnavailableTask implements Runnable {
    final SdkInitTask task;

    MilinkUnavailableTask(SdkInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SdkLogger.log(SdkInitHelper.TAG, "milink not connected, trying http: " + task.devAppId);
    }
}
