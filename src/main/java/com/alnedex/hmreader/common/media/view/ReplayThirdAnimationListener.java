package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

class ReplayThirdAnimationListener implements Animation.AnimationListener {

    final AudioPlayerView owner;

    ReplayThirdAnimationListener(AudioPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Moves on to guideAnimation3 only if the guide is still visible, so a hidden guide ends
        // the sequence here.
        if (owner.guideView.getVisibility() == View.VISIBLE) {
            owner.guideView.startAnimation(owner.guideAnimation3);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
