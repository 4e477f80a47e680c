/*
 * Reads a book's text chapters or a list of articles aloud through the shared TTSPlayer, as a
 * foreground Android service. Start intents pick playMode 1 for a book or 2 for articles, and
 * control intents carrying method_id change the voice or speed. Text is loaded through
 * ChapterContentPresenter or ArticleLoader and spoken one window at a time, with the window held
 * as offsets in sentenceRange. Player callbacks drive the loop: each completion either speaks the
 * next window or moves to another chapter or article, and progress callbacks map the player's
 * progress onto chapter offsets to broadcast the current sentence and save the position. Chapter,
 * article, anchor and range are static so other components can read them, and most state changes
 * are announced as LocalBroadcastManager intents.
 */
package com.alnedex.hmreader.common.tts;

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
import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.article.controller.ArticlePlayerActivity_;
import com.alnedex.hmreader.app.article.presenter.ArticleLoader;
import com.alnedex.hmreader.app.article.view.ArticleCallback;
import com.alnedex.hmreader.app.bean.Anchor;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.callback.TextChapterCallback;
import com.alnedex.hmreader.app.book.chapter.ChapterContentPresenter;
import com.alnedex.hmreader.app.book.controller.BookReadActivity_;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.mine.history.ListenHistoryPresenter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.ArticleCache;
import com.alnedex.hmreader.common.cache.AudioChapterCache;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.media.PlayerEventListener;
import com.alnedex.hmreader.common.media.binder.PlayerBinder;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;
import com.alnedex.hmreader.common.playback.PlaybackChannel;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.StatsRecorder;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;

/**
 * One instance serves as the article loader callback, the chapter loader callback, the order-info
 * callback and the player listener. The loaders are built with this and initPlayer registers this,
 * so every asynchronous result comes back into the methods below.
 */
public class TTSService extends Service implements ArticleCallback, TextChapterCallback, OrderInfoCallback, PlayerEventListener {

    private static final String TAG = TTSService.class.getName();

    /**
     * The static fields are cleared in onDestroy. isRunning reads currentChapter and
     * currentArticle, so they must be reset whenever playback ends.
     */
    public static Anchor currentAnchor;
    public static TextChapter currentChapter;
    public static Article currentArticle;
    /**
     * Holds a [start, end) pair of character offsets into currentChapter.content() for the text
     * now being spoken. Before speaking, callers check that 0 <= start < end < content length.
     * onPlayerCompleted treats end == length - 1 as the last window of the chapter.
     */
    public static int[] sentenceRange;
    /**
     * Set on every start request and cleared in onDestroy. isRunning reports true only while a
     * chapter or an article is also set.
     */
    static boolean running;

    private ArticleLoader articleLoader;
    private ChapterContentPresenter chapterLoader;
    /**
     * The [start, end] pair of the sentence under the speaker, updated by onPlayerProgressChanged.
     * setSpeed, changeAnchor and resume use it to restart speech from that sentence rather than
     * from the start of the window.
     */
    private int[] currentSentence;

    Book book;
    ArrayList<Article> articles;

    TTSPlayer player;

    /**
     * The last whole second at which book progress was saved. It keeps saveListenLocation from
     * running more than once for the same second value.
     */
    private int lastSecond;
    /**
     * The last in-window offset that was broadcast, so progress intents go out only when the
     * offset moves.
     */
    private int lastProgress;
    /**
     * The time of the first error in a run of consecutive errors, with 0 meaning no error run is
     * open. onPlayerStarted, play and resetProgress set it back to 0.
     */
    private long errorStartTime;
    /**
     * The time playback first started, with 0 meaning not started. reportListenStats uses it as
     * the start of the listening interval and sets it back to 0.
     */
    long playStartTime;
    /**
     * Copied into the no-next-chapter broadcast so listeners can tell a user skip from the natural
     * end of a chapter.
     */
    private boolean nextChapterFromUser;
    /**
     * Receives message 1000, which onPlayerStarted posts 5 seconds after the first start and
     * onDestroy cancels.
     */
    Handler timeoutHandler;
    private PhoneStateListener phoneCallListener;

    boolean forcePlay;
    /**
     * Tells play() whether the last pause came from the user. Auto-play is switched back on only
     * when the pause did not come from the user.
     */
    boolean pausedByUser = false;
    /**
     * Sent with the first sentence-change broadcast after each start request, then set to false.
     */
    boolean isFirstSentence = true;
    //阅读模式 1: 书籍 2: 文章
    int playMode;

    /**
     * Set when a one-shot end-of-chapter timer stops playback. The next play() then advances to
     * the next chapter instead of repeating the finished one.
     */
    private boolean stopAfterChapter = false;

    boolean listenFlag = false;

    /**
     * Stops AudioService playback, then starts this service with the book and the sentence range
     * to begin from.
     */
    public static void startWithBook(Context context, Book book, int[] sentences, boolean forcePlay) {
        AudioService.stopPlayback(context);
        Intent intent = new Intent(context, TTSService_.class);
        intent.putExtra("book", book);
        intent.putExtra("sentence", sentences);
        intent.putExtra("forcePlay", true);
        context.startService(intent);
    }

