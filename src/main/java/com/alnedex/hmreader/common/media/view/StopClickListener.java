package com.alnedex.hmreader.common.media.view;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    StopClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // This click opens the settings dialog rather than stopping playback.
        owner.showSettingsDialog();
    }
}
