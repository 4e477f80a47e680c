package com.alnedex.hmreader.app.service;

/**
 * Runs when no voice config could be loaded, so nothing can be read aloud: reported as a player
 * error of the current mode, which also tells the UI through the error broadcast.
 */
class CreateTtsPlayerFailedRunnable implements Runnable {

    final PlayerService service;

    CreateTtsPlayerFailedRunnable(PlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Reads the player state when it runs, not when it was made, so the error carries the mode
        // that is current then.
        service.onError(service.getPlayerState(), 1, new Exception("PlayerService: 主播加载失败, 无法朗读"));
    }
}