    /**
     * Stops AudioService playback, then starts this service with the article to read and the list
     * it belongs to, which drives next and previous.
     */
    public static void startWithArticles(Context context, Article article, ArrayList<Article> articles) {
        AudioService.stopPlayback(context);
        Intent intent = new Intent(context, TTSService_.class);
        intent.putExtra("article", article);
        intent.putExtra("articles", articles);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Logging.d(TAG, "stop TTS listen service");
        context.stopService(new Intent(context, TTSService_.class));
    }

    /**
     * The player comes from TTSPlayer.getInstance. Registering this as its listener routes every
     * player event to the callbacks below.
     */
    public void initPlayer() {
        player = TTSPlayer.getInstance(this);
        player.setListener(this);
    }

    @Override
    public void onCreate() {
        Logging.d(TAG, "onCreate");
        super.onCreate();
        // The page layout is set up from the app resources before any chapter or article text is
        // laid out.
        PageLayout.getInstance().init(HMApp.getApp().getResources());
        initPlayer();
        // Call-state changes go to a PhoneCallListener holding this service. onDestroy unregisters
        // it with LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener(this);
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        timeoutHandler = new TimeoutHandler(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logging.d(TAG, "onLowMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, gives a null method id. That request
        // then falls through to the start branch.
        String methodId = intent == null ? null : intent.getStringExtra("method_id");
        if ("change.anchor".equals(methodId)) {
            Anchor anchor = intent.getParcelableExtra("anchor_info");
            if (anchor != null) {
                changeAnchor(anchor);
            }
        } else if ("change.speed".equals(methodId)) {
            int speed = intent.getIntExtra("change_speed", -1);
            if (speed >= 0) {
                setSpeed(speed);
            }
        } else {
            running = true;
            AudioService.stopPlayback(this);
            Logging.d(TAG, "onStartCommand");
            // On a sticky restart with no intent the service is only marked running. The previous
            // static state and player stay as they were.
            if (intent == null) {
                return super.onStartCommand(null, flags, startId);
            } else {
                isFirstSentence = true;
                book = intent.getParcelableExtra("book");
                int[] sentences = intent.getIntArrayExtra("sentence");
                forcePlay = intent.getBooleanExtra("forcePlay", false);
                Article article = intent.getParcelableExtra("article");
                articles = intent.getParcelableArrayListExtra("articles");
                new ListenHistoryPresenter().recordArticle(article);

                // When the intent carries both a book and an article, the book wins. The article
                // is read only when no book is present.
                if (book != null) {
                    // Switching from an article to a book clears the article and pauses the player
                    // so the two texts are never spoken together.
                    if (currentArticle != null) {
                        currentArticle = null;
                        player.pause();
                    }
                    playMode = 1;
                    // If the player has no chapter, or holds the same chapter as the service,
                    // speech starts only when nothing is already playing, so a request for the
                    // chapter being spoken does not restart it. A different chapter in the player
                    // is adopted, and it is spoken only when forcePlay was requested.
                    if (player.getCurrentChapter() == null || player.getCurrentChapter().equals
                            (currentChapter)) {
                        if (!player.isPlaying()) {
                            playRange(sentences);
                        }

                    } else {//不是同一个textChapter 则保存最新记录
                        currentChapter = player.getCurrentChapter();
                        if (forcePlay) {
                            playRange(sentences);
                        }
                    }

                    // Starts fetching chapter data around the current chapter. Vt9 books go
                    // through the id/index table in saveChapterSentences, and other books go
                    // through ChapterDownloader with an argument of 5.
                    if (currentChapter != null) {
                        if (book.isVt9Book()) {
                            saveChapterSentences(currentChapter.getChapterId());
                        } else {
                            ChapterDownloader.startDownload(book.getBookId(), currentChapter.getChapterId(), 5, null);
                        }
                    }

                    saveListenLocation();
                } else if (article != null) {
                    playMode = 2;
                    // A newly started article has its saved progress reset to 0 before its text is
                    // requested.
                    BookInfoStore.getInstance().updateArticleProgress(article, 0);
                    ArticleCache.getInstance().saveArticles(articles);
                    playArticle(article);
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.iflytek.ggread.action.NEW_ANCHOR_TAG"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.CHANGE_ANCHOR"));
                Logging.d("[Broadcast]", "com.alnedex.hmread.CHANGE_ANCHOR");
                // startForegroundNotification posts a notification only when a book chapter or an
                // article is current. Otherwise the service is not moved to the foreground here.
                startForegroundNotification();
            }
        }

        // START_STICKY makes the system recreate the service after it is killed and call this
        // again with a null intent, which the branch above handles.
        return START_STICKY;
    }

    /**
     * Publishes the range to the static sentenceRange and speaks only a valid slice. For example,
     * {120, 480} on 1000 characters speaks characters 120 to 479. A null range shows the player's
     * loading state and clears the subtitle instead.
     */
    private void playRange(int[] sentenceRange) {
        if (playMode == 1) {
            this.currentChapter = player.getCurrentChapter();
        }
        // Fills the static anchor from the player the first time, so that reportListenStats has a
        // voice identifier.
        if (currentAnchor == null) {
            currentAnchor = TTSPlayer.getInstance(this).getAnchor();
        }
        this.sentenceRange = sentenceRange;
        syncState();
        if (sentenceRange != null) {
            if (sentenceRange[0] >= 0 && sentenceRange[0] < sentenceRange[1] && player
                    .getCurrentChapter() != null && player.getCurrentChapter().content().length()
                            > sentenceRange[1]) {
                player.speak(player.getCurrentChapter().content().substring(sentenceRange[0], sentenceRange[1]));
                // Message 10 is delivered after one second unless onPlayerStarted removes it
                // first. It therefore only arrives when the player has not started within that
                // time.
                progressHandler.sendEmptyMessageDelayed(10, 1000);
            }
        } else {
            player.showLoading();
            player.setSubtitle(null);
        }
    }

    /**
     * Resumes when the same article is already loaded and paused. Otherwise it pauses, clears
     * currentChapter and asks ArticleLoader for the text, which arrives in onArticleLoaded.
     * Clearing currentChapter is what lets togglePlayPause and resume spot an article still
     * waiting for text. Without a network connection nothing is loaded and the player stays
     * paused.
     */
    private void playArticle(Article article) {
        if (article != null) {
            if (article.equals(currentArticle) && currentChapter != null) {
                if (!player.isPlaying()) {
                    player.resume();
                }
            } else {
                player.pause();
                currentArticle = article;
                currentChapter = null;
                // currentChapter is null at this point, so the notification falls to the article
                // branch and shows the new article's title.
                startForegroundNotification();
                if (articleLoader == null) {
                    articleLoader = new ArticleLoader(this);
                }
                if (IflyHelper.isConnectNetwork(HMApp.getApp())) {
                    articleLoader.load(article);
                } else {
                    player.pause();
                }
            }
        }
    }

    /**
     * Releases the player and clears all static playback state so that isRunning returns false. It
     * also cancels the pending timeout message and stops listening for call state.
     */
    @Override
    public void onDestroy() {
        Logging.d(TAG, "onDestroy");
        player.release();
        currentArticle = null;
        currentChapter = null;
        running = false;
        sentenceRange = null;
        // Message 1000 is the timeout posted by onPlayerStarted. Removing it keeps the handler
        // from acting on a destroyed service.
        timeoutHandler.removeMessages(1000);
        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }
        player = null;
        super.onDestroy();
        stopForeground(true);
        ActivityLogger.flush();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Clients that bind get a TTSBinder wrapping this service. It presumably reaches the
     * package-private control methods below.
     */
    private final PlayerBinder binder = new TTSBinder(this);
    /**
     * Message 10 on this handler is posted after speech is requested, and removed on start, stop,
     * error and the cellular pause.
     */
    Handler progressHandler = new ProgressHandler(this);

    /**
     * Speed 0 maps to the preset 55. When the player accepts the speed while speaking a valid
     * range, the rest of the window is spoken again from the current sentence so the new speed is
     * heard at once. Otherwise pendingSeek stays true and resume() does that re-speak later.
     */
    void setSpeed(int speed) {
        int preset = speed == 0 ? 55 : speed;
        boolean success = player.setSpeed(preset);
        syncState();
        ActivityLogger.flush();
        if (success) {
            pendingSeek = true;
            // An example of the restart: range {0, 3000} with current sentence {850, 910} becomes
            // {850, 3000}. The start moves only when the sentence lies wholly inside the range.
            if (sentenceRange != null && player.isPlaying() && sentenceRange[0] >= 0 && sentenceRange[0]
                    < sentenceRange[1] && currentChapter.content().length() > sentenceRange[1]) {
                if (currentSentence != null && currentSentence[0] >= sentenceRange[0] &&
                        currentSentence[1] <= sentenceRange[1]) {
                    sentenceRange[0] = currentSentence[0];
                }
                pendingSeek = false;
                player.speak(currentChapter.content().substring(sentenceRange[0], sentenceRange[1]));
            }
        }
    }

    /**
     * Moves the range start to the current sentence, switches the voice and speaks the rest of the
     * window in the new voice. Any exception thrown on the way is caught and ignored, and the
     * speak step is skipped when there is no range or chapter.
     */
    void changeAnchor(Anchor anchor) {
        try {
            if (anchor != null) {
                if (currentSentence != null && sentenceRange != null && currentSentence[0] >=
                        sentenceRange[0] && currentSentence[1] <= sentenceRange[1]) {
                    sentenceRange[0] = currentSentence[0];
                }
                player.setAnchor(anchor);
                if (sentenceRange != null && currentChapter != null && currentChapter.content() !=
                        null) {
                    player.speak(currentChapter.content().substring(sentenceRange[0],
                            sentenceRange[1]));
                }
                ActivityLogger.flush();
            }
            syncState();
        } catch (Exception e) {
        }
    }

    /**
     * Posts progress message 10 immediately, closes any open error run and asks the player to
     * resume.
     */
    void resetProgress() {
        progressHandler.sendEmptyMessage(10);
        errorStartTime = 0;
        player.resume();
    }

    /**
     * In article mode with no text loaded yet, this requests the text instead of toggling. A pause
     * made here is marked as a user pause.
     */
    void togglePlayPause() {
        if (playMode == 2 && currentChapter == null) {
            playArticle(currentArticle);
        } else if (player.isPlaying()) {
            player.pause();
            pausedByUser = true;
        } else {
            play();
        }
    }

    /**
     * Resolves a pending speed change first, by re-speaking the range from the current sentence.
     * If there is no range it falls back to play(). AppConfig.isPlaying is refreshed at the end in
     * every branch, including the early return.
     */
    void resume() {
        pausedByUser = true;
        if (playMode == 2 && currentChapter == null) {
            playArticle(currentArticle);
        } else {
            if (player == null) {
                return;
            }
            if (pendingSeek) {
                pendingSeek = false;
                if (sentenceRange != null) {
                    if (sentenceRange[0] >= 0 && sentenceRange[0] < sentenceRange[1] &&
                            currentChapter.content().length() > sentenceRange[1]) {
                        if (currentSentence != null && currentSentence[0] >= sentenceRange[0] &&
                                currentSentence[1] <= sentenceRange[1]) {
                            sentenceRange[0] = currentSentence[0];
                        }
                        player.speak(currentChapter.content().substring(sentenceRange[0], sentenceRange[1]));
                    }
                } else {
                    play();
                }
            } else if (!player.isPlaying()) {
                play();
            }
        }
        AppConfig.isPlaying = player != null && player.isPlaying();
    }

    /**
     * Pauses only when the player is speaking, and records the pause as the user's.
     */
    void pause() {
        if (player != null && player.isPlaying()) {
            pausedByUser = true;
            player.pause();
        }
    }

    /**
     * The order of checks matters. A deferred end-of-chapter stop advances first. A missing
     * chapter goes through playRange, which shows loading when the range is null. A finished
     * player advances to the next chapter. Only in the remaining case is the paused speech
     * restarted.
     */
    void play() {
        if (stopAfterChapter) {
            playNext();
            stopAfterChapter = false;
        } else if (currentChapter == null) {
            playRange(sentenceRange);
        } else {
            if (player.isCompleted()) {
                playNext();
            } else {
                if (!pausedByUser) {
                    player.setAutoPlay(true);
                }
                pausedByUser = false;
                player.start();
                errorStartTime = 0;
            }
        }
    }

    void finish() {
        stopSelf();
    }

    /**
     * Marks the advance as user-driven before calling playNext, so the no-next-chapter broadcast
     * carries true.
     */
    void skipToNext() {
        nextChapterFromUser = true;
        playNext();
    }

    /**
     * Unlike pause(), this records the pause as not the user's, so the next play() switches
     * auto-play back on.
     */
    void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedByUser = false;
        }
    }

    private void syncState() {
    }

    /**
     * True after a speed change that could not be applied to the speech in progress. resume()
     * clears it and re-speaks the range.
     */
    private boolean pendingSeek = false;

    /**
     * Moves the window forward, starting one character past the old end with a size argument of
     * 4000. For example, {0, 3990} becomes a window starting at 3991. The window after that is
     * passed to player.prefetch before the current one is spoken. When the chapter has no more
     * text the range becomes null and nothing is spoken.
     */
    private void prefetchNextSentences() {
        sentenceRange = currentChapter.getSentencesRangeByOffset(sentenceRange[1] + 1, 4000);
        if (sentenceRange != null) {
            isFirstSentence = false;
            progressHandler.sendEmptyMessageDelayed(10, 1000);
            int[] prefetchSentences = currentChapter.getSentencesRangeByOffset(sentenceRange[1] +
                    1, 4000);
            if (prefetchSentences != null && prefetchSentences[0] >= 0 && prefetchSentences[0] <
                    prefetchSentences[1] && currentChapter.content().length() > prefetchSentences[1]) {
                String subsequent = currentChapter.content().substring(prefetchSentences[0],
                        prefetchSentences[1]);
                player.prefetch(subsequent);
            }
            player.speak(currentChapter.content().substring(sentenceRange[0], sentenceRange[1]));
        }
    }

    /**
     * Book mode: if the previous chapter has a cached audio chapter, the service stops itself and
     * hands playback to AudioService. Otherwise it announces the previous chapter id, and loads
     * the chapter itself only when auto-buy is off. Article mode steps back one entry in the list.
     */
    void playPrevious() {
        if (playMode == 1) {
            if (currentChapter != null) {
                int previousId = TextChapterInfoHelper.getInstance().getPreChapterId(book.getBookId(), book.isVt9Book(), currentChapter
                        .getChapterId());
                int textChapterSize = currentChapter.content().length();
                if (textChapterSize == 0) {
                    textChapterSize = 1;
                }
                float speed = 0.01f / textChapterSize + 0.0015f;
                AudioChapter audioChapter = AudioChapterCache.getInstance().getChapter(currentChapter.getBookId(), previousId);
                if (audioChapter != null) {//有音频
                    // The service stops itself before AudioService starts, so the two players do
                    // not speak at once.
                    stopSelf();
                    Intent intent = new Intent("com.alnedex.hmread.AUDIO_PREVIOUS_CHAPTER");
                    intent.putExtra("audioChapter", audioChapter);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    Logging.d("[Broadcast]", "com.alnedex.hmread.AUDIO_PREVIOUS_CHAPTER");
                    AudioService.startChapterPlayback(this, book, audioChapter, 0.0f, true);
                } else {
                    // -1 from getPreChapterId means there is no previous chapter, and only a
                    // broadcast is sent.
                    if (previousId != -1) {
                        if (player.isPlaying()) {
                            player.pause();
                        }
                        Intent intent = new Intent("com.alnedex.hmread.TTS_PREVIOUS_CHAPTER");
                        intent.putExtra("chapterId", previousId);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        Logging.d("[Broadcast]", "com.alnedex.hmread.TTS_PREVIOUS_CHAPTER");

                        // Loads the chapter here only when autoBuyEnabled is false. The result
                        // comes back through onChapterLoaded.
                        if (!ChapterPurchaseManager.autoBuyEnabled) {
                            if (chapterLoader == null) {
                                chapterLoader = new ChapterContentPresenter(this);
                            }
                            int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(currentChapter.getBookId(), book.isVt9Book(), previousId) ;
                            chapterLoader.loadChapter(previousId, true, book.isVt9Book(), "", chapterIndex);
                        }
                    } else {//无前一章

                        Intent intent = new Intent("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        Logging.d("[Broadcast]", "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER");
                    }
                }
            }
        } else if (playMode == 2) {//播放文章 播放前一篇
            // indexOf returns 0 for the first article and -1 for one not in the list. Both cases
            // mean there is nothing before it.
            int previous = articles.indexOf(currentArticle);
            if (previous > 0) {
                Article article = articles.get(previous - 1);
                // An article with an audio URL is handed to AudioService. One without a URL is
                // read aloud here.
                if (!StringUtils.isEmpty(article.absoluteAudioUrl())) {//有音频链接
                    AudioService.startArticlePlayback(this, article, articles);
                } else {
                    playArticle(article);
                }
            } else {//无前一篇
                Logging.d(TAG, "has no previous audio article");
            }
        }
    }

    /**
     * An end-of-chapter sleep timer takes precedence. It is cleared, the timer UI gets playTime 0,
     * a pause is broadcast and nothing advances. Otherwise book mode loads the next chapter
     * through the presenter, and article mode moves to the next list entry.
     */
    final void playNext() {
        if (SleepTimerManager.getInstance().isEndOfChapter()) {//章末关闭定时器的情况
            SleepTimerManager.getInstance().clearTimer();
            Intent tiggerBroadcast = new Intent("com.iflytek.ggread.action.TIME_PLAYER");
            tiggerBroadcast.putExtra("playTime", 0);
            LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(tiggerBroadcast);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_PAUSE"));
        } else if (playMode == 1) {
            if (currentChapter != null) {
                // -1 stands for no next chapter. It also stays -1 when there is no book.
                int nextId = -1;
                if (book != null && currentChapter != null) {
                    nextId = TextChapterInfoHelper.getInstance().getNextChapterId(book.getBookId(), book.isVt9Book(),
                            currentChapter.getChapterId());
                }

                if (nextId != -1) {//有下一章
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    Intent intent = new Intent("com.alnedex.hmread.TTS_NEXT_CHAPTER");
                    intent.putExtra("chapterId", nextId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (chapterLoader == null) {
                        chapterLoader = new ChapterContentPresenter(this);
                    }
                    int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(currentChapter.getBookId(), book.isVt9Book(), nextId) ;
                    chapterLoader.loadChapter(nextId, true, book.isVt9Book(), "", chapterIndex);
                } else {//无后一章
                    Logging.d(TAG, "has no next text textChapter");
                    // With no next chapter the end is reported as user-driven whatever set the
                    // flag before. Listeners are also told to close the timer, and the stopped
                    // state is broadcast.
                    if (nextId == -1) {
                        nextChapterFromUser = true;
                    }

                    Intent it = new Intent("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER");
                    it.putExtra("nextChapterFromUser", nextChapterFromUser);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(it);
                    Logging.d("[Broadcast]", "com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER");

                    Intent it2 = new Intent("com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(it2);
                    Logging.d("[Broadcast]", "com.iflytek.ggread.action.LISTEN_CLOSE_TIMER");

                    broadcastStopped();
                }
            }
        } else if (playMode == 2) {
            int next = articles.indexOf(currentArticle);
            // A next article exists only for indexes 0 to size - 2. For example, with 5 articles
            // index 4 has no next, and neither does -1 for an article not in the list.
            if (next < articles.size() - 1 && next >= 0) {//有后一篇
                Article article = articles.get(next + 1);
                if (!StringUtils.isEmpty(article.absoluteAudioUrl())) {//有音频链接
                    AudioService.startArticlePlayback(this, article, articles);
                } else {
                    playArticle(article);
                    // History is recorded here only for articles spoken by this service. Audio
                    // articles go to AudioService instead.
                    new ListenHistoryPresenter().recordArticle(article);
                }
                Intent intent = new Intent("com.alnedex.hmread.NEXT_ARTICLE");
                intent.putExtra("article", article);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Logging.d("[Broadcast]", "com.alnedex.hmread.NEXT_ARTICLE");
            } else {//无后一篇
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.HAS_NO_NEXT_ARTICLE"));
                Logging.d("[Broadcast]", "com.alnedex.hmread.HAS_NO_NEXT_ARTICLE");
            }
        }
    }

    /**
     * Clears the global playing flag and sends a play-state intent with no isPlaying extra.
     */
    public void broadcastStopped() {
        Intent it2 = new Intent("com.alnedex.hmread.PLAYER_PLAY_STATE");
        AppConfig.isPlaying = false;
        LocalBroadcastManager.getInstance(HMApp.getApp()).sendBroadcast(it2);
    }


    @Override
    public void onPlayerPreparing() {
        Log.d(TAG, "Player is preparing");
    }

    @Override
    public void onPlayerPrepared(int duration) {
        Log.d(TAG, "Player is prepared");
    }

    /**
     * On the first start of a session, the start time is recorded and timeout message 1000 is
     * scheduled for 5 seconds later. If the device is on a network other than Wi-Fi, the warning
     * preference is on and the engine type is "cloud", playback is paused at once and a warning is
     * broadcast. Both branches cancel progress message 10.
     */
    @Override
    public void onPlayerStarted() {
        Log.d(TAG, "Player is start");
        if (this.playStartTime == 0) {
            this.playStartTime = System.currentTimeMillis();
            this.timeoutHandler.sendEmptyMessageDelayed(1000, 5000L);
        }
        if (IflyHelper.isConnectNetwork(this) && !IflyHelper.isWifiConnect(this)
                && PreferenceUtils.getInstance().getBoolean("warning_when_play_use_cellular") && "cloud"
                .equals(PreferenceUtils.getInstance().getString("engine_type"))) {
            player.pause();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.WARNING_WHEN_PLAY_USE_CELLULAR"));
            Logging.d("[Broadcast]", "com.alnedex.hmread.WARNING_WHEN_PLAY_USE_CELLULAR");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_PAUSE"));
            progressHandler.removeMessages(10);
            Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PAUSE");
        } else {
            errorStartTime = 0;
            progressHandler.removeMessages(10);
        }
        AppConfig.isPlaying = player != null && player.isPlaying();
    }

    /**
     * Broadcasts the pause and refreshes the global playing flag from the player.
     */
    @Override
    public void onPlayerPaused() {
        Log.d(TAG, "Player is pause");
        ActivityLogger.flush();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_PAUSE"));
        AppConfig.isPlaying = player != null && player.isPlaying();
    }

    /**
     * Cancels progress message 10 and broadcasts a buffer-resume intent.
     */
    @Override
    public void onPlayerStopped() {
        Log.d(TAG, "Player is resume");
        AppConfig.isPlaying = player != null && player.isPlaying();
        progressHandler.removeMessages(10);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME"));
        Logging.d("[Broadcast]", "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void onPlayerBuffering(int percentage) {
    }

    @Override
    public void onBufferResumed() {
    }

    /**
     * Treats a window ending at the last character as the end of the chapter. For example, content
     * of 5000 characters with range {3800, 4999} is chapter end. If timerType is 1, the one-shot
     * timer is cleared, a pause is signalled and the advance is deferred to the next play().
     * Otherwise the service moves on to the next chapter. A window that is not the last one leads
     * to the next window being spoken.
     */
    @Override
    public void onPlayerCompleted() {
        if (currentChapter != null && currentChapter
                .content().length() == sentenceRange[1] + 1) {
            Log.d(TAG, "Player is complete");
            if (PreferenceUtils.getInstance().getInt("timerType") == 1) {
                PreferenceUtils.getInstance().putInt("timerType", 0);
                onPlayerPaused();
                stopAfterChapter = true;
                return;
            } else {
                ActivityLogger.flush();
                nextChapterFromUser = false;
                playNext();
                player.notifyChapterEnd(true);
            }
        } else {
            player.notifyChapterEnd(false);
            prefetchNextSentences();
        }
        AppConfig.isPlaying = player == null || !player.isPlaying() ? false : true;
    }

    /**
     * Retries by resuming for 10 seconds after the first error of a run while a network is
     * available. For example, a first error at time T keeps retrying until T + 10000 ms, and the
     * next error after that fails for good. With no network it fails at once.
     */
    @Override
    public void onPlayerError() {
        Log.d(TAG, "Player is error");
        if (IflyHelper.isConnectNetwork(this)) {
            if (errorStartTime == 0) {
                errorStartTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - errorStartTime < 10 * 1000) {
                player.resume();
            } else {
                onPlayFailed();
            }
        } else {
            onPlayFailed();
        }

        AppConfig.isPlaying = player != null && player.isPlaying();
    }

    /**
     * Stops progress message 10 and broadcasts that playback failed after repeated tries.
     */
    private void onPlayFailed() {
        ActivityLogger.flush();

        progressHandler.removeMessages(10);
        Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Passes the player's state on to the UI as a PLAYER_PLAY_STATE broadcast with isPlaying.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        Intent intent = new Intent("com.alnedex.hmread.PLAYER_PLAY_STATE");
        intent.putExtra("isPlaying", isPlaying);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_PLAY_STATE");
    }

    /**
     * Scales the player's progress into the window, with 10000 as full. For example, range {1000,
     * 3000} at progress 2500 gives offset 500, and the sentence is looked up at chapter offset
     * 1500. On content of 6000 characters, the broadcast progress is (500 + 1000) * 100 / 6000,
     * which is 25 percent.
     */
    @Override
    public void onPlayerProgressChanged(int progress, int currentPosition) {
        int offset = (int) ((sentenceRange[1] - sentenceRange[0]) * progress / 10000f);
        if (currentChapter != null) {
            int[] currentSentence = currentChapter.getSentenceRangeByOffset(sentenceRange[0] +
                    offset);
            // A new sentence is accepted only when both its start and its end differ from the
            // current one. The first lookup after a reset is always accepted.
            if (this.currentSentence == null || (currentSentence != null && this.currentSentence[0] !=
                    currentSentence[0] && this.currentSentence[1] != currentSentence[1])) {
                this.currentSentence = currentSentence;
                Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
                intent.putExtra("sentence", this.currentSentence);
                intent.putExtra("isFirstSentence", isFirstSentence);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                isFirstSentence = false;
            }
        }
        if (lastProgress != offset) {
            lastProgress = offset;
            Intent intent = new Intent("com.alnedex.hmread.PLAYER_PROGRESS_CHANGED");
            if (currentChapter != null) {
                intent.putExtra("progress", (int) ((offset + sentenceRange[0]) * 100f /
                        currentChapter.content().length()));
                intent.putExtra("duration", 0);
                intent.putExtra("currentPosition", currentPosition);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // The position is saved only when the current second is a multiple of 3. Book mode saves
        // once per such second, while article mode saves on every callback that falls in it.
        int currentSecond = currentPosition / 1000;
        if (currentSecond % 3 == 0) {//每3秒记录一次
            if (playMode == 1 && lastSecond != currentSecond) {//书籍playMode
                lastSecond = currentSecond;
                saveListenLocation();
            } else if (playMode == 2) {//文章playMode
                saveArticleLocation();
            }
        }
    }

    /**
     * Vt9 books only: fetches the chapter id/index table and passes it to
     * ChapterDownloader.downloadRanges. A null table skips the download, and exceptions are
     * printed rather than thrown.
     */
    public void saveChapterSentences(int currentChapterId) {
        try {
            if (book != null) {
                int[][] idIndexTables = null;
                if (book.isVt9Book()) {
                    idIndexTables = TextChapterInfoHelper.getInstance().getChapterIdIndexTable(book.getBookId(), book.isVt9Book(), currentChapterId);
                }

                if (idIndexTables != null) {
                    ChapterDownloader.downloadRanges(book, idIndexTables);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the book id to the chapter loading callback. It assumes book is set, as it is in
     * book mode.
     */
    @Override
    public String getSourceId() {
        return book.getBookId();
    }

    @Override
    public String getSourceName() {
        return book.getContentId();
    }

    /**
     * Chapter loading has begun, so listeners are told an external resource is being prepared.
     */
    @Override
    public void onStart() {
        Logging.d(TAG, "[start] loading textChapter content");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING"));
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING");
    }

    /**
     * Adopts the loaded chapter, starts fetching nearby chapter data, hands the chapter to the
     * player and refreshes the notification. If auto-buy is off and the chapter needs payment, a
     * purchase session starts with this as its OrderInfoCallback, and its result arrives in
     * onOrderInfoLoaded. Otherwise speech starts from offset 0 with a window size argument of
     * 4000.
     */
    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED"));
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED");
        currentChapter = textChapter;
        if (currentChapter != null) {
            if (book.isVt9Book()) {
                saveChapterSentences(currentChapter.getChapterId());
            } else {
                ChapterDownloader.startDownload(book.getBookId(), currentChapter.getChapterId(), 5, null);
            }
        }
        if (player != null) {
            player.setChapter(textChapter);
            startForegroundNotification();
        }
        if (textChapter != null) {
            Logging.d("TTS_PAY", "[success] loading textChapter content");
            ChapterPurchaseManager.getInstance().setBook(book);
            if (!ChapterPurchaseManager.autoBuyEnabled && ChapterPurchaseManager.getInstance().needsPayment(currentChapter)){
                ChapterPurchaseManager.getInstance().startSession(this, currentChapter, book, this);
            }else{
                if (player != null) {
                    sentenceRange = currentChapter.getSentencesRangeByOffset(0, 4000);
                    playRange(sentenceRange);
                }
            }
        } else {
            Logging.e("TTS_PAY", "[error] textChapter content is empty");
        }

    }

    /**
     * Clears the player's chapter and subtitle, and still sends PREPARED so listeners that saw
     * PREPARING get a matching end event.
     */
    @Override
    public void onError(IflyException e) {
        Logging.d(TAG, "[error] loading textChapter content");
        if (player != null) {
            player.setChapter((TextChapter) null);
            player.setSubtitle((String) null);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED"));

    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onArticleLoading() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING"));
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARING");
    }

    /**
     * Wraps the plain article text in a minimal HTML page so it can be built as a TextChapter.
     * Pages are laid out before any offsets are taken, and speech starts from offset 0.
     */
    @Override
    public void onArticleLoaded(String result) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED"));
        Logging.d("[Broadcast]", "com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED");
        TextChapter textChapter = new TextChapter("<html><body><p>" + result + "</p></body></html>");
        textChapter.layoutPages();

        currentChapter = textChapter;
        if (player != null) {
            player.setChapter(textChapter);
            sentenceRange = textChapter.getSentencesRangeByOffset(0, 4000);
            playRange(sentenceRange);
        }
    }

    @Override
    public void onArticleLoadFailed(IflyException e) {
        Logging.d(TAG, e.toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED"));
    }

    @Override
    public void onArticleLoadFinished() {
    }

    /**
     * Saves the book position as the word count from the start of the chapter to the end of the
     * current sentence, or 0 when no sentence is known yet. The chapter index is parsed with -1 as
     * the fallback, and listen time is saved as 0 along with the current time.
     */
    final void saveListenLocation() {
        int offset = 0;
        if (currentChapter != null) {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            if (currentSentence != null) {
                offset = currentChapter.computeWordsCount(currentChapter.content(), 0, currentSentence[1]);
                Logging.d("READ_OFFSET", "saveListenBookLocation" + " == " + offset);
            }
            book.setReadTextChapterOffset(offset);
            book.setReadTextChapterId(NumberUtils.parseInt(currentChapter.getChapterIndex(), -1));
            book.setListenTime(0L);
            book.setLastReadTime(System.currentTimeMillis());
            BookInfoStore.getInstance().saveAudioProgress(book);
        }
    }

    /**
     * Article progress is measured to the end of the window being spoken, not to the end of the
     * current sentence as it is for books.
     */
    private void saveArticleLocation() {
        int offset = 0;
        if (sentenceRange != null) {
            offset = currentChapter.computeWordsCount(currentChapter.content(), 0, sentenceRange[1]);
        }
        BookInfoStore.getInstance().updateArticleProgress(currentArticle, offset);
    }

    /**
     * True only between a start request and onDestroy, and only while a chapter or article is
     * current.
     */
    public static boolean isRunning() {
        return running && (currentChapter != null || currentArticle != null);
    }

    /**
     * Converts a percentage into a word position and speaks from there. For example, a chapter of
     * 2000 words at 25 percent gives word 500, and the range is found by word.
     */
    void seekToPercent(int percent) {
        if (player != null && currentChapter != null) {
            int offset = (int) (currentChapter.totalWordsCount() * (percent / 100.0f));
            sentenceRange = currentChapter.getSentenceRangeByWord(0, offset);
            playRange(sentenceRange);
        }
    }

    /**
     * A book with a chapter opens the book reader in listen mode, and an article opens the article
     * player with its list. When neither is set, no notification is posted. The fixed id 10000
     * makes each call replace the same foreground notification.
     */
    final void startForegroundNotification() {
        String title = null;
        String msg = null;
        Intent intent = null;
        if (book != null && currentChapter != null) {
            title = book.getName();
            msg = currentChapter.getName();

            Log.d("xxx", "TTSService: startForeground");
            intent = new Intent(this, BookReadActivity_.class);
            intent.putExtra("book", book);
            intent.putExtra("isListen", true);
            intent.putExtra("from", "from_shortcut");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (currentArticle != null) {

            title = getString(R.string.app_name);
            msg = currentArticle.getTitle();

            intent = new Intent(this, ArticlePlayerActivity_.class);
            intent.putExtra("article", currentArticle);
            intent.putExtra("articles", articles);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent, and each call
            // refreshes its extras with the latest book or article.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this, PlaybackChannel.ensure(this))
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
            startForeground(10000, notification);
        }
    }

    /**
     * Adds the time since playStartTime to the stored "duration" and records user, device, book,
     * speed and voice fields. For example, 90000 ms of play on a stored 30000 gives 120000.
     * Resetting playStartTime lets the next onPlayerStarted start a new interval.
     */
    final void reportListenStats() {
        if (book != null && playStartTime != 0) {
            long duration = System.currentTimeMillis() - playStartTime;
            String debugId = currentAnchor != null ? currentAnchor.getIdentifier() : "";
            StatsRecorder.getInstance().putString("event_user_id", UserSession.getUserId());
            StatsRecorder.getInstance().putString("event_device_id", HMApp.getApp().getDeviceId2());
            StatsRecorder.getInstance().putString("event_audio_book_id", getSourceId());
            StatsRecorder.getInstance().putString("event_audio_book_name", book.getName());
            StatsRecorder.getInstance().putString("event_audio_book_author", book.getAuthor());
            StatsRecorder.getInstance().putString("event_audio_book_speed", String.valueOf(player.getSpeed()));
            StatsRecorder.getInstance().putString("event_audio_book_host", debugId);

            long oldDuration = StatsRecorder.getInstance().getLong("duration");
            StatsRecorder.getInstance().putLong("duration", oldDuration + duration);
            playStartTime = 0;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("TAG", "TTSService onTaskRemoved");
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

    /**
     * Order type "1" carries the chapter text itself, which goes through onChapterLoaded as a
     * normal load. Any other type parses chapterId and loads that chapter through the presenter. A
     * chapterId that does not parse as a number is caught and printed.
     */
    @Override
    public void onOrderInfoLoaded(OrderChapterInfo info) {
        if (info != null) {
            try {
                if ("1".equals(info.orderType)) {
                    onChapterLoaded(info.textChapter);
                } else {
                    int chapterId = Integer.parseInt(info.chapterId);
                    int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(currentChapter.getBookId(), book.isVt9Book(), chapterId) ;
                    if (chapterLoader == null) {
                        chapterLoader = new ChapterContentPresenter(this);
                    }
                    chapterLoader.loadChapter(chapterId, true, book.isVt9Book(), "", chapterIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
