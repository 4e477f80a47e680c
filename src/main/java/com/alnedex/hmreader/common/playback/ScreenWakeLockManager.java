/*
 * Keeps an activity's screen on while it is in use and lets it turn off after a fixed idle time.
 * resetTimer restarts the count at zero, starts a one-second timer if none is running, and sets
 * the keep-screen-on window flag. Each tick of WakeTimerTask adds one second. Once the count
 * reaches the timeout, the task posts ScreenOffRunnable to the UI thread, which cancels both
 * timers and clears the flag.
 */
package com.alnedex.hmreader.common.playback;

import android.app.Activity;
import android.view.WindowManager;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenWakeLockManager {
//    1800是30分钟
    public static final int SCREEN_ON_TIMEOUT_MS = IflyHelper.isDebug() ? 50000 : 1800 * 1000;
    private final String tag = "WakeAndLockManager";
    private Timer timer;
    private WakeTimerTask wakeTask;
    private int elapsedSeconds = 0;
    private Activity activity;

    public ScreenWakeLockManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * When a task already exists only the counter resets, so repeated resetTimer calls extend the
     * time without creating more timers.
     */
    private void startTimer() {
        elapsedSeconds = 0;
        if (null == wakeTask) {
            timer = new Timer();
            wakeTask = new WakeTimerTask();
            timer.schedule(wakeTask, 0, 1000);
        }
    }

    public void cancelTimers() {
        if (null != wakeTask) {
            wakeTask.cancel();
            wakeTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        allowScreenOff();
    }

    public void resetTimer() {
        Logging.d(tag, "resetTime" + elapsedSeconds);
        startTimer();
        keepScreenOn();
    }

    private void keepScreenOn() {
        try {
            if (null == activity) {
                return;
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logging.d(tag, "设置screenOn亮屏幕");
    }

    public void allowScreenOff() {
        try {
            if (null == activity) {
                return;
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logging.d(tag, "screenOff 熄灭屏幕");
    }

    public class WakeTimerTask extends TimerTask {
        @Override
        public void run() {
            elapsedSeconds++;
            Logging.d(tag, "playTime == " + elapsedSeconds);
            // The count keeps rising until the UI-thread cancel runs, so this can post more than
            // once.
            if (elapsedSeconds * 1000 >= SCREEN_ON_TIMEOUT_MS) {
                Dispatch.getInstance().postDelayedByUIThread(new ScreenOffRunnable(this), 0);
            }
        }

        ScreenWakeLockManager getManager() {
            return ScreenWakeLockManager.this;
        }
    }
}
