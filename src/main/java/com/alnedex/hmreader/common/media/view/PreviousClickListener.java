package com.alnedex.hmreader.common.media.view;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    PreviousClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // This click opens the book purchase screen rather than moving to a previous item.
        owner.openBookPurchase();
    }


}
