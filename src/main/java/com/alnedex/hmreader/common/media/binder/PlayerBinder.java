package com.alnedex.hmreader.common.media.binder;

import android.os.Binder;

/**
 * The binder of a playback service, with the controls a bound client uses.
 */
public abstract class PlayerBinder extends Binder {

    /**
     * Each playback service's subclass maps these controls to its own player.
     */
    public abstract void play();

    public abstract void pause();

    public abstract void next();

    public abstract void previous();

    public abstract void seekToPercent(int percent);

    public abstract void stop();
}
