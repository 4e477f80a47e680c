package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * Completes an anchor load for the player session recorded in its AnchorDataCallback. Results for
 * a session that is no longer current are ignored. A voice already set on the service is kept in
 * place of the loaded one. Every error is reported, stale or not.
 */
class PlayerAnchorCallback implements AnchorLoader.AnchorLoadCallback {


    final AnchorDataCallback owner;

    PlayerAnchorCallback(AnchorDataCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAnchorLoaded(VoiceConfig anchor) {
        if (owner.sessionId == owner.service.sessionId) {
            if (owner.service.voiceConfig == null) {
                // Only fills an empty voice. A voice chosen in the meantime wins over the loaded
                // one.
                owner.service.voiceConfig = anchor;
            }
            if (owner.onSuccess != null && owner.service.voiceConfig != null) {
                owner.onSuccess.run();
            }
        }
    }

    @Override
    public void onAnchorError(Exception exception) {
        // Reported before the session check, so stale failures are still recorded.
        ExceptionHandler.report("error.load.anchor", exception);

        if (owner.sessionId == owner.service.sessionId && owner.onFailure != null) {
            owner.onFailure.run();
        }
    }

}
