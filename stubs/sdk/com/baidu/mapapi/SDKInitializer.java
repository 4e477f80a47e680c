package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu map SDK's initializer. There is no map service here: it only checks the context it is
 * given and logs the call.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Log.d("mapapi", "initialized for " + context.getPackageName() + " (stand-in: no map service)");
    }
}
