/*
 * Calls the activity's onPlayStop for every broadcast received, taking nothing from the intent.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    StopReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onPlayStop();
    }
}
