package com.alnedex.hmreader.common.tts;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.player.TtsPlayerParams;
import com.alnedex.hmreader.common.media.PlayerEventListener;

/**
 * The speech player of the article/chapter services, shared by them: it speaks one piece of text
 * at a time through the speech SDK and reports to its PlayerEventListener (progress in 10000ths of
 * the piece). It also holds the chapter being read and the anchor (voice) in use.
 */
public class TTSPlayer implements SynthesizerListener {

    private static final String TAG = "TTSPlayer";

    private static TTSPlayer instance;

    private SpeechSynthesizer synthesizer;
    private PlayerEventListener listener;
    private TextChapter chapter;
    private Anchor anchor;
    private String text;
    private String subtitle;
    private int speed;
    private boolean speaking;
    private boolean paused;
    private boolean chapterEnded;
    private boolean autoPlay = true;

    /**
     * Built with the application context, so the shared player holds no activity alive.
     */
    public static synchronized TTSPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new TTSPlayer(context.getApplicationContext());
        }
        return instance;
    }

    private TTSPlayer(Context context) {
        synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        // The saved speed, 55 when none is saved, is applied to the engine at once.
        speed = PreferenceUtils.getInstance().getInt("speed", 55);
        synthesizer.setParameter("speed", String.valueOf(speed));
        // Starts on the cloud engine until setAnchor picks a voice.
        synthesizer.setParameter("engine_type", "cloud");
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    public TextChapter getCurrentChapter() {
        return chapter;
    }

    public void setChapter(TextChapter chapter) {
        this.chapter = chapter;
    }

    /** Speaks text in place of anything being spoken. */
    public void speak(String text) {
        this.text = text;
        paused = false;
        // Each new text clears the chapter-end mark; the service sets it again through
        // notifyChapterEnd.
        chapterEnded = false;
        showLoading();
        // A blank text or a nonzero code from startSpeaking reports an error after the listener
        // was told preparing, and the text is kept for a retry by start or resume.
        if (StringUtils.isBlank(text) || synthesizer.startSpeaking(text, this) != 0) {
            speaking = false;
            if (listener != null) {
                listener.onPlayerError();
            }
        } else {
            speaking = true;
        }
    }

    /** Hands the text that follows to the engine ahead of time. */
    public void prefetch(String nextText) {
        synthesizer.setParameter("next_text", nextText);
    }

    /** Resumes a paused text, or speaks the last text again. */
    public void start() {
        if (paused) {
            resume();
        } else if (!speaking && text != null) {
            speak(text);
        }
    }

    public void pause() {
        // The guard keeps repeated calls from pausing the engine twice, or pausing when nothing is
        // spoken.
        if (speaking && !paused) {
            paused = true;
            synthesizer.pauseSpeaking();
        }
    }

    /** Resumes a paused text; a text that failed or was stopped is spoken again. */
    public void resume() {
        if (paused) {
            paused = false;
            synthesizer.resumeSpeaking();
        } else if (!speaking && text != null) {
            speak(text);
        }
    }

    public void release() {
        synthesizer.stopSpeaking();
        synthesizer.destroy();
        speaking = false;
        paused = false;
        // Clearing the instance makes the next getInstance build a new synthesizer. This object
        // must not be used after release, since its synthesizer is destroyed.
        synchronized (TTSPlayer.class) {
            instance = null;
        }
    }

    public boolean isPlaying() {
        return speaking && !paused;
    }

    /** Whether the chapter has been read to its end (see notifyChapterEnd). */
    public boolean isCompleted() {
        return chapterEnded;
    }

    /** Whether a newly spoken text sounds at once (true) or waits, paused, for start(). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean setSpeed(int speed) {
        this.speed = speed;
        // The field changes even when the engine refuses the value; the return tells which
        // happened.
        return synthesizer.setParameter("speed", String.valueOf(speed));
    }

    public int getSpeed() {
        return speed;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    /** Speaks with the anchor's voice from the next text on: offline voices on the local engine. */
    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
        if (anchor == null) {
            return;
        }
        if (anchor.isOffLine()) {
            synthesizer.setParameter("engine_type", "local");
            synthesizer.setParameter("tts_res_path", TtsPlayerParams.buildResourcePath(anchor.getIdentifier()));
            // Each mode clears the other's parameter, so a voice name or resource path left from
            // the previous anchor does not carry over.
            synthesizer.setParameter("voice_name", null);
        } else {
            synthesizer.setParameter("engine_type", "cloud");
            synthesizer.setParameter("tts_res_path", null);
            synthesizer.setParameter("voice_name", anchor.getIdentifier());
        }
    }

    /** Told by the service whether the text just finished was the end of the chapter. */
    public void notifyChapterEnd(boolean chapterEnd) {
        chapterEnded = chapterEnd;
    }

    /** Tells the listener that speech is being prepared. */
    public void showLoading() {
        if (listener != null) {
            listener.onPlayerPreparing();
        }
    }

    /** The line shown for what is being read; null clears it. */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        Logging.d(TAG, "subtitle: " + subtitle);
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        if (listener != null) {
            listener.onPlayerBuffering(percent);
        }
    }

    @Override
    public void onSpeakBegin() {
        // With autoPlay off, speech is paused as it begins, and the listener is told neither
        // started nor playing.
        if (!autoPlay) {
            pause();
            return;
        }
        if (listener != null) {
            listener.onPlayerStarted();
            listener.onPlayStateChanged(true);
        }
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
        if (listener != null) {
            // The engine's 0–100 becomes 10000ths: 37 percent is sent as 3700.
            listener.onPlayerProgressChanged(percent * 100, beginPos);
        }
    }

    @Override
    public void onSpeakPaused() {
        if (listener != null) {
            listener.onPlayerPaused();
            listener.onPlayStateChanged(false);
        }
    }

    @Override
    public void onSpeakResumed() {
        if (listener != null) {
            listener.onPlayerStarted();
            listener.onPlayStateChanged(true);
        }
    }

    @Override
    public void onCompleted(SpeechError error) {
        // Cleared even without a listener, so start and resume can speak the text again.
        speaking = false;
        if (listener == null) {
            return;
        }
        if (error != null) {
            Logging.e(TAG, "speak failed: " + error + ", subtitle: " + subtitle);
            listener.onPlayerError();
        } else {
            listener.onPlayerCompleted();
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Logging.d(TAG, "onEvent(" + eventType + "," + arg1 + "," + arg2 + ")");
    }
}
