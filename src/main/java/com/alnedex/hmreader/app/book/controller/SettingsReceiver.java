/*
 * Hands each received intent unchanged to the activity's onSettingsChanged, which is where any
 * extras are read.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SettingsReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    SettingsReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onSettingsChanged(intent);
    }
}
