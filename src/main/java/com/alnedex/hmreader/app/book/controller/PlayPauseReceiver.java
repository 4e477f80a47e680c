/*
 * Forwards each broadcast it gets to the activity's onPlayPause, with no data taken from the
 * intent or its extras.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayPauseReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayPauseReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onPlayPause();
    }
}
