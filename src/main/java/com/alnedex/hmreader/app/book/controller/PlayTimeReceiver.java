/*
 * Hands the play time from a broadcast's "playTime" extra to the activity's onPlayTime.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayTimeReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayTimeReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras an empty Bundle is used, so the time delivered is 0.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int playTime = bundle.getInt("playTime");
        activity.onPlayTime(playTime);
    }
}
