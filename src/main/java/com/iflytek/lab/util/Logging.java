/*
 * Passes verbose, debug and error messages to android.util.Log unless a static switch has turned
 * output off.
 */
package com.iflytek.lab.util;

import android.util.Log;

/**
 * Log output that the app can switch off.
 */
public class Logging {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logging.enabled = enabled;
    }

    public static void v(String tag, String msg) {
        // String.valueOf writes a null message as the text "null".
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
