package com.alnedex.hmreader.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the playback services' state broadcasts on to the home screen.
 */
class PlayerReceiver extends BroadcastReceiver {
    final MainActivity_ activity;

    PlayerReceiver(MainActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onPlayerChanged();
    }
}
