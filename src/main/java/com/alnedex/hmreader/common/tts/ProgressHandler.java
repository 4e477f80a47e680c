package com.alnedex.hmreader.common.tts;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

/**
 * TTSService's watchdog: message 10 comes one second after speech was asked for and has not
 * started (starting removes it). The UI is then shown the preparing state, and a second later,
 * if speech has still not started and the user did not pause, the player is nudged again
 * (resetProgress), which arms the watchdog anew.
 */
class ProgressHandler extends Handler {

    private static final int MSG_WATCHDOG = 10;
    private static final int MSG_RETRY = 11;

    final TTSService service;

    ProgressHandler(TTSService service) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WATCHDOG) {
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_PREPARING"));
            // Dropping any pending retry first keeps at most one queued when watchdog messages
            // come one after another.
            removeMessages(MSG_RETRY);
            sendEmptyMessageDelayed(MSG_RETRY, 1000);
        } else if (msg.what == MSG_RETRY) {
            // pausedByUser keeps the retry from undoing a pause the user made during the wait.
            if (service.player != null && !service.player.isPlaying() && !service.pausedByUser) {
                service.resetProgress();
            }
        }
    }
}
