package com.alnedex.hmreader.common.util;

import android.util.Log;

import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Reports an exception the app caught and went on from: it is logged under its tag and kept in
 * files/crash/caught-TIME.txt, next to the crash reporter's records of uncaught ones.
 */
public class ExceptionHandler {

    public static void report(final String tag, final Throwable error) {
        // Logged before the checks below, so every report reaches the log even when no file is
        // written.
        Logging.e(tag, Log.getStackTraceString(error));
        // Without an application there is no files directory, and without an error nothing to
        // keep.
        if (IflyApplication.getApp() == null || error == null) {
            return;
        }
        final File dir = new File(IflyApplication.getApp().getFilesDir(), "crash");
        // The file is written off the calling thread, so report can be called from the UI thread.
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                File file = new File(dir, "caught-" + System.currentTimeMillis() + ".txt");
                PrintWriter out = null;
                try {
                    out = new PrintWriter(new FileWriter(file));
                    out.println(tag);
                    error.printStackTrace(out);
                } catch (IOException e) {
                    // A failed write is only logged, so the background task never throws.
                    Log.e("ExceptionHandler", "cannot record " + tag, e);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        });
    }
}
