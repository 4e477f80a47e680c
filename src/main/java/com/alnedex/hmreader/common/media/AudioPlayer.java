package com.alnedex.hmreader.common.media;

import android.content.Context;

import com.alnedex.hmreader.app.player.PlayerListener;

/**
 * The player of AudioService: a data source that is set, then prepared, over the app's
 * MediaPlayer wrapper (app.player.AudioPlayer), whose state changes it reports as
 * PlayerEventListener events. Its states are those of that wrapper: 0 released, 1 error,
 * 2 completed, 3 preparing, 4 playing, 5 paused.
 */
public class AudioPlayer implements PlayerListener {

    private final com.alnedex.hmreader.app.player.AudioPlayer player;
    private PlayerEventListener listener;
    private String dataSource;
    /**
     * This is the last reported progress or seek target; it is not read from the player. prepare()
     * resets it to 0.
     */
    private int currentPosition;
    /**
     * Playback enters state 4 again after every resume. This flag makes onPlayerPrepared fire only
     * once per prepare().
     */
    private boolean prepared;

    public AudioPlayer(Context context) {
        player = new com.alnedex.hmreader.app.player.AudioPlayer(context, 0);
        player.setListener(this);
    }

    public void setPlayerListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /** The position (ms) the next prepared source starts at. */
    public void setStartPosition(int position) {
        player.setPendingSeek(position);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Prepares the data source and plays it once prepared. */
    public void prepare() {
        // Both are reset so that the first state 4 of the new source reports onPlayerPrepared with
        // its own duration.
        prepared = false;
        currentPosition = 0;
        player.playUrl(dataSource);
    }

    public void pause() {
        // Only a playing player (state 4) is paused; in any other state the call is ignored.
        if (player.getState() == 4) {
            player.pause();
        }
    }

    public void resume() {
        if (player.getState() == 5) {
            player.resume();
        } else if (player.getState() != 4 && player.getState() != 3 && dataSource != null) {
            // A source that is set but not playing or preparing is prepared again, e.g. after
            // completion or an error. release() nulls the source, so a released player is not
            // revived here.
            prepare();
        }
    }

    public void stop() {
        // onPlayerStopped comes from this call, not from a state change of the wrapper.
        player.stop();
        if (listener != null) {
            listener.onPlayerStopped();
        }
    }

    public void release() {
        player.release();
        // Cleared so that resume() does not prepare the released player again.
        dataSource = null;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isCompleted() {
        return player.getState() == 2;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void seekTo(int position) {
        player.seekTo(position);
        // Set at once so that getCurrentPosition shows the seek target before the next progress
        // callback arrives.
        currentPosition = position;
    }

    @Override
    public void onStateChanged(int playerId, int oldState, int state) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case 3:
                listener.onPlayerPreparing();
                break;
            case 4:
                if (!prepared) {
                    prepared = true;
                    listener.onPlayerPrepared(player.getDuration());
                }
                listener.onPlayerStarted();
                listener.onPlayStateChanged(true);
                break;
            case 5:
                listener.onPlayerPaused();
                listener.onPlayStateChanged(false);
                break;
            // The listener hears that playback is no longer playing before it hears
            // onPlayerCompleted.
            case 2:
                listener.onPlayStateChanged(false);
                listener.onPlayerCompleted();
                break;
            case 1:
                // Errors reach the listener once, through onError.
                break;
            // Covers state 0 (released) and any state not listed above.
            default:
                listener.onPlayerIdle();
                break;
        }
    }

    @Override
    public void onError(int playerId, int what, Throwable err) {
        // Types 1, 3 and 4 stop playback; type 2 only reports a failed query.
        if (listener != null && what != 2) {
            listener.onPlayerError();
        }
    }

    @Override
    public void onProgress(int playerId, int duration, int progress) {
        // The position is stored even when no listener is set.
        currentPosition = progress;
        // A duration of 0 is skipped, which avoids dividing by zero. The long math keeps
        // progress*10000 from overflowing int past 214748 ms. Example: 30000 of 120000 gives 2500.
        if (listener != null && duration > 0) {
            listener.onPlayerProgressChanged((int) (progress * 10000L / duration), progress);
        }
    }

    @Override
    public void onBuffering(int playerId, int what, int percent) {
        if (listener == null) {
            return;
        }
        // Type 3 is the end of buffering; the others report it going on.
        if (what == 3) {
            listener.onBufferResumed();
        } else {
            listener.onPlayerBuffering(percent);
        }
    }

    @Override
    public void onSentenceHighlight(int playerId, int start, int end) {
        // Audio has no text, so the MediaPlayer wrapper never highlights.
    }
}
