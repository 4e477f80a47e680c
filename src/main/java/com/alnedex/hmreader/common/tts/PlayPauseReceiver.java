package com.alnedex.hmreader.common.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An article list's play button pressed on the article being read: pauses it, or plays it again.
 */
class PlayPauseReceiver extends BroadcastReceiver {
    final TTSService_ service;

    PlayPauseReceiver(TTSService_ service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's content is not read. Every broadcast on the filter toggles, so two in a row
        // cancel out.
        service.togglePlayPause();
    }
}
