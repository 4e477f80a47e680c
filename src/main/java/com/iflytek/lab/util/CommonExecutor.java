package com.iflytek.lab.util;

import com.iflytek.lab.handler.Dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads: a pool for independent work and one thread for work that must run in
 * order. The methods are static; getInstance() is there for callers that go through an instance.
 */
public class CommonExecutor {

    /**
     * The instance holds no state; the methods are static.
     */
    private static final CommonExecutor instance = new CommonExecutor();
    /**
     * Grows with demand; tasks run at the same time and their order is not kept.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * One thread, so tasks run one at a time in the order queued.
     */
    private static final ExecutorService single = Executors.newSingleThreadExecutor();

    public static CommonExecutor getInstance() {
        return instance;
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * Runs backgroundTask on the pool, then uiTask on the UI thread.
     */
    public static void execute(final Runnable uiTask, final Runnable backgroundTask) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, uiTask is never posted.
                backgroundTask.run();
                // Posted only after the background work has returned.
                Dispatch.getInstance().postByUIThread(uiTask);
            }
        });
    }

    /**
     * Runs the task after every task queued here before it.
     */
    public static void executeSingle(Runnable task) {
        single.execute(task);
    }
}
