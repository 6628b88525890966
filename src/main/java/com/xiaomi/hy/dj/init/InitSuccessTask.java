/*
 * Runnable that hands the given body to the task's callback with retCode 200, the success code.
 */
package com.xiaomi.hy.dj.init;

final class InitSuccessTask implements Runnable {
    final SdkInitTask task;
    final String body;

    InitSuccessTask(SdkInitTask task, String body) {
        this.task = task;
        this.body = body;
    }

    @Override
    public void run() {
        task.callback.onResult(200, body);
    }
}
