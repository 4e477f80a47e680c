/*
 * Runs the playback sleep timer. duration holds one of three preset lengths or the end-of-chapter
 * mode, and a one-second TimerTask counts down. Each tick broadcasts the remaining milliseconds on
 * the TIME_PLAYER action. When a preset runs out, the task broadcasts zero, clears duration,
 * pauses PlayerService, broadcasts TIMER_END and stops the timer. Every stop also broadcasts a
 * remaining time of zero. The state lives in one lazily created instance and is written from both
 * the caller's thread and the Timer thread.
 */
package com.alnedex.hmreader.common.playback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.Timer;
import java.util.TimerTask;

public class SleepTimerManager {

    private static SleepTimerManager instance;
    /**
     * Debug builds use 20, 40 and 60 seconds instead of 20, 40 and 90 minutes; duration is
     * compared against these exact values.
     */
    private static final int SHORT_TIMER_MS = IflyHelper.isDebug() ? 20000 : 20 * 60 * 1000;//20分钟
    private static final int MEDIUM_TIMER_MS = IflyHelper.isDebug() ? 40000 : 40 * 60 * 1000;//40分钟
    private static final int LONG_TIMER_MS = IflyHelper.isDebug() ? 60000 : 90 * 60 * 1000;//90分钟
    private final String tag = "TimerManager";
    private int elapsedSeconds = 0;
    private SleepTimerTask task;
    private Timer timer;
    /**
     * 0 means no timer, -1 means end of chapter, and any other value is one of the three presets;
     * the is* checks compare against these.
     */
    private int duration = 0;

    private SleepTimerManager() {

    }

    public static SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    /**
     * If a timer is already running, only the counter resets. Switching presets therefore restarts
     * the countdown on the existing task, which reads duration on every tick.
     */
    private void startTimer() {
        elapsedSeconds = 0;
        if (null == timer) {
            timer = new Timer();
            task = new SleepTimerTask();
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Turns the timer off completely; unlike setEndOfChapter, duration ends at 0.
     */
    public void clearTimer() {
        stopTimer();
        this.duration = 0;
    }

    private void stopTimer() {
        if (null != task) {
            task.cancel();
            task = null;
        }
        if (null != timer) {

            timer.cancel();
            timer = null;
        }
        Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
        it.putExtra("playTime", 0);
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);
    }

    public boolean isNoTimer() {
        return duration == 0;
    }

    public boolean isShortTimer() {
        return SHORT_TIMER_MS == duration;
    }

    public boolean isMediumTimer() {
        return MEDIUM_TIMER_MS == duration;
    }

    public boolean isLongTimer() {
        return LONG_TIMER_MS == duration;
    }

    public boolean isEndOfChapter() {
        return -1 == duration;
    }

    /**
     * End-of-chapter mode has no countdown: duration becomes -1 and any running timer is stopped,
     * and the tick task has no branch for -1.
     */
    public void setEndOfChapter() {
        this.duration = -1;
        stopTimer();
    }

    public void setShortTimer() {
        this.duration = SHORT_TIMER_MS;
        restartTimer();
    }

    public void setMediumTimer() {
        this.duration = MEDIUM_TIMER_MS;
        restartTimer();
    }

    public void setLongTimer() {
        this.duration = LONG_TIMER_MS;
        restartTimer();
    }

    public int getDuration() {
        return duration;
    }

    private void restartTimer() {
        elapsedSeconds = 0;
        startTimer();
    }

    public class SleepTimerTask extends TimerTask {

        @Override
        public void run() {
            elapsedSeconds++;
            Logging.d(tag, "TimeManager  " + elapsedSeconds);
            if (duration == SHORT_TIMER_MS) {
                // The test is strictly greater, so the 20-minute preset broadcasts 0 remaining on
                // tick 1200 and ends on tick 1201.
                if (elapsedSeconds * 1000 > SHORT_TIMER_MS) {
                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    it.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);
                    // duration is cleared before pausing, so isNoTimer already reports true when
                    // playback stops.
                    duration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END"));
                    stopTimer();
                } else {
                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    // The remaining time is in milliseconds. For example, after 60 ticks of the
                    // 20-minute preset it is 1,200,000 − 60,000 = 1,140,000.
                    it.putExtra("playTime", SHORT_TIMER_MS - elapsedSeconds * 1000);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);
                }
            } else if (duration == MEDIUM_TIMER_MS) {
                if (elapsedSeconds * 1000 > MEDIUM_TIMER_MS) {

                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    it.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);
                    duration = 0;
                    PlayerService.pauseIfPlaying();
                    // Every preset sends this end broadcast when it expires.
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END"));
                    stopTimer();
                } else {
                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    it.putExtra("playTime", MEDIUM_TIMER_MS - elapsedSeconds * 1000);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);

                }
            } else if (duration == LONG_TIMER_MS) {
                // The 90-minute preset broadcasts 0 remaining on tick 5400 and ends on tick 5401.
                if (elapsedSeconds * 1000 > LONG_TIMER_MS) {
                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    it.putExtra("playTime", 0);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);
                    duration = 0;
                    PlayerService.pauseIfPlaying();
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(new Intent("com.iflytek.ggread.action.TIMER_END"));
                    stopTimer();
                } else {
                    Intent it = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
                    it.putExtra("playTime", LONG_TIMER_MS - elapsedSeconds * 1000);
                    LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it);

                }
            }
        }
    }
}
