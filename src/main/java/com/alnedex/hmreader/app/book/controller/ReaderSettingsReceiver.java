/*
 * Calls the activity's applySettings for each broadcast delivered to it, without reading the
 * intent or its extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReaderSettingsReceiver extends BroadcastReceiver {
    final BookReadActivity_ activity;

    ReaderSettingsReceiver(BookReadActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applySettings();
    }
}
