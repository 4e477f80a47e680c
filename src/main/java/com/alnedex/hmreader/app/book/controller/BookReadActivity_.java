/*
 * Sets up the reader screen in a fixed order. onCreate first collects the view-binding listener
 * into this activity's own notifier. It then registers one local-broadcast receiver per reader or
 * player event, plus a context receiver for battery changes, and lets the parent create. Next it
 * sets the layout, which binds every view and the two animations through onViewChanged. Only after
 * that does it copy the launch extras into the parent's fields and call refreshBookState and
 * setupViews. The package-private methods are thin entry points into the parent's reading, audio
 * and menu logic, and onDestroy removes every receiver before the parent tears down.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ReadMenuView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 旧版阅读器（BookReadActivity）的界面类：设置布局、绑定控件和动画，首次启动时按 onNewIntent 的方式读取
 * 启动参数，并注册听书、菜单和电量等广播接收器。
 */
public final class BookReadActivity_ extends BookReadActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener that init_ registers, because onCreate installs this notifier with
     * replaceNotifier before init_ runs.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    /**
     * Each filter is paired with the receiver declared after it. init_ adds the actions and
     * registers the pair with LocalBroadcastManager, so only broadcasts sent through the app's
     * local manager reach them. The receivers are built with a reference to this activity, so each
     * one must also be unregistered in onDestroy.
     */
    private final IntentFilter textChapterFilter = new IntentFilter();
    private final BroadcastReceiver textChapterReceiver = new TextChapterReceiver(this);
    private final IntentFilter audioChapterFilter = new IntentFilter();
    private final BroadcastReceiver audioChapterReceiver = new AudioChapterReceiver(this);
    private final IntentFilter nextChapterFilter = new IntentFilter();
    private final BroadcastReceiver nextChapterReceiver = new NextChapterReceiver(this);
    private final IntentFilter prevFilter = new IntentFilter();
    private final BroadcastReceiver prevReceiver = new ReaderPrevReceiver(this);
    private final IntentFilter playTimeFilter = new IntentFilter();
    private final BroadcastReceiver playTimeReceiver = new ReaderPlayTimeReceiver(this);
    private final IntentFilter stopFilter = new IntentFilter();
    private final BroadcastReceiver stopReceiver = new ReaderStopReceiver(this);
    private final IntentFilter pauseFilter = new IntentFilter();
    private final BroadcastReceiver pauseReceiver = new ReaderPauseReceiver(this);
    private final IntentFilter resumeFilter = new IntentFilter();
    private final BroadcastReceiver resumeReceiver = new ReaderResumeReceiver(this);
    /**
     * This pair is registered for the player-prepared actions, not for chapter navigation; the
     * no-next-chapter actions go to nextChapterReceiver.
     */
    private final IntentFilter nextFilter = new IntentFilter();
    private final BroadcastReceiver nextReceiver = new ReaderNextReceiver(this);
    private final IntentFilter errorFilter = new IntentFilter();
    private final BroadcastReceiver errorReceiver = new ReaderErrorReceiver(this);
    private final IntentFilter exitFilter = new IntentFilter();
    private final BroadcastReceiver exitReceiver = new ReaderExitReceiver(this);
    private final IntentFilter themeFilter = new IntentFilter();
    private final BroadcastReceiver themeReceiver = new ReaderThemeReceiver(this);
    private final IntentFilter shareFilter = new IntentFilter();
    private final BroadcastReceiver shareReceiver = new ReaderShareReceiver(this);
    private final IntentFilter settingsFilter = new IntentFilter();
    private final BroadcastReceiver settingsReceiver = new ReaderSettingsReceiver(this);
    private final IntentFilter fontFilter = new IntentFilter();
    private final BroadcastReceiver fontReceiver = new ReaderFontReceiver(this);
    private final IntentFilter bookmarkFilter = new IntentFilter();
    private final BroadcastReceiver bookmarkReceiver = new ReaderBookmarkReceiver(this);
    private final IntentFilter menuFilter = new IntentFilter();
    private final BroadcastReceiver menuReceiver = new ReaderMenuReceiver(this);
    private final IntentFilter backFilter = new IntentFilter();
    private final BroadcastReceiver backReceiver = new ReaderBackReceiver(this);
    private final IntentFilter searchFilter = new IntentFilter();
    private final BroadcastReceiver searchReceiver = new ReaderSearchReceiver(this);
    // Battery changes are a system broadcast, so this one is registered with the context.
    private final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private final BroadcastReceiver intentReceiver = new ReaderIntentReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registerOnViewChangedListener call in
        // init_ land here. The previous notifier is restored right after super.onCreate, so later
        // registrations go back to whichever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        // Receivers are registered before super.onCreate, so the parent's onCreate already runs
        // with them in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notifier has already been swapped back, but the setContentView override calls
        // annotationHelper directly, so onViewChanged still binds the views here.
        setContentView(R.layout.activity_book_read);
        // A fresh start handles its launch intent the way onNewIntent handles a later one.
        injectExtras_(getIntent());
        // Runs after both the view binding and the extras are in place. If injectExtras_ were
        // moved below this call, book and chapterId would not yet be set when refreshBookState and
        // setupViews run.
        refreshBookState();
        setupViews();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The same process-wide manager instance is fetched again in onDestroy to unregister.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        textChapterFilter.addAction("com.alnedex.hmread.TTS_NOW_CHAPTER");
        textChapterFilter.addAction("com.alnedex.hmread.TTS_NEXT_CHAPTER");
        textChapterFilter.addAction("com.alnedex.hmread.TTS_PREVIOUS_CHAPTER");
        lbm.registerReceiver(textChapterReceiver, textChapterFilter);
        audioChapterFilter.addAction("com.alnedex.hmread.AUDIO_NEXT_CHAPTER");
        audioChapterFilter.addAction("com.alnedex.hmread.AUDIO_PREVIOUS_CHAPTER");
        lbm.registerReceiver(audioChapterReceiver, audioChapterFilter);
        nextChapterFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_TEXT_CHAPTER");
        nextChapterFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_NEXT_AUDIO_CHAPTER");
        lbm.registerReceiver(nextChapterReceiver, nextChapterFilter);
        prevFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_TEXT_CHAPTER");
        prevFilter.addAction("com.iflytek.ggread.action.ACTION_LISTEN_BOOK_NO_PREVIOUS_AUDIO_CHAPTER");
        lbm.registerReceiver(prevReceiver, prevFilter);
        playTimeFilter.addAction("com.iflytek.ggread.action.TIME_PLAYER");
        lbm.registerReceiver(playTimeReceiver, playTimeFilter);
        stopFilter.addAction("com.iflytek.ggread.action.TIMER_END");
        lbm.registerReceiver(stopReceiver, stopFilter);
        pauseFilter.addAction("com.alnedex.hmread.PLAYER_PAUSE");
        lbm.registerReceiver(pauseReceiver, pauseFilter);
        resumeFilter.addAction("com.alnedex.hmread.PLAYER_START");
        lbm.registerReceiver(resumeReceiver, resumeFilter);
        nextFilter.addAction("com.alnedex.hmread.PLAYER_PREPARED");
        nextFilter.addAction("com.alnedex.hmread.PLAYER_EXTERNAL_RESOURCE_PREPARED");
        lbm.registerReceiver(nextReceiver, nextFilter);
        errorFilter.addAction("com.alnedex.hmread.ERROR_MESSAGE");
        lbm.registerReceiver(errorReceiver, errorFilter);
        exitFilter.addAction("com.alnedex.hmread.EXIT_READER");
        lbm.registerReceiver(exitReceiver, exitFilter);
        themeFilter.addAction("com.alnedex.hmread.CHANGE_THEME");
        lbm.registerReceiver(themeReceiver, themeFilter);
        shareFilter.addAction("com.alnedex.hmread.MORE_MENU");
        lbm.registerReceiver(shareReceiver, shareFilter);
        settingsFilter.addAction("com.alnedex.hmread.APPLY_SETTINGS");
        lbm.registerReceiver(settingsReceiver, settingsFilter);
        fontFilter.addAction("com.alnedex.hmread.FONT_INCREASE");
        lbm.registerReceiver(fontReceiver, fontFilter);
        bookmarkFilter.addAction("com.alnedex.hmread.BOOKMARK");
        lbm.registerReceiver(bookmarkReceiver, bookmarkFilter);
        menuFilter.addAction("com.alnedex.hmread.SHOW_MENU");
        lbm.registerReceiver(menuReceiver, menuFilter);
        backFilter.addAction("com.alnedex.hmread.GO_BACK");
        lbm.registerReceiver(backReceiver, backFilter);
        searchFilter.addAction("com.alnedex.hmread.SEARCH");
        lbm.registerReceiver(searchReceiver, searchFilter);
        // Registered on the activity context rather than the local manager because the battery
        // broadcast comes from the system. Since it is sticky, the current state is delivered
        // right after registration, not only on the next change.
        registerReceiver(intentReceiver, intentFilter);
    }

    /**
     * Copies the launch extras with no containsKey checks, so an absent extra overwrites the field
     * with its default: null for book, audioChapter and fromSource, 0 for chapterId, false for
     * isListenMode. For example, an intent carrying only "book" and "chapterId"=12 yields
     * chapterId 12 and isListenMode false.
     */
    private void injectExtras_(Intent intent) {
        book = intent.getParcelableExtra("book");
        chapterId = intent.getIntExtra("chapterId", 0);
        isListenMode = intent.getBooleanExtra("isListen", false);
        fromSource = intent.getStringExtra("from");
        audioChapter = intent.getParcelableExtra("audioChapter");
        // Only a supplied audio chapter turns ttsMode off; without one, ttsMode keeps its current
        // value, and it is never set to true here.
        if (audioChapter != null) {
            ttsMode = false;
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before a layout is set or when the id is not in it.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies after the parent sets the view, so replacing the
        // layout rebinds all view fields to the new hierarchy.
        super.setContentView(layoutResID);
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
        // An id missing from the current layout leaves that field null rather than failing here,
        // while a view of another type throws ClassCastException at the cast.
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleView);
        bottomAdLayout = (LinearLayout) hasViews.internalFindViewById(R.id.bottomAdLayout);
        recommendContainer = hasViews.internalFindViewById(R.id.recommendContainer);
        progressView = (TextView) hasViews.internalFindViewById(R.id.progressView);
        timeView = (TextView) hasViews.internalFindViewById(R.id.timeView);
        bookmarkIcon = (ImageView) hasViews.internalFindViewById(R.id.bookmarkIcon);
        batteryView = (BatteryView) hasViews.internalFindViewById(R.id.batteryView);
        downloadTipTop = (TextView) hasViews.internalFindViewById(R.id.downloadTipTop);
        downloadTipBottom = (TextView) hasViews.internalFindViewById(R.id.downloadTipBottom);
        audioView = (AudioPlayerView) hasViews.internalFindViewById(R.id.audioView);
        bookView = (BookView) hasViews.internalFindViewById(R.id.bookView);
        readMenu = (ReadMenuView) hasViews.internalFindViewById(R.id.readMenu);
        textContainer = hasViews.internalFindViewById(R.id.textContainer);
        overlayContainer = hasViews.internalFindViewById(R.id.overlayContainer);
        contentLayout = hasViews.internalFindViewById(R.id.contentLayout);
        parentLayout = hasViews.internalFindViewById(R.id.parentLayout);
        // Loaded on every view change, so each layout swap creates new Animation objects.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.book_read_ads_enter);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.book_read_ads_exit);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same set of receivers that init_ registered, before super.onDestroy. A
        // receiver left registered keeps this activity reachable and could still be called after
        // it is destroyed.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(textChapterReceiver);
        lbm.unregisterReceiver(audioChapterReceiver);
        lbm.unregisterReceiver(nextChapterReceiver);
        lbm.unregisterReceiver(prevReceiver);
        lbm.unregisterReceiver(playTimeReceiver);
        lbm.unregisterReceiver(stopReceiver);
        lbm.unregisterReceiver(pauseReceiver);
        lbm.unregisterReceiver(resumeReceiver);
        lbm.unregisterReceiver(nextReceiver);
        lbm.unregisterReceiver(errorReceiver);
        lbm.unregisterReceiver(exitReceiver);
        lbm.unregisterReceiver(themeReceiver);
        lbm.unregisterReceiver(shareReceiver);
        lbm.unregisterReceiver(settingsReceiver);
        lbm.unregisterReceiver(fontReceiver);
        lbm.unregisterReceiver(bookmarkReceiver);
        lbm.unregisterReceiver(menuReceiver);
        lbm.unregisterReceiver(backReceiver);
        lbm.unregisterReceiver(searchReceiver);
        // The context receiver must be unregistered exactly once; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(intentReceiver);
        super.onDestroy();
    }

    void onTextChapterChanged(int chapterId, TextChapter textChapter) {
        loadChapterAt(chapterId, textChapter);
    }

    void onAudioChapterChanged(AudioChapter audioChapter) {
        playAudioChapter(audioChapter);
    }

    /**
     * 没有下一章：用户翻章时只提示，自动播放到结尾时弹出听完的对话框。
     */
    void onNextChapter(boolean fromUser) {
        showEndOfBook(fromUser);
    }

    void goPrev() {
        showFirstChapterTip();
    }

    void updatePlayTime(int playTime) {
        updateListenProgress(playTime);
    }

    void stopReading() {
        resetAudioProgress();
    }

    void pauseReading() {
        pauseAudioView();
    }

    void resumeReading() {
        resumeAudioControls();
    }

    void goNext() {
        enableChapterNav();
    }

    void showPlayError(String errMsg) {
        showErrorToast(errMsg);
    }

    void handleIntent(Intent intent) {
        updateBattery(intent);
    }

    /**
     * 更多菜单：反馈与分享
     */
    void startShare() {
        showFeedbackDialog();
    }

    /**
     * 重新应用阅读设置：主题与翻页模式
     */
    void applySettings() {
        // The theme is applied first, then the flip mode is reread from ReaderConfig at call time,
        // so a mode stored before this call takes effect here.
        applyTheme();
        changeFlipMode(ReaderConfig.getFlipMode());
    }

    /**
     * 字号变化后重新排版当前页
     */
    void applyFont() {
        bookView.refreshPages();
    }

    /**
     * 当前页有书签时删除，否则添加
     */
    void updateBookmark() {
        // Any visibility other than VISIBLE, including INVISIBLE, counts as no bookmark and leads
        // to addBookmark.
        if (bookmarkIcon.getVisibility() == View.VISIBLE) {
            removeBookmark();
        } else {
            addBookmark();
        }
    }

    void showMenu() {
        toggleMenu(true, true);
    }

    void goBack() {
        // Goes through onBackPressed, so any back handling the parent overrides also applies.
        onBackPressed();
    }

    void startSearch() {
        // Whether search actually started is returned by onSearchRequested and ignored here.
        onSearchRequested();
    }
}
