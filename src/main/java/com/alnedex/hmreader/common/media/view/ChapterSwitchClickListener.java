/*
 * One class serves both buttons; the next flag, fixed at construction, decides which owner method
 * a click runs.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * The panel's previous and next chapter buttons.
 */
class ChapterSwitchClickListener implements View.OnClickListener {

    final AudioPlayerView owner;

    final boolean next;

    ChapterSwitchClickListener(AudioPlayerView owner, boolean next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        if (next) {
            owner.onNextClick();
        } else {
            owner.resumePlayback();
        }
    }
}
