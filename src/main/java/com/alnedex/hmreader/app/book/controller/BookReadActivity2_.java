/*
 * Registers receivers in init_, before super.onCreate, and keeps them registered until onDestroy,
 * so they also fire while the reader is in the background. The view fields and the two ad
 * animations are bound from onViewChanged when the layout is set. Only after that are the launch
 * extras read, the chapter position resolved and the reader started. Most methods further down
 * hand one broadcast's data to a BookReadController step. The controller therefore holds the state
 * they share, such as the book, the chapter lists and the page being shown.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 阅读器（BookReadController）的界面类：设置布局、绑定控件和动画，首次启动时按 onNewIntent 的方式读取
 * 启动参数，并注册播放、设置和电量等广播接收器。
 */
public final class BookReadActivity2_ extends BookReadController implements HasViews, OnViewChangedListener {

    /**
     * Notifier fired by setContentView so that onViewChanged binds the views.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    /**
     * Each filter and receiver pair is registered in init_ and unregistered in onDestroy; the
     * action strings must match the senders' exactly, prefixes included.
     */
    private final IntentFilter chapterSwitchFilter = new IntentFilter("action.play.chapter");
    private final BroadcastReceiver chapterSwitchReceiver = new ChapterSwitchReceiver(this);
    private final IntentFilter playProgressFilter = new IntentFilter("action.progress.sentence");
    private final BroadcastReceiver playProgressReceiver = new PlayProgressReceiver(this);
    private final IntentFilter userActionFilter = new IntentFilter("action.no.next.chapter");
    private final BroadcastReceiver userActionReceiver = new UserActionReceiver(this);
    private final IntentFilter playTimeFilter = new IntentFilter("com.iflytek.ggread.action.TIME_PLAYER");
    private final BroadcastReceiver playTimeReceiver = new PlayTimeReceiver(this);
    private final IntentFilter stopFilter = new IntentFilter("com.iflytek.ggread.action.TIMER_END");
    private final BroadcastReceiver stopReceiver = new StopReceiver(this);
    private final IntentFilter flipModeFilter = new IntentFilter("com.alnedex.hmread.CHANGE_FLIP_MODE");
    private final BroadcastReceiver flipModeReceiver = new FlipModeReceiver(this);
    private final IntentFilter playStartFilter = new IntentFilter("com.alnedex.hmread.PLAYER_START");
    private final BroadcastReceiver playStartReceiver = new PlayStartReceiver(this);
    private final IntentFilter playPauseFilter = new IntentFilter("com.alnedex.hmread.PLAYER_PAUSE");
    private final BroadcastReceiver playPauseReceiver = new PlayPauseReceiver(this);
    private final IntentFilter errorMessageFilter = new IntentFilter("com.alnedex.hmread.ERROR_MESSAGE");
    private final BroadcastReceiver errorMessageReceiver = new ErrorMessageReceiver(this);
    private final IntentFilter pageRefreshFilter = new IntentFilter("com.alnedex.hmread.FONT_INCREASE");
    private final BroadcastReceiver pageRefreshReceiver = new PageRefreshReceiver(this);
    private final IntentFilter pageUpdateFilter = new IntentFilter("com.alnedex.hmread.PAGE_UPDATE");
    private final BroadcastReceiver pageUpdateReceiver = new PageUpdateReceiver(this);
    private final IntentFilter readRefreshFilter = new IntentFilter("com.alnedex.hmread.READ_REFRESH");
    private final BroadcastReceiver readRefreshReceiver = new ReadRefreshReceiver(this);
    private final IntentFilter reloadFilter = new IntentFilter("com.iflytek.ggread.action.LOGIN_SUCCESS");
    private final BroadcastReceiver reloadReceiver = new ReloadReceiver(this);
    private final IntentFilter openUrlFilter = new IntentFilter("com.alnedex.hmread.OPEN_URL");
    private final BroadcastReceiver openUrlReceiver = new OpenUrlReceiver(this);
    // PlayerService reaches a paid chapter: the reader offers to buy it.
    private final IntentFilter buyChapterFilter = new IntentFilter("action.buy.book");
    private final BroadcastReceiver buyChapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The book comes from the parcelable extra book.info and the chapter from the
            // serializable extra chapter, not from the book open in this reader.
            payForChapter((Book) intent.getParcelableExtra("book.info"), (TextChapter) intent.getSerializableExtra("chapter"));
        }
    };
    // PlayerService would synthesize over the mobile network: the reader asks first.
    private final IntentFilter cellularTipFilter = new IntentFilter("action.tip.network.tts");
    private final BroadcastReceiver cellularTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the chapter comes from the intent; the book is the one this reader already has
            // open.
            playChapterOverCellular(book, (TextChapter) intent.getSerializableExtra("chapter"));
        }
    };
    // PlayerService would stream the next audio chapter over the mobile network: the reader asks first.
    private final IntentFilter audioCellularTipFilter = new IntentFilter("action.tip.network.aud");
    private final BroadcastReceiver audioCellularTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Plays the audio chapter from the intent using this reader's own book and its text
            // and audio chapter lists.
            playAudioChecked(book, chapterInfos, audioChapters, (AudioChapter) intent.getParcelableExtra("audio.chapter"), 0);
        }
    };
    // The menu's "more" button: report an error in the page being read.
    private final IntentFilter moreMenuFilter = new IntentFilter("com.alnedex.hmread.MORE_MENU");
    private final BroadcastReceiver moreMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openFeedback();
        }
    };
    // The menu's bookmark button: the page shown gets a bookmark, or loses the one it has.
    private final IntentFilter bookmarkFilter = new IntentFilter("com.alnedex.hmread.BOOKMARK");
    private final BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBookmark();
        }
    };
    // Listening went back past the first chapter.
    private final IntentFilter noPrevChapterFilter = new IntentFilter("action.no.prev.chapter");
    private final BroadcastReceiver noPrevChapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFirstChapterTip();
        }
    };
    // Battery changes are a system broadcast, so this one is registered with the context.
    private final IntentFilter settingsFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private final BroadcastReceiver settingsReceiver = new SettingsReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with the helper installed as the notifier, so its registration targets this
        // activity's helper; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout binds the views through onViewChanged; the extras are read only
        // afterwards, so onViewChanged must not rely on the book or chapter fields.
        setContentView(R.layout.activity_book_read2);
        // A fresh start handles its launch intent the way onNewIntent handles a later one.
        injectExtras_(getIntent());
        // The chapter position is resolved from the freshly read extras before initReader uses it.
        resolveChapterPosition();
        initReader();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Twenty receivers go to the local manager; this list must mirror the one in onDestroy.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(chapterSwitchReceiver, chapterSwitchFilter);
        lbm.registerReceiver(playProgressReceiver, playProgressFilter);
        lbm.registerReceiver(userActionReceiver, userActionFilter);
        lbm.registerReceiver(playTimeReceiver, playTimeFilter);
        lbm.registerReceiver(stopReceiver, stopFilter);
        lbm.registerReceiver(flipModeReceiver, flipModeFilter);
        lbm.registerReceiver(playStartReceiver, playStartFilter);
        lbm.registerReceiver(playPauseReceiver, playPauseFilter);
        lbm.registerReceiver(errorMessageReceiver, errorMessageFilter);
        lbm.registerReceiver(pageRefreshReceiver, pageRefreshFilter);
        lbm.registerReceiver(pageUpdateReceiver, pageUpdateFilter);
        lbm.registerReceiver(readRefreshReceiver, readRefreshFilter);
        lbm.registerReceiver(reloadReceiver, reloadFilter);
        lbm.registerReceiver(openUrlReceiver, openUrlFilter);
        lbm.registerReceiver(buyChapterReceiver, buyChapterFilter);
        lbm.registerReceiver(cellularTipReceiver, cellularTipFilter);
        lbm.registerReceiver(audioCellularTipReceiver, audioCellularTipFilter);
        lbm.registerReceiver(moreMenuReceiver, moreMenuFilter);
        lbm.registerReceiver(bookmarkReceiver, bookmarkFilter);
        lbm.registerReceiver(noPrevChapterReceiver, noPrevChapterFilter);
        registerReceiver(settingsReceiver, settingsFilter);
    }

    private void injectExtras_(Intent intent) {
        // Each field is overwritten: a missing extra yields null, and a missing read.type yields
        // 1.
        book = intent.getParcelableExtra("book");
        chapterIndex = intent.getStringExtra("chapter.index");
        fromSource = intent.getStringExtra("from");
        audioChapter = intent.getParcelableExtra("audio.chapter");
        readType = intent.getIntExtra("read.type", 1);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any setContentView form rebinds all fields, so replacing the content keeps them pointing
        // at live views.
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the layout leave their field null.
        container = hasViews.internalFindViewById(R.id.container);
        pageContainer = hasViews.internalFindViewById(R.id.pageContainer);
        bookView = (BookView) hasViews.internalFindViewById(R.id.bookView);
        playerView = (AudioPlayerView) hasViews.internalFindViewById(R.id.playerView);
        readMenu = (ReadMenuView) hasViews.internalFindViewById(R.id.readMenu);
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleView);
        progressView = (TextView) hasViews.internalFindViewById(R.id.progressView);
        timeView = (TextView) hasViews.internalFindViewById(R.id.timeView);
        batteryView = (BatteryView) hasViews.internalFindViewById(R.id.batteryView);
        downloadTipView = (TextView) hasViews.internalFindViewById(R.id.downloadTipView);
        downloadTipBottomView = (TextView) hasViews.internalFindViewById(R.id.downloadTipBottomView);
        adBottomLayout = (LinearLayout) hasViews.internalFindViewById(R.id.adBottomLayout);
        adContainer = hasViews.internalFindViewById(R.id.adContainer);
        overlayContainer = hasViews.internalFindViewById(R.id.overlayContainer);
        extraView = hasViews.internalFindViewById(R.id.extraView);
        bookmarkIcon = (ImageView) hasViews.internalFindViewById(R.id.bookmarkIcon);
        // Both ad animations are loaded here, once for each content view that is set.
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.book_read_ads_enter);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.book_read_ads_exit);
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in init_ is removed here, before super.onDestroy;
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(chapterSwitchReceiver);
        lbm.unregisterReceiver(playProgressReceiver);
        lbm.unregisterReceiver(userActionReceiver);
        lbm.unregisterReceiver(playTimeReceiver);
        lbm.unregisterReceiver(stopReceiver);
        lbm.unregisterReceiver(flipModeReceiver);
        lbm.unregisterReceiver(playStartReceiver);
        lbm.unregisterReceiver(playPauseReceiver);
        lbm.unregisterReceiver(errorMessageReceiver);
        lbm.unregisterReceiver(pageRefreshReceiver);
        lbm.unregisterReceiver(pageUpdateReceiver);
        lbm.unregisterReceiver(readRefreshReceiver);
        lbm.unregisterReceiver(reloadReceiver);
        lbm.unregisterReceiver(openUrlReceiver);
        lbm.unregisterReceiver(buyChapterReceiver);
        lbm.unregisterReceiver(cellularTipReceiver);
        lbm.unregisterReceiver(audioCellularTipReceiver);
        lbm.unregisterReceiver(moreMenuReceiver);
        lbm.unregisterReceiver(bookmarkReceiver);
        lbm.unregisterReceiver(noPrevChapterReceiver);
        unregisterReceiver(settingsReceiver);
        super.onDestroy();
    }

    void onChapterSwitched(TextChapter textChapter, AudioChapter audioChapter, boolean switched, int playerType) {
        // Forwards the chapter switch unchanged; switchChapter decides what the switched flag and
        // playerType mean.
        switchChapter(textChapter, audioChapter, switched, playerType);
    }

    void onPlayProgress(int duration, int progress, int percent, int sentenceStart, int sentenceEnd, int playerType) {
        // Passes the player's timing and the start and end of the current sentence straight to
        // updatePlayerProgress.
        updatePlayerProgress(duration, progress, percent, sentenceStart, sentenceEnd, playerType);
    }

    /**
     * 没有下一章：用户翻章时只提示，自动播放到结尾时弹出听完的对话框。
     */
    void onUserAction(boolean byUser) {
        showEndOfBook(byUser);
    }

    /**
     * 当前页有书签时删除，否则添加
     */
    void updateBookmark() {
        // The choice rests on bookmarkIcon's visibility, so it follows whatever the icon currently
        // shows for the page.
        if (bookmarkIcon.getVisibility() == View.VISIBLE) {
            removeBookmark();
        } else {
            addBookmark();
        }
    }

    void onPlayTime(int playTime) {
        applyReadSpeed(playTime);
    }

    void onPlayStop() {
        resetPlayerSpeed();
    }

    void onSettingsChanged(Intent intent) {
        // The whole intent is handed on, and onBatteryChanged reads what it needs from it.
        onBatteryChanged(intent);
    }

    /**
     * 播放器状态：4 播放中，5 暂停（与 action.state.changed 的取值相同）
     */
    void onPlayStart() {
        onPlayStateChanged(4);
    }

    void onPlayPause() {
        onPlayStateChanged(5);
    }

    /**
     * 字号变化后重新排版当前页
     */
    void refreshPage() {
        bookView.refreshPages();
    }

    /**
     * 刷新章节标题和书签图标
     */
    void updatePage() {
        // Without an open book or a current chapter in the book view, the bookmark state is left
        // as it is.
        if (book != null && bookView.getCurrentChapter() != null) {
            refreshBookmarkState();
        }
    }

    /**
     * 重新应用主题背景
     */
    void refreshRead() {
        // The book view takes the theme first, then the activity's background colour is applied.
        bookView.applyTheme();
        applyBackgroundColor();
    }

    /**
     * 登录后从缓存重新加载当前的章节
     */
    public void reload() {
        // With no book there is nothing to reload; otherwise the position is resolved again first,
        // so loadBook starts from the recomputed chapter.
        if (book != null) {
            resolveChapterPosition();
            loadBook(true, true);
        }
    }

    void openUrl(String url) {
        // A null URL is ignored; if no installed app can view the URL, startActivity throws
        // ActivityNotFoundException.
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
