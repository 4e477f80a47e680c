/*
 * Forwards any click to the owning AudioPlayerView's tryFlowThenAudio, ignoring the clicked view.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    PauseClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.tryFlowThenAudio();
    }
}
