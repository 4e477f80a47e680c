/*
 * Wraps one main-looper Handler so any thread can queue runnables that then run on the UI thread.
 */
package com.iflytek.lab.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the UI (main) thread from any thread.
 */
public class Dispatch {

    private static final Dispatch instance = new Dispatch();

    /**
     * Asking for the main looper explicitly means the loading thread needs no looper of its own.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static Dispatch getInstance() {
        return instance;
    }

    public void postByUIThread(Runnable task) {
        uiHandler.post(task);
    }

    public void postDelayedByUIThread(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }
}
