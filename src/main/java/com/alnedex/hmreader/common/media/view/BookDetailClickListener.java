package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * A click on the player panel that opens the book page. The clicked view is not used.
 */
class BookDetailClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    BookDetailClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Opens the book's detail page, where it can also be bought.
        owner.openBookPurchase();
    }


}
