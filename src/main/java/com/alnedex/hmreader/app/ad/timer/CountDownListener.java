package com.alnedex.hmreader.app.ad.timer;

/**
 * Hears an ad countdown of a given type: each tick with the time left, then its end.
 */
public interface CountDownListener {

    void onCountDownFinish(int type);

    /**
     * millisUntilFinished is the time left, in milliseconds.
     */
    void onCountDownTick(int type, long millisUntilFinished);
}
