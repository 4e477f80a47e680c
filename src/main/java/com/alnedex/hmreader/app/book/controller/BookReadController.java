/*
 * Runs the book reader screen, which shows either paged text or a listening player for one book
 * and switches between the two. Static launch helpers build intents that carry the book, chapter
 * index, read type and source. onNewIntent resolves the position and calls initReader, which wires
 * the views and calls loadBook; loader callbacks then fill the chapter list and content. Page,
 * chapter and boundary callbacks from the text view update progress, bookmarks, purchases and
 * last-page ads. A handler keeps the clock current and lets the screen sleep after 30 idle
 * minutes. A persisted crash flag tracks whether the reader is live.
 */
package com.alnedex.hmreader.app.book.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.ad.view.AdView;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.TextBooksRecommendCallback;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.app.book.chapter.ChapterPayController;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.book.download.DownloadListener2;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel;
import com.alnedex.hmreader.app.book.model.BookmarkStore;
import com.alnedex.hmreader.app.book.purchase.ChapterBuyer;
import com.alnedex.hmreader.app.mine.helper.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BookShelfState;
import com.alnedex.hmreader.common.base.DialogHelper;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.FlowDialogUtils;
import com.alnedex.hmreader.common.util.DownloadPageUtils;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives the text view's page-flip and pay-button callbacks, download progress and
 * recommendation results directly, and hands menu, player and loader callbacks to small helper
 * objects built with this instance.
 */
public class BookReadController extends BaseActivity implements DownloadListener2, TextBooksRecommendCallback, BookView.PageFlipListener, BookView.PayButtonClickListener {

    /**
     * Used only as the log tag when a new bookmark is dumped.
     */
    private static final String TAG = BookReadController.class.getSimpleName();

    /**
     * 24-hour clock pattern for the status-bar time. It is one shared formatter, read only from
     * showTimeNow.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    /**
     * The book being read. It is replaced on every new intent and may be replaced again by the
     * saved instance state in readSavedState.
     */
    Book book;

    /**
     * 当前的阅读模式，1、文字，2、听书
     */
    int readType;

    /**
     * 正文容器
     */
    ViewGroup container;

    /**
     * Never read in the code here.
     */
    ViewGroup pageContainer;

    /**
     * 文字阅读控件
     */
    BookView bookView;

    /**
     * 听书控件
     */
    AudioPlayerView playerView;

    /**
     * 菜单界面
     */
    ReadMenuView readMenu;

    /**
     * 当前显示的文字章节
     */
    TextChapter currentChapter;

    /**
     * Top bar text showing the current chapter name. showChapterTitle and showChapterName both
     * write to it.
     */
    TextView titleView;

    /**
     * Shows the whole-book percentage through the R.string.progress format.
     */
    TextView progressView;

    /**
     * Shows the clock text. It is refreshed once a minute by ReadHandler.
     */
    TextView timeView;

    /**
     * The battery gauge. Its fill width is set in onBatteryChanged.
     */
    BatteryView batteryView;

    /**
     * Top download tip. onDownloadStart only reveals it while the menu is hidden, and opening the
     * menu hides it again.
     */
    TextView downloadTipView;

    /**
     * Bottom download tip. Unlike the top tip, it is shown whatever the menu state.
     */
    TextView downloadTipBottomView;

    /**
     * Applied to the in-text ad view when it is dismissed with the back key.
     */
    Animation exitAnimation;

    /**
     * Played when the in-text ad view is added to the container.
     */
    Animation enterAnimation;

    /**
     * Holds the bottom banner ad. It is hidden when bottom ads are off and repainted with the
     * theme background.
     */
    LinearLayout adBottomLayout;

    /**
     * Never read in the code here.
     */
    ViewGroup adContainer;

    /**
     * Parent of the last-page sticky ad view, which is added and removed for each chapter change.
     */
    ViewGroup overlayContainer;

    /**
     * Never read in the code here.
     */
    View extraView;

    /**
     * Visible only when the current page has a bookmark. Page changes, bookmark edits and
     * refreshBookmarkState keep it in step.
     */
    ImageView bookmarkIcon;

    /**
     * Format string for progressView, loaded from resources on first use.
     */
    private String progressFormat;

    /**
     * Bundle from onCreate. readSavedState reads it once and then clears it.
     */
    private Bundle savedState;

    /**
     * Created in onCreate and created again on demand if it is null when bookmarks are checked.
     */
    private BookmarkStore bookmarkStore;

    /**
     * Shared chapter cache. Its state is saved in onDestroy.
     */
    private TextChapterCache bookPresenter;

    /**
     * Created lazily by showTimeNow or cancelReadTimer. It carries both the clock tick and the
     * screen-sleep timeout.
     */
    private ReadHandler clockHandler;

    /**
     * 更新时间
     */
    private static class ReadHandler extends Handler {

        /**
         * Sent by showTimeNow through the literal 0, which has the same value as this constant.
         */
        private final static int UPDATE_TIME = 0;
        /**
         * Despite its name, this message lets the screen turn off: it arrives after 30 minutes
         * without interaction.
         */
        private final static int KEEP_SCREEN_ON = 1;
        /**
         * A weak reference lets the activity be collected while delayed messages are still queued.
         */
        private final WeakReference<BookReadController> handlerRef;

        ReadHandler(BookReadController presenter) {
            handlerRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the activity is gone, destroyed or finishing, so no view is
            // touched after teardown.
            BookReadController readController = handlerRef.get();
            if (readController == null || readController.isDestroyed() || readController.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case UPDATE_TIME:
                    // showTimeNow posts the next tick, so each tick keeps the one-minute loop
                    // going.
                    readController.showTimeNow();
                    break;
                case KEEP_SCREEN_ON:
                    readController.allowScreenOff();

                    break;
            }
        }
    }

    /**
     * Holds the current purchase flow. Each buy path replaces it with a new controller bound to a
     * different callback.
     */
    ChapterPayController payController;

    /**
     * Built once on first need and then reused on every later showTtsSwitchDialog call.
     */
    AlertDialog audioToTtsDialog;

    /**
     * 听书章节加载器
     */
    BookChapterLoader audioLoader;

    /**
     * 文字章节加载器
     */
    BookChapterLoader bookLoader;

    /**
     * 目录列表
     */
    List<TextChapterInfo> chapterInfos;

    /**
     * 当前章节的听书内容
     */
    AudioChapter audioChapter;

    /**
     * 给文字预加载使用
     */
    private ChapterBuyer preloader;

    /**
     * 听书内容
     */
    List<AudioChapter> audioChapters;
    /**
     * 跳转参数
     *
     * <p>章节的索引</p>
     */
    String chapterIndex;
    /**
     * 跳转参数
     *
     * <p>跳转来源</p>
     */
    String fromSource;
    /**
     * 章节的偏移位置
     */
    int chapterOffset = 0;

    /**
     * 章节听书的进度
     */
    long listenTime = 0;

    /**
     * Never read in the code here.
     */
    TextChapterCache.ChapterLoadListener loaderListener;

    /**
     * The in-text ad page, inflated once by showReadAdsTip. onBackPressed removes it when it is
     * visible.
     */
    View adView = null;

    /**
     * Ad slot inside adView. A single child means an ad is already loaded and ready to show.
     */
    private LinearLayout adViewLayout;

    /**
     * Process-wide flag that is true between onResume and onPause of any instance.
     */
    public static boolean isForeground = false;

    /**
     * Sticky ad shown below the last line of a chapter's last page. It is replaced on each chapter
     * change.
     */
    AdView stickAdView;

    /**
     * Cleared once recommendations open, so onHide no longer shows the end-of-book tips.
     */
    private boolean showEndTip = true;

    /**
     * 是否已显示首次阅读引导
     */
    boolean firstReadGuideShown = false;

    /**
     * Handle from AppContext.loadBottomAd. It is released in onDestroy.
     */
    private Object bottomAdHandle;

    /**
     * Starts the reader in text mode. CLEAR_TOP with SINGLE_TOP reuses an existing reader on top
     * of the stack, which then gets onNewIntent. The stored progress is rewritten only for offset
     * >= 0 and a chapter index that parses to more than 0. For example, a bookmark at chapter "3",
     * offset 120 saves text mode, chapter 3, offset 120. The index "0" from launchFromStart parses
     * to 0 and saves nothing.
     */
    private static void launchReader(Context context, Book book, String chapterIndex, int chapterOffset, String fromSource) {
        Intent is = new Intent(context, BookReadActivity2_.class);
        is.putExtra("book", book);
        is.putExtra("chapter.index", chapterIndex);
        is.putExtra("read.type", 1);
        is.putExtra("from", fromSource);

        is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        is.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A non-numeric index parses to -1 and fails this check, so the stored progress is left as
        // it is.
        if (chapterOffset >= 0 && NumberUtils.parseInt(chapterIndex, -1) > 0) {
            book.setReadType(Book.BOOK_READ_TYPE_READ);
            book.setReadTextChapterId(NumberUtils.parseInt(chapterIndex, -1));
            book.setReadTextChapterOffset(chapterOffset);
            BookManager.getInstance().saveBook(book);
        }

        context.startActivity(is);
    }

    /**
     * Reopens the book at a bookmark's chapter and character offset, so resolveChapterPosition
     * later picks up the offset just saved.
     */
    public static void launchFromBookmark(Context context, Book book, Bookmark bookmark) {
        launchReader(context, book, String.valueOf(bookmark.getChapterIndex()), bookmark.getOffset(), "from_bookmark_list");
    }

