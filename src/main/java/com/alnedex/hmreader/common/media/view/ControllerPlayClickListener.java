package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerPlayClickListener implements View.OnClickListener {
    final AudioPlayerController_ controller;

    ControllerPlayClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the controller's play.
        controller.play();
    }
}
