/*
 * Shows one book either as paged text in bookView or as an audio player in audioView, and moves
 * between the two while keeping the reading position. onNewIntent reads the book and mode from the
 * intent, and refreshBookState merges in the stored progress. setupViews then loads the chapter
 * catalog, and onChapterInfosLoaded hands off to loadBookData, which picks the starting chapter
 * and either loads text through chapterPresenter or resolves an audio chapter. In listen mode,
 * onChapterReady loads lyrics; onLrcLoaded then requests every text chapter the lyrics cover, and
 * onChapterLoaded routes each one to handleLrcChapters while isAudioChapterLoading is set, and
 * playback starts once the countdown reaches zero. Most UI decisions test audioView visibility
 * instead of isListenMode, and several paths start a purchase session whenever the current chapter
 * still needs payment.
 */
package com.alnedex.hmreader.app.book.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextBooksRecommendedInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;
import com.alnedex.hmreader.app.book.callback.AudioPlayCallback;
import com.alnedex.hmreader.app.book.callback.ChapterOrderStatListener;
import com.alnedex.hmreader.app.book.callback.LrcCallback;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.callback.TextBooksRecommendCallback;
import com.alnedex.hmreader.app.book.callback.TextChapterListCallback;
import com.alnedex.hmreader.app.book.chapter.AudioChapterChecker;
import com.alnedex.hmreader.app.book.chapter.AudioChapterLoader;
import com.alnedex.hmreader.app.book.chapter.ChapterDownloadPresenter;
import com.alnedex.hmreader.app.book.chapter.ChapterListPresenter;
import com.alnedex.hmreader.app.book.chapter.ChapterPurchaser;
import com.alnedex.hmreader.app.book.chapter.LrcPresenter;
import com.alnedex.hmreader.app.book.chapter.RecommendLoader;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;
import com.alnedex.hmreader.app.book.download.DownloadListener2;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.BookmarkStore;
import com.alnedex.hmreader.app.mine.helper.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.BookShelfState;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.AudioChapterCache;
import com.alnedex.hmreader.common.cache.AutoBuyManager;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;
import com.alnedex.hmreader.common.playback.ScreenWakeLockManager;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.DownloadPageUtils;
import com.alnedex.hmreader.common.util.FlowDialogUtils;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.ActivityLogger;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All loader, downloader, page-flip, pay-button and menu callbacks arrive on this one instance, so
 * they share the same book, chapter and mode fields declared below.
 */
