package com.alnedex.hmreader.common.media;

/**
 * Hears a player of the article/chapter services (AudioPlayer, TTSPlayer). Progress is reported as
 * a fraction of 10000 of the item being played, with the current position.
 */
public interface PlayerEventListener {

    void onPlayerPreparing();

    void onPlayerPrepared(int duration);

    void onPlayerStarted();

    void onPlayerPaused();

    void onPlayerStopped();

    void onPlayerCompleted();

    void onPlayerError();

    /**
     * AudioPlayer calls this right after started, paused and completed.
     */
    void onPlayStateChanged(boolean isPlaying);

    /**
     * progress runs from 0 to 10000; for example, 2500 is a quarter of the way through.
     */
    void onPlayerProgressChanged(int progress, int currentPosition);

    void onPlayerIdle();

    void onPlayerBuffering(int percent);

    void onBufferResumed();
}
