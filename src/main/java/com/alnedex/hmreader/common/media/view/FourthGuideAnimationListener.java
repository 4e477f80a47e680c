/*
 * When an animation ends, this moves the listen guide on to guideAnimation3.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

class FourthGuideAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    FourthGuideAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Checking visibility ends the chain once the guide is hidden; without it, a dismissed
        // guide would keep starting animations.
        if (owner.firstListenGuide.getVisibility() == View.VISIBLE) {
            owner.firstListenGuide.startAnimation(owner.guideAnimation3);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
