package android.app.droid;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an unidentified ad SDK's entry point (its names are obfuscated): {@code a(String)} sets the app
 * id, {@code b(String)} the channel, {@code a(Context)} starts it. No ad service is reached: the settings are
 * kept and the start is only logged.
 */
public class d_2 {

    private static String appId;
    private static String channel;

    public static void a(String appId) {
        d_2.appId = appId;
    }

    public static void b(String channel) {
        d_2.channel = channel;
    }

    public static void a(Context context) {
        Log.d("d_2", "init app " + appId + ", channel " + channel + " for " + context.getPackageName()
                + " (stand-in: no ads)");
    }
}
