package com.alnedex.hmreader.common.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses AudioService when a call rings and resumes it when the line goes idle, if it was playing
 * before the call.
 */
class CallStateListener extends PhoneStateListener {

    final AudioService service;

    CallStateListener(AudioService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Only RINGING pauses playback. OFFHOOK does nothing here.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            service.pauseForCall();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && service.wasPlayingBeforeCall) {
            // The flag is cleared before resuming, so a later IDLE does not resume playback a
            // second time.
            service.wasPlayingBeforeCall = false;
            service.audioPlayer.resume();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
