/*
 * Restarts TtsPlayer's text from its last read offset as an internal retry, which puts the player
 * in state 6.
 */
package com.alnedex.hmreader.app.player;

class RetryRunnable implements Runnable {

    final TtsPlayer player;

    RetryRunnable(TtsPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.speakText(player.text, player.readOffset, true);
    }

}
