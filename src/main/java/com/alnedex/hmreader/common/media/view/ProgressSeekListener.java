package com.alnedex.hmreader.common.media.view;

import android.widget.SeekBar;

/**
 * Seeks the player when the user lets go of the progress bar.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AudioPlayerView owner;

    ProgressSeekListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only the release seeks; onProgressChanged ignores the drag, so the player is not sought at
     * every step of the thumb.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.seekToProgress(seekBar);
    }
}
