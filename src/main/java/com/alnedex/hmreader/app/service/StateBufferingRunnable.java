package com.alnedex.hmreader.app.service;

/**
 * Posted when a player reports completion: lets the service go on to what comes next (next
 * article, next chapter, or the end-of-chapter sleep stop).
 */
class StateBufferingRunnable implements Runnable {

    final PlayerService service;

    final int playerState;

    StateBufferingRunnable(PlayerService service, int playerState) {
        this.service = service;
        this.playerState = playerState;
    }

    @Override
    public void run() {
        // The state is the one captured when this was posted, not the player's state when it runs.
        service.onPlayerFinished(playerState);
    }
}
