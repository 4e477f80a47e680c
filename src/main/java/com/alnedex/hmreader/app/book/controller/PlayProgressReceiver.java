/*
 * Unpacks a playback progress broadcast into six integers and hands them to the activity's
 * onPlayProgress in the order they are read.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class PlayProgressReceiver extends BroadcastReceiver {
    final BookReadActivity2_ activity;

    PlayProgressReceiver(BookReadActivity2_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each value read below defaults to 0 when its key is absent, including when the intent
        // carries no extras at all.
        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        int duration = bundle.getInt("player.duration");
        int progress = bundle.getInt("player.progress");
        int buffer = bundle.getInt("player.percent");
        int sentenceStart = bundle.getInt("sentenct.start");
        int sentenceEnd = bundle.getInt("sentenct.end");
        int playerType = bundle.getInt("player.type");

        activity.onPlayProgress(duration, progress, buffer, sentenceStart, sentenceEnd, playerType);
    }
}
