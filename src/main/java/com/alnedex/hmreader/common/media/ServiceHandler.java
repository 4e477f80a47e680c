package com.alnedex.hmreader.common.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * AudioService's handler: message 1000, sent 5 s after playback starts, reports the listening
 * statistics.
 */
class ServiceHandler extends Handler {

    final AudioService service;

    ServiceHandler(AudioService service) {
        // Bound to the main looper, so reportListenStats runs on the main thread whatever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == 1000) {
            service.reportListenStats();
        }
    }
}
