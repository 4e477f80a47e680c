/*
 * Runs MainActivity_'s super startBackgroundTask as a task of the androidannotations background
 * executor, queued with an id, a delay and a serial key. Any throwable is passed to the default
 * uncaught-exception handler with the current thread.
 */
package com.alnedex.hmreader.common.base;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Runs MainActivity's startBackgroundTask on the background executor.
 */
class BackgroundTask extends BackgroundExecutor.Task {
    final MainActivity_ activity;

    BackgroundTask(MainActivity_ activity, String id, long delay, String serial) {
        super(id, delay, serial);
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            MainActivity_.callSuperStartBackgroundTask(activity);
        } catch (Throwable e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
    }
}
