package com.iflytek.drip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.drip.exception.DripPayException;

/**
 * Stand-in for the iFlytek payment SDK (WeChat Pay billing). No payment service can be reached here, so it only
 * checks its settings: no purchase goes through it.
 */
public class DripPay {

    public static void initialize(Context context, DripPayConfig config) throws DripPayException {
        if (context == null || config == null) {
            throw new DripPayException("DripPay: context and config are required");
        }
        if (TextUtils.isEmpty(config.wxAppId) || TextUtils.isEmpty(config.wxPartnerId)) {
            throw new DripPayException("DripPay: WeChat app id and partner id are required");
        }
        if (config.debugMode) {
            Log.d("DripPay", "initialized for app " + config.wxAppId + " (stand-in: payments are never made)");
        }
    }
}