    /**
     * Opens a chapter at offset 0. A 0 offset with a valid index still overwrites the stored
     * offset with 0.
     */
    public static void launchFromChapter(Context context, Book book, String chapterIndex, String fromSource) {
        launchReader(context, book, chapterIndex, 0, fromSource);
    }

    /**
     * Passes index "0". That index fails launchReader's "> 0" test, so stored progress is not
     * touched.
     */
    public static void launchFromStart(Context context, Book book, final String fromSource) {
        launchFromChapter(context, book, String.valueOf(0), fromSource);
    }

    /**
     * Same as the text launch but with read type 2. No progress is saved here.
     */
    public static void startTtsReader(Context context, Book book, String chapterIndex, String fromSource) {
        Intent is = new Intent(context, BookReadActivity2_.class);
        is.putExtra("book", book);
        is.putExtra("chapter.index", chapterIndex);
        is.putExtra("read.type", 2);
        is.putExtra("from", fromSource);

        is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        is.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(is);
    }

    /**
     * 创建用于通知跳转的意图
     */
    public static Intent createNotificationIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", "from_notification");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }

    public static void startTtsFromStart(Context context, Book book, String fromSource) {
        startTtsReader(context, book, String.valueOf(0), fromSource);
    }

    /**
     * 启动听书阅读器
     */
    public static void launchAudio(final Context context, final Book book, final AudioChapter audioChapter, final String fromSource) {
        if (audioChapter == null) {
            return;
        }

        Intent is = new Intent(context, BookReadActivity2_.class);
        is.putExtra("book", book);
        is.putExtra("audio.chapter", audioChapter);
        is.putExtra("read.type", 2);
        is.putExtra("from", fromSource);

        is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        is.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(is);
    }

    /**
     * onCreate only prepares shared objects. The reader itself is set up by initReader from
     * onNewIntent, which then consumes the saved bundle kept here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;
        requestStoragePermission();

        bookmarkStore = new BookmarkStore();

        bookPresenter = TextChapterCache.getInstance(this);
        if (Build.VERSION.SDK_INT >= 11) {
            // Sets a window flag on API 11 and above, passing the same value as both flags and
            // mask.
            getWindow().setFlags(0x01000000, 0x01000000);
        }

        PageLayout.getInstance().init(getResources());

        // Marks the reader as live in preferences. The mark is cleared in onDestroy and before any
        // activity is started from here.
        setCrashFlag();
    }

    /**
     * A restored bundle overrides the book and read type taken from the intent. Clearing
     * savedState makes this apply only on the first initReader after recreation.
     */
    private void readSavedState() {
        if (savedState != null) {
            book = savedState.getParcelable("book");
            readType = savedState.getInt("read.type");
        }
        savedState = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setCrashFlag();

        // Read type defaults to 1 (text) when the intent has none.
        book = intent.getParcelableExtra("book");
        chapterIndex = intent.getStringExtra("chapter.index");
        fromSource = intent.getStringExtra("from");
        audioChapter = intent.getParcelableExtra("audio.chapter");
        readType = intent.getIntExtra("read.type", 1);

        // Must run before initReader, because loadBook uses the chapterIndex and chapterOffset it
        // resolves.
        resolveChapterPosition();

        Log.d("ReaderDebug", "onNewIntent: chapterId = " + chapterIndex + ", chapterOffset = " + chapterOffset);

        initReader();
    }

    /**
     * Resets the reader for the current book and read type, wires all listeners, then starts
     * loading. Text mode stops any player service and starts the 30-minute screen timer. Listen
     * mode stops the service only when it is not already playing the requested audio chapter, or
     * the requested TTS chapter for a book without audio, so playback that is already running
     * carries on.
     */
    void initReader() {
        setReaderMode(true);
        // Dropped so that next-chapter prepurchase starts fresh for the new book.
        preloader = null;
        readMenu.setVisibility(View.GONE);
        readMenu.setBookName(book.getName());
        // Runs after the book name is set from the intent. If a bundle is waiting, book and
        // readType may change here, and the code below uses the restored values.
        readSavedState();
        ReadTheme theme = ReaderConfig.getTheme();
        if (theme != null) {
            titleView.setTextColor(theme.getTextColor());
            progressView.setTextColor(theme.getTextColor());
            timeView.setTextColor(theme.getTextColor());
        }
        showTimeNow();
        bookmarkIcon.setVisibility(View.GONE);
        setCrashType(readType == 1);
        if (readType == 1) {
            bookView.setVisibility(View.VISIBLE);
            SleepTimerManager.getInstance().clearTimer();
            PlayerService.stopPlayerService();
            playerView.resetState();
            // Saves progress only if the text view is visible.
            recordReadProgress();
            startReadTimer();
        } else {
            if (audioChapter != null) {
                //需要播放语音型的章节
                if (!PlayerService.isPlayingAudioStatic(book, audioChapter)) {
                    //没有正在播放这章就直接关闭服务
                    PlayerService.stopPlayerService();
                    playerView.resetState();
                }
            } else if (TextChapter.isValidChapterIndex(chapterIndex) && !book.hasAudio()) {
                //需要播放文本章节的TTS
                if (!PlayerService.isPlayingChapterIndex(book, chapterIndex)) {
                    //没有正在播放这些章的TTS就直接关闭服务
                    PlayerService.stopPlayerService();
                    playerView.resetState();
                }
            }
        }
        readMenu.setOnFontChangedListener(new FontChangeListener(this));
        readMenu.setReadMenuViewInterface(new ReadMenuCallbacks(this));
        updateBottomAd();

        bookView.setOnPageFlipListener(this);
        bookView.setOnPayButtonClickListener(this);
        // The text view's listeners and chapter provider are set before loadBook so the first
        // load's callbacks reach this activity.
        bookView.setFlipMode(ReaderConfig.getFlipMode());
        bookView.setBook(book);
        bookView.setChapterProvider(new ChapterNavCallback(this));
        playerView.setJumper(this);
        playerView.setPlayerControllerClickListener(new ReaderMediaCallback(this));
        playerView.setBook(book);

        loadBook(false, false);
    }

    /**
     * Loads chapter data for the current readType. fromCache is true when called from a mode
     * switch, and then the player panel is toggled only if the player's visibility actually
     * changes. Text mode hides system bars and loads text. Listen mode shows the player and loads
     * playback from chapterIndex and chapterOffset. keepProgress and autoPlay are only passed on
     * to the play-start listener.
     */
    void loadBook(boolean fromCache, boolean keepProgress) {
        if (readType == 1) {
            updateSystemUi(false);
            UserSession.updateWindowState(this, true);
        } else {
            updateSystemUi(true);
            UserSession.updateWindowState(this, false);
        }

        // autoPlay holds only on a fresh load opened from detail, shelf, notification or shortcut
        // while the service is already playing.
        boolean autoPlay = !fromCache && StringUtils.isIn(fromSource, "from_book_detail", "from_bookshelf",
                "from_notification", "from_shortcut") && PlayerService.isServicePlaying();
        BookLoadListener orderInfoListener = new BookLoadListener(this);

        //加载书本数据

        bookLoader = new BookChapterLoader(this).setOrderInfoListener(orderInfoListener);
        if (readType == 1) {
            bookView.setVisibility(View.VISIBLE);
            // The player's visibility is taken before it is hidden, so a cached switch can tell
            // whether the player was actually on screen.
            int oldPlayerVisibility = playerView.getVisibility();
            playerView.setVisibility(View.GONE);
            bookView.setLoading(true);
            bookLoader.loadText(book, chapterIndex);

            if (!fromCache) {
                playerView.setPanelVisible(false);
            } else if (oldPlayerVisibility == View.VISIBLE) {
                playerView.setPanelVisible(false);
            }
        } else {
            bookView.setVisibility(View.GONE);
            // The same before-and-after check as the text branch: a cached switch opens the panel
            // only if the player was hidden.
            int oldPlayerVisibility = playerView.getVisibility();
            playerView.setVisibility(View.VISIBLE);

            if (!fromCache) {
                playerView.setPanelVisible(true);
            } else if (oldPlayerVisibility != View.VISIBLE) {
                playerView.setPanelVisible(true);
            }

            playerView.refreshPlayerControls();

            bookLoader.setPlayStartListener(new PlayStartListener(this, keepProgress, autoPlay, fromCache)).setAudioLoadListener(createAudioLoadListener(true));
            bookLoader.loadPlay(book, audioChapter, chapterIndex, chapterOffset);
        }
    }

    /**
     * Fills in where to start reading. The index comes from the intent, else from the stored book.
     * Offset and listen time come from stored progress, except for the two catalog sources and the
     * audio download source, which always start a chapter from 0.
     */
    void resolveChapterPosition() {
        // Runs before the null check, but returns at once itself when book is null.
        syncBookProgress();
        if (book == null) {
            return;
        }

        if (!TextChapter.isValidChapterIndex(chapterIndex)) {
            chapterIndex = String.valueOf(book.getReadTextChapterId());
        }

        if (!"from_book_text_catalog".equals(fromSource) && !"from_book_audio_catalog".equals(fromSource) && !"from_book_audio_download_complete".equals(fromSource)) {
            chapterOffset = book.getReadTextChapterOffset();
            listenTime = book.getListenTime();
        } else {
            chapterOffset = 0;
            listenTime = 0;
        }
    }

