/*
 * Starts the listen guide's animation chain with guideAnimation4, without first checking the
 * guide's visibility.
 */
package com.alnedex.hmreader.common.media.view;

class GuideStartTask implements Runnable {

    final AudioPlayerView owner;

    GuideStartTask(AudioPlayerView owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        owner.firstListenGuide.startAnimation(owner.guideAnimation4);
    }

}
