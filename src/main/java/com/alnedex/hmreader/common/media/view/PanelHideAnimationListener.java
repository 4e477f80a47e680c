/*
 * Hiding waits for the end of the animation because a GONE view would not show it; setting GONE
 * then also frees the panel's space in the layout.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the player panel once its hide animation has played.
 */
class PanelHideAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    PanelHideAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
