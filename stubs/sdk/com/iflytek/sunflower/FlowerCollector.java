package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek "sunflower" statistics and online-config SDK. Nothing is recorded or sent. Online
 * parameters come from the device instead of a server: the SharedPreferences file {@value #ONLINE_PREFS}, one
 * string per parameter name (a test or the launcher may write it); a parameter that is not there is null.
 */
public class FlowerCollector {

    public static final String ONLINE_PREFS = "sunflower_online_params";

    private static boolean debugMode;

    public static void setDebugMode(boolean debugMode) {
        FlowerCollector.debugMode = debugMode;
    }

    public static void openPageMode(boolean pageMode) {
        if (debugMode) {
            Log.d("FlowerCollector", "page mode " + pageMode + " (stand-in: pages are not recorded)");
        }
    }

    public static void setChannel(String channel) {
        if (debugMode) {
            Log.d("FlowerCollector", "channel " + channel + " (stand-in: nothing is sent)");
        }
    }

    public static String getOnlineParams(Context context, String name) {
        return context.getSharedPreferences(ONLINE_PREFS, Context.MODE_PRIVATE).getString(name, null);
    }
}
