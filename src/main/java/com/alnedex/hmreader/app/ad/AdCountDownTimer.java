package com.alnedex.hmreader.app.ad;

import android.os.CountDownTimer;

import com.alnedex.hmreader.app.ad.timer.CountDownListener;

/**
 * Counts an ad's display time down, telling the listener each tick and the end, with the ad type
 * it was started for.
 */
public class AdCountDownTimer extends CountDownTimer {

    private final CountDownListener listener;

    private final int type;

    public AdCountDownTimer(long millisInFuture, long countDownInterval, CountDownListener listener, int type) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
        // type is handed back unchanged in every callback, so one listener can tell several ads'
        // countdowns apart.
        this.type = type;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null listener is allowed; the countdown then runs without telling anyone.
        if (listener != null) {
            listener.onCountDownTick(type, millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onCountDownFinish(type);
        }
    }
}
