/*
 * When its animation ends, this hides the listen guide. That also stops the guide's chain, since
 * the other guide listeners start a next animation only while the guide is visible.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

class FifthGuideAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    FifthGuideAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.firstListenGuide.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
