/*
 * Wraps an Android MediaPlayer to play one audio URL at a time and reports its lifecycle to a
 * PlayerListener, tagged with playerId. playUrl rebuilds the MediaPlayer and prepares it
 * asynchronously. onPrepared then applies any stored speed, starts playback, applies a pending
 * seek and starts a Timer whose ProgressTask reports position every 500 ms. Every change of the
 * integer state goes through setState, and failures are wrapped in Exceptions and reported with
 * error types 1 to 4 rather than thrown. Only stop and release cancel the progress Timer thread.
 */
package com.alnedex.hmreader.app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Package-visible so ProgressTask can read position and duration from it; null before the
     * first playUrl and after release.
     */
    MediaPlayer mediaPlayer;
    PlayerListener listener;
    /**
     * Speed scale on which 50 is normal rate: applySpeed divides by 50, so 75 plays at 1.5x and 25
     * at 0.5x.
     */
    private int speed = 50;

    int playerId;

    /**
     * 当前状态，默认为0
     */
    private int state = 0;

    private String audioUrl;

    private Context context;

    /**
     * Position in milliseconds to seek to once the next prepare completes; zero means no seek, and
     * onPrepared clears it either way.
     */
    private int pendingSeek;

    private Timer progressTimer;

    /**
     * A new task is made with each timer, as a cancelled java.util.TimerTask cannot be scheduled
     * again.
     */
    private TimerTask progressTask;

    /**
     * 构造Audio播放器
     */
    public AudioPlayer(Context context, int playerId) {
        this.context = context;
        this.playerId = playerId;
    }

    /**
     * All five listeners point back at this object, so every MediaPlayer event is handled by this
     * class's callbacks.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 释放旧的播放器，重新创建播放器并设置音频地址
     */
    private void initDataSource() throws Exception {
        Uri mediaUri = Uri.parse(audioUrl);
        try {
            // A fresh MediaPlayer is created on each call, so listeners and the data source start
            // from a new instance; errors from releasing the old one are swallowed.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
        }
        try {
            initMediaPlayer();
            mediaPlayer.setDataSource(context, mediaUri);
        } catch (Exception e) {
            throw new Exception("AudioPlayer: 初始化失败", e);
        }
    }

    /**
     * The listener is notified only when the value actually changes, and it receives the previous
     * and the new state.
     */
    private void setState(int state) {
        if (this.state != state) {
            int lastState = this.state;
            this.state = state;
            if (listener != null) {
                listener.onStateChanged(playerId, lastState, state);
            }
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            // Positions outside 0..duration are ignored rather than clamped.
            if (position >= 0 && position <= mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    public void setPendingSeek(int position) {
        pendingSeek = position;
    }

    /**
     * 播放指定音频地址
     */
    public void playUrl(String audioUrl) {
        if (audioUrl != null) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            this.audioUrl = audioUrl;
            try {
                initDataSource();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(playerId, 1, e);
                }
                // Returning here means prepare is never tried after a failed setup.
                return;
            }
            try {
                prepare();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(playerId, 1, e);
                }
            }
        }
    }

    /**
     * 异步预加载
     */
    private void prepare() throws Exception {
        if (!StringUtils.isBlank(audioUrl)) {
            // Only URLs starting with "http" need the network. When offline, the listener gets
            // error type 3, no prepare is started and the state stays as it was.
            if (audioUrl.startsWith("http") && !IflyHelper.isConnectNetwork(context)) {
                if (null != listener) {
                    listener.onError(playerId, 3, null);
                }
                return;
            }
        }
        try {
            // State 3 is set before prepareAsync; onPrepared or onError later moves it on.
            setState(3);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            throw new Exception("AudioPlayer: prepare出错", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        boolean seek = false;
        try {
            // A speed chosen before preparation is applied here with changeNow false, so a failure
            // only returns false and does not trigger another reset and prepare.
            if (speed != 50) {
                applySpeed(speed, false);
            }
            mediaPlayer.start();
            // The seek happens only when 0 < pendingSeek < duration. For example, 30000 on a 20000
            // ms track is dropped, yet it is cleared anyway.
            if (pendingSeek != 0 && pendingSeek > 0 && pendingSeek < getDuration()) {
                seek = true;
                seekTo(pendingSeek);
            }
            pendingSeek = 0;
            setState(4);
            // The Timer is created once and kept across later prepares until stop or release
            // cancels it; its task fires at once and then every 500 ms.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTask = new ProgressTask(this);
                progressTimer.schedule(progressTask, 0, 500);
            }
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: onPrepared->start失败, seekTo=" + seek, e);
                listener.onError(playerId, 1, exception);
            }
        }
    }

    /**
     * 暂停播放当前音频
     */
    public void pause() {
        // With no MediaPlayer the call throws inside the try, and the exception is reported as
        // error type 1 instead of propagating.
        try {
            mediaPlayer.pause();
            setState(5);
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: pause失败", e);
                listener.onError(playerId, 1, exception);
            }
        }
    }

    /**
     * 恢复播放当前音频
     */
    public void resume() {
        try {
            mediaPlayer.start();
            setState(4);
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: resume失败", e);
                listener.onError(playerId, 1, exception);
            }
        }
    }

    /**
     * 播放完成时通知观察者
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(2);
    }

    /**
     * 获取音频的总时长
     *
     * @return 音频总时长
     */
    public int getDuration() {
        // Returns 0 when there is no player or when getDuration throws.
        int duration = 0;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: getDuration出错", e);
                listener.onError(playerId, 2, exception);
            }
        }
        return duration;
    }

    /**
     * 停止播放当前音频地址
     */
    public void stop() {
        // The Timer is cancelled only while a MediaPlayer still exists, and the state value is
        // left unchanged here.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                // The task and the Timer thread are both cancelled.
                if (progressTimer != null) {
                    progressTask.cancel();
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: stop出错", e);
                listener.onError(playerId, 2, exception);
            }
        }
    }

    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: release出错", e);
                listener.onError(playerId, 2, exception);
            }
        } finally {
            // Cleared in finally, so the player is dropped even if release throws.
            mediaPlayer = null;
        }
        if (progressTimer != null) {
            progressTask.cancel();
            progressTimer.cancel();
            progressTimer = null;
        }
        setState(0);
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        boolean playing;
        try {
            playing = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            if (listener != null) {
                Exception exception = new Exception("AudioPlayer: isPlaying出错", e);
                listener.onError(playerId, 2, exception);
            }
            // If the MediaPlayer throws, the last recorded state decides the answer, checked
            // against 3 and 4 through NumberUtils.isIn.
            playing = NumberUtils.isIn(state, 3, 4);
        }
        return playing;
    }

    /**
     * The speed is stored first, so it is remembered when it cannot be applied yet and onPrepared
     * can apply it later. Returns false below API 23, where PlaybackParams does not exist, or when
     * setting it fails.
     */
    private boolean applySpeed(int speed, boolean changeNow) {
        boolean applySuccess = true;
        this.speed = speed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaPlayer != null) {
                try {
                    PlaybackParams pp = mediaPlayer.getPlaybackParams();
                    if (pp == null) {
                        pp = new PlaybackParams();
                    }
                    pp.setSpeed(speed * 1.0f / 50.0f);
                    mediaPlayer.setPlaybackParams(pp);
                } catch (Exception e) {
                    // 切换语速失败时，记下当前位置并重新prepareAsync
                    if (changeNow) {
                        // The current position becomes the pending seek, so after the re-prepare
                        // onPrepared resumes at the same spot and retries the stored speed.
                        setPendingSeek(mediaPlayer.getCurrentPosition());
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(audioUrl);
                            mediaPlayer.prepareAsync();
                        } catch (Exception ce) {
                            Log.d("fgtian", "出错: " + ce);
                        }
                    }
                    applySuccess = false;
                }
            }
        } else {
            applySuccess = false;
        }
        return applySuccess;
    }

    /**
     * Public speed changes use changeNow true, so a failing PlaybackParams call restarts
     * preparation from the current position.
     */
    public boolean setSpeed(int speed) {
        return applySpeed(speed, true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // State 1 marks an error, and the listener gets error type 4 with the URL and the what and
        // extra codes in the message.
        setState(1);
        if (listener != null) {
            String content = "AudioPlayer: 拦截到出错: audioUrl = " + audioUrl + ", what" + what
                + ", extra = " + extra;
            Exception e = new Exception(content);
            listener.onError(playerId, 4, e);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBuffering(playerId, 1, percent);
            Logging.d("AudioPlayer", "[Audio Player] buffering " + percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            // 701 and 702 are MediaPlayer's buffering start and end info codes; they are reported
            // as buffering type 1 at 0 and type 3 at 100.
            if (701 == what) {
                listener.onBuffering(playerId, 1, 0);
                Logging.d("AudioPlayer", "[Audio Player] buffer start");
            } else if (702 == what) {
                listener.onBuffering(playerId, 3, 100);
                Logging.d("AudioPlayer", "[Audio Player] buffer end");
            }
        }
        return false;
    }
}
