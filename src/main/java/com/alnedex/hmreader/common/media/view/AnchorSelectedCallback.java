package com.alnedex.hmreader.common.media.view;

import com.alnedex.hmreader.app.book.controller.AnchorSelector;
import com.alnedex.hmreader.app.book.model.AnchorItems;

/**
 * Shows the voice chosen in the selector on the player panel.
 */
class AnchorSelectedCallback implements AnchorSelector.SelectCallback {

    final AudioPlayerView owner;

    AnchorSelectedCallback(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnchorSelected(AnchorItems.VoiceConfig config) {
        // The panel takes the config as given. Nothing here checks it against anchorList.
        owner.setAnchor(config);
    }
}
