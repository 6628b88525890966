/*
 * Runnable that only logs, with the task's app id, that the MiLink init attempt has ended; it
 * calls no callback.
 */
package com.xiaomi.hy.dj.init;

import com.xiaomi.hy.dj.log.SdkLogger;

final class InitFinishTask implements Runnable {
    final SdkInitTask task;

    InitFinishTask(SdkInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SdkLogger.log(SdkInitHelper.TAG, "milink init finished: " + task.devAppId);
    }
}
