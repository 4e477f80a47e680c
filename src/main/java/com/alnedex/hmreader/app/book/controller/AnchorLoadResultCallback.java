/*
 * Second stage of anchor loading, which reaches back into its parent AnchorLoadCallback for the
 * controller and the continuation Runnable. Success runs that Runnable; other errors are reported
 * and passed to the controller's audio failure handler.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.service.OfflineAnchorException;
import com.alnedex.hmreader.app.service.AnchorLoader;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadResultCallback implements AnchorLoader.AnchorLoadCallback {
    private final AnchorLoadCallback parent;

    AnchorLoadResultCallback(AnchorLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onAnchorLoaded(AnchorItems.VoiceConfig defaultVoiceConfig) {
        // The loaded default voice config is ignored; only the continuation runs.
        parent.callback.run();
    }

    @Override
    public void onAnchorError(Exception e) {
        // An OfflineAnchorException only calls setCrashType(false); it is neither reported nor treated as
        // an audio load failure.
        if (e instanceof OfflineAnchorException) {
            parent.activity.setCrashType(false);
        } else {
            ExceptionHandler.report("error.load.anchor", e);
            parent.activity.onAudioLoadFailed();
        }
    }
}
