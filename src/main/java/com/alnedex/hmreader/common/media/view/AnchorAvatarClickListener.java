package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * A click on the anchor's avatar opens the anchor (voice) selector.
 */
class AnchorAvatarClickListener implements View.OnClickListener {

    final AudioPlayerView owner;

    AnchorAvatarClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not used. Any view given this listener opens the selector.
        owner.openAnchorSelector();
    }
}
