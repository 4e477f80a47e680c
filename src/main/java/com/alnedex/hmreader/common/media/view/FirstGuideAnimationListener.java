package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Chains the listen guide from its first animation to the second, while the guide is still
 * visible.
 */
class FirstGuideAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    FirstGuideAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If the guide was hidden while the first animation ran, the chain stops. guideAnimation2
        // never starts on an invisible guide.
        if (owner.firstListenGuide.getVisibility() == View.VISIBLE) {
            owner.firstListenGuide.startAnimation(owner.guideAnimation2);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
