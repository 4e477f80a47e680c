package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * The panel's download button. The panel decides between the flow app and the dialog.
 */
class DownloadClickListener implements View.OnClickListener {
    final AudioPlayerView owner;

    DownloadClickListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Offers the flow app when one applies, else the audio download dialog.
        owner.openCatalogAndFlow();
    }
}
