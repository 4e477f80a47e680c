/*
 * Passes anchor load results to a wrapped callback, doing nothing when that callback is null. This
 * lets AnchorLoader's internal code call its callback without null checks.
 */
package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.book.model.AnchorItems.VoiceConfig;

class ForwardingAnchorCallback implements AnchorLoader.AnchorLoadCallback {

    final AnchorLoader owner;

    final AnchorLoader.AnchorLoadCallback callback;

    ForwardingAnchorCallback(AnchorLoader owner, AnchorLoader.AnchorLoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onAnchorLoaded(VoiceConfig anchor) {
        if (callback != null) {
            callback.onAnchorLoaded(anchor);
        }
    }

    @Override
    public void onAnchorError(Exception exception) {
        if (callback != null) {
            callback.onAnchorError(exception);
        }
    }
}
