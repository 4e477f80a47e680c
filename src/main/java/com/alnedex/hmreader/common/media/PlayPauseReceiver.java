package com.alnedex.hmreader.common.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An article list's play button pressed on the article being played: pauses it, or resumes it.
 */
class PlayPauseReceiver extends BroadcastReceiver {
    final AudioService_ service;

    PlayPauseReceiver(AudioService_ service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are not read. Every broadcast that reaches this receiver toggles
        // playback.
        service.togglePlayback();
    }
}
