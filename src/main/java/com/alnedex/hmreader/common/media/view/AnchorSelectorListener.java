package com.alnedex.hmreader.common.media.view;

import com.alnedex.hmreader.app.book.controller.AnchorSelector;

/**
 * When the voice selector closes, the panel lets go of it and refreshes its voice list.
 */
class AnchorSelectorListener implements AnchorSelector.Listener {

    final AudioPlayerView owner;

    AnchorSelectorListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectorClosed() {
        // Cleared before the refresh, so the panel holds no selector while refreshAnchorList runs.
        owner.anchorController = null;
        owner.refreshAnchorList();
    }
}
