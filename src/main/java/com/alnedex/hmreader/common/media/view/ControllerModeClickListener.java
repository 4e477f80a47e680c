/*
 * Forwards any click on its view to the owning AudioPlayerView's openTextReader, ignoring which
 * view was clicked.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

class ControllerModeClickListener implements View.OnClickListener {
    final AudioPlayerView controller;

    ControllerModeClickListener(AudioPlayerView controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Switches from listening to reading the text.
        controller.openTextReader();
    }
}
