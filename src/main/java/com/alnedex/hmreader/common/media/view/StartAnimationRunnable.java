package com.alnedex.hmreader.common.media.view;

class StartAnimationRunnable implements Runnable {

    final AudioPlayerView owner;

    StartAnimationRunnable(AudioPlayerView owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // Starts the guide sequence with guideAnimation4 when this runnable is posted.
        owner.guideView.startAnimation(owner.guideAnimation4);
    }

}
