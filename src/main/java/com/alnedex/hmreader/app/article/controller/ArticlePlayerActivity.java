/*
 * Shows the current article and passes button presses to whichever playback service is running.
 * afterViews picks the service once, binds to it without creating it, and registers for local
 * broadcasts. onServiceConnected stores the binder in one of two fields, and togglePlay and
 * playNext prefer the audio binder over the TTS one. The playing flag follows the service's
 * broadcasts, and the TTS branch depends on it. onDestroy undoes both the registration and the
 * binding.
 */
package com.alnedex.hmreader.app.article.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.media.AudioService_;
import com.alnedex.hmreader.common.media.IAudioService;
import com.alnedex.hmreader.common.media.binder.PlayerBinder;
import com.alnedex.hmreader.common.tts.TTSService_;

/**
 * The article being listened to, opened from the article services' notification: its title and
 * author, a play/pause toggle and the next article. It drives the service playing the article
 * (AudioService for audio, TTSService for text read aloud) through that service's binder, and
 * follows its play-state and next-article broadcasts.
 */
public class ArticlePlayerActivity extends BaseActivity implements ServiceConnection {

    Article article;

    TextView titleView;
    TextView authorView;
    ImageButton playButton;

    IAudioService audioControls;
    PlayerBinder ttsControls;
    /**
     * Starts true, so the button first shows pause until a play-state broadcast says otherwise.
     */
    boolean playing = true;

    private final ArticlePlayerReceiver stateReceiver = new ArticlePlayerReceiver(this);

    /** Runs once the views are bound: shows the article and connects to the playing service. */
    void afterViews() {
        showArticle(article);
        showPlaying(playing);
        Class<?> service = AudioService.isServing() ? AudioService_.class : TTSService_.class;
        // Flag 0 means the bind does not create the service, so the connection arrives only if it
        // runs; until then both control fields stay null and the buttons do nothing.
        bindService(new Intent(this, service), this, 0);
        IntentFilter filter = new IntentFilter("com.alnedex.hmread.PLAYER_PLAY_STATE");
        filter.addAction("com.alnedex.hmread.NEXT_ARTICLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
    }

    void showArticle(Article article) {
        if (article != null) {
            this.article = article;
            titleView.setText(article.getTitle());
            authorView.setText(article.getAuthor());
        }
    }

    void showPlaying(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    void togglePlay() {
        if (audioControls != null) {
            audioControls.togglePlayback();
        } else if (ttsControls != null) {
            // The TTS binder has no toggle, so the direction comes from the last state the
            // broadcasts reported.
            if (playing) {
                ttsControls.pause();
            } else {
                ttsControls.play();
            }
        }
    }

    void playNext() {
        if (audioControls != null) {
            audioControls.playNextByUser();
        } else if (ttsControls != null) {
            ttsControls.next();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof IAudioService) {
            audioControls = (IAudioService) binder;
        } else if (binder instanceof PlayerBinder) {
            ttsControls = (PlayerBinder) binder;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing both fields turns the buttons into no-ops until a new connection arrives.
        audioControls = null;
        ttsControls = null;
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unbinding pair with afterViews; without them the receiver and the
        // connection would outlive this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        unbindService(this);
        super.onDestroy();
    }
}
