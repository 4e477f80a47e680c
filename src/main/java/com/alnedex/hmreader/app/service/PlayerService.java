/*
 * Runs as a bound Android service that plays either a book chapter or a news article, using an
 * audio-file player or a text-to-speech player. The int playState holds the mode: 0 nothing
 * started, 1 audio chapter, 2 spoken text chapter, 3 spoken article, 4 audio article. Most public
 * methods branch on it to reach audioPlayer or ttsPlayer. Starting a new item bumps sessionId,
 * releases both players and resets the per-item fields, and the voice configuration is loaded
 * lazily through ensureLoaded before TTS playback. Player callbacks are filtered by mode, turned
 * into local broadcasts, and drive preloading, progress saving and automatic advance; static
 * helpers reach the instance through HMApp.getPlayerService().
 */
package com.alnedex.hmreader.app.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.presenter.ArticleLoader;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;
import com.alnedex.hmreader.app.book.chapter.AudioChapterChecker;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.book.controller.BookReadController;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel;
import com.alnedex.hmreader.app.mine.history.ListenHistoryPresenter;
import com.alnedex.hmreader.app.player.AudioPlayer;
import com.alnedex.hmreader.app.player.PlayerListener;
import com.alnedex.hmreader.app.player.TtsPlayer;
import com.alnedex.hmreader.app.player.TtsPlayerParams;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.NetworkHelper;
import com.alnedex.hmreader.common.cache.ArticleCache;
import com.alnedex.hmreader.common.playback.PlaybackChannel;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service implements PlayerListener {
    /**
     * Both startForegroundText and startForegroundAudio post under this id, so a new chapter's
     * notification replaces the previous one instead of adding another.
     */
    private static final int NOTIFY_ID = 10000;

    /**
     * Incremented by playText, playAudio and playArticle; ensureLoaded and the article loader
     * capture it so that work finishing after a newer item has started can be told apart.
     */
    int sessionId = 0;

    private PlayerBinder binder = new PlayerBinder();

    /**
     * Playback mode as set by playText (2), playAudio (1) and playArticle (3 or 4); stopPlayback
     * releases the player but leaves this value as it was.
     */
    private int playState = 0;
    private AudioPlayer audioPlayer;
    TtsPlayer ttsPlayer;

    Book book;
    AudioChapter audioChapter;
    List<AudioChapter> audioChapters;
    TextChapter textChapter;
    String chapterText;
    List<TextChapterInfo> textChapterInfos;
    private Article article;
    private ArrayList<Article> articles;

    private TextChapterCache.ChapterLoadListener chapterLoadListener;

    /**
     * Stays null until a load started by ensureLoaded completes; while null, TTS playback is
     * deferred through ensureLoaded instead of starting directly.
     */
    AnchorItems.VoiceConfig voiceConfig;
    private int speed;

    /**
     * Set to true only when a chapter finishes while the sleep timer is set to end of chapter, and
     * reset by every new playText, playAudio or playArticle call.
     */
    private boolean paused = false;

    private CallStateListener callStateListener;

    /**
     * Last sentence range [start, end] broadcast by onSentenceHighlight; cleared on new playback
     * and on seekPercent so the next highlight starts a fresh range.
     */
    private int[] progressRange;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts loading the voice configuration as soon as the service is created, with no
        // follow-up work, so later TTS requests are more likely to find voiceConfig already set.
        ensureLoaded(null, null);
        // Seeds the speed field from the saved player parameters, so getReadSpeed has a value
        // before any playback.
        speed = TtsPlayerParams.load(null).speed;

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes are passed to CallStateListener; shutdown unregisters it with
        // LISTEN_NONE.
        callStateListener = new CallStateListener(this);
        manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same PlayerBinder, which hands the service instance itself to
        // local clients.
        return binder;
    }

    public void shutdown() {
        // Removes the notification first, then unregisters the call listener, then stops and
        // releases the players; playState is not reset here.
        stopForeground(true);

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        stopPlayback();
        releasePlayers();
    }

    //当前播放器的播放状态
    public int getPlayState() {
        // Modes 1 and 4 ask the audio player and modes 2 and 3 ask the TTS player; mode 0 or a
        // released player yields 0.
        if ((playState == 4 || playState == 1) && audioPlayer != null) {
            return audioPlayer.getState();
        } else if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            return ttsPlayer.getPlayState();
        }
        return 0;
    }

    //是否正在播放
    public boolean isPlaying() {
        // Uses the same mode split as getPlayState, returning false when no player of the current
        // mode exists.
        if ((playState == 4 || playState == 1) && audioPlayer != null) {
            return audioPlayer.isPlaying();
        } else if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            return ttsPlayer.isSpeaking();
        }
        return false;
    }

    /**
     * Any existing TTS player is stopped and released first; creation then waits for ensureLoaded,
     * and if the voice configuration load fails the failure runnable runs instead.
     */
    final void restartPlayer(int playerState) {
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            ttsPlayer.release();
            ttsPlayer = null;
        }
        ensureLoaded(new CreateTtsPlayerRunnable(this, playerState), new CreateTtsPlayerFailedRunnable(this));
    }

    /**
     * Replaces any existing audio player with a new one for the given mode and registers this
     * service as its listener.
     */
    private void createAudioPlayer(int playerState) {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        audioPlayer = new AudioPlayer(this, playerState);
        audioPlayer.setListener(this);
    }

    /**
     * Releases both players regardless of mode, unlike stopPlayback, which only touches the player
     * of the current mode.
     */
    private void releasePlayers() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            ttsPlayer.release();
            ttsPlayer = null;
        }
    }

    /**
     * Pauses with reason 2 and only when something is actually playing, so a later requestStart(2)
     * resumes only a pause that this method caused.
     */
    public void pause(){
        if(isPlaying()){
            requestPause(2);
        }
    }
    //暂停播放
    public void pausePlayback() {
        requestPause(1);
    }

    /**
     * Does nothing in mode 0; otherwise the reason is stored before pausing so requestStart can
     * check who paused.
     */
    final void requestPause(int reason) {
        if (playState == 0) {
            return;
        }
        playRequestState = reason;
        if ((playState == 4 || playState == 1) && audioPlayer != null) {
            audioPlayer.pause();
        } else if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            ttsPlayer.pause();
        }
    }
    public void start(){
        requestStart(1);
    }

    /**
     * Reason given to the most recent requestPause: 1 from pausePlayback, 2 from pause; read by
     * requestStart.
     */
    private int playRequestState;
    //恢复播放
    final void requestStart(int reason) {
        // Reason 1 resumes whatever paused playback; reasons 2 and 3 resume only if the last pause
        // had the same reason. Example: pause() stores 2, then pausePlayback() stores 1, so a
        // later requestStart(2) returns without resuming.
        if (playState == 0) {
            return;
        }
        //原因为2或3时，只有以相同原因暂停的播放才恢复
        if(reason == 2 && playRequestState!=2){
            return;
        }
        if(reason == 3 && playRequestState!=3){
            return;
        }
        if ((playState == 4 || playState == 1) && audioPlayer != null) {
            audioPlayer.resume();
        } else if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            ttsPlayer.resume();
        }
    }

    //清理播放状态
    public void stopPlayback() {
        // Only the player matching the current mode is stopped and released; afterwards isPlaying
        // is false and getPlayState is 0 because that player reference is null.
        if (playState == 0) {
            return;
        }

        if ((playState == 4 || playState == 1) && audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        } else if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            ttsPlayer.stop();
            ttsPlayer.release();
            ttsPlayer = null;
        }
    }

    //播放文字/人声朗读中的章节
    public void playChapter(Book book, TextChapter chapter, boolean play) {
        // Reuses the chapter lists already held by the service and starts at offset 0; the play
        // flag decides whether speech starts or the chapter is only prepared.
        playText(book, textChapterInfos, audioChapters, chapter, 0, play);
    }

    //在当前书中播放指定的文字章节
    public void playTextChapter(TextChapter chapter){
        // Uses the current book and chapter lists and always starts speaking from offset 0.
        playText(book, textChapterInfos, audioChapters,chapter,0,true);
    }

    /**
     * 朗读情况下，播放一个新章节
     */
    public void playText(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters, TextChapter chapter, int index, boolean play) {
        if (chapter == null || book == null) {
            return;
        }
        // A new session id makes callbacks and deferred work from the previous item recognizable,
        // and releasing both players ensures no old audio or speech continues.
        paused = false;
        sessionId++;
        releasePlayers();
        progressRange = null;

        playState = 2;
        this.book = book;
        this.audioChapter = null;
        this.audioChapters = audioChapters;
        this.textChapter = chapter;
        this.textChapterInfos = chapterInfos;
        // The chapter content is kept in chapterText because seekPercent and onSentenceHighlight
        // compute character offsets and percentages from it.
        this.chapterText = textChapter.content();
        if (voiceConfig == null) {
            // Without a voice configuration, the whole call is repeated by PlayTextRunnable once
            // ensureLoaded finishes loading; a failed load runs CreateTtsPlayerFailedRunnable.
            ensureLoaded(new PlayTextRunnable(this, book, chapterInfos, audioChapters, chapter, index, play),
                    new CreateTtsPlayerFailedRunnable(this));
        } else {
            // With voiceConfig already set, ensureLoaded inside restartPlayer runs its ready
            // runnable synchronously, before the lines below use ttsPlayer.
            restartPlayer(2);
            ttsPlayer.applyVoice(voiceConfig);
            if (play) {
                // A positive index resumes speech at that character offset; 0 or a negative index
                // speaks from the beginning.
                if (index > 0) {
                    ttsPlayer.speakAt(chapterText, index);
                } else {
                    ttsPlayer.speak(chapterText);
                }
            }

            // The notification is posted even when play is false, so a prepared but silent chapter
            // still holds the foreground state.
            startForegroundText(book, chapter);
        }
    }

    //朗读情况下，播放一个新的音频章节
    public void playAudio(Book book, List<TextChapterInfo> chapterInfos, AudioChapter chapter, List<AudioChapter> audioChapters, long startingMillis, boolean play) {
        // A blank audio URL is rejected, so an audio chapter without a URL leaves the current
        // playback untouched.
        if (book == null || chapter == null || StringUtils.isBlank(chapter.getAudioUrl())) {
            return;
        }
        sessionId++;
        paused = false;
        releasePlayers();

        playState = 1;
        progressRange = null;
        // Clearing the article fields makes isPlayingArticle and indexOfArticle stop matching the
        // previous article.
        this.article = null;
        this.articles = null;

        this.book = book;
        this.textChapterInfos = chapterInfos;
        this.audioChapter = chapter;
        this.audioChapters = audioChapters;
        // An empty string keeps the text-length and offset code in the TTS paths working on no
        // text.
        this.chapterText = "";

        createAudioPlayer(1);

        // Prefers the downloaded local file when the chapter is stored, otherwise the remote URL.
        String audioPath = resolveAudioUrl(chapter);
        // The speed applied is the one saved in TtsPlayerParams, not the speed field of this
        // service.
        int speed = TtsPlayerParams.load((AnchorItems.VoiceConfig) null).speed;
        audioPlayer.setSpeed(speed);
        if (play) {
            audioPlayer.playUrl(audioPath);
        }

        startForegroundAudio(book, chapter);

        // A start position is handed to the player as a pending seek, because seekTo refuses to
        // seek while the duration is still unknown.
        if(startingMillis>0){
            seekLater(startingMillis);
        }
    }

    //在当前书中播放指定的音频章节
    public void playAudioChapter(AudioChapter chapter){
        playAudioChapter(book, textChapterInfos, chapter, audioChapters,true);
    }

    //朗读情况下，播放一个新章节
    public void playAudioChapter(Book book, List<TextChapterInfo> chapterInfos, AudioChapter chapter, List<AudioChapter> audioChapters, boolean play) {
        playAudio(book, chapterInfos, chapter, audioChapters, 0,play);
    }

    //播放一个资讯
    public void playArticle(Article article, ArrayList<Article> articles) {
        // Rejects a null article, an empty list or a list containing null, since playNextArticle
        // walks this list by index.
        if (article == null || ListUtils.isEmptyOrHasNull(articles)) {
            return;
        }

        // Starting an article cancels any sleep timer; playNextArticle clears it again on each
        // automatic advance.
        SleepTimerManager.getInstance().clearTimer();

        paused = false;
        sessionId++;
        releasePlayers();
        textChapter = null;
        chapterText = null;
        progressRange = null;
        audioChapter = null;
        audioChapters = null;
        textChapterInfos = null;

        this.article = article;
        this.articles = articles;
        // The current session is captured after the increment, so the article loader callback can
        // tell whether a newer item started before the text arrived.
        final int oldSessionId = sessionId;
        String audioUrl = article.absoluteAudioUrl();
        // The article list is saved to the article cache and the article is recorded in listening
        // history before playback begins.
        ArticleCache.getInstance().saveArticles(articles);

        new ListenHistoryPresenter().recordArticle(article);

        // Articles without an audio URL are read by TTS in mode 3 after their text is loaded;
        // articles with audio play in mode 4 from a downloaded file if there is one.
        if (StringUtils.isBlank(audioUrl)) {
            playState = 3;
            ArticleLoader loader = new ArticleLoader(new ArticleLoadCallback(this,oldSessionId));
            loader.load(article);
        } else {
            playState = 4;

            String articleUrl = resolveArticleUrl(article);
            createAudioPlayer(playState);
            if (audioPlayer != null) {
                audioPlayer.playUrl(articleUrl);
            }
        }
    }

    public Article getArticle() {
        return article;
    }

    //判断播放是否是某个Article
    public boolean isPlayingArticle(Article article) {
        // Only modes 3 and 4 count as article playback, so a leftover article field during chapter
        // playback does not match.
        if (article == null || this.article == null || !NumberUtils.isIn(playState, 4, 3)) {
            return false;
        }
        return article.equals(this.article);
    }

    //当前文章在指定列表中的索引,不存在则返回-1
    public int indexOfArticle(List<Article> articles) {
        // Returns -1 for a null current article, an empty list or a list containing null.
        if (article == null || ListUtils.isEmptyOrHasNull(articles)) {
            return -1;
        }

        int index = -1;
        // Outside article modes the result stays -1 even if the article is in the list; otherwise
        // the first equal element wins.
        if (NumberUtils.isIn(playState, 4, 3)) {
            int count = ListUtils.size(articles);
            for (int i = 0; i < count; i++) {
                Article temp = articles.get(i);
                if (article.equals(temp)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public Book getBook() {
        return book;
    }

    public Article getCurrentArticle() {
        return article;
    }

    /**
     * Returns the mode (0 to 4), unlike getPlayState, which returns the underlying player's state.
     */
    public int getPlayerState() {
        return playState;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public AudioChapter getAudioChapter() {
        return audioChapter;
    }

    //获取章节实际的播放地址，如果已经下载，则返回本地播放地址
    private String resolveAudioUrl(AudioChapter chapter) {
        String audioPath;
        // A downloaded chapter is addressed by the current book's id and the chapter id, so book
        // must already be set when this runs.
        if (ChapterFileStore.getInstance().isChapterDownloaded(chapter)) {
            audioPath = ChapterFileStore.getInstance().getChapterAudioPath(book.getBookId(), chapter.getChapterId());
        } else {
            audioPath = chapter.absoluteAudioUrl();
        }
        return audioPath;
    }

    //获取资讯实际的播放地址，如果已经下载，则返回本地播放地址
    private String resolveArticleUrl(Article article) {
        String articlePath;
        // Same choice as for chapters: a downloaded article plays from its local file, otherwise
        // from the absolute audio URL.
        if (ChapterFileStore.getInstance().isArticleDownloaded(article)) {
            articlePath = ChapterFileStore.getInstance().getArticleAudioPath(article.getArticleId());
        } else {
            articlePath = article.absoluteAudioUrl();
        }
        return articlePath;
    }

    /**
     * TTS modes 2 and 3 return true; audio modes 1 and 4 return true only on API level 23
     * (Marshmallow) and above; mode 0 or any other value returns false.
     */
    public static final boolean shouldRunInForeground(int playerState) {
        boolean shouldRun = playerState == 2 || playerState == 3;
        if (!shouldRun) {
            boolean isAudio = playerState == 1 || playerState == 4;
            if (isAudio) {
                shouldRun = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            }
        }
        return shouldRun;
    }

    public void setVoiceConfig(AnchorItems.VoiceConfig config) {
        // A null configuration is ignored, so the stored voice cannot be cleared through this
        // method.
        if (config == null) {
            return;
        }
        voiceConfig = config;
        // Parameters are taken from the live TTS player if there is one, otherwise loaded from
        // saved settings for the new voice.
        TtsPlayerParams prev = ttsPlayer == null ? null : ttsPlayer.getParams();
        if (prev == null) {
            prev = TtsPlayerParams.load(voiceConfig);
        }

        // The new voice is applied to the running player only in TTS modes; in every case it is
        // merged into the parameters and saved for later playback.
        if ((playState == 2 || playState == 3) && ttsPlayer != null) {
            ttsPlayer.applyVoice(voiceConfig);
        }
        prev.applyBookVoice(voiceConfig);
        TtsPlayerParams.save(prev);
    }

    public AnchorItems.VoiceConfig getVoiceConfig() {
        return voiceConfig;
    }

    public void setSpeed(int speed) {
        // The field is updated in every mode, but the change reaches a player only in modes 1 and
        // 2; in modes 3 and 4 it is only stored.
        this.speed = speed;
        if (playState == 2) {
            // In mode 2 the change goes through ensureLoaded, so it is applied after the voice
            // configuration is available.
            ensureLoaded(new ApplySettingTask(this, speed), null);
        } else if (playState == 1) {
            if (audioPlayer != null) {
                audioPlayer.setSpeed(speed);
                // In mode 1 the speed is saved only when an audio player exists.
                TtsPlayerParams.saveSpeed(speed);
            }
        }
    }

    /**
     * 定位到某个时刻开始播放,单位:毫秒
     */
    public void seekTo(long millis) {
        // Negative times are ignored, and only the audio modes 1 and 4 can seek by time.
        if (millis < 0) {
            return;
        }
        if (playState == 1 || playState == 4) {
            if (audioPlayer != null) {
                int duration = audioPlayer.getDuration();
                // Before the duration is known (0 or less) the seek is only logged and dropped;
                // seekLater is the way to seek that early.
                if (duration <= 0) {
                    Log.d("fgtian", "duration尚未获取到,不能seek");
                } else {
                    // A target beyond the end is ignored rather than clamped to the duration.
                    if (millis > duration) {
                        return;
                    }
                    audioPlayer.seekTo((int) millis);
                }
            }
        }
    }

    /**
     * 根据比例定位到某个时刻开始播放
     */
    public void seekPercent(int percent) {
        // Percentages outside 0 to 100 are ignored.
        if (percent < 0 || percent > 100) {
            return;
        }
        progressRange = null;
        if (playState == 2 || playState == 3) {
            if (ttsPlayer != null) {
                // TTS cannot jump inside an utterance, so the speech is stopped and restarted at
                // the computed character offset.
                ttsPlayer.stop();
                int start = 0;
                // Example: with 2,000 characters, 100 gives offset 1,999, and 25 gives 2000 * 25 /
                // 100 = 500; empty text gives 0.
                if (percent >= 100) {
                    start = chapterText.length() - 1;
                    if (start < 0) {
                        start = 0;
                    }
                } else {
                    start = chapterText.length() * percent / 100;
                }
                ttsPlayer.speakAt(chapterText, start);
            }
        } else if (playState == 1 || playState == 4) {
            if (audioPlayer != null) {
                int duration = audioPlayer.getDuration();
                if (duration <= 0) {
                    Log.d("fgtian", "duration尚未获取到,不能seek");
                } else {
                    int target = 0;
                    // Example: with a 200,000 ms duration, 100 seeks to 197,000 ms, three seconds
                    // before the end, and 50 seeks to 100,000 ms; tracks shorter than three
                    // seconds go to 0.
                    if (percent >= 100) {
                        int offset = 3 * 1000;
                        target = duration - offset;
                        if (target < 0) {
                            target = 0;
                        }
                    } else {
                        target = duration * percent / 100;
                    }
                    audioPlayer.seekTo(target);
                }
            }
        }
    }

    /**
     * 预定位到某个时刻
     */
    public void seekLater(long millis) {
        // Only the audio modes accept a pending seek; the millisecond value is cast to int.
        if (!NumberUtils.isIn(playState, 1, 4)) {
            return;
        }
        if (audioPlayer != null) {
            audioPlayer.setPendingSeek((int) millis);
        }
    }

    //进入前台模式
    private void startForegroundText(Book book, TextChapter chapter) {
        // The notification shows the book name and chapter name, and tapping it opens the intent
        // built for the book.
        if (book == null || chapter == null) {
            return;
        }
        String bookName = book.getName();
        String chapterName = chapter.getName();
        Intent activityIntent = BookReadController.createNotificationIntent(this, book);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("fgtian", "启动Notification B");
        // The notification channel is ensured before building, as required on API 26 and above.
        startForeground(NOTIFY_ID, new NotificationCompat.Builder(this, PlaybackChannel.ensure(this))
                .setContentTitle(bookName)
                .setContentText(chapterName)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher).build());
    }

    //进入前台模式
    private void startForegroundAudio(Book book, AudioChapter chapter) {
        // Same notification as startForegroundText, with the audio chapter's name.
        if (book == null || chapter == null) {
            return;
        }
        String bookName = book.getName();
        String chapterName = chapter.getName();
        Intent activityIntent = BookReadController.createNotificationIntent(this, book);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("fgtian", "启动Notification A");
        startForeground(NOTIFY_ID, new NotificationCompat.Builder(this, PlaybackChannel.ensure(this))
                .setContentTitle(bookName)
                .setContentText(chapterName)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher).build());
    }

    @Override
    public void onStateChanged(int playerState, int oldState, int state) {
        // Callbacks whose mode differs from the current playState are dropped, so events from a
        // player of an earlier mode are not broadcast.
        if (playerState != playState) {
            return;
        }
        //发出状态改变广播
        Intent intent = new Intent("action.state.changed");
        intent.putExtra("key.old.state", oldState);
        intent.putExtra("key.cur.state", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // On player state 2, the next chapter is preloaded in the background for modes 2 and 1,
        // and StateBufferingRunnable is posted to the main thread with the mode captured now.
        if (state == 2) {
            final int currentPlayingState = playState;
            if (playState == 2) {
                // Book and next chapter are captured before handing off, so the background task
                // works on values fixed at this moment.
                final Book currentBook = book;
                final TextChapterInfo next = findNextTextChapter();
                if (next != null) {
                    CommonExecutor.getInstance().executeSingle(new PreloadTextChapterRunnable(this, currentBook, next));
                }
            } else if (playState == 1) {
                final Book currentBook = book;
                final AudioChapter nextAudioChapter = findNextAudioChapter();
                if (nextAudioChapter != null) {
                    CommonExecutor.executeSingle(new PreloadAudioChapterRunnable(this, currentBook, nextAudioChapter));
                }
            }
            handler.post(new StateBufferingRunnable(this, currentPlayingState));
        }
    }


    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread
     * delivered the callback.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    @Override
    public void onError(int playerState, int what, Throwable err) {
        if (playerState != playState) {
            return;
        }

        // Errors with code 2 or without a throwable are not reported, but the error broadcast
        // below is sent in every case that passes the mode check.
        if (what != 2 && err != null) {
            String msgLogErr = HMApp.getApp().getString(R.string.listen_play) + "errCode:" + what;
            Throwable t = new Exception(msgLogErr, err);
            ExceptionHandler.report("error.play", t);
            if (NumberUtils.isIn(playerState, 3, 2)) {
                Throwable cause = err.getCause();
                if (cause != null && cause instanceof SpeechError) {
                    int ttsCode = ((SpeechError) cause).getErrorCode();
                    // 离线发音人出错时删除其语音文件
                    if (ttsCode == 11210 && voiceConfig != null && voiceConfig.voice.isOffline()) {
                        File vcnFiles = new File(ChapterFileStore.getInstance().getVoiceDir(), voiceConfig.voice.voiceName + ".jet");
                        HMApp.markInvalidJetFile(vcnFiles);
                    }
                    if (cause instanceof SpeechError) {
                        Log.d("fgtian", "TTS errorCode: " + ttsCode);
                    }
                }
            }
        }
        Intent intent = new Intent("action.error");
        intent.putExtra("error.code", what);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onProgress(int playerState, int duration, int progress) {
        if (playerState != playState) {
            return;
        }

        // In mode 1 the progress of each callback is saved on a background executor, using the
        // book and chapter captured at this moment.
        if (audioChapter != null && playState == 1) {
            final Book currentBook = book;
            final AudioChapter currentAudioChapter = audioChapter;
            CommonExecutor.execute(new SaveAudioReadStateTask(this, currentBook, currentAudioChapter, progress));
        }

        // Example: progress 150,000 ms of a 300,000 ms duration gives 50; an unknown duration
        // gives 0, and the value is capped at 100.
        int percent = 0;
        if (duration > 0) {
            percent = progress * 100 / duration;
        }
        if (percent > 100) {
            percent = 100;
        }

        //发出进度广播
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("player.duration", duration);
        intent.putExtra("player.progress", progress);
        // Audio progress has no sentence, so both sentence bounds are sent as -1, and the same
        // action carries TTS sentence progress.
        intent.putExtra("sentenct.start", -1);
        intent.putExtra("sentenct.end", -1);
        intent.putExtra("player.type", playState);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onBuffering(int playerState, int what, int percent) {
        // Buffering events from the current mode are forwarded unchanged as a local broadcast.
        if (playerState != playState) {
            return;
        }

        //发出缓冲广播
        Intent intent = new Intent("action.buffer");
        intent.putExtra("buffer.event", what);
        intent.putExtra("buffer.percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSentenceHighlight(int playerState, int start, int end) {
        if (playerState != playState) {
            return;
        }

        // In mode 2 the sentence start offset is saved as the read position for the book; article
        // reading in mode 3 is not saved.
        if (playState == 2) {
            final Book currentBook = book;
            CommonExecutor.getInstance().execute(new SaveTtsReadStateTask(this, currentBook, start));
        }

        // TTS has no duration, so -1 is broadcast and progress is the player's elapsed time.
        int duration = -1;
        int progress = ttsPlayer.getElapsedMillis();
        int length = StringUtils.length(chapterText);
        // The sentence midpoint is used: (start + end) * 50 / length equals the midpoint times 100
        // over length. Example: start 400, end 500, length 1,000 gives 45; empty text divides by
        // 1.
        int percent = (start + end) * 50 / (length > 0 ? length : 1);
        if (percent > 100) {
            percent = 100;
        }
        //新句子未超过上次的结束位置时，沿用上次的句子范围
        if (progressRange != null) {
            if (end <= progressRange[1]) {
                start = progressRange[0];
                end = progressRange[1];
            } else {
                progressRange = new int[]{start, end};
            }
        } else {
            progressRange = new int[]{start, end};
        }
        Intent intent = new Intent("action.progress.sentence");
        intent.putExtra("player.duration", duration);
        intent.putExtra("player.progress", progress);
        intent.putExtra("sentenct.start", start);
        intent.putExtra("sentenct.end", end);
        intent.putExtra("player.type", playState);
        intent.putExtra("player.percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //播放结束后的处理：资讯播放下一篇，否则根据定时休眠状态停止或切换到下一章
    final void onPlayerFinished(int playerState) {
        // Articles in modes 3 and 4 advance to the next article; chapters either stop for the
        // sleep timer or advance automatically.
        if (NumberUtils.isIn(playerState, 3, 4)) {
            playNextArticle();
        }else if(SleepTimerManager.getInstance().isEndOfChapter()){
            // The sleep timer set to end of chapter is cleared, and only the paused flag is set;
            // no new chapter is started.
            SleepTimerManager.getInstance().clearTimer();
            paused = true;
        }else {
            // Passing false marks the advance as automatic in the no-next-chapter broadcast.
            switchChapter(false);
        }
    }

    /**
     * With no voice configuration, loading starts and AnchorDataCallback receives the session and
     * both runnables; with one present, onReady runs at once on the calling thread and onFailed is
     * not used.
     */
    final void ensureLoaded(Runnable onReady, Runnable onFailed) {
        final int oldSession = sessionId;

        if (voiceConfig == null) {
            new VirtualAnchorModel().loadVoiceConfig(new AnchorDataCallback(this,oldSession,onReady,onFailed), false);
        } else {
            if (onReady != null && oldSession == sessionId) {
                onReady.run();
            }
        }
    }

    /**
     * Returns null when there is no current audio chapter or list, or when the current chapter is
     * last or absent.
     */
    private AudioChapter findNextAudioChapter() {
        if (this.audioChapter == null || ListUtils.isEmpty(audioChapters)) {
            return null;
        }
        //读取其下一个audiochapter
        int size = audioChapters.size();
        AudioChapter target = null;
        // The loop stops before the last element, so the last chapter has no successor; null
        // entries are skipped, though the successor itself may be null.
        for (int i = 0; i < size - 1; i++) {
            AudioChapter ac = audioChapters.get(i);
            if (ac == null) {
                continue;
            }
            if (ac.getChapterId() == this.audioChapter.getChapterId()) {
                target = audioChapters.get(i + 1);
                break;
            }
        }
        return target;
    }

    /**
     * Matches the current text chapter by id in textChapterInfos and returns the following entry,
     * with the same rules as findNextAudioChapter.
     */
    private TextChapterInfo findNextTextChapter() {
        if (textChapter == null || ListUtils.isEmpty(textChapterInfos)) {
            return null;
        }
        //读取其下一个文字章节
        int size = textChapterInfos.size();
        TextChapterInfo target = null;
        for (int i = 0; i < size - 1; i++) {
            TextChapterInfo ac = textChapterInfos.get(i);
            if (ac == null) {
                continue;
            }
            if (ac.getChapterId() == this.textChapter.getChapterId()) {
                target = textChapterInfos.get(i + 1);
                break;
            }
        }
        return target;
    }

    private void playNextArticle() {
        // The sleep timer is cleared on every outcome; an article no longer in the list ends the
        // chain without further broadcasts.
        int index = indexOfArticle(articles);
        if (index < 0) {
            SleepTimerManager.getInstance().clearTimer();
        } else {
            SleepTimerManager.getInstance().clearTimer();
            // When the current article is not the last, the next one starts through playArticle
            // and the new article is broadcast; after the last, players are released and no-next
            // is broadcast.
            if (index < ListUtils.size(articles) - 1) {
                Article next = articles.get(index + 1);
                playArticle(next, articles);

                Intent intent = new Intent("action.next.article");
                intent.putExtra("next.article", next);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("action.no.next.article");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                releasePlayers();
            }
        }
    }

    //播放下一章
    public void nextChapter(){
        // Only modes 1 and 2 move to the next chapter; article modes ignore the request.
        if(NumberUtils.isIn(playState,1,2)) {
            switchChapter(true);
        }
    }

    private void switchChapter(boolean user) {
        if (playState == 2) {
            // In mode 2 the current chapter is found by id in textChapterInfos.
            if (book == null || textChapter == null || ListUtils.isEmpty(textChapterInfos)) {
                return ;
            }
            int currentChapterId=textChapter.getChapterId();
            int index = -1;
            int count=textChapterInfos.size();
            for (int i=0; i<count; i++) {
                TextChapterInfo chapter = textChapterInfos.get(i);
                if (chapter == null) {
                    continue;
                }
                if (chapter.getChapterId() == currentChapterId) {
                    index = i;
                    break;
                }
            }
            // A chapter not in the list, or the last one, leads to a no-next-chapter broadcast
            // that says whether the user asked.
            if (index < 0 || index >= count - 1) {
                Intent intent = new Intent("action.no.next.chapter");
                intent.putExtra("by.user", user);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                TextChapterInfo next = textChapterInfos.get(index + 1);
                int nextChapterId = next.getChapterId();
                // The chapter index is stored as a string; if it does not parse, the parse gives
                // -1 and nothing is loaded and nothing is broadcast.
                int nextChapterIndex = NumberUtils.parseInt(next.getChapterIndex(), -1);
                if (nextChapterIndex >= 0) {
                    loadTextChapter(nextChapterId, nextChapterIndex);
                }
            }

        } else {
            // Every other mode goes through the audio chapter list, loaded if needed, and
            // NextAudioChapterCallback decides the move.
            loadChapterList(new NextAudioChapterCallback(this));
        }
    }



    /**
     * 加载当前音频章节对应文本之后的下一个文字章节
     */
    final void loadEndChapter() {
        if (audioChapter == null || textChapterInfos == null) {
            return;
        }
        // The end text chapter id of the audio chapter plus one is compared with each parsed
        // chapter index, not with chapter ids. Example: an end value of 12 selects the text
        // chapter whose index parses to 13.
        int endIndex = audioChapter.getEndTextChapterId() + 1;
        TextChapterInfo info = null;
        for (TextChapterInfo ti : textChapterInfos) {
            if (ti == null) {
                continue;
            }
            int index = NumberUtils.parseInt(ti.getChapterIndex(), -1);
            if (index == endIndex) {
                info = ti;
                break;
            }
        }

        if (info != null) {
            // A match is loaded with the end-chapter listener; no match sends the no-next-chapter
            // broadcast without a by.user extra.
            loadTextChapterFallback(info.getChapterId(), endIndex);
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.no.next.chapter"));
        }
    }



    /**
     * up true moves to the next chapter and false to the previous one. Returns false when the
     * current chapter is not in the list, is at the edge in that direction, or the target is null
     * or has a blank URL; otherwise true.
     */
    final boolean switchAudioChapter(List<AudioChapter> chapters, boolean up) {
        boolean result = true;
        int size = chapters.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            AudioChapter ac = chapters.get(i);
            if (ac == null) {
                continue;
            }
            if (ac.getChapterId() == audioChapter.getChapterId()) {
                index = i;
                break;
            }
        }

        // Example: in a list of 5 with the current chapter at index 4, up gives false; at index 0,
        // down gives false.
        if (index < 0) {
            result = false;
        } else if (up && index >= size-1) {
            result = false;
        } else if (!up && index <= 0) {
            result = false;
        } else {
            if (up) {
                index++;
            } else {
                index--;
            }
            AudioChapter targetChapter = chapters.get(index);
            if (targetChapter == null || StringUtils.isBlank(targetChapter.getAudioUrl())) {
                result = false;
            } else {
                //需要网络提示且章节未下载时，发通知让上层处理
                if(NetworkHelper.isMobileNetwork(this)&&!ChapterFileStore.getInstance().isChapterDownloaded(targetChapter)) {
                    Intent intent = new Intent("action.tip.network.aud").putExtra("audio.chapter", targetChapter);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    stopPlayback();
                }else{
                    playAudioChapter(book, textChapterInfos, targetChapter, chapters, true);
                }

                //发出切换章节广播
                Intent intent = new Intent("action.play.chapter");
                intent.putExtra("key.switched", false);
                intent.putExtra("player.type", 1);
                intent.putExtra("audio.chapter", targetChapter);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        return result;
    }

    /**
     * A non-empty cached list answers at once; a book without audio fails at once; otherwise the
     * audio chapter check runs with a wrapping callback. book must be non-null here.
     */
    final void loadChapterList(final AudioChapterCallback callback) {
        if (ListUtils.isNotEmpty(audioChapters)) {
            callback.onChaptersReady(audioChapters);
        } else {
            if (!book.hasAudio()) {
                callback.onChaptersFailed();
            } else {
                // The wrapping callback is kept in a field that is replaced on each call.
                audioChapterListCallback = new ChapterListLoadCallback(this, callback);
                new AudioChapterChecker(audioChapterListCallback).checkAudio(book);
            }
        }
    }

    /**
     * One of these two methods answers each loadChapterList request, either directly or through
     * the chapter-list check.
     */
    interface AudioChapterCallback {
        void onChaptersFailed();

        void onChaptersReady(List<AudioChapter> chapters);
    }

    private AudioChapterListCallback audioChapterListCallback;

    /**
     * Loads a text chapter of the current book through the chapter cache; TtsChapterLoadListener
     * receives the result.
     */
    private void loadTextChapter(int chapterId, int chapterIndex) {
        TextChapterCache cache = TextChapterCache.getInstance(this);
        chapterLoadListener = new TtsChapterLoadListener(this);
        cache.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterIndex, chapterLoadListener);
    }

    /**
     * Same load as loadTextChapter but with EndTextChapterLoadCallback; the chapterLoadListener
     * field keeps only the most recent listener.
     */
    private void loadTextChapterFallback(int chapterId, int chapterIndex) {
        TextChapterCache cache = TextChapterCache.getInstance(this);
        chapterLoadListener = new EndTextChapterLoadCallback(this);
        cache.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterIndex, chapterLoadListener);
    }

    public void previousChapter() {
        // Like nextChapter, only modes 1 and 2 react; mode 2 finds the current chapter by id.
        if (NumberUtils.isIn(playState, 1, 2)) {
            if (playState == 2) {
                if (book == null || textChapter == null || ListUtils.isEmpty(textChapterInfos)) {
                    return ;
                }
                int currentChapterId=textChapter.getChapterId();
                int index = -1;
                int count=textChapterInfos.size();
                for (int i=0; i<count; i++) {
                    TextChapterInfo chapter = textChapterInfos.get(i);
                    if( chapter == null) {
                        continue;
                    }
                    if (chapter.getChapterId() == currentChapterId) {
                        index = i;
                        break;
                    }
                }
                // An index of 0 or below covers both the first chapter and a chapter not found in
                // the list.
                if (index <= 0) {
                    Intent intent = new Intent("action.no.prev.chapter");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    TextChapterInfo prev = textChapterInfos.get(index - 1);
                    int prevChapterId = prev.getChapterId();
                    int prevChapterIndex = NumberUtils.parseInt(prev.getChapterIndex(), -1);
                    if (prevChapterIndex >= 0) {
                        loadTextChapter(prevChapterId, prevChapterIndex);
                    }
                }
            } else {
                // In mode 1 the previous audio chapter is chosen by PrevAudioChapterCallback once
                // the chapter list is available.
                loadChapterList(new PrevAudioChapterCallback(this));
            }
        }
    }

    public class PlayerBinder extends Binder {
        /**
         * Gives bound clients in the same process direct access to this service instance.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
    //==============================用于外部程序调用=============================================

    /**
     *  当前是否正在播放
     */
    public static boolean isServicePlaying(){
        // Like the other static helpers, returns a neutral value when HMApp.getPlayerService()
        // yields no service.
        PlayerService service=HMApp.getPlayerService();
        if(service!=null){
            return service.isPlaying();
        }
        return false;
    }

    /**
     * 判断播放是否是某本书的文字的某个章节
     */
    public static boolean isPlayingChapter(Book book, TextChapter chapter) {
        // A match needs an equal book with the same isVt9Book flag and the same text chapter id;
        // playState is not checked.
        boolean playing = false;
        if (book == null || chapter == null) {
            return false;
        }

        PlayerService service = HMApp.getPlayerService();
        if (service == null) {
            return false;
        }
        Book currentBook = service.getBook();
        if (currentBook != null && book.equals(currentBook) && book.isVt9Book() == currentBook.isVt9Book()) {
            TextChapter currentChapter=service.textChapter;
            if (currentChapter != null && chapter.getChapterId() == currentChapter.getChapterId()) {
                playing = true;
            }
        }
        return playing;
    }

    /**
     * 判断播放是否是某本书的音频的某个章节
     */
    public boolean isPlayingAudio(Book book, AudioChapter chapter) {
        // Matches an equal book with the same isVt9Book flag and an audio chapter equal to the
        // current one.
        if (book == null || chapter == null) {
            return false;
        }
        if (this.book != null && book.equals(this.book) && book.isVt9Book() == this.book.isVt9Book()) {
            AudioChapter currentChapter=audioChapter;
            if (chapter.equals(currentChapter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断播放是否是某本书的音频
     */
    public static boolean isPlayingAudioStatic(Book book, AudioChapter chapter) {
        PlayerService service = HMApp.getPlayerService();
        if (service == null) {
            return false;
        }
        return service.isPlayingAudio(book, chapter);
    }

    /**
     * 判断播放是否是某本书的某个chapterId章节
     */
    public boolean isPlayingChapterId(Book book, int chapterId) {
        // Compares chapter ids against the current text chapter, with the same book rules as
        // isPlayingChapter.
        if (book != null && this.book != null && textChapter!=null && book.equals(this.book) && book.isVt9Book() == this.book.isVt9Book()
                && chapterId == textChapter.getChapterId()) {
            return true;
        }
        return false;
    }

    /**
     * 判断播放是否是某本书的某个chapterIndex章节
     */
    public static boolean isPlayingChapterIndex(Book book, String chapterIndex) {
        // Compares the chapter index string with the current text chapter's index using equals.
        if (book == null || chapterIndex == null) {
            return false;
        }

        PlayerService service = HMApp.getPlayerService();
        if (service == null) {
            return false;
        }
        Book currentBook = service.book;
        if (currentBook != null && book.equals(currentBook) && book.isVt9Book() == currentBook.isVt9Book()) {
            TextChapter currentChapter = service.textChapter;
            if (currentChapter != null && chapterIndex.equals(currentChapter.getChapterIndex())) {
                return true;
            }
        }
        return false;
    }



    /**
     *  是否已经播放完毕
     *  应用场景：休眠定时
     */
    public boolean isPaused(){
        // True only after a chapter ended under the end-of-chapter sleep timer, until the next
        // item starts.
        return paused;
    }

    public static boolean isPausedStatic(){
        PlayerService service=HMApp.getPlayerService();
        if(service!=null){
            return service.isPaused();
        }
        return false;
    }

    /**
     * 停止播放
     */
    public static final void stopService(PlayerService s) {
        // Only stops the current mode's player; the notification and the call listener stay until
        // shutdown.
        if (s == null) {
            return;
        }
        s.stopPlayback();
    }
    public static final void stopPlayerService(){
        PlayerService service=HMApp.getPlayerService();
        if(service!=null){
            service.stopPlayback();
        }
    }

    /**
     * 当前是否人声朗读中
     */
    public static final boolean isTtsActive() {
        // True in modes 2 and 3, the TTS modes.
        PlayerService service = HMApp.getPlayerService();
        return service != null && NumberUtils.isIn(service.getPlayerState(), 3, 2);
    }

    /**
     * 当前是否AUDIO播放
     */
    public static final boolean isAudioActive() {
        // True in modes 1 and 4, the audio-player modes.
        PlayerService service = HMApp.getPlayerService();
        return service != null && NumberUtils.isIn(service.getPlayerState(), 4, 1);
    }

    /**
     * 获取AUDIO播放章节
     */
    public static final AudioChapter getCurrentAudioChapter() {
        PlayerService ps = HMApp.getPlayerService();
        return ps != null ? ps.getAudioChapter() : null;
    }
    //获取TEXT播放章节
    public static final TextChapter getCurrentTextChapter(){
        PlayerService ps=HMApp.getPlayerService();
        return ps!=null? ps.textChapter :null;
    }
    //获取当前播放的资讯
    public static final Article getCurrentArticleStatic(){
        PlayerService ps=HMApp.getPlayerService();
        return ps!=null?ps.getArticle():null;
    }

    /**
     * 当前播放速度
     */
    public static final int getReadSpeed() {
        // Uses the service's speed field when it runs, otherwise the speed saved in
        // TtsPlayerParams.
        int readSpeed;
        PlayerService ps = HMApp.getPlayerService();
        if (ps == null) {
            readSpeed = TtsPlayerParams.load(null).speed;
        } else {
            readSpeed = ps.speed;
        }

        return readSpeed;
    }

    /**
     * 目标音频章节的播放状态
     */
    public static final int getPlayerStateFor(AudioChapter chapter) {
        // Returns 0 for a null chapter or no service, 1 when the current audio chapter is missing
        // or belongs to another book id, and otherwise the underlying player's state.
        int chapterState = 0;
        if (chapter == null) {
            return chapterState;
        }
        PlayerService ps = HMApp.getPlayerService();
        if (ps == null) {
            return chapterState;
        }

        AudioChapter currentAudio = ps.getAudioChapter();
        if (currentAudio == null || currentAudio.getBookId() == null || !currentAudio.getBookId().equals(chapter.getBookId())) {
            return 1;
        }
        return ps.getPlayState();
    }

    public static final void reloadPlayer(){
        PlayerService ps=HMApp.getPlayerService();
        if(ps!=null){
            // Starts loading the voice configuration if it is missing; when already loaded this
            // does nothing, as no ready runnable is given.
            ps.ensureLoaded(null,null);
        }
    }

    public static final void pauseIfPlaying(){
        PlayerService ps=HMApp.getPlayerService();
        // Pauses with reason 1 and only while playing, so a later requestStart(2) or
        // requestStart(3) will not resume it.
        if(ps!=null&&ps.isPlaying()){
            ps.pausePlayback();
        }
    }
}
