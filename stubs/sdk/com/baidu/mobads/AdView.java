package com.baidu.mobads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu ads SDK's banner view. No ad network is reached, so no ad is ever shown; setting the
 * app's ad id is only logged.
 */
public class AdView {

    public static void setAppSid(Context context, String appSid) {
        Log.d("mobads", "app sid " + appSid + " for " + context.getPackageName() + " (stand-in: no ads)");
    }
}
