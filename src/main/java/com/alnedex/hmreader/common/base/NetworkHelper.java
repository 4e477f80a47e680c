package com.alnedex.hmreader.common.base;

import android.content.Context;

import com.iflytek.lab.util.IflyHelper;

/**
 * Network facts that decide whether to warn before streaming.
 */
public class NetworkHelper {

    /**
     * Connected, and not through Wi-Fi: streaming would use the mobile data plan.
     */
    public static boolean isMobileNetwork(Context context) {
        // False when offline, so callers don't warn when there is no data use.
        return IflyHelper.isConnectNetwork(context) && !IflyHelper.isWifiConnect(context);
    }
}
