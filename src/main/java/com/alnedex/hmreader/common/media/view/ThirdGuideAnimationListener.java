/*
 * When its animation ends, this sends the listen guide back to guideAnimation1, but only while the
 * guide is visible, so a hidden guide stops cycling.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

class ThirdGuideAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    ThirdGuideAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.firstListenGuide.getVisibility() == View.VISIBLE) {
            owner.firstListenGuide.startAnimation(owner.guideAnimation1);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


}
