package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes a successful login on to the home screen's web pages.
 */
class LoginReceiver extends BroadcastReceiver {
    final MainActivity_ activity;

    LoginReceiver(MainActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; every broadcast this receiver gets counts as a login.
        activity.onLoginSuccess();
    }
}
