package com.iflytek.statssdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek statistics SDK's logger. Statistics are not sent anywhere: init only notes, in the
 * debug log, that collection is off on this build.
 */
public class Logger {

    private static boolean debugable;

    public static void setDebugable(boolean debugable) {
        Logger.debugable = debugable;
    }

    public static void init(Context context) {
        if (debugable) {
            Log.d("statssdk", "init " + context.getPackageName() + ": statistics stay off (stand-in)");
        }
    }
}
