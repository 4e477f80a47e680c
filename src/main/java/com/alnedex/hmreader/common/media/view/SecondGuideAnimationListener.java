/*
 * When its animation ends, this restarts the listen guide with guideAnimation1, but only while the
 * guide is still visible, so hiding the guide breaks the loop.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

class SecondGuideAnimationListener implements Animation.AnimationListener {


    final AudioPlayerView owner;

    SecondGuideAnimationListener(AudioPlayerView owner) {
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
