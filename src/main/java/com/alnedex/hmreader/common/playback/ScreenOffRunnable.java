/*
 * Runs on the UI thread to cancel the owning manager's timers, which also clears the
 * keep-screen-on flag.
 */
package com.alnedex.hmreader.common.playback;

/**
 * 在UI线程停止计时并允许熄屏
 */
class ScreenOffRunnable implements Runnable{

    final ScreenWakeLockManager.WakeTimerTask task;

    ScreenOffRunnable(ScreenWakeLockManager.WakeTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.getManager().cancelTimers();
    }
}
