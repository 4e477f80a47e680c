package com.alnedex.hmreader.common.tts;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses reading aloud when a call rings and goes on when the line is idle again, if the call
 * paused it.
 */
class PhoneCallListener extends PhoneStateListener {

    final TTSService service;

    private boolean pausedForCall;

    PhoneCallListener(TTSService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // Recorded at ring time, so only reading that was actually playing resumes afterwards,
            // and a pause made by the user stays.
            pausedForCall = service.player != null && service.player.isPlaying();
            service.pauseIfPlaying();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedForCall && service.player != null) {
            // Cleared before play, so a later idle state without a call in between does not start
            // reading again.
            pausedForCall = false;
            service.play();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
