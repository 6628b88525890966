/*
 * Runnable that reports a failed MiLink init to the task's callback as RET_ERROR with a fixed
 * message.
 */
package com.xiaomi.hy.dj.init;

final class InitErrorTask implements Runnable {
    final SdkInitTask task;

    InitErrorTask(SdkInitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(SdkInitHelper.RET_ERROR, "milink init error");
    }
}
