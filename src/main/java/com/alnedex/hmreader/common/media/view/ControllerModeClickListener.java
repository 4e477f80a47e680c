package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerModeClickListener implements View.OnClickListener {
    final AudioPlayerController_ controller;

    ControllerModeClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the controller's switchMode.
        controller.switchMode();
    }
}
