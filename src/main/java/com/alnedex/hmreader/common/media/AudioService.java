/*
 * Runs audio playback of book chapters and articles as a started, foreground Android service, and
 * reports each player event to the rest of the app as local broadcasts. Callers use the static
 * start methods, whose intent extras onStartCommand reads to choose chapter mode (playType 1) or
 * article mode (playType 2) and hand the item to the AudioPlayer. Player callbacks then save
 * progress, advance to the next chapter or article, and refresh the notification. The static
 * currentAudioChapter and currentArticle hold the item in play and back isServing, and switching
 * mode clears the other one. When no audio chapter follows, it loads the next text chapter, checks
 * purchase and hands playback to TTSService, stopping itself.
 */
package com.alnedex.hmreader.common.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.controller.ArticlePlayerActivity_;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.book.controller.BookReadActivity_;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.mine.history.ListenHistoryPresenter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.AudioChapterCache;
import com.alnedex.hmreader.common.cache.ArticleCache;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;
import com.alnedex.hmreader.common.playback.PlaybackChannel;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.tts.TTSService;
import com.alnedex.hmreader.common.tts.TTSPlayer;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.StatsRecorder;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AudioService extends Service
        implements TextChapterCache.ChapterLoadListener, OrderInfoCallback, PlayerEventListener {

    private static final String TAG = AudioService.class.getName();
    /**
     * Static so other code can see what is playing without binding. onStartCommand clears it when
     * a chapter starts, and onDestroy clears both fields.
     */
    public static Article currentArticle;
    public static AudioChapter currentAudioChapter;
    public List<TextChapter> textChapters = new ArrayList<>();
    /**
     * Read from the intent on every start and set back to false when the preference
     * "audio_to_tts_book_id" names the same book.
     */
    boolean forcePlay;
    /**
     * Set to true only in playNext just before an asynchronous text-chapter load. onChapterLoaded
     * does nothing unless this is true, so load callbacks from other requests are ignored.
     */
    boolean loadingChapter = false;
    boolean wasPlayingBeforeCall;
    private CallStateListener callStateListener;
    Handler handler;
    /**
     * True when the user asked for the next item through playNextByUser, false when playNext runs
     * after a chapter completes. It is sent with the "no next chapter" broadcast so receivers can
     * tell the two cases apart.
     */
    private boolean nextChapterFromUser;
    private TextChapterCache chapterLoader;
    AudioPlayer audioPlayer;
    Book book;
    ArrayList<Article> articleList;
    // 1: audio book chapter, 2: article
    int playType;
    /**
     * Wall-clock start of the current listening span in milliseconds. Zero means no span is being
     * timed; onPlayerStarted sets it and reportListenStats resets it.
     */
    long playStartTime;

    /**
     * Set in onStartCommand and cleared in onDestroy. isServing also requires a current item, so a
     * running but idle service does not count as serving.
     */
    static boolean serviceRunning;

    /**
     * One binder instance for the service's lifetime, returned by every onBind call.
     */
    private final IAudioService.Stub binder = new AudioBinder(this);

    /**
     * Stops TTSService first so speech synthesis and audio never play together. The float seek is
     * cut to an int before it is sent, so 12.7 becomes 12. The extra keys must match the ones
     * onStartCommand reads.
     */
    public static void startChapterPlayback(Context context, Book book, AudioChapter audioChapter,
            float fakePlaySeek, boolean forcePlay) {
        TTSService.stop(context);
        Intent intent = new Intent(context, AudioService_.class);
        intent.putExtra("book", book);
        intent.putExtra("audioChapter", audioChapter);
        intent.putExtra("seekTime", (int) fakePlaySeek);
        intent.putExtra("forcePlay", forcePlay);
        context.startService(intent);
    }

    /**
     * Also stops TTSService first. The article list travels with the article so playNext and
     * playPrevious can step through it by index.
     */
    public static void startArticlePlayback(Context context, Article article,
            ArrayList<Article> articles) {
        TTSService.stop(context);
        Intent intent = new Intent(context, AudioService_.class);
        intent.putExtra("article", article);
        intent.putParcelableArrayListExtra("articles", articles);
        context.startService(intent);
    }

    /**
     * stopService ends the started service, which leads to onDestroy and its cleanup.
     */
    public static void stopPlayback(Context context) {
        Intent intent = new Intent(context, AudioService_.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        Logging.d(TAG, "onCreate");
        super.onCreate();
        // The call-state listener registered here is removed in onDestroy with LISTEN_NONE.
        // Without that step the telephony service would keep a reference to this service.
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this);
        mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The player reports every state change back through the PlayerEventListener methods
        // below, which is where broadcasts and progress saving happen.
        audioPlayer = new AudioPlayer(AudioService.this);
        audioPlayer.setPlayerListener(this);
        handler = new ServiceHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d(TAG, "onStartCommand");
        // Set before the null-intent check, so a sticky restart with no intent still marks the
        // service as running.
        serviceRunning = true;
        TTSService.stop(this);
        // START_STICKY lets the system restart the service with a null intent. In that case there
        // is nothing to play, so it returns the default result without touching the player.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        int offset = intent.getIntExtra("seekTime", 0);
        forcePlay = intent.getBooleanExtra("forcePlay", false);

        AudioChapter chapter = intent.getParcelableExtra("audioChapter");
        Article article = intent.getParcelableExtra("article");
        articleList = intent.getParcelableArrayListExtra("articles");
        Book newBook = intent.getParcelableExtra("book");
        String bookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        if (!TextUtils.isEmpty(bookId) && newBook != null) {
            if (bookId.equals(newBook.getBookId())) {
                forcePlay = false;
            }
        }
        // The start position is applied before any prepare below, so the next prepared source
        // begins at this offset in milliseconds. playNext and playPrevious reset it to 0.
        audioPlayer.setStartPosition(offset);
        // Chapter extras take precedence. If both a chapter and an article were sent, only the
        // chapter branch runs.
        if (chapter != null) {
            if (currentArticle != null) {
                audioPlayer.pause();
                currentArticle = null;
            }
            // This runs before currentAudioChapter and book are replaced, so it records the
            // position of the chapter being left into its own book. It does nothing when no
            // chapter was playing.
            saveListenProgress();
            book = newBook;
            playType = 1;
            // Starting the same chapter again only resumes it when it is paused. The player is not
            // re-prepared, so the seekTime offset has no effect in that case.
            if (!chapter.equals(currentAudioChapter)) {
                playChapter(chapter);
            } else {
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.resume();
                }
            }
        } else if (article != null) {
            if (currentAudioChapter != null) {
                audioPlayer.pause();
                currentAudioChapter = null;
            }
            book = newBook;
            // The article's stored progress is reset to 0 before playback, so each explicit start
            // counts from the beginning.
            BookInfoStore.getInstance().updateArticleProgress(article, 0);
            playType = 2;
            ArticleCache.getInstance().saveArticles(articleList);
            playArticle(article);
        }
        // Runs on every non-null start. When neither a chapter nor an article is current,
        // showForegroundNotification posts nothing.
        showForegroundNotification();
        return START_STICKY;
    }

    /**
     * Before any source is set, this plays currentAudioChapter. At the end of an item it moves on
     * through playNext. When paused it resumes, and when playing it pauses, so a single control
     * acts as play/pause.
     */
    void resumeOrPlay() {
        if (audioPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(audioPlayer.getDataSource())) {
            playChapter(currentAudioChapter);
        } else {
            if (audioPlayer.isCompleted()) {
                playNext();
            } else {
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.resume();
                } else {
                    togglePlayback();
                }
            }
        }
    }

    /**
     * Unlike resumeOrPlay, this only loads and prepares the chapter source without pausing or
     * posting the notification, and it leaves a playing item untouched. It expects
     * currentAudioChapter to be set when no source is loaded yet.
     */
    void prepareOrResume() {
        if (audioPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(audioPlayer.getDataSource())) {
            audioPlayer.setDataSource(resolveChapterUrl(currentAudioChapter));
            audioPlayer.prepare();
        } else {
            if (audioPlayer.isCompleted()) {
                playNext();
            } else {
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.resume();
                }
            }
        }
    }

    void pausePlayback() {
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    void togglePlayback() {
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.resume();
        }
    }

    void seekToPercent(int percent) {
        if (audioPlayer == null) {
            return;
        }
        // The product is taken before the division so small percentages keep their precision. For
        // example, a duration of 200000 ms at 25 percent gives 200000 * 25 / 100 = 50000 ms.
        int offset = audioPlayer.getDuration() * percent / 100;
        audioPlayer.seekTo(offset);
    }

    void finishService() {
        stopSelf();
    }

    void skipToPrevious() {
        playPrevious();
    }

    void playNextByUser() {
        nextChapterFromUser = true;
        playNext();
    }

    /**
     * Loads a text chapter with this service as listener. Its result reaches onChapterLoaded only
     * while loadingChapter is true.
     */
    void loadChapterContent(int chapterId) {
        int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(),
                book.isVt9Book(), chapterId);
        TextChapterCache.getInstance(null).loadChapter(book.getBookId(), book.getContentId(),
                chapterId, book.isVt9Book(), "", chapterIndex, this);
    }

    private void playChapter(AudioChapter chapter) {
        if (chapter == null) {
            return;
        }
        // The chapter becomes current before the source is resolved, because resolveChapterUrl and
        // the notification both read this field.
        currentAudioChapter = chapter;
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        audioPlayer.setDataSource(resolveChapterUrl(currentAudioChapter));
        audioPlayer.prepare();
        showForegroundNotification();
    }

    /**
     * Uses the local file when ChapterFileStore reports the chapter as downloaded, and the remote
     * URL otherwise. It reads book for the path, so book must be set.
     */
    private String resolveChapterUrl(AudioChapter chapter) {
        if (ChapterFileStore.getInstance().isChapterDownloaded(chapter)) {
            return ChapterFileStore.getInstance().getChapterAudioPath(book.getBookId(), chapter.getChapterId());
        } else {
            return chapter.absoluteAudioUrl();
        }
    }

    private String resolveArticleUrl(Article article) {
        if (ChapterFileStore.getInstance().isArticleDownloaded(article)) {
            return ChapterFileStore.getInstance().getArticleAudioPath(article.getArticleId());
        } else {
            return article.absoluteAudioUrl();
        }
    }

    /**
     * Playing the current article again only resumes it. A different article replaces the source,
     * re-posts the notification and is recorded in listening history.
     */
    private void playArticle(Article article) {
        if (article == null) {
            return;
        }
        if (article.equals(currentArticle)) {
            if (!audioPlayer.isPlaying()) {
                audioPlayer.resume();
            }
        } else {
            currentArticle = article;
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
            audioPlayer.setDataSource(resolveArticleUrl(currentArticle));
            audioPlayer.prepare();
            showForegroundNotification();
            ListenHistoryPresenter articlePresenter = new ListenHistoryPresenter();
            articlePresenter.recordArticle(article);
        }
    }

    /**
     * Saves whether audio was playing before it pauses, so that state is still known after the
     * forced pause.
     */
    void pauseForCall() {
        if (audioPlayer == null) {
            return;
        }
        wasPlayingBeforeCall = audioPlayer.isPlaying();
        audioPlayer.pause();
    }

    @Override
    public void onDestroy() {
        Logging.d(TAG, "onDestroy");
        serviceRunning = false;
        // Clearing both static items makes isServing return false for outside callers once the
        // service is gone.
        currentAudioChapter = null;
        currentArticle = null;
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        stopForeground(true);
        // Removes the delayed message 1000 that onPlayerStarted schedules, so it is not delivered
        // after the service has stopped.
        handler.removeMessages(1000);
        ActivityLogger.flush();
        super.onDestroy();
    }

    /**
     * Saves the book's audio position: the chapter id, the player position in milliseconds, the
     * time of the save, and the audio chapter's end text chapter as the read text chapter. Nothing
     * is saved when no chapter is current.
     */
    private void saveListenProgress() {
        if (currentAudioChapter != null) {
            book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
            book.setListenAudioChapterId(currentAudioChapter.getChapterId());
            book.setListenTime(audioPlayer.getCurrentPosition());
            book.setLastReadTime(System.currentTimeMillis());
            TextChapterInfoHelper.getInstance().countChaptersUpTo(book.getBookId(), book.isVt9Book(),
                    currentAudioChapter.getEndTextChapterId());
            book.setReadTextChapterId(currentAudioChapter.getEndTextChapterId());
            BookInfoStore.getInstance().saveAudioProgress(book);
        }
    }

    private void playPrevious() {
        // Both modes start the previous item from its beginning rather than from the last start
        // offset.
        audioPlayer.setStartPosition(0);
        if (playType == 1) {
            try {
                int chapterId = currentAudioChapter.getChapterId();
                // Chapter ids are treated as consecutive from 1, so chapter 1 has no predecessor
                // and only a broadcast is sent. From chapter 5, chapter 4 is looked up in
                // AudioChapterCache.
                if (chapterId <= 1) {
                    Logging.d(TAG, "has no previous audio textChapter");
                    Intent intent = new Intent(
                            "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    Logging.d(
                            "[Broadcast]", "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER");
                } else {
                    chapterId--;

                    AudioChapter chapter = AudioChapterCache.getInstance().getChapter(
                            currentAudioChapter.getBookId(), chapterId);
                    // If the cache has no entry for the previous id, nothing plays and no
                    // broadcast is sent.
                    if (chapter != null) {
                        playChapter(chapter);
                        Intent intent = new Intent("com.alnedex.hmread.AUDIO_PREVIOUS_CHAPTER");
                        intent.putExtra("audioChapter", currentAudioChapter);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        Logging.d("[Broadcast]", "com.alnedex.hmread.AUDIO_PREVIOUS_CHAPTER");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playType == 2) {
            int idx = articleList.indexOf(currentArticle);
            // Only index 1 or higher has a predecessor. An index of 0, or -1 when the current
            // article is not in the list, just logs.
            if (idx > 0) {
                Article article = articleList.get(--idx);
                // An article without an audio URL is handed to TTSService with the whole list, so
                // speech synthesis takes over at that article.
                if (!StringUtils.isEmpty(article.absoluteAudioUrl())) {
                    playArticle(article);
                } else {
                    TTSService.startWithArticles(AudioService.this, article, articleList);
                }
            } else {
                Logging.d(TAG, "has no previous audio article");
            }
        }
    }

    private void playNext() {
        // With the end-of-chapter sleep timer set, it does not advance. It clears the timer,
        // broadcasts a play time of 0, and broadcasts a pause so the UI shows playback as stopped.
        if (SleepTimerManager.getInstance().isEndOfChapter()) {
            SleepTimerManager.getInstance().clearTimer();
            Intent timerIntent = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
            timerIntent.putExtra("playTime", 0);
            LocalBroadcastManager.getInstance(HMApp.getApp())
                    .sendBroadcast(timerIntent);

            Intent intent = new Intent("com.alnedex.hmread.PLAYER_PAUSE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            audioPlayer.setStartPosition(0);
            if (playType == 1) {
                try {
                    // Looks for the next chapter by id + 1 in the audio cache. For example, after
                    // chapter 7 it asks for chapter 8 of the same book.
                    int chapterId = currentAudioChapter.getChapterId() + 1;
                    AudioChapter chapter = AudioChapterCache.getInstance().getChapter(
                            currentAudioChapter.getBookId(), chapterId);
                    if (chapter != null) {
                        // A cached next audio chapter makes any pending text-chapter load
                        // unwanted, so the gate is closed before playing.
                        loadingChapter = false;
                        playChapter(chapter);
                        Intent intent = new Intent("com.alnedex.hmread.AUDIO_NEXT_CHAPTER");
                        intent.putExtra("audioChapter", currentAudioChapter);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        Logging.d("[Broadcast]", "com.alnedex.hmread.AUDIO_NEXT_CHAPTER");
                    } else { // try loading textChapter content
                        // Finds the text chapter that follows the last text chapter this audio
                        // chapter covers, then checks that the chapter exists before loading its
                        // content.
                        int index = TextChapterInfoHelper.getInstance()
                                .countChaptersUpTo(book.getBookId(), book.isVt9Book(),
                                        currentAudioChapter.getEndTextChapterId()
                                );
                        int nextChapterId = TextChapterInfoHelper.getInstance()
                                .getNextChapterId(book.getBookId(), book.isVt9Book(),
                                        index);
                        TextChapterInfo textChapterInfo = TextChapterInfoHelper.getInstance()
                                .queryChapter(book.getBookId(), book.isVt9Book(), nextChapterId);
                        if (textChapterInfo != null) {
                            // Opens the gate in onChapterLoaded before the asynchronous load
                            // starts, so the result is acted on when it arrives.
                            loadingChapter = true;
                            if (chapterLoader == null) {
                                chapterLoader = TextChapterCache.getInstance(null);
                            }
                            int chapterIndex = TextChapterInfoHelper.getInstance()
                                    .getIntChapterIndex(book.getBookId(),
                                            book.isVt9Book(), textChapterInfo.getChapterId());
                            chapterLoader.loadChapter(book.getBookId(), book.getContentId(),
                                    textChapterInfo.getChapterId(), book.isVt9Book(), "",
                                    chapterIndex, AudioService.this
                            );
                            Intent intent = new Intent("com.alnedex.hmread.TTS_NEXT_CHAPTER");
                            intent.putExtra("chapterId", nextChapterId);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            // Called directly to broadcast a pause and save progress, because the
                            // audio player itself has not paused here.
                            onPlayerPaused();
                        } else {
                            Logging.d(TAG, "has no next audio textChapter");
                            Intent intent = new Intent(
                                    "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER");
                            intent.putExtra("nextChapterFromUser", nextChapterFromUser);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            Logging.d(
                                    "[Broadcast]", "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER");
                            Intent intent2 = new Intent(
                                    "com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                            Logging.d("[Broadcast]", "com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
                            // Besides the broadcasts, this sets AppConfig.isPlaying to false.
                            notifyPlayStateStopped();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playType == 2) {
                int idx = articleList.indexOf(currentArticle);
                // Advances only when the current article was found and is not the last one. For a
                // list of 3, index 1 moves to index 2, while index 2 or -1 sends
                // HAS_NO_NEXT_ARTICLE.
                if (idx < articleList.size() - 1 && idx >= 0) {
                    Article article = articleList.get(++idx);
                    if (!StringUtils.isEmpty(article.absoluteAudioUrl())) {
                        playArticle(article);
                        ListenHistoryPresenter articlePresenter = new ListenHistoryPresenter();
                        articlePresenter.recordArticle(article);
                    } else {
                        TTSService.startWithArticles(AudioService.this, article, articleList);
                    }
                    // The NEXT_ARTICLE broadcast is sent whether the article plays as audio here
                    // or is handed to TTSService.
                    Intent intent = new Intent("com.alnedex.hmread.NEXT_ARTICLE");
                    intent.putExtra("article", article);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    Logging.d("[Broadcast]", "com.alnedex.hmread.NEXT_ARTICLE");
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("com.alnedex.hmread.HAS_NO_NEXT_ARTICLE"));
                    Logging.d("[Broadcast]", "com.alnedex.hmread.HAS_NO_NEXT_ARTICLE");
                }
            }
        }
    }

    /**
     * Unlike onPlayStateChanged, this broadcast carries no isPlaying extra. It is sent through the
     * application context.
     */
    public void notifyPlayStateStopped() {
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PLAY_STATE");
        AppConfig.isPlaying = false;
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(intent);
    }

    /**
     * True only while the service is started and has a chapter or article current.
     */
    public static boolean isServing() {
        return serviceRunning && (currentAudioChapter != null || currentArticle != null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // PlayerEventListener
    @Override
    public void onPlayerPreparing() {
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PREPARING");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PREPARING");
    }

    @Override
    public void onPlayerPrepared(int duration) {
        Log.d(TAG, "Player is prepared");
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PREPARED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PREPARED");
    }

    @Override
    public void onPlayerStarted() {
        Log.d(TAG, "Player is start");
        // The clock starts only on the first start after a reset, so pause and resume cycles do
        // not restart it. The delayed message 1000 is scheduled at the same time.
        if (playStartTime == 0) {
            playStartTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(1000, 5000);
        }
        boolean isCached = false;
        if (currentAudioChapter != null) {
            isCached = ChapterFileStore.getInstance().isChapterDownloaded(currentAudioChapter);
        } else if (currentArticle != null) {
            isCached = ChapterFileStore.getInstance().isArticleDownloaded(currentArticle);
        }
        // Pauses immediately when on a network that is not Wi-Fi, the item is not stored locally,
        // and the cellular warning preference is on. It then sends the warning broadcast instead
        // of PLAYER_START.
        if (IflyHelper.isConnectNetwork(this) && !IflyHelper.isWifiConnect(this) && !isCached
                && PreferenceUtils.getInstance()
                .getBoolean("warning_when_play_use_cellular")) {
            audioPlayer.pause();
            Intent intent = new Intent("com.alnedex.hmread.WARNING_WHEN_PLAY_USE_CELLULAR");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            Logging.d("[Broadcast]", "com.alnedex.hmread.WARNING_WHEN_PLAY_USE_CELLULAR");
            return;
        }
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_START");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_START");
    }

    @Override
    public void onPlayerPaused() {
        Log.d(TAG, "Player is pause");
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PAUSE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PAUSE");
        saveListenProgress();
        ActivityLogger.flush();
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void onPlayerCompleted() {
        Log.d(TAG, "Player is complete");
        ActivityLogger.flush();
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_COMPLETE");
        // Progress is saved before any advance, so the finished chapter's final position is stored
        // against the current book.
        saveListenProgress();
        // timer type 1 stops at the end of the current chapter
        if (PreferenceUtils.getInstance().getInt("timerType") == 1) {
            // The one-shot timer type is reset to 0 here, so the next completion advances
            // normally.
            PreferenceUtils.getInstance().putInt("timerType", 0);
            onPlayerPaused();
        } else {
            // Marks the advance as automatic so a "no next chapter" broadcast reports
            // nextChapterFromUser as false.
            nextChapterFromUser = false;
            playNext();
        }
    }

    @Override
    public void onPlayerError() {
        Log.d(TAG, "Player is error");
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_ERROR");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_ERROR");
        ActivityLogger.flush();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The global flag is updated before the broadcast, so receivers that read
        // AppConfig.isPlaying see the new value.
        AppConfig.isPlaying = isPlaying;
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PLAY_STATE");
        intent.putExtra("isPlaying", isPlaying);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PLAY_STATE");
    }

    @Override
    public void onPlayerProgressChanged(int progress, int currentPosition) {
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PROGRESS_CHANGED");
        intent.putExtra("progress", progress);
        // Duration is read from the player on each update rather than cached, so it follows
        // whatever source is currently prepared.
        intent.putExtra("duration", audioPlayer.getDuration());
        intent.putExtra("currentPosition", currentPosition);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d(
                "[AudioService] onPlayerProgressChanged ",
                "每1秒钟就更新一次 ： =com.alnedex.hmread.PLAYER_PROGRESS_CHANGED"
        );
        // Saves only when the whole-second count of the position is a multiple of 3. For example,
        // 6500 ms gives 6 and saves, while 7200 ms gives 7 and skips.
        if (currentPosition / 1000 % 3 == 0) {
            if (playType == 1) {
                saveListenProgress();
            } else if (playType == 2) {
                saveArticleProgress();
            }
        }
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void onPlayerBuffering(int percent) {
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_BUFFERING");
        intent.putExtra("percent", percent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_BUFFERING");
    }

    @Override
    public void onBufferResumed() {
        Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
    }

    // ChapterLoadListener (its onLoadStart is the one below, shared with OrderInfoCallback)
    @Override
    public void onChapterLoaded(TextChapter chapter) {
        // Acts only on a non-null chapter while a load started by playNext is pending. Results
        // arriving at any other time are ignored.
        if (chapter != null && loadingChapter) {
            TTSPlayer.getInstance(this).setChapter(chapter);
            Logging.d(TAG, "[success] loading textChapter content");
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED"));
            Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED");
            TTSService.currentChapter = chapter;
            if (TTSService.currentChapter != null) {
                // Books where isVt9Book is true fetch page ranges through loadVt9Pages. Other
                // books start a ChapterDownloader download from this chapter with a count argument
                // of 5.
                if (book.isVt9Book()) {
                    loadVt9Pages(TTSService.currentChapter.getChapterId());
                } else {
                    ChapterDownloader.startDownload(book.getBookId(), chapter.getChapterId(),
                            5, null);
                }
            }
            if (TTSPlayer.getInstance(this) != null) {
                TTSPlayer.getInstance(this).setChapter(chapter);
            }

            if (chapter != null) {
                Logging.d("TTS_PAY", "[success] loading textChapter content");
                // The purchase check runs only when auto-buy is off. When auto-buy is on, this
                // method neither starts a purchase session nor starts TTS playback.
                if (!ChapterPurchaseManager.autoBuyEnabled) {
                    ChapterPurchaseManager.getInstance().setBook(book);
                    if (!ChapterPurchaseManager.autoBuyEnabled && ChapterPurchaseManager.getInstance().needsPayment(
                            chapter)) {
                        // A purchase session is started with this service as the
                        // OrderInfoCallback, so the result comes back through onOrderInfoLoaded.
                        ChapterPurchaseManager.getInstance().startSession(AudioService.this, chapter,
                                book, AudioService.this);
                    } else {
                        startTtsPlayback(chapter);
                    }
                }
            } else {
                Logging.e("TTS_PAY", "[error] textChapter content is empty");
            }
        }
    }

    /**
     * Runs only for books where isVt9Book is true and only when the id index table is found.
     * Errors are printed and swallowed so the chapter hand-off can continue.
     */
    public void loadVt9Pages(int chapterId) {
        try {
            if (book != null) {
                int[][] pageRanges = null;
                if (book.isVt9Book()) {
                    pageRanges = TextChapterInfoHelper.getInstance()
                            .getChapterIdIndexTable(book.getBookId(), book.isVt9Book(), chapterId);
                }
                if (pageRanges != null) {
                    ChapterDownloader.downloadRanges(book,
                            pageRanges);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTtsPlayback(TextChapter chapter) {
        if (chapter != null) {
            // The stop request is made before TTSService is started with the chapter's opening
            // sentence range, so the audio service gives way to speech synthesis.
            finishService();
            int[] range = chapter.getSentencesRangeByOffset(0, 4000);
            TTSService.startWithBook(getApplicationContext(), book, range, false);
        }
    }

    @Override
    public void onLoadError(IflyException e) {
    }

    @Override
    public void onOrderRequired(TextChapter chapter) {
    }

    @Override
    public void onChapterLocked(TextChapter chapter) {
    }

    @Override
    public void onLoadFinish() {
    }

    // OrderInfoCallback
    @Override
    public void onOrderInfoLoaded(OrderChapterInfo orderChapterInfo) {
        if (orderChapterInfo != null) {
            try {
                // Order type "1" carries the chapter content, which is passed straight to
                // onChapterLoaded and still gated by loadingChapter. Any other type reloads the
                // chapter by its id, and a non-numeric id is caught and printed.
                if ("1".equals(orderChapterInfo.orderType)) {
                    onChapterLoaded(orderChapterInfo.textChapter);
                } else {
                    int chapterId = Integer.parseInt(orderChapterInfo.chapterId);
                    int chapterIndex = TextChapterInfoHelper.getInstance()
                            .getIntChapterIndex(book.getBookId(),
                                    book.isVt9Book(), chapterId);
                    if (chapterLoader == null) {
                        chapterLoader = TextChapterCache.getInstance(null);
                    }
                    chapterLoader.loadChapter(book.getBookId(), book.getContentId(), chapterId,
                            book.isVt9Book(), "", chapterIndex, AudioService.this
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onOrderError(IflyException e) {
    }


    private void saveArticleProgress() {
        // Stores the player's current position in milliseconds against the current article.
        BookInfoStore.getInstance().updateArticleProgress(currentArticle, audioPlayer.getCurrentPosition());
    }

    final void showForegroundNotification() {
        Log.d("xxx", "AudioService: startForeground");
        String title = null;
        String content = null;
        Intent intent = null;
        // A book chapter takes precedence over an article. With neither set, no intent is built
        // and startForeground is not called.
        if (book != null && currentAudioChapter != null) {
            title = book.getName();
            content = currentAudioChapter.getName();
            intent = new Intent(this, BookReadActivity_.class);
            intent.putExtra("book", book);
            intent.putExtra("audioChapter", currentAudioChapter);
            intent.putExtra("isListen", true);
            intent.putExtra("from", "from_shortcut");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (currentArticle != null) {
            title = getString(R.string.app_name);
            content = currentArticle.getTitle();
            intent = new Intent(this, ArticlePlayerActivity_.class);
            intent.putExtra("article", currentArticle);
            intent.putExtra("articles", articleList);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so tapping the notification always opens the item playing now.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            Notification notification = new NotificationCompat.Builder(
                    this, PlaybackChannel.ensure(this)).setContentTitle(title).setContentText(content).setContentIntent(pi)
                    .setSmallIcon(R.drawable.ic_launcher).build();
            // The fixed id 10000 means each call replaces the same notification rather than adding
            // another.
            startForeground(10000, notification);
        }
    }

    public String getCurrentBookId() {
        // Returns an empty string when no chapter is current, for example in article mode.
        if (AudioService.currentAudioChapter == null) {
            return "";
        } else {
            return AudioService.currentAudioChapter.getBookId();
        }
    }


    /**
     * Adds the elapsed span to the stored "duration" total. For example, a start at 1000 ms and a
     * call at 61000 ms add 60000. Resetting playStartTime lets the next onPlayerStarted begin a
     * new span.
     */
    final void reportListenStats() {
        if (book != null && playStartTime != 0) {
            long temp = System.currentTimeMillis() - playStartTime;
            StatsRecorder.getInstance().putString("event_user_id", UserSession.getUserId());
            StatsRecorder.getInstance().putString("event_device_id", HMApp.getApp().getDeviceId2());
            StatsRecorder.getInstance().putString("event_audio_book_id", getCurrentBookId());
            StatsRecorder.getInstance().putString("event_audio_book_name", book.getName());
            StatsRecorder.getInstance().putString("event_audio_book_author", book.getAuthor());
            StatsRecorder.getInstance().putString("event_audio_book_speed", "");
            StatsRecorder.getInstance().putString("event_audio_book_host", "");
            long duration = StatsRecorder.getInstance().getLong("duration");
            StatsRecorder.getInstance().putLong("duration", temp + duration);
            playStartTime = 0;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("TAG", "AudioService onTaskRemoved");
    }

}
