package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.app.player.TtsPlayerParams;

/**
 * Runs once the voice config is known: makes the TTS player for the given mode with the saved
 * params of that voice and lets the service hear its events.
 */
class CreateTtsPlayerRunnable implements Runnable {

    final PlayerService service;

    final int playerState;

    CreateTtsPlayerRunnable(PlayerService service, int playerState) {
        this.service = service;
        this.playerState = playerState;
    }

    @Override
    public void run() {
        // Replaces any earlier player in the service. voiceConfig must already be set, since the
        // saved params are loaded by it.
        service.ttsPlayer = new TtsPlayer(service, TtsPlayerParams.load(service.voiceConfig), playerState);
        service.ttsPlayer.setListener(service);
    }
}
