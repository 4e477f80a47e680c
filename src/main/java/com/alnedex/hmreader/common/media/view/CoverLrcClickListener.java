package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * The cover and the lyrics share this listener; which one was clicked is ignored.
 */
class CoverLrcClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    CoverLrcClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A click on the cover or lyrics opens the text reader.
        owner.openTextReader();
    }
}
