package com.alnedex.hmreader.common.media.view;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    PlayClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // This click opens the text reader, whatever the listener's name suggests.
        owner.openTextReader();
    }
}