    /**
     * 更新用户进度实时信息
     */
    private void syncBookProgress() {
        if (book == null) {
            return;
        }

        Book bm = BookManager.getInstance().findBook(book.getBookId());
        if (bm != null) {
            int offset = bm.getReadTextChapterOffset();
            book.setReadType(bm.getReadType());
            book.setReadTextChapterId(bm.getReadTextChapterId());

            // Only fills chapterIndex when the caller supplied no valid index, so an explicit jump
            // target still wins.
            if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                chapterIndex = String.valueOf(bm.getReadTextChapterId());
            }

            book.setReadTextChapterOffset(offset);
            book.setListenAudioChapterId(bm.getListenAudioChapterId());
            book.setListenTime(bm.getListenTime());
            book.setVisibility(bm.getVisibility());
        }
    }

    /**
     * 检查下载
     */
    void playAudioChecked(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters, AudioChapter audioChapter, long listenTime) {
        PlayerService player = HMApp.getPlayerService();
        if (player == null) {
            return;
        }

        DialogHelper.DialogResultCallback dialogCallback = new AudioPlayCallback(this, player, book, chapterInfos, audioChapter, audioChapters, listenTime);

        boolean hasCache = ChapterFileStore.getInstance().isChapterDownloaded(audioChapter);
        if (hasCache) {
            dialogCallback.onResult(true);
        } else {
            DialogHelper.showCellularDialog(this, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, dialogCallback);
        }
    }

    /**
     * 检查语音合成
     */
    void playTextChapter(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters, TextChapter textChapter, int offset) {
        PlayerService player = HMApp.getPlayerService();
        if (player == null) {
            return;
        }

        final DialogHelper.DialogResultCallback cellDialogResultCallback = new TextPlayCallback(this, book, chapterInfos, audioChapters, textChapter, offset);

        AnchorItems.VoiceConfig currentVoice = player.getVoiceConfig();
        if (currentVoice != null && currentVoice.voice.isOffline()) {
            cellDialogResultCallback.onResult(true);
            return;
        }

        //非离线发音人，提示使用移动网络播放
        DialogHelper.showCellularDialog(this, R.string.play_audio_under_cellular_title,
                R.string.play_audio_under_cellular_message, cellDialogResultCallback);
    }

    /**
     * 通知服务读章节
     */
    void playServiceChapter(Book book, List<TextChapterInfo> chapterInfos, List<AudioChapter> audioChapters, TextChapter textChapter, int offset, boolean playStart) {
        PlayerService player = HMApp.getPlayerService();
        if (player == null) {
            return;
        }

        if (player.getVoiceConfig() == null) {
            //加载发音人
            runAfterCheck(new TextPlayTask(this, player, book, chapterInfos, audioChapters, textChapter, offset, playStart));
        } else {
            player.playText(book, chapterInfos, audioChapters, textChapter, offset, playStart);

            if (playStart) {
                playerView.refreshPlayerControls();
            } else {
                playerView.hideLoading();
                playerView.showPlayState();
            }
        }
    }

    /**
     * Loads the voice config and runs the given task from AnchorLoadCallback when loading ends.
     */
    private void runAfterCheck(Runnable runnable) {
        new VirtualAnchorModel().loadVoiceConfig(new AnchorLoadCallback(this, runnable), true);
    }

    /**
     * 根据章节的索引更新相对进度文字
     *
     * @param currentIndex 当前章节的索引
     */
    void updateProgressFromIndex(List<TextChapterInfo> chapterInfos, int currentIndex) {
        int size = ListUtils.size(chapterInfos);

        float chapterBaseProgress = 0;

        // An index past the list size, or an empty list, leaves the progress at 0.
        if (size > 0 && size >= currentIndex) {
            chapterBaseProgress = (currentIndex - 1) * 100 / size;
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }

        progressView.setText(String.format(progressFormat, chapterBaseProgress));

        readMenu.setChapterProgress(0);
    }

    /**
     * 根据章节的偏移更新相对文字
     */
    void updateProgressText(List<TextChapterInfo> chapterInfos, TextChapter textChapter, int offset) {
        float chapterBaseProgress = 0;
        float chapterSubProgress = 0;

        if (textChapter != null && !ListUtils.isEmpty(chapterInfos)) {
            // A chapter missing from the catalog counts as index 0.
            int index = 0;
            int size = chapterInfos.size();
            for (int i = 0; i < size; i++) {
                final TextChapterInfo chapterInfo = chapterInfos.get(i);
                if (chapterInfo == null) continue;

                if (textChapter.getChapterId() == chapterInfo.getChapterId()) {
                    index = i;
                    break;
                }
            }

            chapterBaseProgress = (index) * 100f / chapterInfos.size();
            // Makes sure pages are laid out before they are read, so getPages reflects the current
            // page size.
            textChapter.layoutPagesCheck();

            final List<TextChapter.PageInfo> pageInfos = textChapter.getPages();
            if (ListUtils.isEmpty(pageInfos)) {
                //没有页码
            } else {
                int pageCount = pageInfos.size();

                // Stays 1 when the offset lies past every page's end.
                int page = 1;
                for (int i = 0; i < pageCount; i++) {
                    TextChapter.PageInfo pageInfo = pageInfos.get(i);
                    if (pageInfo == null) continue;

                    // Finds the page holding the offset (endPosition is the next page's first
                    // offset). The first page counts as 0 and page i counts as i+1, so with 5
                    // pages, an offset on page index 2 gives 3 * 100 / 5 = 60 percent within the
                    // chapter.
                    if (offset < pageInfo.endPosition) {
                        if (i == 0) {
                            page = 0;
                        } else {
                            page = i + 1;
                        }
                        break;
                    }
                }
                // Forces the very start of the book to 0 percent. On the last chapter, the last
                // page, a chapter's only page too, is pushed to 100 percent.
                if (index == 0 && page == 1) {
                    page = 0;
                }
                if (index == size - 1 && offset >= pageInfos.get(pageCount - 1).startPosition) {
                    page = pageCount;
                }

                chapterSubProgress = page * 100f / pageCount;
            }

            chapterBaseProgress += chapterSubProgress / size;
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }

        progressView.setText(String.format(progressFormat, chapterBaseProgress));

        readMenu.setChapterProgress((int) chapterSubProgress);
    }

    /**
     * 刷新章节标题和书签的状态
     */
    final void refreshBookmarkState() {
        if (bookmarkStore == null) {
            bookmarkStore = new BookmarkStore();
        }

        showChapterTitle(currentChapter);

        final boolean hasBookmark = bookmarkStore.hasBookmark(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(hasBookmark ? View.VISIBLE : View.GONE);
    }

    public void showChapterName(TextChapterInfo chapterInfo) {
        if (book != null && chapterInfo != null) {
            String title = chapterInfo.getName();
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    /**
     * Uses the chapter's own name unless it is blank or equal to its HTML text. Then it tries the
     * in-memory catalog first and the stored catalog second, and keeps the raw name if neither has
     * a non-blank one.
     */
    public void showChapterTitle(TextChapter chapter) {
        if (book != null && chapter != null) {
            String title = chapter.getName();
            int chapterId = chapter.getChapterId();
            if (StringUtils.isBlank(title) || title.equals(chapter.htmlText())) {
                //当返回章节中没有名称时
                TextChapterInfo chapterInfo = null;
                if (ListUtils.isNotEmpty(chapterInfos)) {
                    chapterInfo = ListUtils.get(chapterInfos, new ChapterIdMatcher(this, chapterId));
                }

                if (chapterInfo == null) {
                    chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
                }

                if (chapterInfo != null && !StringUtils.isBlank(chapterInfo.getName())) {
                    titleView.setText(chapterInfo.getName());
                } else {
                    //将返回来章节名显示
                    titleView.setText(title);
                }
            } else {
                titleView.setText(title);
            }
        } else {
            titleView.setText("");
        }
    }

    /**
     * Shows the overlay at most once per activity instance, and never once the "first_read"
     * preference is set. The dismisser handles closing it.
     */
    public void showFirstReadGuide() {
        if (!PreferenceUtils.getInstance().getBoolean("first_read") && !firstReadGuideShown) {
            firstReadGuideShown = true;
            View guideView = View.inflate(this, R.layout.book_first_read_guide, null);
            container.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            guideView.setOnClickListener(new FirstReadTipDismisser(this));
        }
    }

    /**
     * The last argument to buyChapterIfNeeded is the negation of vip. The chapter navigation
     * callers pass readType == 1 as vip, so in text mode it is false.
     */
    void buyChapter(TextChapter textChapter, int chapterIndex, boolean vip, BookChapterLoader.OrderInfoListener chapterLoadedCallback, String from) {
        Logging.d("xxx", "buyBook: " + from);
        payController = new ChapterPayController(new PayChapterCallback(this, chapterLoadedCallback, textChapter));
        payController.buyChapterIfNeeded(this, this, book, textChapter, chapterIndex, !vip);
    }


    @Override
    public void onResume() {
        super.onResume();
        setCrashFlag();

        // In text mode the system bars follow the menu. The player always shows them.
        if (readType == 1) {
            updateSystemUi(readMenu.isMenuVisible());
        } else {
            updateSystemUi(true);
        }

        isForeground = true;
        // Runs on every resume, so the audio-to-TTS prompt comes back until its preference entry
        // is cleared.
        showTtsSwitchDialog();

        if (book != null) {
            if (2 == readType) {
                ActivityLogger.onPageStart("PAGE_BOOK_PLAY");
                HashMap<String, String> map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEvent("EVENT_OPEN_PALYER", map);
            } else {
                ActivityLogger.onPageStart("PAGE_BOOK_TEXT");
                HashMap<String, String> map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEventBegin("EVENT_INTO_WORDS_SHOW", map);
                map = new HashMap<>();
                map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEvent("EVENT_OPEN_WORDS", map);
            }
            // Brings the player view back in step with a service that kept playing while the
            // screen was away.
            if (PlayerService.isServicePlaying()) {
                playerView.restoreState();
            }
        }
    }

    /**
     * Saves progress, then broadcasts and flags a shelf refresh, so the shelf shows the new
     * position when the user returns to it.
     */
    @Override
    public void onPause() {
        isForeground = false;
        updateSystemUi(true);
        recordReadProgress();
        Intent intent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        BookShelfState.needRefresh = true;

        super.onPause();
        if (readType == 2) {
            if (book != null) {
                ActivityLogger.onPageEnd("PAGE_BOOK_PLAY");
            }
        } else {
            if (book != null) {
                ActivityLogger.onPageEnd("PAGE_BOOK_TEXT");
                ActivityLogger.onEventEnd("EVENT_INTO_WORDS_SHOW");
            }
        }
    }

    /**
     * Records which mode the user left in. The text view wins when the player is hidden, then
     * active audio, then active TTS. A book not yet on the shelf gets the add-to-shelf dialog
     * instead of an immediate finish.
     */
    final void exitReader() {
        if (book != null) {
            if (playerView.getVisibility() == View.GONE) {
                book.setReadType(Book.BOOK_READ_TYPE_READ);
            } else if (PlayerService.isAudioActive()) {
                book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
            } else if (PlayerService.isTtsActive()) {
                book.setReadType(Book.BOOK_READ_TYPE_TTS);
            }
        }
        if (book != null && !BookManager.getInstance().isInShelf(book.getBookId())) {
            showAddToShelfDialog();
        } else {
            finish();
        }
    }

    /**
     * Switches to listening from the current text position. readType becomes 2 and the screen
     * timeout message is dropped even if no chapter is open, but nothing is reloaded in that case.
     */
    final void switchToListenMode() {
        readType = 2;
        if (clockHandler != null) {
            clockHandler.removeMessages(ReadHandler.KEEP_SCREEN_ON);
        }
        if (book != null) {
            currentChapter = bookView.getCurrentChapter();
            if (currentChapter != null) {
                chapterIndex = currentChapter.getChapterIndex();
                // The offset comes from the stored book, which recordReadProgress keeps current,
                // not from the visible page.
                chapterOffset = book.getReadTextChapterOffset();
                listenTime = book.getListenTime();

                // Runs after readType is set to 2, since loadBook branches on it.
                loadBook(true, false);
                setCrashType(false);
                cancelReadTimer();
                allowScreenOff();
            }
        }
    }

    /**
     * Switches to text at the sentence the player was on. Playback is stopped, the start of the
     * player's current sentence becomes the text offset (negative values become 0), and the
     * player's text chapter becomes the target before loadBook runs with readType 1.
     */
    final void switchToTextMode() {
        showFirstReadGuide();
        startReadTimer();

        SleepTimerManager.getInstance().clearTimer();
        ActivityLogger.onPageEnd("PAGE_BOOK_PLAY");
        ActivityLogger.onPageStart("PAGE_BOOK_TEXT");
        HashMap<String, String> map = new HashMap<>();
        map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        ActivityLogger.onEventBegin("EVENT_INTO_WORDS_SHOW", map);
        map = new HashMap<>();
        map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        ActivityLogger.onEvent("EVENT_OPEN_WORDS", map);

        readType = 1;

        // The service is stopped before the sentence and chapter are read back from the player
        // view.
        PlayerService.stopPlayerService();
        recordReadProgress();
        int chapOffset = 0;
        final int[] sentence = playerView.getSentence();
        if (sentence != null) {
            chapOffset = sentence[0];
            if (chapOffset < 0) {
                chapOffset = 0;
            }
        }

        final TextChapter chapter = playerView.getCurrentTextChapter();
        if (chapter != null) {
            currentChapter = chapter;
            chapterIndex = currentChapter.getChapterIndex();
        }

        chapterOffset = chapOffset;

        loadBook(true, false);
        setCrashType(true);
    }

    /**
     * Hides the sticky ad while a flip is in progress. onScrollEnd and AdShowRunnable bring it
     * back.
     */
    @Override
    public void onFlipStart() {
        Logging.d("xxx", "onPageFlipStart");
        if (stickAdView != null) {
            stickAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes progress, title and bookmark icon after each page change. Progress is saved only
     * when the page or page count differs from the selected one.
     */
    @Override
    public void onPageChanged(int pageIndex, int pageCount, int selectIndex, int selectCount) {
        final TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter != null) {
            Log.d("ReaderDebug", "正在计算进度: " + textChapter.getChapterId() + ", offset: " + bookView.getCurrentStartPosition());
            updateProgressText(chapterInfos, textChapter, bookView.getCurrentStartPosition());
        }

        showChapterTitle(bookView.getCurrentChapter());
        if (bookmarkStore == null) {
            bookmarkStore = new BookmarkStore();
        }
        final boolean hasBookmark = bookmarkStore.hasBookmark(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(hasBookmark ? View.VISIBLE : View.GONE);

        if (pageIndex != selectIndex) {
            recordReadProgress();
        } else if (pageCount != selectCount) {
            recordReadProgress();
        }

        // Shows the sticky ad again after 600 ms once the last page of a chapter is reached.
        if (bookView.isLastPageOfChapter() && stickAdView != null) {
            stickAdView.postDelayed(new AdShowRunnable(this), 600);
        }
    }

    /**
     * On a chapter change this prepurchases upcoming chapters, then places a sticky ad below the
     * last line of the chapter's last page, if last-page ads are switched on. The ad's top = font
     * bottom metric + line originY + vertical padding, and its height is the screen height minus
     * that top minus twice the padding. For example, a bottom of 10, originY of 800, padding of 40
     * and height of 1920 gives top 850 and height 990.
     */
    @Override
    public void onChapterChanged(TextChapter chapter) {
        if (bookView != null && null != chapter) {
            showAdForChapter(chapter.chapterId);
            // 显示阅读页广告
            if (AppContext.instance == null || AppContext.instance.bookContentLastPageConfig == null
                    || AppContext.instance.bookContentLastPageConfig.getIfOpen() != 1) {
                return;
            }
            // The previous chapter's ad is removed first, so only one sticky ad is ever attached.
            if (stickAdView != null) {
                overlayContainer.removeView(stickAdView);
                bookView.setStickADView(null);
            }

            final List<TextChapter.PageInfo> pages = chapter.getPages();
            if (ListUtils.isEmpty(pages)) {
                return;
            }
            final TextChapter.PageInfo pageInfo = pages.get(pages.size() - 1);
            if (pageInfo != null) {
                final TextChapter.LineInfo[] lines = pageInfo.lines;
                if (lines == null || lines.length == 0) {
                    return;
                }
                // Finds the last non-null line before the first null slot in the fixed-size line
                // array. If every slot is filled, the last slot is used.
                int lastVisibleIndex = lines.length - 1;
                for (int j = 0; j < lines.length; j++) {
                    if (lines[j] == null) {
                        lastVisibleIndex = j - 1;
                        break;
                    }
                }
                // A null first slot gives -1, which falls back to slot 0. That slot is null too,
                // so the null check below skips the ad.
                final TextChapter.LineInfo line = lines[lastVisibleIndex >= 0 ? lastVisibleIndex : 0];
                if (line != null) {
                    final Paint paint = ReaderConfig.getTextPaint();
                    float offsetOfLastLine = paint != null ? paint.getFontMetrics().bottom : 0;
                    final int paddingVertical = (int) getResources().getDimension(R.dimen.book_page_padding_vertical);
                    final int paddingHorizontal = (int) getResources().getDimension(R.dimen.book_page_padding_horizontal);
                    final int top = (int) (offsetOfLastLine + (line.originY + paddingVertical));

                    final DisplayMetrics dm = getResources().getDisplayMetrics();
                    final int height = dm.heightPixels - top - paddingVertical * 2;

                    final int contentWidth = CommonUtils.getScreenWidth(this) - paddingHorizontal * 2;
                    Logging.d("xxx", "adWidth:" + contentWidth + ", adHeight:" + height);

                    stickAdView = AppContext.loadLastPageAd(this, contentWidth, height, new LastPageAdLoadListener(this, contentWidth, height, top, paddingHorizontal, dm, paddingVertical));

                    // Added invisible. It appears only when a scroll ends, or after the delay, on
                    // a last page.
                    if (stickAdView != null) {
                        overlayContainer.addView(stickAdView);
                        stickAdView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollEnd() {
        Logging.d("xxx", "onPageFlipCancel");
        if (stickAdView != null) {
            if (bookView.isLastPageOfChapter()) {
                stickAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新章导航按钮
     */
    void updateChapterNavigation(int currentChapterId) {
        try {
            if (ListUtils.isEmpty(chapterInfos)) {
                return;
            }

            int size = chapterInfos.size();
            boolean previousEnabled = false;
            boolean nextEnabled = false;

            int index = 0;
            for (int i = 0; i < size; i++) {
                final TextChapterInfo chapterInfo = chapterInfos.get(i);
                if (chapterInfo == null) continue;

                if (currentChapterId == chapterInfo.getChapterId()) {
                    index = i;
                    break;
                }
            }
            if (index > 0) {
                previousEnabled = true;
            }

            if (index < size - 1) {
                nextEnabled = true;
            }

            readMenu.setChapterButtonsEnabled(previousEnabled, nextEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下一章
     */
    public void goNextChapter(boolean vip) {
        final TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null || ListUtils.isEmpty(chapterInfos)) {
            return;
        }

        int size = chapterInfos.size();
        int index = 0;
        // The loop stops before the last entry, so the last chapter never matches. index then
        // stays 0, and 0 also means "not found", since any match yields at least 1.
        for (int i = 0; i < size - 1; i++) {
            final TextChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo == null) continue;

            if (textChapter.getChapterId() == chapterInfo.getChapterId()) {
                index = i + 1;
                break;
            }
        }

        if (index == 0) {
            //最后一章了
            return;
        }

        final TextChapterInfo chapterInfo = chapterInfos.get(index);
        final int chapterId = chapterInfo.getChapterId();

        updateChapterNavigation(chapterId);

        // The next entry's index string, parsed to an int (-1 if not numeric), is what openChapter
        // gets as its second argument.
        final int chapterOffset = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
        if (vip) {
            final TextChapter currentChapter = bookView.getCurrentChapter();
            if (currentChapter != null) {
                final int pageIndex = bookView.getCurrentPageIndex();
                final int pageCount = currentChapter.getPagesCount();
                final TextChapter textChapterByChapterId = bookView.getChapter(chapterId);
                if (textChapterByChapterId != null && textChapterByChapterId != currentChapter && pageIndex == pageCount - 1) {
                    if (TextChapter.isPayChapter(book, textChapterByChapterId)) {
                        buyChapter(textChapterByChapterId, chapterOffset, readType == 1, new ChapterOrderCallback(this), "nextChapter");
                    }
                }
            }
        }
        bookView.openChapter(chapterId, chapterOffset);
    }

    /**
     * 上一章
     */
    void goPreviousChapter(boolean vip) {
        final TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null || ListUtils.isEmpty(chapterInfos)) {
            return;
        }

        int size = chapterInfos.size();
        int index = Integer.MAX_VALUE;
        // Starting at 1 means the first chapter never matches, so MAX_VALUE marks "first chapter
        // or not found".
        for (int i = 1; i < size; i++) {
            final TextChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo == null) continue;

            if (textChapter.getChapterId() == chapterInfo.getChapterId()) {
                index = i - 1;
                break;
            }
        }

        if (index == Integer.MAX_VALUE) {
            //第一章了
            return;
        }

        final TextChapterInfo chapterInfo = chapterInfos.get(index);
        final int chapterId = chapterInfo.getChapterId();
        final int chapterOffset = 1;

        updateChapterNavigation(chapterId);
        if (vip) {
            final TextChapter currentChapter = bookView.getCurrentChapter();
            if (currentChapter != null) {
                final int pageIndex = bookView.getCurrentPageIndex();
                final TextChapter textChapterByChapterId = bookView.getChapter(chapterId);
                if (pageIndex == 0 && textChapterByChapterId != null && textChapterByChapterId != currentChapter) {
                    if (TextChapter.isPayChapter(book, textChapterByChapterId)) {
                        final int chapterIndex = NumberUtils.parseInt(textChapterByChapterId.getChapterIndex(), -1);
                        if (chapterIndex != -1) {
                            buyChapter(textChapterByChapterId, chapterIndex, readType == 1, new ChapterOrderRefreshCallback(this), "previousChapter");
                        }
                    }
                }
            }
        }
        bookView.openChapter(chapterId, chapterOffset);
    }

    /**
     * 听书加载回调监听器
     */
    private BookChapterLoader.AudioLoadListener createAudioLoadListener(boolean playStart) {
        return new AudioLoadListener(this, playStart);
    }

    /**
     * Updates the player for a chapter change reported by playback. A text chapter is just handed
     * to the view. An audio chapter clears the text and lyrics and loads the chapter with its own
     * loader, without starting playback. Player state 2 with a visible player also brings up the
     * audio-to-TTS prompt.
     */
    protected void switchChapter(TextChapter textChapter, AudioChapter audioChapter, boolean playerVisible, int state) {
        if (textChapter != null) {
            //显示文字章节内容
            playerView.setTextChapter(textChapter);
        } else {
            //显示听书章节进度
            this.audioChapter = audioChapter;
            playerView.setAudioChapter(audioChapter);
            playerView.setTextChapters(null);
            playerView.setLrc(null);

            audioLoader = new BookChapterLoader(this);
            audioLoader.setAudioLoadListener(createAudioLoadListener(false));
            audioLoader.loadAudio(book, audioChapter, chapterInfos);
        }

        if (playerVisible) {
            playerView.refreshPlayerControls();
            //显示听书切TTS的提示
            if (state == 2) {
                showTtsSwitchDialog();
            }
        }
    }

    /**
     * The time and duration are set only when a duration is known. The sentence is highlighted
     * only when both the begin offset and the sentence offset are non-negative.
     */
    void updatePlayerProgress(int duration, int currentPosition, int progress, int beginOffset,
            int sentenceOffset, int length) {
        playerView.setProgress(progress);
        playerView.refreshPlayerControls();
        if (duration > 0) {
            playerView.setProgressTime(currentPosition);
            playerView.setDuration(duration);
        }

        if (beginOffset >= 0 && sentenceOffset >= 0) {
            final int[] sentenceInfo = new int[]{beginOffset, sentenceOffset};
            playerView.highlightSentence(sentenceInfo, true);
            playerView.refreshPlayerControls();
        }
    }

    @Override
    protected void onPlayStateChanged(final int playerState) {
        switch (playerState) {
            // State 3 also refreshes the anchor display from the service's current voice config,
            // or from null when no service is bound.
            case 3:
                playerView.refreshPlayerControls();
                final PlayerService player = HMApp.getPlayerService();
                final AnchorItems.VoiceConfig voiceConfig = player == null ? null : player.getVoiceConfig();
                playerView.setAnchor(voiceConfig);
                break;
            case 4:
                playerView.refreshPlayerControls();
                break;
            default:
                playerView.setPlayImage();
        }
    }

    /**
     * Any key restarts the 30-minute screen timer in text mode. Volume keys flip pages and are
     * consumed only with volume flipping enabled, the menu hidden and the text view visible. The
     * menu key toggles the menu whenever the player is hidden.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (readType == 1) {
            startReadTimer();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible() && bookView.getVisibility() == View.VISIBLE) {
                    goPreviousPage(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible() && bookView.getVisibility() == View.VISIBLE) {
                    goNextPage(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (playerView.getVisibility() != View.VISIBLE) {
                    updateMenuState(!readMenu.isMenuVisible(), true);
                    updateSystemUi(readMenu.isMenuVisible());
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 菜单显示时露出系统栏，隐藏时进入沉浸模式
     */
    private void updateSystemUi(boolean show) {
        try {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(show ? View.SYSTEM_UI_FLAG_VISIBLE
                        : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT > 11) {
                decorView.setSystemUiVisibility(show ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } catch (Exception e) {
        }
    }

    void onMenuVisibilityChanged(boolean visible) {
        updateSystemUi(visible);
    }

    boolean isCurrentChapterId(int chapterId) {
        final TextChapter chapter = bookView.getCurrentChapter();
        return chapter != null && chapter.getChapterId() == chapterId;
    }


    /**
     * Request code 2 is the only code used here.
     */
    private void requestStoragePermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }

    /**
     * 第一章提示
     */
    void showFirstChapterTip() {
        showToast(R.string.first_chapter);
    }

    /**
     * 音频更改
     */
    void onAudioUrlChanged(String audioUrl) {
        if (audioChapter == null || audioUrl == null ||
                !audioUrl.equals(audioChapter.absoluteAudioUrl())) {
            return;
        }

        playerView.setAudioChapter(audioChapter);
    }

    public void onAudioLoadFailed() {
        showPlayerError(true);
    }

    /**
     * 在听书控件上显示错误
     */
    private void showPlayerError(boolean showError) {
        playerView.showPlayState();
        playerView.hideLoading();
        if (showError) {
            showErrorToast("加载主播失败");
        }
    }

    /**
     * 提示已经是最后一章
     */
    void showEndOfBook(boolean isTextMode) {
        if (isTextMode) {
            if (Book.isEnd(book)) {
                showToast(R.string.last_chapter);
            } else if (Book.isSerialize(book)) {
                showToast(R.string.serial_last_chapter);
            }
        } else {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.book_audio_is_over);
            dialog.setCenterButton(R.string.i_know);
            dialog.show();

            playerView.setPlayImage();
        }
    }

    /**
     * The handle of a loaded ad is kept so onDestroy can release it.
     */
    public void updateBottomAd() {
        if (AppContext.isBottomAdEnabled()) {
            adBottomLayout.setVisibility(View.VISIBLE);
            bottomAdHandle = AppContext.loadBottomAd(this, R.id.bottomAdView, null);
        } else {
            adBottomLayout.setVisibility(View.GONE);
        }
    }

    private void showAddToShelfDialog() {
        int mRightColor = getResources().getColor(R.color.dialog_right_btn_color);
        int mLeftColor = getResources().getColor(R.color.dialog_left_btn_color);
        AlertDialog mAlertDialog = new AlertDialog(this);
        mAlertDialog.setMessage(R.string.add_to_bookshelf_tip);
        mAlertDialog.setLeftButton(getString(R.string.do_not_add), mLeftColor, new ExitConfirmListener(this));
        mAlertDialog.setRightButton(getString(R.string.add_to_bookshelf), mRightColor, new BookRestoreConfirmListener(this));
        mAlertDialog.show();
    }

    /**
     * Scales the level to the gauge width less 8 pixels. For example, level 50 of scale 100 on a
     * 48-pixel view gives 50 * 40 / 100 = 20. With no "scale" extra, 100 is assumed.
     */
    void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);

        if (batteryView != null) {
            int wLevel = level * (batteryView.getLayoutParams().width - 4 - 4) / scale;

            batteryView.setLevel(wLevel);
        }
    }

    final void applyBackgroundColor() {
        if (adBottomLayout != null) {
            int color = ReaderConfig.getTheme().getBackgroundColor();
            adBottomLayout.setBackgroundColor(color);
        }
    }

    /**
     * Shows the in-text ad page only when its config is switched on. The page is inflated once and
     * its slide tag follows the theme name. An ad already loaded into the slot is shown with the
     * enter animation. Otherwise an ad load starts and the tip row gets a touch listener that
     * hides it.
     */
    final void showReadAdsTip() {
        if (AppContext.instance == null || null == AppContext.instance.getBookContentConfig()
                || AppContext.instance.getBookContentConfig().getIfOpen() != 1) {
            return;
        } else {
            if (adView == null) {
                adView = View.inflate(this, R.layout.book_read_ads, null);
            }
            adViewLayout = (LinearLayout) adView.findViewById(R.id.adViewLayout);
            //广告提示
            LinearLayout readAdsTipLayout = (LinearLayout) adView.findViewById(R.id.read_ads_tip_layout);
            ImageView slideTag = (ImageView) adView.findViewById(R.id.slide_tag);

            if (ReaderConfig.getTheme() != null) {
                int backgroundColor = ReaderConfig.getTheme().getBackgroundColor();
                adView.setBackgroundColor(backgroundColor);
            }
            if ("blue".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_blue);
            } else if ("white".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_white);
            } else if ("yellow".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_yellow);
            } else if ("green".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_green);
            } else if ("night".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_night);
            } else if ("dark_blue".equals(ReaderConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_big_blue);
            }

            if (adViewLayout != null && adViewLayout.getChildCount() == 1) {
                adView.setVisibility(View.VISIBLE);
                container.addView(adView);
                adView.startAnimation(enterAnimation);
            } else {
                AppContext.loadContentAd(this, new BookDefaultListener(this));
                readAdsTipLayout.setOnTouchListener(new AdTouchHideListener(this));
            }
        }
    }

    /**
     * A page is an ad slot when page % interval == start. For example, start 2 and interval 5 mark
     * pages 2, 7 and 12. An interval of 0, a missing app context or any exception (a null config
     * included) yields false.
     */
    boolean isAdPosition(int page) {
        boolean isAd = false;
        try {
            if (AppContext.instance != null) {
                int start = AppContext.instance.getBookContentConfig().getStart();
                int interval = AppContext.instance.getBookContentConfig().getInterval();
                if ((interval != 0) && ((page % interval) == start)) {
                    isAd = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAd;
    }

    /**
     * 翻页模式的改变监听
     *
     * @param flipMode 翻页模式
     */
    void onFlipModeChanged(int flipMode) {
        Log.d("ReaderDebug", "接收到flip_modegu");

        bookView.setFlipMode(flipMode);
    }

    /**
     * Skipped during a flip. The progress sent is the page's start as a percentage of its end:
     * start 900 and end 1200 give 75. A missing page gives 0.
     */
    void openFeedback() {
        if (bookView.isFlipping()) {
            return;
        }

        final TextChapter chapter = bookView.getCurrentChapter();
        if (chapter == null) {
            return;
        }

        final TextChapter.PageInfo pageInfo = chapter.getPage(bookView.getCurrentPageIndex());
        int progress = 0;
        if (pageInfo != null) {
            progress = (int) (pageInfo.startPosition * 100.0f / pageInfo.endPosition);
        }

        FeedbackDialog.newInstance(book, String.valueOf(chapter.getChapterId()), chapter.getName(), progress, pageInfo).setCallback(new FeedbackSuccessCallback(this)).show(getSupportFragmentManager(), "");
    }

    /**
     * Clears the stored feedback fields before the success toast.
     */
    public void onFeedbackSuccess() {
        PreferenceUtils.getInstance().putString("feed_book_error", "");
        PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
        PreferenceUtils.getInstance().putString("feed__book_error_index", "");
        showTypedToast(getString(R.string.read_feed_success), 1);
    }

    public void onFeedbackFailed(String error) {
        showTypedToast(error, 2);
    }

    /**
     * Linear match by chapter id. Null entries are skipped, and null is returned when nothing
     * matches.
     */
    private static TextChapterInfo findChapterInfo(TextChapter chapter, List<TextChapterInfo> chapterInfos) {
        if (chapter == null || ListUtils.isEmpty(chapterInfos)) {
            return null;
        }

        for (TextChapterInfo chapterInfo : chapterInfos) {
            if (chapterInfo == null) {
                continue;
            }

            if (chapterInfo.getChapterId() == chapter.getChapterId()) {
                return chapterInfo;
            }
        }

        return null;
    }

    /**
     * Bookmarks the start of the current page, or offset 0 when no page is known. The total is the
     * chapter's content length. The name falls back to the catalog name under the same rule as
     * showChapterTitle. The sentence at the offset becomes the label when there is one.
     */
    void addBookmark() {
        final TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            final TextChapter.PageInfo currentPage = bookView.getCurrentPage();
            final int position;
            if (currentPage != null) {
                position = currentPage.startPosition;
            } else {
                position = 0;
            }
            final int chapterTotal = chapter.content().length();

            Bookmark bookmark = new Bookmark();
            bookmark.setBookId(book.getBookId());
            bookmark.setChapterIndex(NumberUtils.parseInt(chapter.getChapterIndex(), -1));
            String chapterName = chapter.getName();
            if (StringUtils.isBlank(chapterName) || chapterName.equals(chapter.htmlText())) {
                final TextChapterInfo chapterInfo = findChapterInfo(chapter, chapterInfos);
                if (chapterInfo != null && !StringUtils.isBlank(chapterInfo.getName())) {
                    chapterName = chapterInfo.getName();
                }
            }
            bookmark.setChapterName(chapterName);
            bookmark.setOffset(position);
            bookmark.setTotal(chapterTotal);
            String sentence = chapter.getSentenceByOffset(position);
            if (sentence != null) {
                bookmark.setLabel(sentence);
            }
            Logging.d(TAG, bookmark.toString());
            bookmarkStore.addBookmark(bookmark);
            if (bookmarkIcon != null) {
                bookmarkIcon.setVisibility(View.VISIBLE);
            }
            showToast(R.string.add_bookmark_success, 1);
        }
    }

    /**
     * Removes every bookmark of this book that matches the current page, then hides the icon.
     */
    void removeBookmark() {
        final TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            bookmarkStore.removeBookmarks(book.getBookId(), chapter.getPage(bookView.getCurrentPageIndex()));
            bookmarkIcon.setVisibility(View.GONE);
            showToast(R.string.delete_bookmark_success, 1);
        }
    }

    /**
     * Stops with a message when storage is short. A saved flow message whose app is installed, or
     * whose package is a valid download, opens its own dialog, but only with its download switch
     * set to 1. Every other case, including a missing message or any exception, opens the chapter
     * download dialog.
     */
    final void downloadFlowApp() {
        if (!FileUtils.hasEnoughStorageSpace()) {
            //提示sd卡空间不足
            new AlertDialog(this).setMessage(R.string.not_enough_storage_space).setCenterButton(R.string.i_know).show();
            return;
        }

        boolean showFlowDialog = false;
        try {
            FlowMsg flowMsg = FlowMsgHelper.parse(FlowMsgHelper.loadSaved());
            if (flowMsg != null) {
                final String downloadUrl = FlowMsgHelper.getDownloadUrl(flowMsg);
                final String apkSavedPath = FlowMsgHelper.getDownloadPackage(flowMsg);
                final boolean validApk = DownloadPageUtils.shouldOpenDownloadPage(this, downloadUrl, apkSavedPath);
                boolean appInstalled = IflyHelper.isInstalled(this, flowMsg.getFlowAppPackageName());
                if (validApk || appInstalled) {
                    if (flowMsg.getDownloadWordIsOpen() == 1) {
                        FlowDialogUtils.show(this, flowMsg, appInstalled, validApk, apkSavedPath, null);
                    } else {
                        showFlowDialog = true;
                    }
                } else {
                    showFlowDialog = true;
                }
            } else {
                showFlowDialog = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFlowDialog = true;
        }

        if (showFlowDialog) {
            showFlowDialog();
        }
    }

    ChapterDownloadFragment flowDialog;

    /**
     * 显示章节下载框
     */
    private void showFlowDialog() {
        final TextChapter currentChapter = bookView.getCurrentChapter();
        if (currentChapter != null) {
            flowDialog = ChapterDownloadFragment.newInstance(this, book, chapterInfos, currentChapter, 10000, new ChapterEventListener(this));
            flowDialog.show(getSupportFragmentManager(), "");

            if (!book.isVt9Book()) {
                try {
                    ActivityLogger.logChapterDownload(book.getBookId(), "1", String.valueOf(currentChapter.getChapterId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The top tip appears only when the menu is closed. The bottom tip always appears.
     */
    @Override
    public void onDownloadStart(int total) {
        if (downloadTipView.getVisibility() != View.VISIBLE && !readMenu.isMenuVisible()) {
            downloadTipView.setVisibility(View.VISIBLE);
        }
        downloadTipView.setText(getString(R.string.downloading_book));
        if (downloadTipBottomView.getVisibility() != View.VISIBLE) {
            downloadTipBottomView.setVisibility(View.VISIBLE);
        }
        downloadTipBottomView.setText(getString(R.string.downloading_book));
    }

    @Override
    public void onDownloadCompleted() {
        downloadTipView.setVisibility(View.GONE);
        downloadTipBottomView.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadProgress(String bookId, int downloadType, int downloadCount, int errorCount, int remaining) {

    }

    @Override
    public void onDownloadAborted() {
        downloadTipView.setVisibility(View.GONE);
        downloadTipBottomView.setVisibility(View.GONE);
    }

    /**
     * Night mode uses the night tip instead of a toast. A book marked both finished and serialized
     * gets both messages.
     */
    final void showEndTips() {
        if (ReaderConfig.isNightMode(this)) {
            if (Book.isEnd(book)) {
                showNightTip(R.string.last_chapter, 3);
            }
            if (Book.isSerialize(book)) {
                showNightTip(R.string.serial_last_chapter, 3);
            }
        } else {
            if (Book.isEnd(book)) {
                showToast(R.string.last_chapter, 3);
            }
            if (Book.isSerialize(book)) {
                showToast(R.string.serial_last_chapter, 3);
            }
        }
    }

    /**
     * When a flip ends, this handler opens the menu and shows the system bars.
     */
    @Override
    public void onFlipEnd() {
        updateMenuState(true, true);
        updateSystemUi(true);
    }

    /**
     * Paired with allowScreenOff. startReadTimer sets the flag and the KEEP_SCREEN_ON message or
     * onDestroy clears it.
     */
    private void keepScreenOn() {
        Logging.d("keepScreenON", "open");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        Logging.d("keepScreenON", "close");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Passes the sleep timer's current duration so the icon shows both timer and speed.
     */
    public void applyReadSpeed(int speed) {
        playerView.updateTimerIcon(SleepTimerManager.getInstance().getDuration(), speed);
    }

    public void resetPlayerSpeed() {
        playerView.updateTimerIcon(SleepTimerManager.getInstance().getDuration(), 0);
    }

    /**
     * Returns the chapter id itself when this book's catalog holds it. Otherwise it returns the
     * stored catalog's int index for that id. A null book id gives -1.
     */
    public int getChapterIdForBook(final String bookId, final boolean vt9Book, int chapterId) {
        if (bookId == null) {
            return -1;
        }

        if (chapterInfos != null && book != null && bookId.equals(book.getBookId())) {
            for (TextChapterInfo chapterInfo : chapterInfos) {
                if (chapterInfo == null) {
                    continue;
                }

                if (chapterId == chapterInfo.getChapterId()) {
                    return chapterInfo.getChapterId();
                }
            }
        }

        return TextChapterInfoHelper.getInstance().getIntChapterIndex(bookId, vt9Book, chapterId);
    }

    @Override
    public void onPayChapterClick(TextChapter chapter) {
        showPayDialog(chapter);
    }

    /**
     * Only paid chapters of a known book start a purchase. The index comes from the stored
     * catalog, and the last argument is true.
     */
    private void showPayDialog(TextChapter chapter) {
        if (book != null && chapter != null) {
            if (TextChapter.isPayChapter(book, chapter)) {
                payController = new ChapterPayController(new OrderChapterCallback(this));
                final int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book.isVt9Book(), chapter.getChapterId());
                payController.buyChapterIfNeeded(this, this, book, chapter, chapterIndex, true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved without a book, so readSavedState then keeps the intent's values.
        if (book != null) {
            outState.putParcelable("book", book);
            outState.putInt("read.type", readType);
        }
    }

    /**
     * Only the text view's chapter is saved, on the single-task executor, and only while that view
     * is visible.
     */
    private void recordReadProgress() {
        if (bookView.getVisibility() == View.VISIBLE) {
            final TextChapter chapter = bookView.getCurrentChapter();
            CommonExecutor.executeSingle(new SaveReadProgressTask(this, chapter));
        }
    }

    /**
     * Pending clock and timeout messages are cleared first, so none can arrive during teardown.
     * The crash flag is cleared after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        clockHandler.removeCallbacksAndMessages(null);
        allowScreenOff();
        bookPresenter.saveState(this);
        AppContext.destroyAd(bottomAdHandle);
        super.onDestroy();

        clearCrashFlag();

        playerView.resetState();
    }

    /**
     * Moves back one page within the chapter. On the first page, a chapter that the stored catalog
     * reports through hasChapter triggers the start-of-book tip. Any other chapter steps to the
     * previous one.
     */
    private void goPreviousPage(boolean vip) {
        if (currentChapter == null) {
            return;
        }

        if (bookView == null) {
            return;
        }

        final int pageIndex = bookView.getCurrentPageIndex();
        if (bookView.getCurrentChapter() == null) {
            return;
        }

        if (pageIndex > 0) {
            int chapterId = bookView.getCurrentChapter().getChapterId();
            int offsetId = pageIndex - 1;
            bookView.jumpToPage(chapterId, offsetId);
        } else {
            if (TextChapterInfoHelper.getInstance().hasChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {
                onPrevBoundaryHit(-1);
            } else {
                int oldChapterId = bookView.getCurrentChapter().getChapterId();
                goPreviousChapter(vip);
                // The page is set to the last page only when the previous chapter is current after
                // the call. While it is still loading, the page is left as it is.
                if (bookView.getCurrentChapter() != null && bookView.getCurrentChapter().getChapterId() != oldChapterId) {
                    int chapterId = bookView.getCurrentChapter().getChapterId();
                    int offsetId = bookView.getCurrentChapter().getPagesCount() - 1;
                    bookView.jumpToPage(chapterId, offsetId);
                }
            }
        }
    }

    /**
     * Moves forward one page, or at a chapter's last page either raises the end-of-book handling
     * for the catalog's last chapter or opens the next one.
     */
    private void goNextPage(boolean vip) {
        if (currentChapter == null) {
            return;
        }

        if (bookView == null || bookView.getCurrentChapter() == null) {
            return;
        }

        int pageCount = bookView.getCurrentChapter().getPagesCount();
        int pageIndex = bookView.getCurrentPageIndex();

        if (pageIndex < pageCount - 1) {
            int chapterId = bookView.getCurrentChapter().getChapterId();
            int offsetId = pageIndex + 1;
            bookView.jumpToPage(chapterId, offsetId);
        } else {
            if (TextChapterInfoHelper.getInstance().isLastChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {
                onNextBoundaryHit(-1);
            } else {
                goNextChapter(vip);
            }
        }
    }

    /**
     * Volume key releases are consumed when volume flipping is on and the menu is hidden.
     * Otherwise they fall through to the default handling.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible()) {
                    handled = true;
                    break;
                }
                // 未拦截音量键时交给系统处理
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Back closes things in priority order: the in-text ad page first, then the menu, and only
     * then the reader.
     */
    @Override
    public void onBackPressed() {
        if (null != adView && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
            adView.setAnimation(exitAnimation);
            container.removeView(adView);
        } else if (readMenu.isMenuVisible()) {
            updateMenuState(false, true);
            updateSystemUi(false);
        } else {
            exitReader();
        }
    }

    /**
     * 更新阅读器菜单的展开和折叠状态
     *
     * @param show 是否要显示菜单
     */
    private void updateMenuState(boolean show, boolean animate) {
        if (bookView.getVisibility() == View.VISIBLE && readMenu != null) {
            if (show) {
                if (readMenu.getParent() == null) {
                    container.addView(readMenu);
                }

                if (book != null && bookView.getCurrentChapter() != null) {
                    updateChapterNavigation(bookView.getCurrentChapter().getChapterId());
                } else {
                    readMenu.setChapterButtonsEnabled(false, false);
                }

                if (book != null) {
                    readMenu.setOnlineBook("1".equals(book.getChargeSys()));
                }

                final TextChapter chapter = bookView.getCurrentChapter();
                if (chapter != null) {
                    final int pagesCount = chapter.getPagesCount();
                    if (pagesCount > 0) {
                        final int percent = bookView.getCurrentPageIndex() * 100 / pagesCount;
                        readMenu.setChapterProgress(percent);
                    }
                }

                readMenu.showMenu();
                if (downloadTipView.getVisibility() == View.VISIBLE) {
                    downloadTipView.setVisibility(View.GONE);
                }
            } else {
                readMenu.hideMenu(animate);
            }
        }
    }

    /**
     * 显示当前时间
     */
    private void showTimeNow() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        final String curTime = TIME_FORMAT.format(date);
        timeView.setText(curTime);
        if (clockHandler == null) {
            clockHandler = new ReadHandler(this);
        }
        clockHandler.sendEmptyMessageDelayed(0, 60 * 1000);
    }

    /**
     * Prepurchases up to five chapters after the given one (index + 1 to index + 5, capped at the
     * catalog end). This needs a book, a network connection and the chapter in the catalog. The
     * buyer is created once and reused until initReader resets it.
     */
    private void showAdForChapter(int chapterId) {
        if (book == null || !IflyHelper.isConnectNetwork(this)) {
            return;
        }

        if (ListUtils.isEmpty(chapterInfos)) {
            return;
        }

        int index = -1;
        int size = chapterInfos.size();
        for (int i = 0; i < size; i++) {
            final TextChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo == null) {
                continue;
            }

            if (chapterId == chapterInfo.getChapterId()) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            return;
        }

        final int total = 6;
        final List<TextChapterInfo> chapterInfosForPreload = new ArrayList<>();
        final int end = Math.min(index + total, size);
        for (int i = index + 1; i < end; i++) {
            final TextChapterInfo chapterInfo = chapterInfos.get(i);
            chapterInfosForPreload.add(chapterInfo);
        }

        if (!ListUtils.isEmpty(chapterInfosForPreload)) {
            if (preloader == null) {
                preloader = new ChapterBuyer(book, false);
            }
            preloader.purchaseChapters(chapterInfosForPreload);
        }
    }

    /**
     * Shows the audio-to-TTS prompt when the stored book id matches the current book. The chapter
     * index is bound to the listener only when the dialog is first built, so later calls reuse
     * that first index.
     */
    private void showTtsSwitchDialog() {
        final Book currentBook = BookInfoStore.getInstance().getCurrentBook();
        final String bookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        final int chapterIndex = PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index");
        boolean show = currentBook != null && !TextUtils.isEmpty(bookId) && currentBook.getBookId().equals(bookId) && bookId.equals(currentBook.getBookId());
        if (show) {
            if (audioToTtsDialog == null) {
                audioToTtsDialog = new AlertDialog(this);
                audioToTtsDialog.setTitle(R.string.player_tip_title);
                audioToTtsDialog.setMessage(R.string.audio_to_tts);
                audioToTtsDialog.setLeftButton(R.string.alert_cancel, new DismissTtsDialogListener(this));
                audioToTtsDialog.setRightButton(R.string.listen_tts, new StartTtsListenListener(this, currentBook, chapterIndex));
                audioToTtsDialog.setHighlight(1);
            }
            audioToTtsDialog.setCanceledOnTouchOutside(false);
            audioToTtsDialog.show();
        }
    }

    /**
     * Only index 0 or -1 shows the first-chapter tip. Internal callers pass -1.
     */
    @Override
    public void onPrevBoundaryHit(int chapterIndex) {
        Logging.d("TAG", "onPreviousChapter chapterIndex:" + chapterIndex);
        if (chapterIndex == 0 || chapterIndex == -1) {
            if (ReaderConfig.isNightMode(this)) {
                showNightTip(R.string.first_chapter, 3);
            } else {
                showToast(R.string.first_chapter, 3);
            }
        }
    }

    @Override
    public void onNextBoundaryHit(int chapterIndex) {
        // The last page of the book: recommendations for a logged-in user online, else the end tips.
        if (UserSession.loggedIn && IflyHelper.isConnectNetwork(this)) {
            new com.alnedex.hmreader.app.book.chapter.RecommendLoader(this).loadRecommended(book.getBookId());
        } else {
            showEndTips();
        }
    }

    @Override
    public void onShow() {

    }

    /**
     * Opening recommendations suppresses the end tips that onHide would otherwise show. A URL not
     * starting with "http" is treated as a page path and expanded with buildPageUrl.
     */
    @Override
    public void onRecommendedLoaded(TextBooksRecommendedInfo info) {
        showEndTip = false;
        info.setBookId(book.getBookId());
        final String h5Url = info.getH5Url();
        if (!StringUtils.isBlank(h5Url)) {
            if (h5Url.startsWith("http")) {
                TextBooksRecommendedWebViewActivity.open(this, h5Url, info);

            } else {
                TextBooksRecommendedWebViewActivity.open(this, UserSession.buildPageUrl(h5Url), info);
            }
        }
    }

    @Override
    public void onError(final IflyException e) {
        showErrorToast("下载失败");
    }

    @Override
    public void onHide() {
        if (showEndTip) {
            showEndTips();
        }
    }

    /**
     * A chapter index that does not parse to a value of 0 or more skips the purchase. The purchase
     * flag is true only in text mode.
     */
    protected void payForChapter(final Book book, final TextChapter chapter) {
        final int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (chapterIndex >= 0) {
            payController = new ChapterPayController(new ChapterLoadedCallback(this, book));
            payController.buyChapterIfNeeded(this, this, book, chapter, chapterIndex, readType == 1);
        }
    }

    /**
     * Always asks through the cellular dialog. PlayChapterCallback does the playback when the
     * dialog returns a result.
     */
    protected void playChapterOverCellular(final Book book, final TextChapter chapter) {
        if (book == null || chapter == null) {
            return;
        }

        final PlayerService player = HMApp.getPlayerService();
        if (player == null) {
            return;
        }

        final DialogHelper.DialogResultCallback cellDialogResultCallback = new PlayChapterCallback(this, player, book, chapter);

        //提示使用移动网络播放
        DialogHelper.showCellularDialog(this, R.string.play_audio_under_cellular_title,
                R.string.play_audio_under_cellular_message, cellDialogResultCallback);
    }

    /**
     * Restarts the 30-minute countdown after which the screen may sleep, and keeps the screen on
     * until then. cancelReadTimer also creates the handler that is used next.
     */
    private void startReadTimer() {
        cancelReadTimer();
        clockHandler.sendEmptyMessageDelayed(ReadHandler.KEEP_SCREEN_ON, 30 * 60 * 1000);
        keepScreenOn();
    }

    private void cancelReadTimer() {
        if (clockHandler == null) {
            clockHandler = new ReadHandler(this);
        }
        clockHandler.removeMessages(ReadHandler.KEEP_SCREEN_ON);
    }

    /**
     * Every touch or key in text mode restarts the countdown.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (readType == 1) {
            startReadTimer();
        }
    }

    /**
     * A true value persists while a reader is live. Other code can read it with hasCrashFlag.
     */
    private static final void setCrashFlag() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", true);
    }

    private static final void clearCrashFlag() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", false);
    }

    public static final boolean hasCrashFlag() {
        return PreferenceUtils.getInstance().getBoolean("key.read.listen.crash.memory", false);
    }

    /**
     * true records text reading, false records listening. loadBook and mode switches keep it
     * current.
     */
    public static final void setCrashType(boolean isRead) {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory.type", isRead);
    }

    public static final boolean getCrashType() {
        return PreferenceUtils.getInstance().getBoolean("key.read.listen.crash.memory.type");
    }

    private boolean shouldClearCrashFlag(Intent intent) {
        return true;
    }

    /**
     * Every activity started from here clears the crash flag, since shouldClearCrashFlag returns
     * true for any intent.
     */
    @Override
    public void startActivity(final Intent intent) {
        if (shouldClearCrashFlag(intent)) {
            clearCrashFlag();
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
        if (shouldClearCrashFlag(intent)) {
            clearCrashFlag();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Maps a text position to a lyric time in milliseconds. With offsetType false, the offset is
     * first moved to the start of its sentence. With true, it is used as is. Null input or a
     * chapter index that does not parse gives -1, and a time string that fails to parse also
     * leaves -1.
     */
    public static long calcLrcTimeMillis(int chapterOffset, AudioLrc lrc, TextChapter chapter, boolean offsetType) {
        long result = -1;

        if (lrc == null || chapter == null) {
            return result;
        }

        int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (chapterIndex < 0) {
            return result;
        }

        String time = "00:00";

        if (!offsetType) {
            final int[] index = chapter.getSentenceRangeByOffset(chapterOffset);
            if (index != null) {
                time = findLrcTime(lrc, chapterIndex, chapter, index[0]);
            }
        } else {
            time = findLrcTime(lrc, chapterIndex, chapter, chapterOffset);
        }

        try {
            result = DateTimeUtil.timeStringToMills(time);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Finds the lyric line for a chapter position. The position is chapter index + (offset - 1) /
     * word count: chapter 5, offset 101 and 1000 words give 5.1. A binary search looks for a line
     * whose from/to range holds that value. Lines are assumed sorted by range.
     */
    private static String findLrcTime(AudioLrc lrc, final int chapterIndex, TextChapter chapter, final int offset) {
        String result = "00:00";
        if (lrc == null) {
            return result;
        }

        List<AudioLrc.LrcLine> list = lrc.getLrcItemList();
        // An empty list keeps the "00:00" default.
        if (list.isEmpty()) {
            return result;
        }

        final int total = chapter.totalWordsCount();
        final float totalOffset = chapterIndex + (offset - 1.0f) / total;

        int low = 0;
        int high = list.size() - 1;
        int mid = 0;
        AudioLrc.LrcLine lrcLine = null;

        while (low <= high) {
            mid = (low + high) >>> 1;
            lrcLine = list.get(mid);
            if (totalOffset < lrcLine.getFromChapterOffset()) {
                high = mid - 1;
            } else if (totalOffset > lrcLine.getToChapterOffset()) {
                low = mid + 1;
            } else {
                result = lrcLine.getTime();
                break;
            }
        }

        //查找到的是离它左右最近的，这里面找出最近的那个
        if (mid == 0) {
            return list.get(0).getTime();
        }

        if (mid == list.size() - 1) {
            return list.get(list.size() - 1).getTime();
        }

        // This runs after an exact hit as well as a miss. When the position lies nearer the line's
        // end than its start, the next line's time is returned instead.
        result = lrcLine.getTime();
        if (totalOffset - lrcLine.getFromChapterOffset() > lrcLine.getToChapterOffset() - totalOffset) {
            result = list.get(mid + 1).getTime();
        }

        return result;
    }

}
