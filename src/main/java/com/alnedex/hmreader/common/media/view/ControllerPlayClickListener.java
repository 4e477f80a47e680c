/*
 * Forwards any click to the owning panel's handlePlayClick, which the pause listener also calls,
 * so both buttons drive one shared toggle.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerPlayClickListener implements View.OnClickListener {
    final AudioPlayerView controller;

    ControllerPlayClickListener(AudioPlayerView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the panel's play/pause toggle.
        controller.handlePlayClick();
    }
}
