/*
 * Pauses playback when a call rings and asks the service to start again when the phone returns to
 * idle. Both requests carry source code 2. Other call states change nothing.
 */
package com.alnedex.hmreader.app.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    final PlayerService service;

    CallStateListener(PlayerService service) {
        this.service = service;
    }

    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Sent on every idle change, whether or not this listener caused a pause.
                service.requestStart(2);
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                // Only pauses playback that is running, so a paused player stays as it is.
                if (service.isPlaying()) {
                    service.requestPause(2);
                }
                break;

            default:
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
