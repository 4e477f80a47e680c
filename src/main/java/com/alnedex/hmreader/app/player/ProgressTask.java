/*
 * Runs on the AudioPlayer's Timer thread every 500 ms. While audio is playing, it reads duration
 * and position straight from the player's MediaPlayer and sends them to its listener.
 */
package com.alnedex.hmreader.app.player;

import java.util.TimerTask;

class ProgressTask extends TimerTask {

    final AudioPlayer player;

    ProgressTask(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        try {
            if (player.mediaPlayer == null) {
                return;
            }
            if(player.mediaPlayer.isPlaying()) {
                int duration = player.mediaPlayer.getDuration();
                int position = player.mediaPlayer.getCurrentPosition();
                if (player.listener != null) {
                    player.listener.onProgress(player.playerId, duration, position);
                }
            }
        } catch (Exception e) {
            // Caught because an exception escaping a TimerTask would end the Timer thread and all
            // later ticks.
            e.printStackTrace();
        }
    }

}
