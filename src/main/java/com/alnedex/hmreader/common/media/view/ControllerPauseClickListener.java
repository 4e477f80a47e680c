package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerPauseClickListener implements View.OnClickListener {
    final AudioPlayerController_ controller;

    ControllerPauseClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the controller's pause.
        controller.pause();
    }
}
