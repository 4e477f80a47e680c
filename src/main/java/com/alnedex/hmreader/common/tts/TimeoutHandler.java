package com.alnedex.hmreader.common.tts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * TTSService's handler: message 1000, sent 5 s after reading starts, reports the listening
 * statistics.
 */
class TimeoutHandler extends Handler {

    final TTSService service;

    TimeoutHandler(TTSService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored, and this runs on the main thread.
        if (msg.what == 1000) {
            service.reportListenStats();
        }
    }
}
