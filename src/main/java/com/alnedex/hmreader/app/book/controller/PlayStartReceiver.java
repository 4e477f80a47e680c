/*
 * Forwards each broadcast it receives to the activity's onPlayStart; nothing in the intent is read
 * here.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayStartReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayStartReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onPlayStart();
    }
}
