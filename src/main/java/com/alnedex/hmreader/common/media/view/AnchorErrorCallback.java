package com.alnedex.hmreader.common.media.view;

import android.app.Activity;

import com.ant.topnotifyview.TopNotifyView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.controller.AnchorSelector;
import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * A voice that could not be had (its download failed): reported, and the user is told.
 */
class AnchorErrorCallback implements AnchorSelector.ErrorCallback {

    final AudioPlayerView owner;

    AnchorErrorCallback(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnchorError(Exception e) {
        // The error is always reported, before any check on the context.
        ExceptionHandler.report("error.load.anchor", e);
        // The top notice needs an Activity. With any other context the user is not told.
        if (owner.context instanceof Activity) {
            TopNotifyView.a((Activity) owner.context, R.string.anchor_load_failed).a();
        }
    }
}
