package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * Only forwards to the owner; it holds no timer state.
 */
class TimerClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    TimerClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Opens the settings dialog, where the sleep timer is set.
        owner.showSettingsDialog();
    }
}
