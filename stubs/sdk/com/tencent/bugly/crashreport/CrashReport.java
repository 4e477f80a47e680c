package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for Tencent Bugly's crash reporter. Its upload server can't be had, so nothing is sent: in a process
 * the strategy lets report, an uncaught exception is written to files/crash/crash-TIME.txt (with the app id and
 * thread) and then handed on to the handler that was there before.
 */
public class CrashReport {

    public static class UserStrategy {

        boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }
    }

    public static void initCrashReport(Context context, final String appId, final boolean debug, UserStrategy strategy) {
        if (strategy != null && !strategy.uploadProcess) {
            return;
        }
        final File dir = new File(context.getApplicationContext().getFilesDir(), "crash");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                dir.mkdirs();
                File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
                try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                    out.println("app " + appId + ", thread " + thread.getName());
                    error.printStackTrace(out);
                } catch (IOException e) {
                    Log.e("CrashReport", "cannot record crash", e);
                }
                if (debug) {
                    Log.e("CrashReport", "crash recorded in " + file, error);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
