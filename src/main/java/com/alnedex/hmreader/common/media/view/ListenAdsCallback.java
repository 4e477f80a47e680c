package com.alnedex.hmreader.common.media.view;

import android.view.View;

/**
 * Receives the listen ad of the player panel: a loaded ad is shown in the panel's ad area with its
 * countdown; when none comes, the area stays hidden.
 */
public class ListenAdsCallback {

    final AudioPlayerView owner;

    ListenAdsCallback(AudioPlayerView owner) {
        this.owner = owner;
    }

    public void onAdLoaded(View adView) {
        // The area is cleared first, so it holds only the newest ad even after repeated loads.
        owner.adsLayout.removeAllViews();
        owner.adsLayout.addView(adView);
        owner.showListenAds();
    }

    public void onAdFailed() {
        owner.hideListenAds();
    }
}
