package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerPauseClickListener implements View.OnClickListener {
    final AudioPlayerView controller;

    ControllerPauseClickListener(AudioPlayerView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the panel's play/pause toggle, which pauses while playing.
        controller.handlePlayClick();
    }
}