public class BookReadActivity extends BaseActivity implements DownloadListener2, TextChapterCache.ChapterLoadListener,
        AudioChapterListCallback, AudioPlayCallback, TextChapterListCallback, LrcCallback, OrderInfoCallback,
        TextBooksRecommendCallback, BookView.PageFlipListener, BookView.PayButtonClickListener, ReadMenuView.MenuCallback {

    private static final String TAG = BookReadActivity.class.getSimpleName();

    /**
     * Static, so other code can read it without holding a reference to this activity; onResume
     * sets it.
     */
    public static boolean isForeground = false;

    TextView titleView;

    LinearLayout bottomAdLayout; //广告

    View recommendContainer; //推荐

    TextView progressView;

    TextView timeView;

    ImageView bookmarkIcon;

    BatteryView batteryView;

    TextView downloadTipTop; //顶部下载标题

    TextView downloadTipBottom; //底部下载标题

    AudioPlayerView audioView;

    BookView bookView;

    ReadMenuView readMenu;

    View textContainer;

    ViewGroup overlayContainer;

    ViewGroup contentLayout;

    ViewGroup parentLayout;

    Book book;

    /**
     * Restored from saved state in onCreate and read from the intent in onNewIntent.
     * onOrderInfoLoaded, loadChapterAt and switchToTextMode overwrite it, and onOrderInfoLoaded
     * copies it from audioView visibility.
     */
    boolean isListenMode; //是否为听书模式

    /**
     * Zero means no chapter was requested; loadBookData then replaces it with the last-read
     * chapter or the first one.
     */
    int chapterId;

    /**
     * Compared with fixed tags such as "from_book_audio_catalog", "from_book_text_catalog" and
     * "from_shortcut" to change how loading and resuming behave.
     */
    String fromSource; //来源

    /**
     * Set from the intent, the audio cache, the running player service or onChapterReady;
     * handleLrcChapters and onChapterLoaded play it.
     */
    AudioChapter audioChapter;

    /**
     * When true, handleLrcChapters takes the start time from the sentence on the current page
     * instead of the saved listen time.
     */
    boolean ttsMode = false; //是否为tts模式

    /**
     * A cached copy of the chapter shown by bookView; updateProgressText, onNextBoundaryHit and
     * showNoAudioChapter refresh it, so between refreshes it can lag behind the view.
     */
    private TextChapter currentChapter;

    private TextChapterInfo currentChapterInfo;

    /**
     * Sum of getWords over the whole catalog, rebuilt from zero each time onChapterInfosLoaded
     * gets a non-empty list.
     */
    private int totalWords;

    private BookmarkStore bookmarkModel;

    private AudioChapterLoader audioChapterPresenter;

    private AudioChapterChecker audioChapterChecker;

    TextChapterCache chapterPresenter;

    private ChapterListPresenter textCatalogPresenter;

    private LrcPresenter lrcPresenter;

    /**
     * Set by loadChapterAt; it makes showNoAudioChapter start speech at the displayed page instead
     * of the saved reading offset.
     */
    private boolean isChapterJump;

    /**
     * The lyrics from the latest onLrcLoaded; handleLrcChapters hands them to audioView and
     * searches them with findLrcTime.
     */
    private AudioLrc lrc;

    /**
     * How many text chapters requested by onLrcLoaded have not yet come back; handleLrcChapters
     * starts playback when it reaches zero.
     */
    private int pendingChapterCount = 0;

    /**
     * Collects the text chapters covered by the lyrics. It is cleared in onLrcLoaded and
     * onChapterReady, filled by handleLrcChapters, and sorted before use.
     */
    private List<TextChapter> chapterList = new ArrayList<TextChapter>(); //章节

    private boolean needChapterReload = true;

    Animation hideAnimation;

    Animation showAnimation;

    View adView = null;

    private LinearLayout adViewLayout;

    private RecommendListenBookFragment recommendFragment;

    private boolean fromAudioCatalog;

    /**
     * Cleared by onRecommendedLoaded so that onHide no longer shows the last-chapter tip once a
     * recommendation page has opened.
     */
    private boolean recommendAllowed = true;

    /**
     * Handle returned by AppContext.loadBottomAd; it is passed back to AppContext.destroyAd in
     * onDestroy.
     */
    private Object bottomAd;

    /**
     * Created on first use by onUserInteraction, startScreenTimer or stopScreenTimer.
     */
    private ScreenWakeLockManager screenTimeoutHelper;

    /**
     * Format string for R.string.progress, fetched only the first time the catalog count turns out
     * to be zero.
     */
    private String progressFormat;

    /**
     * 转听书
     */
    AlertDialog ttsDialog;

    /**
     * 24-hour hours and minutes for the clock text, for example 09:05 or 21:40.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    /**
     * 阅读时钟
     */
    private static class ClockHandler extends Handler {

        /**
         * Weak, so a pending clock message does not keep a finished activity in memory.
         */
        private final WeakReference<BookReadActivity> activityRef;

        ClockHandler(BookReadActivity activity) {
            // The no-argument Handler constructor binds to the looper of the calling thread, which
            // is the main thread when startClock runs from UI code.
            super();
            this.activityRef = new WeakReference<BookReadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message refreshes the clock text and schedules the next tick through
            // startClock, so one call of startClock starts a tick every minute that lasts until
            // the activity is gone or destroyed.
            BookReadActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            activity.startClock();
        }

    }

    /**
     * Registered on the local broadcast manager by registerListenReceiver and removed in
     * onDestroy.
     */
    private BroadcastReceiver actionReceiver = new ListenBroadcastReceiver(this); //接收播放广播

    /** 正在加载歌词对应的文本章节 */
    boolean isAudioChapterLoading = false;

    /**
     * The chapter download dialog from showFlowDialog; both download methods dismiss it before
     * starting a download.
     */
    private DialogFragment readDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Storage permission is requested first because chapters are stored and cached on external
        // storage through ChapterFileStore.
        super.onCreate(savedInstanceState);

        //请求读写sd卡权限
        requestStoragePermission();

        bookmarkModel = new BookmarkStore();
        audioChapterPresenter = new AudioChapterLoader(this);
        lrcPresenter = new LrcPresenter(this);

        // TextChapterCache is shared through getInstance, while the loaders created around it
        // belong to this activity; onOrderInfoLoaded recreates it if it is missing.
        chapterPresenter = TextChapterCache.getInstance(this);
        audioChapterChecker = new AudioChapterChecker(this);
        textCatalogPresenter = new ChapterListPresenter(this);

        // Only the mode survives recreation; onSaveInstanceState also writes the book id, but it
        // is not read back here.
        if (savedInstanceState != null) {
            isListenMode = savedInstanceState.getBoolean("isListen");
        }

        //开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The hardware acceleration flag applies to the whole window; it is only set on
            // Honeycomb and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The page layout singleton needs the resources before any chapter is split into pages.
        PageLayout.getInstance().init(getResources());
    }

    /**
     * 根据菜单是否显示切换系统栏
     *
     * @param show
     */
    @Override
    public void onMenuToggled(boolean show) {
        // On API 12 to 18 a raw flag value hides the bars; from API 19, sticky immersive mode
        // hides the navigation bar until the user swipes. Lower APIs are left alone, and any
        // exception is ignored so toggling the bars never breaks the menu.
        try {
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                if (!show) { //隐藏
                    decorView.setSystemUiVisibility(8);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } else if (Build.VERSION.SDK_INT >= 19) {
                if (!show) { //隐藏
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The book and all start-up parameters are read from the new intent here, so every new
        // intent restarts the whole loading sequence through refreshBookState and setupViews.
        book = intent.getParcelableExtra("book"); //获取Book对象
        chapterId = intent.getIntExtra("chapterId", 0);
        isListenMode = intent.getBooleanExtra("isListen", false);
        fromSource = intent.getStringExtra("from");
        // A book opened from the audio catalog resets the saved listen time to zero later, in
        // handleLrcChapters.
        fromAudioCatalog = "from_book_audio_catalog".equals(fromSource);

        // An audio chapter passed in explicitly always plays as real audio, so speech-synthesis
        // mode is switched off.
        audioChapter = intent.getParcelableExtra("audioChapter");
        if (audioChapter != null) {
            ttsMode = false;
        }

        // Text mode never waits for lyrics chapters, so onChapterLoaded must open chapters
        // directly.
        if (!isListenMode) {
            isAudioChapterLoading = false;
        }

        refreshBookState();
        setupViews();
    }

    /**
     * 刷新书籍的阅读以及听读状态
     */
    void refreshBookState() {

        // Takes progress fields from the stored copy of the book, because the passed-in book may
        // be stale. Nothing happens when no book was passed.
        if (book != null) {
            //如果是从目录中进来, 不需要加载文本
            needChapterReload = !"from_book_text_catalog".equals(fromSource);
            Book newBook = BookManager.getInstance().findBook(book.getBookId());

            // The purchase manager must know the book before any startSession call on a page
            // change or resume.
            ChapterPurchaseManager.getInstance().setBook(book);

            if (newBook != null) {
                book.setReadType(newBook.getReadType());
                book.setReadTextChapterId(newBook.getReadTextChapterId());
                book.setReadTextChapterOffset(newBook.getReadTextChapterOffset());
                book.setListenAudioChapterId(newBook.getListenAudioChapterId()); //上次听的章节
                book.setListenTime(newBook.getListenTime());
                book.setVisibility(newBook.getVisibility());
            }

            // Leaving listen mode cancels any sleep timer left over from an earlier listening
            // session.
            if (!isListenMode) {
                SleepTimerManager.getInstance().clearTimer();
            }

            if ("from_book_audio_catalog".equals(fromSource)) {
                ttsMode = false;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getInstance is called so that the singleton exists before its static flag is set.
        ChapterPurchaseManager.getInstance();
        ChapterPurchaseManager.isReaderActive = true;

        BookReadActivity.isForeground = true;

        // A pending audio-to-speech switch for the listening book is offered every time the screen
        // comes back.
        showAudioToTtsDialog();

        if (book != null) {

            /**听书*/
            if (isListenMode) {

                ActivityLogger.onPageStart("PAGE_BOOK_PLAY");

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());

                ActivityLogger.onEvent("EVENT_OPEN_PALYER", map);

            }
            /**图文*/
            else {
                ActivityLogger.onPageStart("PAGE_BOOK_TEXT");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
                map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                ActivityLogger.onEventBegin("EVENT_INTO_WORDS_SHOW", map);

                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
                map1.put("EVENT_AUDIO_BOOK_NAME", getBook().getName());
                map1.put("EVENT_AUDIO_BOOK_AUTHOR", getBook().getAuthor());
                ActivityLogger.onEvent("EVENT_OPEN_WORDS", map1);
            }


            // With autoplay on, the player controls are refreshed to match the current state of
            // the service.
            if (AppConfig.autoPlay) {
                audioView.refreshPlayerControls();
            }

            // The flag marks a return from recharging: the current chapter is checked again and a
            // purchase session restarts if it still needs payment. The flag is cleared first so
            // this happens only once.
            if (ChapterPurchaseManager.rechargePrompted) { //充值成功返回
                ChapterPurchaseManager.rechargePrompted = false;
                if (bookView.getCurrentChapter() != null && ChapterPurchaseManager.getInstance().needsPayment(bookView.getCurrentChapter())) {
                    ChapterPurchaseManager.getInstance().setSource("1");
                    Logging.d("PayManager", "resume chapterId = " + bookView.getCurrentChapter().getChapterId());
                    ChapterPurchaseManager.getInstance().startSession(this, bookView.getCurrentChapter(), book, this);
                }
            }

            // Brings the system bars back in line with the menu, since onPause always shows them.
            onMenuToggled(readMenu.isMenuVisible());

            Logging.e("aaa", "" + readMenu.isMenuVisible());

        }
    }

    @Override
    public void onPause() {
        // Stores the position before super.onPause so the shelf refresh triggered below sees the
        // latest progress.
        BookReadActivity.isForeground = true;

        saveReadingProgress(); //保存

        // The shelf refresh broadcast is sent only when online, but BookShelfState.needRefresh is
        // set either way so the shelf can refresh later.
        if (IflyHelper.isConnectNetwork(this)) {
            Intent intent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF"); //更新书架
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        BookShelfState.needRefresh = true;

        super.onPause();

        if (isListenMode) {
            if (book == null) {
                return;
            }
            ActivityLogger.onPageEnd("PAGE_BOOK_PLAY");

        } else {
            if (book == null) {
                return;
            }
            ActivityLogger.onPageEnd("PAGE_BOOK_TEXT");
            ActivityLogger.onEventEnd("EVENT_INTO_WORDS_SHOW");
        }
        // System bars are shown again only when a book is loaded; the early returns above skip
        // this when book is null.
        onMenuToggled(true);
    }


    /**
     * 打开阅读
     */
    void setupViews() {
        // Sets up the shared controls first, then either shows recommendations when there is no
        // book, or loads the chapter catalog. Loading the catalog ends in onChapterInfosLoaded and
        // loadBookData.
        audioView.setJumper(this); //设置上下章
        startScreenTimer();

        readMenu.setOnFontChangedListener(new FontSelectListener(this)); //设置字号改变监听
        readMenu.setReadMenuViewInterface(this);

        // The bottom ad is set up before the book check, so it appears in the recommendation view
        // as well.
        initBottomAd(); //底部广告

        /**没有书籍时显示推荐*/
        if (book == null) {
            // With no book the player area shows a listening recommendation list instead of a
            // book.
            audioView.setVisibility(View.VISIBLE);
            recommendContainer.setVisibility(View.GONE);
            recommendFragment = RecommendListenBookFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.recommend_listen_book_fragment, recommendFragment).commit();
        }
        /**加载目录*/
        else {
            // A recommendation fragment left from a book-less start is removed once a real book
            // arrives.
            if (recommendFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(recommendFragment).commit();
                recommendContainer.setVisibility(View.VISIBLE);
            }

            Log.d("yyy", "bookTextCatalogPresenter.getBookTextCatalogInRead(book);");
            // The reader continues only after this catalog load calls back into
            // onChapterInfosLoaded.
            textCatalogPresenter.loadChapters(book);
            if (ReaderConfig.getTheme() != null) {
            }

        }
    }

    /**
     * Runs once a non-empty catalog is known. It finds the starting text chapter and then either
     * sets up listening or loads the text chapter into bookView, and finally starts the clock,
     * registers for player broadcasts and paints the theme.
     */
    public void loadBookData() {
        // A download already running for this book reports its progress here from now on.
        ChapterDownloader downloader = ChapterDownloader.getDownloader(book.getBookId());
        if (downloader != null) {
            downloader.setListener(this); //接收该书下载进度
        }

        audioView.updateTimerIcon(SleepTimerManager.getInstance().getDuration(), 0);

        Log.d("yyy", "bookAudioCatalogPresenter.getBookAudioCatalog(book);");
        // Checks whether the book has audio; AudioChapterChecker was created with this activity as
        // its listener.
        audioChapterChecker.checkAudio(book);

        if (!isListenMode) {
            showFirstReadGuide();
        }

        bookView.setOnPageFlipListener(this);
        bookView.setOnPayButtonClickListener(this);

        bookView.setFlipMode(ReaderConfig.getFlipMode());

        bookView.setBook(book);

        // readTextChapterId holds a chapter index, as saveReadingProgress writes it. If it does
        // not look up as an id, it is turned into an id with getChapterIdAt; for example a stored
        // index of 12 becomes the id of the twelfth catalog entry.
        if (book != null && chapterId == 0) {
            chapterId = book.getReadTextChapterId(); //上次读到哪里

            /** 如果readTextChapterId对应的目录项为空,则按序号取章节id */
            if (TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), chapterId) == null) {
                chapterId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), chapterId);
            }

        }

        // A book never read before, or one whose stored chapter cannot be resolved, starts at the
        // first catalog chapter.
        if (chapterId == 0) {
            chapterId = TextChapterInfoHelper.getInstance().getFirstChapterId(book.getBookId(), book.isVt9Book());
        }

        PlayerService service = HMApp.getPlayerService();

        /**听书模式*/
        if (isListenMode) {

            // Stays 0 when the player service is not running, so the service chapter below is
            // never used.
            int listen_state = 0;
            if (service != null) {
                listen_state = service.getPlayState(); //播放状态
            }

            // Passing false updates the window state for a hidden reading menu; audio mode has no
            // reading menu.
            UserSession.updateWindowState(this, false);

            audioView.setBook(book);
            audioView.setVisibility(View.VISIBLE);

            // An explicit audio chapter moves the text chapter to the first text chapter it
            // narrates.
            if (audioChapter != null) {
                chapterId = TextChapterInfoHelper.getInstance().getChapterIdAt(
                        book.getBookId(), book.isVt9Book(),
                        audioChapter.getStartTextChapterId());
            }

            if (audioChapter == null) {
                // Otherwise the chapter last listened to is looked up in the audio cache by its
                // saved id.
                audioChapter = AudioChapterCache.getInstance().getChapter(book.getBookId(), book.getListenAudioChapterId());
            }

            /**来自服务的音频章节*/
            if (audioChapter == null) {
                // Last resort: adopt what the player service is already playing, but only when it
                // belongs to this book; a different book's playback is stopped instead.
                AudioChapter service_audioChapter = null;
                if (service != null && NumberUtils.isIn(listen_state, 1, 4)) {
                    service_audioChapter = service.getCurrentAudioChapter();
                }

                if (service_audioChapter != null && book.getBookId().equals(service_audioChapter.getBookId())) {
                    audioChapter = service_audioChapter;
                    onChapterReady(audioChapter);
                } else {
                    PlayerService.stopService(service);
                    Log.d("yyy", "BookChapterPresenter.load1");
                    int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterId);
                    // Loads the text chapter; openTextChapter then sees listen mode and calls
                    // startAudioPlayback, which looks up the matching audio chapter.
                    chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterOrder, this);
                }
            }
            /** 若当前读的文本章已超出音频章范围 */
            else {
                // The end of the audio chapter is stored as a chapter index, so it is converted to
                // an id first. For example, if the audio covers indexes 3 to 5 and the last read
                // id is past the id of index 5, the old audio is stopped and the text chapter is
                // loaded so that a fresh audio chapter is found.
                int endChapterId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), audioChapter.getEndTextChapterId());
                if (chapterId > endChapterId) {
                    PlayerService.stopService(service);
                    isAudioChapterLoading = false;
                    Log.d("yyy", "BookChapterPresenter.load2");
                    int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterId);
                    chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterOrder, this);

                } else {
                    // Reading position lies inside the known audio chapter, so it plays directly
                    // through the lyrics path.
                    onChapterReady(audioChapter);
                }

            }


        }
        /**图文模式*/
        else {
            audioView.setVisibility(View.GONE);
            textContainer.setVisibility(View.VISIBLE);
            Log.d("yyy", "BookChapterPresenter.load3");

            // Text mode loads the chapter, prefetches the next few, and stops any audio that
            // belongs to listening.
            int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterId);
            chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterOrder, this);
            prefetchAround(chapterId);
            PlayerService.stopService(service);
        }

        titleView.setTextColor(ReaderConfig.getTheme().getTextColor());
        progressView.setTextColor(ReaderConfig.getTheme().getTextColor());
        timeView.setTextColor(ReaderConfig.getTheme().getTextColor());

        // Each call starts another minute-by-minute clock through ClockHandler.
        startClock();

        registerListenReceiver();

        applyBackground();
    }

    /**
     * Returns the position of a chapter id in the catalog, counted by
     * TextChapterInfoHelper.countChaptersUpTo; every loadChapter call passes this as its order
     * argument.
     */
    public int getChapterOrder(String bookId, boolean isVt9Book, int startChapterId) {
        return TextChapterInfoHelper.getInstance().countChaptersUpTo(bookId, isVt9Book, startChapterId);
    }

    /**
     * 首次阅读引导
     */
    public void showFirstReadGuide() {
        // The guide overlay appears until the preference "first_read" is true;
        // FirstReadTipListener handles the tap that dismisses it.
        if (!PreferenceUtils.getInstance().getBoolean("first_read")) {
            View guideLayout = View.inflate(this, R.layout.book_first_read_guide, null);
            parentLayout.addView(guideLayout);
            guideLayout.setOnClickListener(new FirstReadTipListener(this));
        }
    }

    /**
     * 更改标题
     *
     * @param chapter
     */
    public void updateChapterTitle(TextChapter chapter) {
        // The title is blanked, never left stale, when there is no book, no chapter or no catalog
        // entry.
        if (book == null || chapter == null) {
            titleView.setText("");
            return;
        }

        TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), chapter.getChapterId()); //章节信息

        if (chapterInfo != null) {
            titleView.setText(chapterInfo.getName());
        } else {
            titleView.setText("");
        }
    }

    /**
     * 顶部
     */
    private void updatePageHeader() {
        // Updates the title and bookmark icon for the current page, then starts a purchase session
        // if the current chapter still needs payment.
        updateChapterTitle(currentChapter);

        boolean hasBookmark = bookmarkModel.hasBookmark(book.getBookId(), bookView.getCurrentPage()); //书签
        bookmarkIcon.setVisibility(hasBookmark ? View.VISIBLE : View.GONE);

        if (currentChapter != null && ChapterPurchaseManager.getInstance().needsPayment(currentChapter)) {
            Logging.d("PayManager", "updatePageHeaderView chapterId = " + currentChapter.getChapterId());
            ChapterPurchaseManager.getInstance().setSource("1");
            ChapterPurchaseManager.getInstance().startSession(this, currentChapter, book, this);
        }
    }


    /**
     * 设置进度
     */
    private void updateProgressText() {

        // Book progress is the chapter's share of the catalog plus the page's share inside that
        // chapter. With 10 catalog chapters, zero-based chapter index 3 and page index 2 of 4, the
        // step is 0.1, so 0.3 plus 0.5 times 0.1 gives 35 percent.
        float bookProgress;
        float chapterProgress = 0;

        if (bookView != null) {
            // Refreshes the cached current chapter from bookView first, so the rest of this method
            // and later callers see the visible chapter.
            currentChapter = bookView.getCurrentChapter();
        }

        if (currentChapter == null || book == null) {
            progressView.setText(getString(R.string.progress, 0f));
            return;
        }

        long chapterCount = TextChapterInfoHelper.getInstance().countChapters(book.getBookId(), book
                .isVt9Book()); //目录数

        // An empty catalog shows 0 and returns before dividing by the chapter count.
        if (chapterCount == 0) {
            if (progressFormat == null) {
                progressFormat = getString(R.string.progress);
            }
            progressView.setText(String.format(progressFormat, 0f));
            return;
        }

        /*得到每一章比例*/
        float chapterValue = 1f / chapterCount;

        /*第几章*/
        long chapterOrder = TextChapterInfoHelper.getInstance().getZeroBasedIndex(book.getBookId(), book
                .isVt9Book(), currentChapter.getChapterId());

        // A negative index means the chapter is not in the catalog; it is counted as the first
        // chapter.
        if (chapterOrder < 0) {
            chapterOrder = 0;
        }

        if (chapterOrder <= 0) {
            bookProgress = 0;
        } else {
            bookProgress = chapterOrder * chapterValue;
        }

        if (bookView != null) {
            // Page index 0 gives no in-chapter progress, and an index past the page count is
            // clamped to the count, so the share never goes above one chapter step.
            int currentPage = bookView.getCurrentPageIndex(); //当前页码
            int totalPage = currentChapter.getPages().size(); //总页数

            if (currentPage > totalPage) {
                currentPage = totalPage;
            }

            if (totalPage != 0 && currentPage != 0) {
                chapterProgress = currentPage / (float) totalPage;
            }
            bookProgress += chapterProgress * chapterValue;

            if (readMenu != null) {
                // The menu slider gets the in-chapter share as a whole percentage, for example 0.5
                // becomes 50.
                readMenu.setChapterProgress((int) (chapterProgress * 100));
            }
        }

        // The stored value is a fraction from 0 to 1 until here, where it becomes a percentage.
        bookProgress *= 100;//转换为百分比

        progressView.setText(getString(R.string.progress, bookProgress));

    }

    private void refreshReader() {
        // Header first, then progress; updateProgressText refreshes currentChapter from bookView,
        // so the header uses the previous value of that field.
        updatePageHeader();
        updateProgressText();
    }

    @Override
    public void onChapterListLoadStart() {
    }

    /**
     * @param audioChapterList 全目录数据
     */
    @Override
    public void onChaptersLoaded(List<AudioChapter>
                                         audioChapterList) {
        Log.d("yyy", "BookAudioCatalogPresenter->onLoadBookAudioCatalogSuccess");
        // Only fills the latest audio chapter count when none is known yet; a later, longer list
        // does not change it.
        if (!ListUtils.isEmpty(audioChapterList)) {

            if (book.getAudioLatestChapterCount() == 0) {
                book.setAudioLatestChapterCount(audioChapterList.size());
            }

        }
    }

    @Override
    public void onChapterListError(IflyException e) {

    }

    @Override
    public void onChapterListLoadEnd() {

    }

    @Override
    public void onChapterInfosLoadStart() {
        // The loading view stays until a chapter load succeeds or fails, since both
        // onChapterLoaded and onLoadError hide it.
        showLoadingView(true);
    }

    /**
     * @param textChapterInfoList 全目录
     */
    @Override
    public void onChapterInfosLoaded(List<TextChapterInfo>
                                             textChapterInfoList) {
        Log.d("yyy", "BookTextCatalogPresenter->onLoadTextCatalogSuccess");
        // An empty or null catalog stops here, so loadBookData runs only when there is at least
        // one chapter.
        if (!ListUtils.isEmpty(textChapterInfoList)) {

            if (book.getLatestChapterCount() == 0) {
                book.setLatestChapterCount(textChapterInfoList.size());
            }

            // Reset before summing so a reloaded catalog does not add to the previous total.
            totalWords = 0;
            /**算总字数*/
            for (TextChapterInfo textChapterInfo : textChapterInfoList) {
                totalWords += textChapterInfo.getWords();
            }

            /**更新图文进度*/
            updateProgressText();

            // Catalog data must exist first, because loadBookData resolves chapter ids through
            // TextChapterInfoHelper.
            loadBookData();

        }
    }

    @Override
    public void onChapterInfosError(IflyException e) {

    }

    @Override
    public void onChapterInfosLoadEnd() {

    }

    // OrderInfoCallback's onLoadStart is the one of ChapterLoadListener below.

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onOrderError(IflyException e) {
        // A null error is ignored, and error code "8002" shows no toast; every other code shows
        // the purchase failure message.
        if (e == null)
            return;

        if ("8002".equals(e.getCode())) {
        } else {
            showToast(R.string.buy_failure_tip);
        }
    }

    /**
     * @param orderChapterInfo
     */
    @Override
    public void onOrderInfoLoaded(OrderChapterInfo orderChapterInfo) {
        try {
            // The mode is taken again from audioView visibility, because the purchase may have
            // started from either view.
            isAudioChapterLoading = false;

            if (audioView.getVisibility() == View.VISIBLE) {
                isListenMode = true;
            } else {
                isListenMode = false;
            }

            /**加载订购章节内容*/
            if (orderChapterInfo != null) {
                // Order type "1" carries the purchased text chapter itself; any other type only
                // names a chapter id, which is then loaded again.
                if ("1".equals(orderChapterInfo.orderType)) {
                    onChapterLoaded(orderChapterInfo.textChapter);
                } else {
                    if (chapterPresenter == null) {
                        chapterPresenter = TextChapterCache.getInstance(this);
                    }
                    Log.d("yyy", "BookChapterPresenter.load4");
                    // A chapter id that does not parse throws here and lands in the catch below,
                    // so nothing is loaded.
                    int startIdToLoad = Integer.parseInt(orderChapterInfo.chapterId);
                    int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), startIdToLoad);
                    chapterPresenter.loadChapter(orderChapterInfo.bookId, book.getContentId(), startIdToLoad, book.isVt9Book(), "", chapterOrder, this);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param textChapter 点击购买的章节
     */
    @Override
    public void onPayChapterClick(TextChapter textChapter) {
        // Starts a purchase only when the tapped chapter still needs payment; a repeat tap on a
        // paid chapter does nothing.
        if (ChapterPurchaseManager.getInstance().needsPayment(textChapter)) {
            Logging.d("PayManager", "onPayButtonClicked chapterId = " + textChapter.getChapterId());
            ChapterPurchaseManager.getInstance().startSession(this, textChapter, book, this);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Only text mode restarts the screen timer on a touch; audio mode turned the timer off in
        // startAudioPlayback.
        if (audioView != null && audioView.getVisibility() != View.VISIBLE) {

            if (screenTimeoutHelper == null) {
                screenTimeoutHelper = new ScreenWakeLockManager(this);
            }

            screenTimeoutHelper.resetTimer();

        }

    }

    /**
     * 预加载后续章节
     */
    private void prefetchAround(int startChapterId) {
        // Fetches chapters ahead of the reader. Nothing happens without a book or a network
        // connection.
        if (book == null) {
            return;
        }

        //网络不可用，不做预加载
        if (!IflyHelper.isConnectNetwork(this)) {
            return;
        }

        // Books where isVt9Book is true use range tables instead of a simple count of following
        // chapters.
        if (book.isVt9Book()) {
            downloadVt9Ranges(startChapterId);
        } else {
            // The range is clamped to the latest chapter count. For example, start 98 with 100
            // chapters checks 98 to 100, but startDownload is still asked for 5 chapters from the
            // start.
            int requiredEndId = startChapterId + 5;
            if (requiredEndId > book.getLatestChapterCount()) {
                requiredEndId = book.getLatestChapterCount(); //所有章数
            }

            if (!isRangeDownloaded(startChapterId, requiredEndId)) {
                ChapterDownloader.startDownload(book.getBookId(), startChapterId, 5, null);
            }
        }
    }

    public void downloadVt9Ranges(int startChapterId) {
        try {
            if (book == null) {
                return;
            }

            // The range table comes from TextChapterInfoHelper for the given start; a null table
            // downloads nothing, and any exception is only logged.
            int[][] ranges = null;

            if (book.isVt9Book()) {
                ranges = TextChapterInfoHelper.getInstance().getChapterIdIndexTable(book.getBookId(),
                        book.isVt9Book(), startChapterId);
            }

            if (ranges != null) {
                ChapterDownloader.downloadRanges(book, ranges);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 区间内章节是否都已下载
     *
     * @param startChapterId
     * @param requiredEndId
     * @return
     */
    private boolean isRangeDownloaded(int startChapterId, int requiredEndId) {

        // Checks every id from start to end, both included, and returns false at the first one
        // that is missing. Books on the shelf need a full download, while other books only need a
        // cached copy.
        boolean allItemsExist = false;

        boolean inShelf = BookManager.getInstance().isInShelf(book.getBookId());

        for (int i = startChapterId; i <= requiredEndId; i++) {
            if (inShelf) {
                if (!ChapterFileStore.getInstance().isChapterDownloaded(book.getBookId(), i)) {
                    return allItemsExist;
                }
            } else {
                if (!ChapterFileStore.getInstance().isChapterCached(book.getBookId(), i)) {
                    return allItemsExist;
                }
            }
        }
        allItemsExist = true;
        return allItemsExist;
    }


    /** =========================菜单回调=======================*/

    @Override
    public void onMenuBack() {
        exitReader();
    }

    /**
     * The read type is taken from what is on screen: the text view, audio playback or speech
     * playback. When the audio view is showing but neither player is active, the type is left as
     * it was.
     */
    public void exitReader() {
        if (book != null) { //update bookType
            if (audioView.getVisibility() == View.GONE) {
                book.setReadType(Book.BOOK_READ_TYPE_READ);
            } else {
                if (PlayerService.isAudioActive()) {
                    book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
                } else if (PlayerService.isTtsActive()) {
                    book.setReadType(Book.BOOK_READ_TYPE_TTS);
                }
            }
        }

        // A book not on the shelf asks to be added before leaving; finishReader is then left to
        // the dialog listeners.
        if (book != null && !BookManager.getInstance().isInShelf(book.getBookId())) { //未加入书架
            showAddToShelfDialog();
        } else {
            finishReader();
        }
    }


    @Override
    public float getBrightness() {
        // Reads the window brightness override; by Android's window rules a negative value means
        // the system brightness.
        return getWindow().getAttributes().screenBrightness;

    }

    @Override
    public void setBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only this window changes brightness; the system setting is not changed.
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
    }

    public TextChapter getCurrentTextChapter() {
        return getCurrentChapter();
    }

    @Override
    public void onMenuVisibilityChanged(boolean visible) {
        // Passes the menu visibility to UserSession.updateWindowState, the same call audio mode
        // makes with false.
        UserSession.updateWindowState(this, visible);
    }

    @Override
    public void showFontDialog(android.support.v4.app.DialogFragment fontSetDialogFragment, String dialogName) {
        if (fontSetDialogFragment != null) {
            fontSetDialogFragment.show(getSupportFragmentManager(), dialogName);
        }
    }

    @Override
    public void onFontPanelOpen() {
        startTtsMode(); //TTS
    }

    @Override
    public void onCatalogOpen() {
        TextCatalogAndBookmarkActivity.launch(this, book);
        readMenu.hideMenuAnimated();
    }

    @Override
    public void onChapterProgressSeek(int progress) {
        seekToPercent(progress);
    }

    @Override
    public void onPrevChapter() {
        goToPreviousChapter();
    }

    @Override
    public void onDownloadOpen() {
        tryShowFlowAd();
    }

    @Override
    public void setTheme(String theme) {
        // The theme name is handed to ReaderConfig, and applyTheme then reads
        // ReaderConfig.getTheme() to repaint.
        ReaderConfig.getTheme(theme);
        applyTheme();
    }

    @Override
    public void onFontSizeChanged(int size) {
        // The size is stored and the shared page layout updated before bookView lays pages out
        // again.
        ReaderConfig.setFontSize(size);
        PageLayout.getInstance().updateTextSize(size);
        bookView.prefetchAtPosition(size);
    }

    void changeAnchor(String anchorId) {
    }

    void onTimerChanged(int duration) {
    }

    void loadChapterContent() {
        // Reloads the current chapter only when its content is blank, and passes the chapter's
        // order URL so a paid chapter can be fetched.
        if (bookView == null || bookView.getCurrentChapter() == null) {
            return;
        }
        TextChapter chapter = bookView.getCurrentChapter();
        if (StringUtils.isBlank(chapter.content())) {
            Log.d("yyy", "BookChapterPresenter.load13");

            int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapter.getChapterId());

            chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapter.getChapterId(), book.isVt9Book(), chapter.getOrderUrl(), chapterOrder, this);
        }
    }

    /**
     * 章节间广告
     */
    public void showReadAd() {
        // The chapter ad appears only when the content ad config exists and its getIfOpen returns
        // 1.
        if (AppContext.instance == null || AppContext.instance.getBookContentConfig() == null || AppContext.instance.getBookContentConfig().getIfOpen() != 1) { //是否可用
            return;
        }
        // The ad view is inflated once and reused, so a second call keeps any ad already loaded
        // into it.
        if (adView == null) {
            adView = View.inflate(this, R.layout.book_read_ads, null);
        }
        adViewLayout = (LinearLayout) adView.findViewById(R.id.adViewLayout);
        LinearLayout read_ads_tip_layout = (LinearLayout) adView.findViewById(R.id.read_ads_tip_layout);
        ImageView slide_tag_imageView = (ImageView) adView.findViewById(R.id.slide_tag);
        if (ReaderConfig.getTheme() != null) {
            int bgColor = ReaderConfig.getTheme().getBackgroundColor();
            adView.setBackgroundColor(bgColor);

        }

        // The slide hint image follows the theme name; a theme not listed keeps the previous
        // image.
        if ("blue".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_blue);
        } else if ("white".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_white);
        } else if ("yellow".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_yellow);
        } else if ("green".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_green);
        } else if ("night".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_night);
        } else if ("dark_blue".equals(ReaderConfig.getTheme().getName())) {
            slide_tag_imageView.setImageResource(R.drawable.slide_tag_big_blue);
        }
        // One child in the ad layout means an ad is already loaded, so it is shown at once with
        // the show animation; otherwise an ad is requested and the hint area gets a touch
        // listener.
        if (adViewLayout != null && adViewLayout.getChildCount() == 1) {
            adView.setVisibility(View.VISIBLE);
            parentLayout.addView(adView);
            adView.startAnimation(showAnimation);
        } else {
            AppContext.loadContentAd(this, new BookSilentListener(this));
            read_ads_tip_layout.setOnTouchListener(new BookTouchHideListener(this));
        }
    }

    public void initBottomAd() {
        // The bottom ad is requested only when enabled; otherwise its layout is hidden so the page
        // is not shortened.
        if (AppContext.isBottomAdEnabled()) {
            bottomAdLayout.setVisibility(View.VISIBLE);
            bottomAd = AppContext.loadBottomAd(this, R.id.bottomAdView, null);

        } else {
            bottomAdLayout.setVisibility(View.GONE);
        }
    }

    public void applyBackground() {
        if (bottomAdLayout != null) {
            // The ad strip uses the page background colour so it matches the theme.
            int bgColor = ReaderConfig.getTheme().getBackgroundColor();
            bottomAdLayout.setBackgroundColor(bgColor);
        }
    }

    void openBookDetails() {
        BookDetailPage.openBookDetail(this, book.getBookId());
        // The menu is hidden without animation and its view gone, so it is not showing over the
        // page on return.
        if (readMenu != null) {
            readMenu.hideMenu(false);
            readMenu.setVisibility(View.GONE);
        }
    }

    /**
     * 更新电量显示
     *
     * @param intent
     */
    void updateBattery(Intent intent) {
        // Battery level and scale come from the battery change intent, defaulting to 0 out of 100.
        int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        if (batteryView != null) {
            // Maps the level to pixels inside the icon, leaving 4 pixels on each side. Level 50 of
            // 100 with a 48 pixel wide view gives 50 times 40 divided by 100, so 20 pixels, in
            // integer arithmetic.
            Integer percent = current * (batteryView.getLayoutParams().width - 4 - 4) / total;
            batteryView.setLevel(percent);
        }

    }

    /**
     * 点击返回按钮
     */
    @Override
    public void onBackPressed() {
        // Back closes the chapter ad first, then an open menu, and only then leaves the reader.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
            adView.setAnimation(hideAnimation);
            parentLayout.removeView(adView);

        } else if (readMenu.isMenuVisible()) {
            showMenu(false);
            onMenuToggled(false);
        } else {
            exitReader();
        }
    }

    final void finishReader() {
        // Final, so subclasses cannot change the last step of leaving through exitReader.
        finish();
    }

    /**
     * 隐藏Menu
     */
    void hideMenu() {
        onMenuToggled(false);
    }

    /**
     * 显示当前时间，每分钟刷新
     */
    private void startClock() {
        Calendar calendar = Calendar.getInstance();
        timeView.setText(timeFormat.format(calendar.getTime()));
        // A new ClockHandler is made per call, and its message calls this method again one minute
        // later, so the clock keeps ticking.
        Handler handler = new ClockHandler(this);
        handler.sendEmptyMessageDelayed(0, 60 * 1000);
    }

    /**
     * @param show
     */
    private void showMenu(boolean show) {
        toggleMenu(show, true);
    }

    /**
     * 显示或隐藏阅读菜单
     *
     * @param show
     */
    void toggleMenu(boolean show, boolean animate) {
        Logging.e("aaa", "ddd");

        // Audio mode never shows the reading menu; with no menu view the call also does nothing.
        if (audioView.getVisibility() == View.VISIBLE || readMenu == null) {
            return;
        }
        if (show) {

            // The menu view is attached to the page the first time it is shown and reused after
            // that.
            if (readMenu.getParent() == null) {
                parentLayout.addView(readMenu);
            }

            // Without a book or a loaded chapter both chapter buttons are disabled, since there is
            // nothing to move from.
            if (book == null || bookView.getCurrentChapter() == null) {
                readMenu.setChapterButtonsEnabled(false, false);
            } else {
                updateChapterControls(bookView.getCurrentChapter().getChapterId());
            }
            if (book != null) {
                // Charge system "1" marks the book as online for the menu.
                readMenu.setOnlineBook("1".equals(book.getChargeSys()));
            }

            readMenu.showMenu();

            // The top download tip hides under the menu; onDownloadStart and onDownloadProgress
            // show it again only while the menu is hidden.
            if (downloadTipTop.getVisibility() == View.VISIBLE) {
                downloadTipTop.setVisibility(View.GONE);
            }

        } else {
            readMenu.hideMenu(animate);
        }


    }

    /**
     * 根据是否首章/末章更新上下章按钮
     *
     * @param chapterId
     */
    void updateChapterControls(int chapterId) {
        try {
            // hasChapter is read the same way goToPreviousPage reads it: true disables the
            // previous button, and isLastChapter true disables the next button. Lookup exceptions
            // are only logged, so the buttons stay as they were.
            boolean existPreviousItem = TextChapterInfoHelper.getInstance().hasChapter(book.getBookId(),
                    book.isVt9Book(), chapterId);
            boolean lastItem = TextChapterInfoHelper.getInstance().isLastChapter(book.getBookId(), book
                    .isVt9Book(), chapterId);
            readMenu.setChapterButtonsEnabled(!existPreviousItem, !lastItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 广播
     */
    private void registerListenReceiver() {
        // Each book load registers again; the earlier registration is dropped first so every
        // broadcast arrives once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        IntentFilter intentFilter = new IntentFilter();
        //播放状态同步
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");

        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_STOP");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_HOST");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_SPEED");
        intentFilter.addAction("com.iflytek.ggread.action.PLAY_MEDIA_TIMER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_START_FROM_CATALOG");
        intentFilter.addAction("com.iflytek.ggread.action.LISTEN_AUDIO_CATALOG_NOT_READY");
        intentFilter.addAction("com.iflytek.ggread.ACTION_UI_AUDIO_TO_TTS_NEXT_CHAPTER");

        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }


    /**
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (book != null) {
            // The mode is saved from audioView visibility, not from isListenMode, so recreation
            // restores what was on screen.
            outState.putString("bookId", book.getBookId());
            outState.putBoolean("isListen", isListening());

        }
    }


    /**
     * 获得当前页的起始位置
     *
     * @return
     */
    private int getCurrentPageStart() {
        // Returns 0 while pages are still loading or no page is current, so callers fall back to
        // the chapter start.
        int currentStart = 0;
        if (bookView != null) {
            if (!bookView.isLoading() && bookView.getCurrentPage() != null && bookView.getCurrentChapter() != null) {
                TextChapter.PageInfo textPageInfo = bookView.getCurrentPage();
                if (textPageInfo != null) {
                    currentStart = textPageInfo.startPosition;
                }
            }
        }
        return currentStart;
    }

    private void startAudioPlayback(boolean isResetCurrent) {
        // Switches from text to audio for the chapter on screen. It stops another book's playback,
        // tells audioView the chapter and title, and asks the audio loader for the audio chapter
        // at the current text position.
        if (book == null) {
            return;
        }

        // The chapter comes from bookView, not from the field, so the visible chapter is the one
        // narrated.
        currentChapter = bookView.getCurrentChapter();

        if (currentChapter == null) {
            return;
        }
        /*关闭图文*/
        ActivityLogger.onPageEnd("PAGE_BOOK_TEXT");
        ActivityLogger.onEventEnd("EVENT_INTO_WORDS_SHOW");
        /**开启听书*/
        ActivityLogger.onPageStart("PAGE_BOOK_PLAY");

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        ActivityLogger.onEvent("EVENT_OPEN_PALYER", map);

        if (book == null) {
            return;
        }

        if (currentChapter == null) {
            return;
        }

        PlayerService service = HMApp.getPlayerService();

        int running = 0;
        AudioChapter runningChapter = null;

        if (service != null) {
            runningChapter = service.getCurrentAudioChapter();
            running = service.getPlayState();
        }

        //正在播放其他书时停止
        if (NumberUtils.isIn(running, 4, 1) && runningChapter != null
                && (book == null || book.getBookId() == null || !book.getBookId().equals(runningChapter.getBookId()))) {
            // Playback of a different book, or playback when this book has no id, is stopped
            // before this book loads; playback of the same book continues.
            service.stopPlayback();
        }

        // Set before the audio chapter loads so that onChapterLoaded keeps routing chapters to
        // audio handling.
        isListenMode = true;

        UserSession.updateWindowState(this, false);

        // Only a reset call marks the audio view active; other callers leave its state alone.
        if (isResetCurrent) {
            audioView.setActive(true);
        }

        audioView.setBook(book);
        audioView.setTextChapter(currentChapter);

        if (book != null) {
            TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter
                    (book.getBookId(), book.isVt9Book(), currentChapter.getChapterId());
            if (chapterInfo != null) {
                audioView.setSubtitle(chapterInfo.getName());
            }
        }

        // An empty chapter counts as length 1, so the offset below never divides by zero.
        int totalLength = currentChapter.content().length();
        if (totalLength == 0) {
            totalLength = 1;
        }
        /**当前偏移量*/
        float chapterOffset = ((getCurrentPageStart() + 1) * 1.0f / totalLength) + 0.0015f;
        /**第几章目录*/
        int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book.isVt9Book(), currentChapter.getChapterId());
        /**加载音频章节*/
        Log.d("yyy", "bookAudioChapterPresenter.loadAudioChapter");
        // The loader answers through this activity's audio callbacks, so playback starts there,
        // not here.
        audioChapterPresenter.loadAudioChapter(book.getBookId(), chapterIndex, chapterOffset);

        //不显示文本部分
        textContainer.setVisibility(View.INVISIBLE);
        // The text is made invisible but keeps its layout, and the screen timer stops because
        // audio mode does not need it.
        stopScreenTimer();
    }



    /**
     * 是否处于听书界面
     *
     * @return
     */
    public boolean isListening() {
        // The reference test for listen mode used by progress saving, menus, keys and purchase
        // logging.
        return audioView.getVisibility() == View.VISIBLE;
    }


    /**
     * 根据章节位置在歌词中查找对应时间
     *
     * @param audioLrc
     * @param start
     * @param sentenceStart
     * @return
     */
    private String findLrcTime(AudioLrc audioLrc, int start, int sentenceStart) {
        // Returns "00:00" with no lyrics or no lyric lines.
        String time = "00:00";
        if (audioLrc == null) {
            return time;
        }
        List<AudioLrc.LrcLine> lrcLines = audioLrc.getLrcItemList();
        if (lrcLines.isEmpty()) {
            return time;
        }
        int left = 0;
        int right = lrcLines.size() - 1;
        int mid = 0;
        // The search key is the chapter index plus the sentence's share of the chapter. Index 3,
        // sentence start 201 and 1000 words give 3 plus 200 over 1000, so 3.2, which is compared
        // with each line's from and to chapter offsets.
        float flagStart = start + (sentenceStart - 1.0f) / currentChapter.totalWordsCount();
        AudioLrc.LrcLine flagLrcLine = null;
        // Binary search over the lines, which assumes they are sorted by chapter offset; a hit
        // stops with mid at the matching line.
        while (left <= right) {
            mid = (left + right) >>> 1;
            flagLrcLine = lrcLines.get(mid);
            float lrcStart = flagLrcLine.getFromChapterOffset();
            float lrcEnd = flagLrcLine.getToChapterOffset();
            if (flagStart < lrcStart) {
                right = mid - 1;
            } else if (flagStart > lrcEnd) {
                left = mid + 1;
            } else {
                time = flagLrcLine.getTime();
                break;
            }
        }
        // After the loop, a final mid at either end takes the first or last line's time, even on a
        // miss.
        if (mid == 0) {
            time = lrcLines.get(0).getTime();
        } else if (mid == lrcLines.size() - 1) {
            time = lrcLines.get(lrcLines.size() - 1).getTime();
        } else {
            //更靠近下一句时取下一句的时间
            time = flagLrcLine.getTime();
            // Between the ends, if the key is nearer the line's end offset than its start, the
            // next line's time is used. For a line from 3.0 to 3.4 and key 3.3, 0.3 is more than
            // 0.1, so the next line's time wins.
            if (flagStart - flagLrcLine.getFromChapterOffset() >
                    flagLrcLine.getToChapterOffset() - flagStart) {
                time = lrcLines.get(mid + 1).getTime();
            }
        }
        return time;
    }

    public Book getBook() {
        return book;
    }

    public TextChapter getCurrentChapter() {
        return bookView.getCurrentChapter();
    }

    /**
     * 歌词涉及的文本章节全部加载后开始播放
     */
    private void handleLrcChapters(TextChapter chapter) {
        // Called once per text chapter requested by onLrcLoaded; nothing happens until the last
        // one arrives.
        pendingChapterCount--;
        chapterList.add(chapter); //存章
        if (pendingChapterCount == 0) {

            // Chapters come back in any order, so they are sorted by TextChapter's natural order
            // before use.
            Collections.sort(chapterList);
            if (audioView instanceof AudioPlayerView) {
                audioView.setLrc(lrc);

                // An audio chapter with a non-empty URL starts playback; otherwise the player only
                // shows its idle play state.
                if (audioChapter != null && !audioChapter.getAudioUrl().equals
                        ("")) {
                    // With no chapter shown yet, the earliest lyrics chapter becomes current.
                    if (currentChapter == null) {
                        currentChapter = chapterList.get(0);
                        currentChapterInfo = TextChapterInfoHelper.getInstance().queryChapter(
                                book.getBookId(), book.isVt9Book(), currentChapter.getChapterId());
                    }

                    long requestTime = 0L;
                    // In speech-synthesis mode the start time comes from the lyric line at the
                    // first sentence of the current page; a page with no sentence range starts at
                    // 00:00.
                    if (ttsMode) {
                        TextChapter.PageInfo pageInfo = bookView.getCurrentPage();
                        int startPosition = pageInfo != null ? pageInfo.startPosition : 0;
                        int[] range = currentChapter.getSentenceRangeByOffset(startPosition);
                        String lrcTime = "00:00";
                        if (range != null) {
                            int chapterIndex = TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book
                                    .isVt9Book(), currentChapter.getChapterId());
                            lrcTime = findLrcTime(lrc, chapterIndex, range[0]);
                        }
                        requestTime = DateTimeUtil.timeStringToMills(lrcTime);
                    } else {
                        // Otherwise the saved listen time is resumed only when the last-read text
                        // chapter lies inside this audio chapter's text range; in every other case
                        // playback starts at 0.
                        int startId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(),
                                book.isVt9Book(), audioChapter.getStartTextChapterId());
                        int endId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(),
                                book.isVt9Book(), audioChapter.getEndTextChapterId());

                        int readId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(),
                                book.isVt9Book(), book.getReadTextChapterId());
                        if (startId <= readId && readId <= endId) {
                            requestTime = book.getListenTime();
                            // A chapter picked from the audio catalog always starts from the
                            // beginning.
                            if (fromAudioCatalog) {
                                requestTime = 0; //目录进来情况
                            }
                        }
                    }

                    if (!AppConfig.autoPlay && !"from_shortcut".equals(fromSource)) {
                    }

                    // Playback starts only while the audio view is showing, so a user who already
                    // went back to text is not interrupted.
                    if (audioView.getVisibility() == View.VISIBLE) {
                        audioView.setAudioChapter(audioChapter);

                        PlayerService service = HMApp.getPlayerService();

                        if (service != null) {
                            // When getPlayerStateFor returns 5 the service resumes with start; 4
                            // leaves it as it is; any other value starts this chapter from the
                            // computed time.
                            int audioChapterType = PlayerService.getPlayerStateFor(audioChapter);

                            if (audioChapterType == 5) {
                                service.start();
                            } else if (audioChapterType != 4) {
                                service.playAudio(book, null, audioChapter, null, (int) requestTime, true);
                            }
                        }
                    }
                } else {
                    audioView.showPlayState();
                }
            }
            // The audio view always receives the full sorted chapter list, even when playback did
            // not start.
            audioView.setTextChapters(chapterList);
        }
    }

    /**
     * 打开文本章节
     *
     * @param textChapter
     */
    private void openTextChapter(TextChapter textChapter) {
        // A chapter arriving after the activity is destroyed is dropped.
        if (isDestroyed()) {
            return;
        }

        currentChapter = textChapter;
        currentChapterInfo = TextChapterInfoHelper.getInstance().queryChapter(
                book.getBookId(), book.isVt9Book(), currentChapter.getChapterId()); //目录信息
        // The view is reset to hold only this chapter, so neighbouring chapters cached earlier are
        // dropped.
        bookView.setmCurrentChapterId(textChapter.getChapterId()); //重置章号
        bookView.reset();
        bookView.addChapter(textChapter, true);
        bookView.setVisibility(View.VISIBLE);
        /**听书*/
        if (isListenMode) {
            // Listen mode hands the chapter straight to audio playback, and the reset flag marks
            // the audio view active.
            ttsMode = false;
            startAudioPlayback(true);
        }
        else {
            /**上次阅读的章节则跳到上次位置*/
            if (isLastReadChapter(textChapter)) {
                // The last-read chapter reopens at its saved character offset; any other chapter
                // opens at offset 1, its first page.
                bookView.flipToOffset(textChapter.getChapterId(), book.getReadTextChapterOffset());
            }
            else {
                bookView.flipToOffset(textChapter.getChapterId(), 1);
            }
            needChapterReload = false;
            // Reloading the player here keeps audio from continuing while the user reads text.
            PlayerService.reloadPlayer();
        }

        // Progress is saved right after opening, so a crash keeps the new chapter as the reading
        // position.
        refreshReader();

        saveReadingProgress();
    }


    /**
     * 章节需要购买时，开启自动购买则直接购买，并上报订购统计
     *
     * @param currentChapter
     */
    public void handleChapterBuy(TextChapter currentChapter) {
        // Runs only for chapters that still need payment; a paid chapter passes through untouched.
        if (ChapterPurchaseManager.getInstance().needsPayment(currentChapter)) {
            boolean autoBuy = false;

            // Auto-buy buys without asking. A non-blank promotion price replaces the normal price
            // in the order statistics, for example a promotion of "5" over a price of "10" reports
            // "5".
            if (AutoBuyInfo.isAutoBuy(AutoBuyManager.getInstance().getAutoBuyInfo(book.getBookId()))) {
                autoBuy = true;
            }

            if (autoBuy) {
                try {

                    String price = currentChapter.getPrice();
                    if (!StringUtils.isBlank(currentChapter.getPromotionPrice())) {
                        price = currentChapter.getPromotionPrice();
                    }
                    ChapterOrderStatListener orderCallback = new ChapterOrderStatListener(book, currentChapter, "1", price, false);
                    // Books where isVt9Book is true buy through ChapterDownloadPresenter using the
                    // chapter's catalog order; other books use ChapterPurchaser. Exceptions are
                    // only logged.
                    if (book.isVt9Book()) {
                        int chapterOrder = TextChapterInfoHelper.getInstance().countChaptersUpTo(book.getBookId(), book.isVt9Book(), currentChapter.getChapterId());
                        new ChapterDownloadPresenter(this, orderCallback).downloadChapter(book, currentChapter, chapterOrder);
                    } else {
                        new ChapterPurchaser(this, orderCallback).purchaseChapter(book, currentChapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // An order event is logged whether or not auto-buy ran: "2" for books where
                // isVt9Book is true and "1" otherwise, split by listen or text view.
                if (audioView.getVisibility() == View.VISIBLE) { //听书模式
                    if (book.isVt9Book()) {
                        ActivityLogger.onAudioOrderEvent(currentChapter.getBookId(), "2");
                    } else {
                        ActivityLogger.onAudioOrderEvent(currentChapter.getBookId(), "1");
                    }
                } else { //图文模式
                    if (book.isVt9Book()) {
                        ActivityLogger.onTextOrderEvent(currentChapter.getBookId(), "2");
                    } else {
                        ActivityLogger.onTextOrderEvent(currentChapter.getBookId(), "1");
                    }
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
    public void onChapterLoaded(TextChapter
                                        textChapter) {

        // Hides the loading view and clears the view's loading flag on every result, even a null
        // chapter.
        hideLoadingView();
        if (bookView != null) {
            bookView.setLoading(false);
        }

        // Payment is checked before the chapter is routed, so auto-buy starts as early as
        // possible.
        if (textChapter != null) {

            /**文本章节下载，需要鉴权*/
            handleChapterBuy(textChapter);

            // While lyrics chapters are being gathered the chapter only counts toward them;
            // otherwise it opens in the reader.
            if (isAudioChapterLoading) {
                handleLrcChapters(textChapter);
            }
            else {
                openTextChapter(textChapter);
            }
        } else if (audioView.getVisibility() == View.VISIBLE) {
            // A null chapter in the audio view still plays the audio chapter, from the saved
            // listen time when it is the chapter last listened to, and without lyrics.
            if (audioChapter != null) {

                long requestTime = 0L;
                if (audioChapter.getChapterId() == book.getListenAudioChapterId()) {
                    requestTime = book.getListenTime();
                }

                audioView.setAudioChapter(audioChapter);
                PlayerService service = HMApp.getPlayerService();

                if (service != null) {
                    service.playAudio(book, null, audioChapter, null, (int) requestTime, true);
                }
            }

            audioView.setLrc(null);
        } else {
            // A null chapter in text mode shows the error view, because there is nothing to draw.
            showErrorView();

        }

        // The preference "listen_count" stays below 3 during the first listens; the guide
        // animations show then and are hidden afterwards, but only in listen mode.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            if (isListenMode && audioView != null) {
                if (audioView instanceof AudioPlayerView) {
                    audioView.showGuideAnimations(this);
                    Logging.e("aaa", "LISTEN_COUNT:" + PreferenceUtils.getInstance().getInt("listen_count", 0));
                }
            }

        } else {
            if (isListenMode && audioView != null) {
                if (audioView instanceof AudioPlayerView) {
                    audioView.hideFirstListenGuide();
                }
            }
        }
    }

    /**
     * @param exception
     */
    @Override
    public void onLoadError(IflyException exception) {
        // Failure clears the loading state the same way success does.
        hideLoadingView();

        if (bookView != null) {
            bookView.setLoading(false);
        }

        boolean networkAvailable = IflyHelper.isConnectNetwork(this);
        Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());

        // Without network, NetworkCheckThread is started with this activity.
        if (!networkAvailable) {
            new NetworkCheckThread(this).start();
            Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());
        }

    }

    @Override
    public void onChapterLocked(TextChapter textChapter) {
    }

    @Override
    public void onOrderRequired(TextChapter textChapter) {

    }

    @Override
    public void onLoadFinish() {

    }

    /**
     * The sleep timer icon shows the timer's duration together with the given progress;
     * resetAudioProgress shows zero progress.
     */
    public void updateListenProgress(int progress) {
        audioView.updateTimerIcon(SleepTimerManager.getInstance().getDuration(), progress);
    }

    public void resetAudioProgress() {
        audioView.updateTimerIcon(SleepTimerManager.getInstance().getDuration(), 0);
    }

    @Override
    public void onLrcLoadStart() {
        // Both chapter buttons stay disabled while lyrics load, so a new load cannot start in the
        // middle; onLrcLoadEnd enables them again.
        audioView.showLoading();
        audioView.setNextChapterEnable(false);
        audioView.setPreviousChapterEnable(false);
    }

    /**
     * 歌词加载成功后加载其覆盖的所有文本章节
     */
    @Override
    public void onLrcLoaded(AudioLrc audioLrc) {
        Log.d("yyy", "LrcPresenter->onLoadLrcSuccess");
        lrc = audioLrc;
        // One text chapter per index from the first to the last chapter index, both included. From
        // index 4 to 6 gives 3, and handleLrcChapters counts this down.
        pendingChapterCount = audioLrc.getToChapterIndex() - audioLrc.getFromChapterIndex() + 1;

        // Outside listen mode, the text chapter holding the lyric line at the saved listen time is
        // also loaded, so reading can continue where listening stopped.
        if (!isListenMode) {
            AudioLrc.LrcLine lrcLine = findLrcLine(audioLrc, book.getListenTime());
            if (lrcLine != null) {
                int chapterOrder = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), lrcLine.getChapterIndex());
                int realChapter = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterOrder);

                Log.d("yyy", "BookChapterPresenter.load7");
                chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterOrder, book.isVt9Book(), "", realChapter, this);
            }
        }

        // The list is cleared and the flag set before the loop, so the chapters requested below
        // count toward the new lyrics only.
        chapterList.clear();

        isAudioChapterLoading = true;

        // Each chapter index is turned into an id and its catalog order before loading; the
        // results come back to onChapterLoaded.
        for (int i = audioLrc.getFromChapterIndex(); i <= audioLrc.getToChapterIndex(); i++) {
            int finalOffset = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), i);

            int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), finalOffset);

            Log.d("yyy", "BookChapterPresenter.load8");
            chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), finalOffset, book.isVt9Book(), "", chapterOrder, this);
        }
    }

    @Override
    public void onLrcError(IflyException exception) {

        // Error code "9999" still plays the audio, without lyrics, when the audio view is showing;
        // any other error only resets the play button.
        if ("9999".equals(exception.getCode())) {

            if (audioView instanceof AudioPlayerView) {
                audioView.setLrc(null);
            }

            if (audioView.getVisibility() == View.VISIBLE) {

                audioView.setAudioChapter(audioChapter);

                PlayerService service = HMApp.getPlayerService();

                if (service != null) {
                    service.playAudioChapter(book, null, audioChapter
                            , null, true);
                }
            }
        } else {
            audioView.showPlayState();
        }

    }

    /**
     * 频道气泡
     */
    public void showNewAnchorTag() {
        if (audioView != null) {
            audioView.setNewAnchorTagVisible(true);
        }
    }

    public void hideNewAnchorTag() {
        if (audioView != null) {
            audioView.setNewAnchorTagVisible(false);
        }
    }

    @Override
    public void onLrcLoadEnd() {
        // Chapter buttons are enabled again only with autoplay on; otherwise they stay as
        // onLrcLoadStart left them.
        if (AppConfig.autoPlay) {
            audioView.setNextChapterEnable(true);
            audioView.setPreviousChapterEnable(true);
        }
    }

    //根据收听时间查找对应的歌词行
    private AudioLrc.LrcLine findLrcLine(AudioLrc audioLrc, long listenTime) {
        // A negative listen time or empty lyrics gives null.
        AudioLrc.LrcLine lrcLineRet = null;
        if (listenTime < 0) {
            return lrcLineRet;
        }

        List<AudioLrc.LrcLine> lrcLines = audioLrc.getLrcItemList();

        if (lrcLines.isEmpty()) {
            return lrcLineRet;
        }
        // Binary search on each line's time span, from getFrom to getTo, which assumes the lines
        // are in time order.
        int left = 0;
        int right = lrcLines.size() - 1;

        int mid = 0;
        while (left <= right) {
            mid = (left + right) >>> 1;
            AudioLrc.LrcLine lrcLine = lrcLines.get(mid);
            float lrcStart = lrcLine.getFrom();
            float lrcEnd = lrcLine.getTo();
            if (listenTime < lrcStart) {
                right = mid - 1;
            } else if (listenTime > lrcEnd) {
                left = mid + 1;
            } else {
                lrcLineRet = lrcLine;
                break;
            }
        }
        // A search ending at either end returns the first or last line even without a match;
        // otherwise it returns the matching line or null.
        return mid == 0 ? audioLrc.getLrcItemList().get(0) : (mid == lrcLines.size() - 1 ?
                lrcLines.get(lrcLines.size() - 1) : lrcLineRet);
    }

    final void showAudioToTtsDialog() {

        // The dialog appears only when the listening book has an id and that id equals the stored
        // "audio_to_tts_book_id".
        Book audioBook = BookInfoStore.getInstance().getListeningBook();
        String audioBookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        int audioToTtsChapterIndex = PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index");
        if (audioBook == null || TextUtils.isEmpty(audioBookId) || !audioBook.getBookId().equals(audioBookId) || !audioBookId.equals(audioBook.getBookId())) {
            return;
        }
        // The dialog is built once with the chapter index read at that time and reused on later
        // resumes.
        if (ttsDialog == null) {
            ttsDialog = new AlertDialog(this);
            ttsDialog.setTitle(R.string.player_tip_title);
            ttsDialog.setMessage(R.string.audio_to_tts);
            ttsDialog.setLeftButton(R.string.alert_cancel, new CancelTtsListener(this));
            ttsDialog.setRightButton(R.string.listen_tts, new StartTtsListener(this, audioBook, audioToTtsChapterIndex));
            ttsDialog.setHighlight(1);
        }
        // Touching outside cannot close it; the user must pick one of the two buttons.
        ttsDialog.setCanceledOnTouchOutside(false);
        ttsDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    void goToChapterStart() {
        // Jumps to page index 0 of the current chapter.
        bookView.setPageIndex(0);
    }

    void applyTheme() {
        ReadTheme readTheme = ReaderConfig.getTheme();
        // bookView repaints first, then the header texts, battery icon and bottom ad take the new
        // theme colour.
        bookView.applyTheme(); //换字号字体背景
        titleView.setTextColor(readTheme.getTextColor());
        timeView.setTextColor(readTheme.getTextColor());
        progressView.setTextColor(readTheme.getTextColor());
        batteryView.invalidate(); //重绘
        applyBackground();
    }

    /**
     * 翻页模式切换
     *
     * @param flipMode
     */
    void changeFlipMode(int flipMode) {
        Log.d("xxx", "接收到flip_modegu");
        bookView.setFlipMode(flipMode);
    }

    void showFeedbackDialog() {
        // Nothing is reported while a chapter is loading, since page data may not be ready.
        if (bookView.isLoading()) {
            return;
        }
        TextChapter chapter = bookView.getCurrentChapter();
        TextChapter.PageInfo page = chapter.getPage(bookView.getCurrentPageIndex());

        int progress = 0;
        if (page != null) {
            // Progress is the page start as a share of the page end. A page from 400 to 500 gives
            // 80; with no page it stays 0.
            progress = (int) (page.startPosition * 100.0f / page.endPosition);
        }
        FeedbackDialog.newInstance(book,
                String.valueOf(chapter.getChapterId()),
                titleView.getText().toString(), progress, page).setCallback(new FeedbackToastCallback(this)).show(getSupportFragmentManager(), ""); //报错
    }

    /**
     * 是否为上次阅读的章节；readTextChapterId 中存的是章节序号（见 saveReadingProgress）
     */
    private boolean isLastReadChapter(TextChapter chapter) {
        // readTextChapterId holds a chapter index, as saveReadingProgress writes it; an index that
        // does not parse becomes -1, which only matches a stored -1.
        return NumberUtils.parseInt(chapter.getChapterIndex(), -1) == book.getReadTextChapterId();
    }

    private void saveReadingProgress() {
        // Progress is saved only in text view with a chapter loaded, so listen mode never
        // overwrites the text position.
        if (audioView.getVisibility() == View.VISIBLE || bookView.getCurrentChapter() == null) {
            return;
        }

        book.setReadType(Book.BOOK_READ_TYPE_READ);

        // The chapter index, not the id, and the start offset of the current page are saved; an
        // unparsable index saves -1.
        book.setReadTextChapterId(NumberUtils.parseInt(bookView.getCurrentChapter().getChapterIndex(), -1));//第几章
        book.setReadTextChapterOffset(bookView.getCurrentStartPosition());

        book.setLastReadTime(System.currentTimeMillis());
        book.setUpdateStatus(false);
        BookInfoStore.getInstance().saveBook(book);
    }

    public void clearFeedbackAndToast() {
        // Clears the saved feedback text, contact and index so the next report starts empty, then
        // confirms.
        PreferenceUtils.getInstance().putString("feed_book_error", "");
        PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
        PreferenceUtils.getInstance().putString("feed__book_error_index", "");
        showTypedToast(getString(R.string.read_feed_success), 1);
    }

    public void showToastMessage(String toastMessage) {
        showTypedToast(toastMessage, 2);
    }

    void addBookmark() {
        // The bookmark stores the page start offset, the chapter length and the sentence at that
        // offset as its label.
        TextChapter currentChapter = bookView.getCurrentChapter();

        if (currentChapter != null) {
            TextChapter.PageInfo page = bookView.getCurrentPage();

            int startOffset = 0;
            if (page != null) {
                startOffset = page.startPosition;
            }

            int currentChapterTotal = currentChapter.content().length();

            Bookmark bookmark = new Bookmark();
            bookmark.setBookId(book.getBookId());
            bookmark.setChapterIndex(NumberUtils.parseInt(currentChapter.getChapterIndex(), -1));

            String chapterTile = "";
            // The title on screen is used when present; otherwise it comes from the catalog,
            // looked up by getUseBookId.
            if (titleView != null && !StringUtils.isBlank(titleView.getText().toString())) {
                chapterTile = titleView.getText().toString();
            } else {
                TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(book.getUseBookId(), book.isVt9Book(), currentChapter.getChapterId());
                if (chapterInfo != null) {
                    chapterTile = chapterInfo.getName();
                }
            }

            bookmark.setChapterName(chapterTile);
            bookmark.setOffset(startOffset);
            bookmark.setTotal(currentChapterTotal);
            String label = currentChapter.getSentenceByOffset(startOffset);
            if (label != null) {
                bookmark.setLabel(label);
            }

            bookmarkModel.addBookmark(bookmark);

            if (bookmarkIcon != null) {
                bookmarkIcon.setVisibility(View.VISIBLE);
            }
            showToast(R.string.add_bookmark_success, 1);
        }
    }

    void removeBookmark() {
        TextChapter currentChapter = bookView.getCurrentChapter();
        if (currentChapter != null) {
            // Removes the bookmarks on the current page of the current chapter, then hides the
            // icon.
            bookmarkModel.removeBookmarks(book.getBookId(), currentChapter.getPage(bookView.getCurrentPageIndex()));

            bookmarkIcon.setVisibility(View.GONE);

            showToast(R.string.delete_bookmark_success, 1);
        }
    }

    void tryShowFlowAd() {
        try {
            // The saved flow message replaces the download dialog only when its app is installed
            // or its download page should open, and getDownloadWordIsOpen returns 1. Otherwise, or
            // after any exception, the chapter download dialog is shown.
            boolean needShow = true;
            FlowMsg flowMsg = FlowMsgHelper.parse(FlowMsgHelper.loadSaved());
            if (flowMsg != null) {
                String downloadUrl = FlowMsgHelper.getDownloadUrl(flowMsg);
                String downloadPackage = FlowMsgHelper.getDownloadPackage(flowMsg);
                boolean isOpenDownloadPage = DownloadPageUtils.shouldOpenDownloadPage(this, downloadUrl, downloadPackage);
                boolean isFlowAppInstalled = IflyHelper.isInstalled(this, flowMsg.getFlowAppPackageName());
                if (isOpenDownloadPage || isFlowAppInstalled) {
                    if (flowMsg.getDownloadWordIsOpen() == 1) {
                        FlowDialogUtils.show(this, flowMsg, isFlowAppInstalled, isOpenDownloadPage, downloadPackage, null);
                        needShow = false;
                    }
                }
            }
            if (needShow) {
                showFlowDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFlowDialog() {
        // Offers downloads starting at the chapter on screen; with no chapter nothing opens.
        TextChapter chapter = bookView.getCurrentChapter();

        if (chapter != null) {
            readDialog = ChapterDownloadFragment.newInstance(book, chapter, 10000);
            readDialog.show(getSupportFragmentManager(), "");

            try {
                // Download statistics are logged only for books where isVt9Book is false.
                if (!book.isVt9Book()) {
                    ActivityLogger.logChapterDownload(book.getBookId(), "1", chapter.getChapterId() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads from the chapter on screen, at most 50 chapters, and only for books where
     * isVt9Book is false.
     */
    void downloadFollowingChapters() {
        if (readDialog != null) {

            readDialog.dismiss();
        }
        if (!book.isVt9Book()) {
            //最多下载50章
            int chapterCount = 0;
            int maxCount = 50;
            // The count runs from the current chapter to the latest, for example 120 minus 30 plus
            // 1 gives 91, which is cut to 50.
            chapterCount = book.getLatestChapterCount() - currentChapter.getChapterId() + 1;
            if (chapterCount > maxCount) {
                chapterCount = maxCount;
            }
            ChapterDownloader.startDownload(book.getBookId(), bookView.getCurrentChapter()
                    .getChapterId(), chapterCount, this);
        }
    }

    void downloadRemainingChapters() {
        if (readDialog != null) {

            readDialog.dismiss();
        }
        if (!book.isVt9Book()) {
            int chapterCount = 0;
            // Same count as above but without the limit, so everything to the latest chapter is
            // requested.
            chapterCount = book.getLatestChapterCount() - currentChapter.getChapterId() + 1;

            ChapterDownloader.startDownload(book.getBookId(), bookView.getCurrentChapter()
                    .getChapterId(), chapterCount, this);
        }
    }

    @Override
    public void onDownloadStart(int total) {
        // The top tip stays hidden while the menu is open, but it still gets the new text; the
        // bottom tip always shows.
        if (downloadTipTop.getVisibility() != View.VISIBLE && !readMenu.isMenuVisible()) {
            downloadTipTop.setVisibility(View.VISIBLE);
        }
        downloadTipTop.setText(getString(R.string.downloading_book));

        if (downloadTipBottom.getVisibility() != View.VISIBLE) {
            downloadTipBottom.setVisibility(View.VISIBLE);
        }
        downloadTipBottom.setText(getString(R.string.downloading_book));
    }

    @Override
    public void onDownloadAborted() {
        downloadTipTop.setVisibility(View.GONE);
        downloadTipBottom.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadProgress(String bookId, int sum, int hasDownloaded, int failedCount, int percent) {
        // Progress for another book, with no book loaded, or while listening is ignored.
        if (book == null) {
            return;
        }
        if (!bookId.equals(book.getBookId())) {
            return;
        }
        if (audioView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (downloadTipTop.getVisibility() != View.VISIBLE && !readMenu.isMenuVisible()) {
            downloadTipTop.setVisibility(View.VISIBLE);
        }
        // Shows downloaded over total, for example 12 of 50.
        downloadTipTop.setText(getString(R.string.downloading_book_text, hasDownloaded, sum));

        if (downloadTipBottom.getVisibility() != View.VISIBLE) {
            downloadTipBottom.setVisibility(View.VISIBLE);
        }
        downloadTipBottom.setText(getString(R.string.downloading_book_text, hasDownloaded, sum));
    }

    @Override
    public void onDownloadCompleted() {
        downloadTipTop.setVisibility(View.GONE);
        downloadTipBottom.setVisibility(View.GONE);
    }

    /**
     * @param targetChapterId
     */
    @Override
    public void onPrevBoundaryHit(int targetChapterId) {
        // Target 0 or -1 means there is no previous chapter: the first-chapter tip is shown, in
        // its night style when night mode is on.
        if (targetChapterId == 0 || targetChapterId == -1) {
            if (ReaderConfig.isNightMode(this)) {
                showNightTip(R.string.first_chapter, 3);
            } else {
                showToast(R.string.first_chapter, 3);
            }
        } else {
            // An uncached previous chapter is loaded and the view marked loading; a cached one is
            // already in the view.
            if (!bookView.isChapterCached(targetChapterId)) {
                int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), targetChapterId);
                Log.d("yyy", "BookChapterPresenter.load9");
                chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), targetChapterId, book.isVt9Book(), "", chapterOrder, this);
                bookView.setLoading(true);
            }
            // Chapters around the target are prefetched in either case.
            prefetchAround(targetChapterId);
        }
    }

    @Override
    public void onFlipStart() {
    }

    @Override
    public void onNextBoundaryHit(int targetChapterId) {
        // Target 0 or -1 means there is no next chapter. When online with recommendations enabled,
        // a recommendation request runs; otherwise the last-chapter tip is shown.
        if (targetChapterId == 0 || targetChapterId == -1) {
            if (IflyHelper.isConnectNetwork(this) && UserSession.isRecommendEnabled()) {
                RecommendLoader recommendLoader = new RecommendLoader(this);
                recommendLoader.loadRecommended(book.getBookId());
            } else {
                showLastChapterTip();
            }
        } else {
            if (!bookView.isChapterCached(targetChapterId)) {
                int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), targetChapterId);
                Log.d("yyy", "BookChapterPresenter.load10");
                chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), targetChapterId, book.isVt9Book(), "", chapterOrder, this);
                bookView.setLoading(true);
            } else {
                // A cached next chapter becomes the tracked chapter at once; an uncached one
                // updates it later through onChapterLoaded.
                currentChapter = bookView.getCurrentChapter();
            }
            prefetchAround(targetChapterId);

            // An ad may appear between chapters; shouldShowAd decides by the target chapter id.
            if (shouldShowAd(targetChapterId)) {
                showReadAd();
            }
        }
    }

    public boolean shouldShowAd(int targetChapterId) {
        try {
            int targetIfOpen = AppContext.instance.getBookContentConfig().getStart();
            int interval = AppContext.instance.getBookContentConfig().getInterval();
            // Ads appear on chapters whose id modulo the interval equals the start value. Start 2
            // and interval 5 give chapters 2, 7 and 12. A missing config or a zero interval
            // throws, is caught, and gives false.
            if (targetChapterId % interval == targetIfOpen) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 翻页完成
     *
     * @param lastChapterId
     * @param lastPageIndex
     * @param currentChapterId
     * @param currentPageIndex
     */
    @Override
    public void onPageChanged(int lastChapterId, int lastPageIndex, int currentChapterId,
                              int currentPageIndex) {
        // Progress and title follow every flip, and a new BookmarkStore decides whether the
        // bookmark icon shows.
        updateProgressText();
        updateChapterTitle(bookView.getCurrentChapter());

        BookmarkStore bookmarkStore = new BookmarkStore();
        boolean hasBookmark = bookmarkStore.hasBookmark(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(hasBookmark ? View.VISIBLE : View.GONE);

        // Progress is saved when either the chapter or the page changed; a flip that lands on the
        // same page saves nothing.
        boolean sameChapter = lastChapterId == currentChapterId;

        if (!sameChapter) {
            saveReadingProgress();
        } else if (lastPageIndex != currentPageIndex) {
            saveReadingProgress();
        }

        // Reaching a chapter that still needs payment starts a purchase session with source "1".
        if (bookView.getCurrentChapter() != null && ChapterPurchaseManager.getInstance().needsPayment(bookView.getCurrentChapter())) {
            ChapterPurchaseManager.getInstance().setSource("1");
            Logging.d("PayManager", "onPageFlipEnd chapterId = " + bookView.getCurrentChapter().getChapterId());

            ChapterPurchaseManager.getInstance().startSession(this, bookView.getCurrentChapter(), book, this);
        }

    }

    @Override
    public void onFlipEnd() {
        // The end of a flip opens the reading menu and shows the system bars with it.
        showMenu(true);
        onMenuToggled(true);
    }

    @Override
    public void onChapterChanged(TextChapter openChapter) {
    }


    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onShow() {
    }


    /**
     * web方式
     *
     * @param textBooksRecommendedInfo
     */
    @Override
    public void onRecommendedLoaded(TextBooksRecommendedInfo textBooksRecommendedInfo) {
        // Once a recommendation page opens, closing later does not also show the last-chapter tip.
        recommendAllowed = false;

        textBooksRecommendedInfo.setBookId(book.getBookId());
        String tag = textBooksRecommendedInfo.getH5Url();
        if (!StringUtils.isBlank(tag)) {
            // A tag starting with "http" is used as a full URL; any other tag is turned into a
            // page URL by UserSession.buildPageUrl. A blank tag opens nothing.
            if (tag.startsWith("http")) {
                TextBooksRecommendedWebViewActivity.open(this, tag, textBooksRecommendedInfo);
            } else {
                TextBooksRecommendedWebViewActivity.open(this, UserSession.buildPageUrl(tag), textBooksRecommendedInfo);
            }
        }
    }

    @Override
    public void onError(IflyException exception) {

    }

    @Override
    public void onHide() {
        // The tip shows only if no recommendation page opened first.
        if (recommendAllowed) {
            showLastChapterTip();
        }
    }

    private void showLastChapterTip() {
        if (ReaderConfig.isNightMode(this)) {
            // A serial status equal to the completed-book value shows last_chapter; any other
            // status shows serial_last_chapter. A null status throws here.
            if (book.getSerialStatus().equals("完本")) {
                showNightTip(R.string.last_chapter, 3);
            } else {
                showNightTip(R.string.serial_last_chapter, 3);
            }
        } else {
            if (book.getSerialStatus().equals("完本")) {
                showToast(R.string.last_chapter, 3);
            } else {
                showToast(R.string.serial_last_chapter, 3);
            }
        }
    }

    void goToPreviousChapter() {
        // Moves to the previous catalog chapter: flips to offset 1 if it is cached, otherwise
        // loads it and lets onChapterLoaded open it.
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter != null) {
            needChapterReload = false;

            int previousChapterId = TextChapterInfoHelper.getInstance().getPreChapterId(book.getBookId(), book.isVt9Book(), textChapter.getChapterId());

            // Menu buttons are updated for the target chapter before the move.
            updateChapterControls(previousChapterId);

            if (bookView.isChapterCached(previousChapterId)) {
                bookView.flipToOffset(previousChapterId, 1);
            } else {
                Log.d("yyy", "BookChapterPresenter.load11");
                int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), previousChapterId);
                chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), previousChapterId, book.isVt9Book(), "", chapterOrder, this);
            }
        }
    }

    @Override
    public void onNextChapter() {
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter != null) {
            needChapterReload = false;

            // Same as goToPreviousChapter, but for the next catalog chapter.
            int nextChapterId = TextChapterInfoHelper.getInstance().getNextChapterId(book.getBookId(), book.isVt9Book(), textChapter.getChapterId());

            updateChapterControls(nextChapterId);

            if (bookView.isChapterCached(nextChapterId)) {
                bookView.flipToOffset(nextChapterId, 1);
            } else {
                Log.d("yyy", "BookChapterPresenter.load12");
                int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), nextChapterId);
                chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), nextChapterId, book.isVt9Book(), "", chapterOrder, this);
            }
        }
    }

    /**
     * @param textChapter 已加载的章节，为空时重新加载
     */
    void loadChapterAt(int chapterId, TextChapter
            textChapter) {
        // Marks a jump and forces listen mode, so the chapter goes through openTextChapter into
        // startAudioPlayback, and a later speech start begins at its page.
        isChapterJump = true;
        isAudioChapterLoading = false;
        isListenMode = true;

        // A chapter already in hand is used at once; otherwise it is loaded.
        if (textChapter != null) {
            onChapterLoaded(textChapter);
        } else {
            Log.d("yyy", "BookChapterPresenter.load14");
            int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterId);

            chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterOrder, this);

        }
    }

    void showEndOfBook(boolean lastChapter) {

        // True only shows the last-chapter toast; false means the audio ran out, so a dialog opens
        // and the play button resets.
        if (lastChapter) {
            String serialStatus = book.getSerialStatus();
            if (serialStatus.equals("完本")) {
                showToast(R.string.last_chapter);
            } else {
                showToast(R.string.serial_last_chapter);
            }
        } else {
            AlertDialog endOfBookDialog = new AlertDialog(this);
            endOfBookDialog.setCanceledOnTouchOutside(false);
            endOfBookDialog.setMessage(R.string.book_audio_is_over);
            endOfBookDialog.setCenterButton(R.string.i_know);
            endOfBookDialog.show();
            audioView.showPlayState();
        }
    }

    void disableChapterNav() {
        // While a chapter is being switched both buttons are disabled and loading is shown;
        // enableChapterNav and enablePlaybackControls turn them back on.
        audioView.showLoading();
        audioView.setPreviousChapterEnable(false);
        audioView.setNextChapterEnable(false);
    }

    /**
     * 设置可以切换章节
     */
    void enableChapterNav() {
        audioView.setPreviousChapterEnable(true);
        audioView.setNextChapterEnable(true);
    }


    void enablePlaybackControls() {
        audioView.showPlayState();
        audioView.setPreviousChapterEnable(true);
        audioView.setNextChapterEnable(true);
    }

    void showLoadingAudio() {
        audioView.showLoading();
    }


    void resumeAudioControls() {
        // Shows the playing state and enables both buttons again.
        audioView.showPlaying();
        audioView.setPreviousChapterEnable(true);
        audioView.setNextChapterEnable(true);
    }

    @Override
    public void onPlayStart() {
        audioView.showLoading();
    }

    @Override
    public void onChapterReady(AudioChapter audioChapter) {
        Log.d("yyy", "BookAudioChapterPresenter->onLoadBookAudioChapterSuccess");

        // A null chapter means there is no audio for this text, so the text is read aloud with
        // speech instead.
        if (audioChapter == null) {
            //不可听
            showNoAudioChapter();
        } else {
            try {
                if (book != null) {
                    // The subtitle is the title of the first text chapter the audio covers; lookup
                    // errors are only logged.
                    int textChapterId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), audioChapter.getStartTextChapterId());
                    TextChapterInfo textChapterInfo = TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), textChapterId);
                    if (textChapterInfo != null) {
                        audioView.setSubtitle(textChapterInfo.getName());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lyrics chapters from the previous audio chapter are dropped and the player reloaded
            // before new lyrics load.
            chapterList.clear();
            PlayerService.reloadPlayer();
            // A chapter without an audio URL is not stored and shows a toast; with a URL, its
            // lyrics are loaded and playback continues in onLrcLoaded.
            if (!TextUtils.isEmpty(audioChapter.getAudioUrl())) {
                this.audioChapter = audioChapter;
                Log.d("yyy", "lrcPresenter.load");
                lrcPresenter.loadLrc(this.audioChapter);
            } else {
                showToast(R.string.audio_url_is_empty);
            }
        }
    }

    @Override
    public void onPlayError(IflyException e) {
        // Error code "2004" falls back to speech; any other error resets the play button and shows
        // the message.
        if ("2004".equals(e.getCode())) {
            showNoAudioChapter();
        } else {
            audioView.showPlayState();
            showErrorToast(e.getMessage());
        }
    }

    /**
     * 没有音频章节时用TTS朗读当前文本章
     */
    private void showNoAudioChapter() {

        // Reads the visible text chapter aloud with speech, and starts a purchase session if that
        // chapter still needs payment.
        if (bookView != null) {
            currentChapter = bookView.getCurrentChapter();
        }

        audioView.setTextChapter(currentChapter);

        if (book != null) {
            TextChapterInfo textChapterInfo = TextChapterInfoHelper.getInstance().queryChapter
                    (book.getBookId(), book.isVt9Book(), currentChapter.getChapterId());
            if (textChapterInfo != null) {
                audioView.setSubtitle(textChapterInfo.getName());
            }
        }

        TextChapter.PageInfo pageInfo;
        try {
            // The last-read chapter uses the current page; any other uses its first page. An empty
            // page list is caught and leaves no page, so nothing plays.
            if (isLastReadChapter(currentChapter)) {
                pageInfo = bookView.getCurrentChapter().getPages().get(bookView.getCurrentPageIndex());
            } else {
                pageInfo = bookView.getCurrentChapter().getPages().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageInfo = null;
        }

        if (pageInfo != null) {
            audioView.showPlayState();
            if (!AppConfig.autoPlay && !"from_shortcut".equals(fromSource)) {
            }
            int[] range;
            // Normal opening starts at the saved offset of the last-read chapter, or at 0 for any
            // other chapter. A catalog pick or a chapter jump starts at the page on screen.
            if (!"from_book_audio_catalog".equals(fromSource) && !isChapterJump) {
                if (isLastReadChapter(currentChapter)) {
                    range = currentChapter.getSentencesRangeByOffset(book.getReadTextChapterOffset(), 4000);
                } else {
                    range = currentChapter.getSentencesRangeByOffset(0, 4000);
                }

            } else {
                range = currentChapter.getSentencesRangeByOffset(pageInfo.startPosition, 4000);
            }
            if (ttsMode) {
            }

            PlayerService service = HMApp.getPlayerService();
            if (service != null) {
                // TTS starts at the beginning of the gathered sentences; an offset past the text
                // gives no range and keeps the saved offset.
                service.playText(book, null, null, currentChapter,
                        range != null ? range[0] : book.getReadTextChapterOffset()
                        , true);
            }

            // Payment is checked after starting speech, so the purchase prompt shows over the
            // player.
            if (ChapterPurchaseManager.getInstance().needsPayment(currentChapter)) {
                Logging.d("PayManager", "onNoAudioChapter chapterId = " + currentChapter.getChapterId());
                ChapterPurchaseManager.getInstance().startSession(this, currentChapter, book, this);
            }
        }

    }

    @Override
    public void onPlayEnd() {
    }

    private void showAddToShelfDialog() {
        // The two listeners either leave without adding the book or add it to the shelf.
        AlertDialog dialog = new AlertDialog(this);
        dialog.setMessage(R.string.add_to_bookshelf_tip);
        dialog.setLeftButton(R.string.do_not_add, new ShelfRemoveConfirmListener(this));
        dialog.setRightButton(R.string.add_to_bookshelf, new AddToShelfListener(this));
        dialog.show();
    }

    void playAudioChapter(AudioChapter audioChapter) {
        // A catalog pick always plays real audio from the start: the saved listen time is zeroed
        // before onChapterReady starts it.
        ttsMode = false;
        fromAudioCatalog = true;
        this.audioChapter = audioChapter;
        book.setListenTime(0L);
        audioView.setAudioChapter(audioChapter);
        onChapterReady(audioChapter);
    }

    @Override
    public void onDestroy() {

        ChapterPurchaseManager.getInstance();
        // Cleared before teardown so that other code no longer treats the reader as open.
        ChapterPurchaseManager.isReaderActive = false;

        AppConfig.readerDestroyed = true;

        // Broadcasts stop before any state is released, so no player update reaches a closing
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        // The shared chapter cache saves its state while this context is still valid.
        chapterPresenter.saveState(this);

        AppContext.destroyAd(bottomAd);

        // The purchase manager singleton is reset, so a stale session does not carry over to the
        // next book.
        ChapterPurchaseManager.getInstance().reset();

        stopScreenTimer();

        super.onDestroy();

    }

    private void stopScreenTimer() {
        // Both timer helpers create the wake-lock manager on first use, so either can be called
        // first.
        if (screenTimeoutHelper == null) {
            screenTimeoutHelper = new ScreenWakeLockManager(this);
        }
        screenTimeoutHelper.cancelTimers();
    }

    private void startScreenTimer() {
        if (screenTimeoutHelper == null) {
            screenTimeoutHelper = new ScreenWakeLockManager(this);
        }
        screenTimeoutHelper.resetTimer();
    }

    /**
     * 音量键翻页，菜单键切换菜单
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only when enabled in settings, with the menu hidden and
                // the text view showing; returning true consumes the key so the volume does not
                // change.
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible() && audioView.getVisibility() != View.VISIBLE) {
                    //上一页
                    goToPreviousPage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible() && audioView.getVisibility() != View.VISIBLE) {
                    //下一页
                    goToNextPage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the reading menu in text mode and then syncs the system
                // bars with the new menu state.
                if (audioView.getVisibility() != View.VISIBLE) {
                    boolean menuShowing = readMenu.isMenuVisible();
                    showMenu(!menuShowing);
                    onMenuToggled(readMenu.isMenuVisible());
                }
                break;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToPreviousPage() {
        if (currentChapter == null || bookView == null) {
            return;
        }
        int currentPageIndex = bookView.getCurrentPageIndex(); //当前页码

        if (bookView.getCurrentChapter() == null) {
            return;
        }

        // Within a chapter it goes back one page; on page 0 it either shows the first-chapter tip
        // or moves to the previous chapter.
        if (currentPageIndex > 0) {
            bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), currentPageIndex - 1);
        } else {
            // The result of hasChapter is used as the first-chapter test, the same way
            // updateChapterControls uses it.
            if (TextChapterInfoHelper.getInstance().hasChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {

                onPrevBoundaryHit(-1);
            } else {

                // The page is set to the last page only when the previous chapter is current after
                // the call. While it is still loading, the page is left as it is.
                int oldChapterId = bookView.getCurrentChapter().getChapterId();
                goToPreviousChapter();
                if (bookView.getCurrentChapter() != null && bookView.getCurrentChapter().getChapterId() != oldChapterId) {
                    bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), bookView.getCurrentChapter().getPagesCount() - 1); //跳转至尾页
                }
            }
        }
    }


    private void goToNextPage() {
        if (currentChapter == null || bookView == null) {
            return;
        }

        if (bookView.getCurrentChapter() == null) {
            return;
        }

        // Within a chapter it moves one page on; on the last page it either shows the end tip or
        // moves to the next chapter.
        int currentPageCount = bookView.getCurrentChapter().getPagesCount(); //当前章总页数
        int currentPageIndex = bookView.getCurrentPageIndex(); //当前页码

        if (currentPageIndex < currentPageCount - 1) {
            bookView.jumpToPage(bookView.getCurrentChapter().getChapterId(), currentPageIndex + 1);
        } else {
            // The last catalog chapter goes to onNextBoundaryHit with -1, which shows
            // recommendations or the last-chapter tip.
            if (TextChapterInfoHelper.getInstance().isLastChapter(book.getBookId(), book.isVt9Book(), bookView.getCurrentChapter().getChapterId())) {

                onNextBoundaryHit(-1);
            } else {

                onNextChapter();
            }
        }
    }

    /**
     * 音量键翻页时拦截按键抬起
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Key release is consumed whenever volume-key paging is on and the menu is hidden,
                // matching onKeyDown so no stray volume change happens.
                if (ReaderConfig.isVolumeKeyFlip() && !readMenu.isMenuVisible()) {
                    handled = true;
                } else {
                    handled = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }


    void startTtsMode() {
        // The menu hides without animation before speech starts, so it is not left over the
        // player.
        toggleMenu(false, false);

        onMenuToggled(false);

        // Set before startAudioPlayback so handleLrcChapters starts at the current page's sentence
        // instead of the saved listen time.
        ttsMode = true;

        startAudioPlayback(true);

        // The stored copy of the book gets the speech read type when it exists; otherwise this
        // instance gets it and is saved instead.
        Book newBook = BookManager.getInstance().findBook(book.getBookId());
        if (newBook != null) {
            newBook.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookManager.getInstance().saveBook(newBook);
        } else {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookManager.getInstance().saveBook(book);
        }

        // Same first-listens guide rule as in onChapterLoaded, based on the "listen_count"
        // preference.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            if (isListenMode && audioView != null) {
                if (audioView instanceof AudioPlayerView) {
                    audioView.showGuideAnimations(this);
                    Logging.e("aaa", "LISTEN_COUNT:" + PreferenceUtils.getInstance().getInt("listen_count", 0));
                }
            }

        } else {
            if (isListenMode && audioView != null) {
                if (audioView instanceof AudioPlayerView) {
                    audioView.hideFirstListenGuide();
                }
            }
        }
    }

    void requestStoragePermission() {

        // The permission is requested only when not already granted; 2 is the request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // State 3 shows loading and passes the service's current voice config, or null without a
        // service; state 4 shows playing; any other state shows the play button.
        if (playState == 3) {
            audioView.showLoading();

            PlayerService service = HMApp.getPlayerService();

            AnchorItems.VoiceConfig anchorController = service == null ? null : service.getVoiceConfig();
            audioView.setAnchor(anchorController);

        } else if (playState == 4) {
            audioView.showPlaying();
        } else {
            audioView.showPlayState();
        }
    }

    /**
     * 更新播放进度以及当前朗读的句子
     */
    void updateAudioSeek(int total, int progress, int percentInChapter, int start, int end, int state) {

        // Updates the seek bar, elapsed time and total time from the player's numbers.
        audioView.setProgress(percentInChapter);

        audioView.showPlaying();

        audioView.setProgressTime(progress);

        audioView.setDuration(total);

        // A sentence is highlighted only when both bounds are 0 or more; a negative bound leaves
        // the highlight unchanged.
        if (start >= 0 && end >= 0) {
            int[] indexRange = {start, end};

            audioView.highlightSentence(indexRange, true);

            audioView.showPlaying();
        }
    }

    /**
     * Same as updateAudioSeek but without highlighting a sentence.
     */
    void updateAudioTimes(int percentInChapter, int progress, int total) {

        audioView.setProgress(percentInChapter);
        audioView.showPlaying();
        audioView.setProgressTime(progress);

        audioView.setDuration(total);
    }

    void pauseAudioView() {
        audioView.showPlayState();
    }

    void hideAudioView() {
        audioView.showPlayState();
    }


    void seekToPercent(int percent) {
        // Jumps to a page by percentage. With 11 pages, 50 gives 10 times 0.5 so page 5, and 100
        // gives the last page, 10. With no chapter nothing happens.
        if (currentChapter == null) {
            return;
        }
        int pageCount = currentChapter.getPagesCount();
        int page = (int) ((pageCount - 1) * percent / 100f);
        bookView.jumpToPage(currentChapter.getChapterId(), page);

    }

    /**
     * 从听书切换到图文
     */
    void switchToTextMode(int chapterId, int chapterOffset) {

        // Switches from audio back to text at a given chapter and offset, and stores that position
        // as the reading position.
        showFirstReadGuide();

        //结束听书 进入图文
        ActivityLogger.onPageEnd("PAGE_BOOK_PLAY");

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
        map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());

        ActivityLogger.onPageStart("PAGE_BOOK_TEXT");
        ActivityLogger.onEventBegin("EVENT_INTO_WORDS_SHOW", map);

        HashMap<String, String> map1 = new HashMap<String, String>();
        map1.put("EVENT_AUDIO_BOOK_ID", getBookIdOrEmpty());
        map1.put("EVENT_AUDIO_BOOK_NAME", getBook().getName());
        map1.put("EVENT_AUDIO_BOOK_AUTHOR", getBook().getAuthor());
        ActivityLogger.onEvent("EVENT_OPEN_WORDS", map1);

        // Both flags are cleared so onChapterLoaded opens the chapter in the reader instead of
        // gathering lyrics chapters or restarting audio.
        isListenMode = false;
        isAudioChapterLoading = false;

        // The audio view is made inactive, the screen timer restarts and the player reloads.
        audioView.setActive(false);

        startScreenTimer();

        PlayerService.reloadPlayer();

        textContainer.setVisibility(View.VISIBLE);

        // Chapter 0 means no chapter was given: the tracked current chapter is used.
        if (chapterId == 0) {
            chapterId = currentChapter.getChapterId();
        }

        // A cached chapter flips straight to the offset; an uncached one is loaded, and
        // openTextChapter then places it using the position stored below.
        if (!bookView.isChapterCached(chapterId)) {

            needChapterReload = true;
            Log.d("yyy", "BookChapterPresenter.load15");
            int chapterOrder = getChapterOrder(book.getBookId(), book.isVt9Book(), chapterId);
            chapterPresenter.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", chapterOrder, this);

        } else {

            bookView.flipToOffset(chapterId, chapterOffset);

        }

        // Stored as a chapter index, the same form saveReadingProgress writes and
        // isLastReadChapter compares.
        book.setReadTextChapterId(TextChapterInfoHelper.getInstance().getIntChapterIndex(book.getBookId(), book.isVt9Book(), chapterId));
        book.setReadTextChapterOffset(chapterOffset);

    }

    void showFirstChapterTip() {
        showToast(R.string.first_chapter);
    }

    public String getBookIdOrEmpty() {
        // Analytics maps get an empty id, not null, when no book is loaded.
        return book == null ? "" : book.getBookId();
    }
}
