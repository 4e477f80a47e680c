/*
 * A full-screen listening panel that shows a book's cover page and a lyric page in a two-page
 * ViewPager, with play, chapter and seek controls beneath. HMApp's PlayerService is read on nearly
 * every action for its play state and mode, while user intents such as starting playback or
 * opening the reader go out through the PlayerControllerListener set by the host. Text chapters
 * given to setTextChapters are split into lyric lines held in lineInfos. Each setProgressTime call
 * then finds the timed AudioLrc line for the playback time and turns it into a character range
 * across those chapters. highlightSentence marks that range through the lyric adapter and scrolls
 * the list toward it, while the anchor avatar, listen-ads countdown and first-listen guide
 * animations are driven alongside.
 */
package com.alnedex.hmreader.common.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ant.topnotifyview.TopNotifyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdCountDownTimer;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.ad.timer.CountDownListener;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.controller.AnchorHost;
import com.alnedex.hmreader.app.book.controller.AnchorSelector;
import com.alnedex.hmreader.app.book.controller.AudioDownloadDialog;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.book.controller.BookReadController;
import com.alnedex.hmreader.app.book.controller.ShareDialogFragment;
import com.alnedex.hmreader.app.book.model.AnchorItems;
import com.alnedex.hmreader.app.book.model.VirtualAnchorModel;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.mine.helper.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.adapter.BaseListAdapter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.ResultRequester;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.dialog.SettingsDialog;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.playback.SleepTimerManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.DownloadPageUtils;
import com.alnedex.hmreader.common.util.FlowDialogUtils;
import com.alnedex.hmreader.common.util.PageLayout;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.util.image.BlurImageLoader;
import com.alnedex.hmreader.common.widget.TextViewWidthUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerView extends FrameLayout implements CountDownListener, OrderInfoCallback {
    /**
     * Static, so one setting covers every instance; syncPlayerToLine leaves the player untouched
     * in mode 2 unless this is true.
     */
    public static boolean sentenceSyncEnabled = false;
    /**
     * Static gate for mode 1 in syncPlayerToLine; while false, no audio seek is made from a lyric
     * line.
     */
    public static boolean audioSeekSyncEnabled = false;

    public Context context;
    ViewPager lrcPager;
    ViewGroup lrcLayout;
    ListView lrcListView;
    ViewGroup controlPanel;
    ImageButton prevChapterButton;
    ImageButton nextChapterButton;
    ImageButton playButton;
    TextView statusText;
    ImageView loadingView;
    ViewGroup backgroundLayout;
    RelativeLayout lrcPanel;
    SimpleDraweeView blurCover;
    TextView bookNameView;
    TextView subtitleView;
    TextView currentTimeView;
    TextView durationView;
    ImageView timerButton;

    ViewGroup coverLayout;
    TextView noLrcView;
    SeekBar progressBar;
    SimpleDraweeView coverView;
    ImageView downloadButton;
    private View bookDetailButton;
    ViewPager pager;
    ImageView[] indicatorViews;
    LinearLayout indicatorLayout;
    private View coverPage;
    private View lrcPage;
    /**
     * Filled in the constructor with the cover page first and the lyric page second;
     * buildIndicators sizes its dots from this list, so both pages must be added before it runs.
     */
    List<View> pages = new ArrayList<>();
    View headerView;

    Animation panelShowAnim;
    Animation panelHideAnim;
    Animation controlShowAnim;
    Animation controlHideAnim;
    Animation lrcShowAnim;
    Animation lrcHideAnim;
    Animation coverShowAnim;
    Animation coverHideAnim;
    Animation coverSlideAnim;
    Animation adsHideAnim;

    View anchorTagView;

    TextView listenAdsText;
    LinearLayout adsLayout;
    SimpleDraweeView placeholderView;

    ImageView firstListenGuide;
    ViewGroup coverLrcLayout;
    private int duration;

    private AudioChapter audioChapter;
    private List<TextChapter> textChapters;
    private TextChapter currentTextChapter;
    private List<TextChapter.LineInfo> pendingLineInfos = new ArrayList<>();
    private Book book;
    private AudioLrc lrc;
    private AudioLrc.LrcLine currentLrcLine;
    private int progressTime;
    /**
     * Mirrors playButton's visibility: false while showLoading has swapped the button for the
     * spinner, true again after hideLoading or refreshPlayerControls.
     */
    private boolean playButtonShown = true;
    public void setPlayerControllerClickListener(PlayerControllerListener listener) {
        this.controllerListener = listener;
    }
    private PlayerControllerListener controllerListener;

    private List<TextChapterInfo> catalogInfos;
    private List<AudioChapter> audioCatalog;
    private BaseListAdapter<TextChapter.LineInfo> lyricAdapter;
    /**
     * First and last line indexes that PageLayout gives for lines split at width 36;
     * setTextChapters recomputes both on each rebuild.
     */
    int lrcFirstIndex;
    int lrcLastIndex;

    /**
     * Posted work that turns auto-scroll back on after the user stops dragging the lyric list, and
     * re-applies a highlight that arrived meanwhile when pendingScroll is set.
     */
    ScrollResetTask scrollResetTask = new ScrollResetTask();

    /**
     * While false, highlightSentenceWithScroll still records the range and redraws the highlight
     * but does not move the list.
     */
    boolean autoScrollEnabled = true;

    /**
     * Highlighted range as {start, end} character positions counted across all loaded text
     * chapters, the first chapter starting at 0; null after resetState, and {0, 0} after a fresh
     * setTextChapters.
     */
    int[] sentenceRange;
    boolean sentenceLocked = false;
    /**
     * Lyric lines from every loaded chapter in order; each line's startPosition and endPosition
     * are within its own chapter, and positionOffset adds the length of the chapters before it.
     */
    List<TextChapter.LineInfo> lineInfos = new ArrayList<>();


    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the two pages are inflated and bound before the panel, because
     * refreshPlayerState reads firstListenGuide, coverLayout and lrcListView from them and
     * buildIndicators needs pages to be full.
     */
    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent; the pages are kept in pages rather than attached here.
        coverPage = inflater.inflate(R.layout.layout_book_audio_player_cover, null);
        bindCoverViews(coverPage);
        lrcPage = inflater.inflate(R.layout.layout_book_audio_player_lrc, null);
        bindLrcViews(lrcPage);
        pages.add(coverPage);
        pages.add(lrcPage);
        inflater.inflate(R.layout.layout_book_audio_player, this, true);
        // Binds the views of the panel layout that was just inflated into this FrameLayout.
        bindPanelViews();
        refreshPlayerState();
    }

    /** Binds the panel inflated from layout_book_audio_player, its animations and its controls. */
    private void bindPanelViews() {
        backgroundLayout = (ViewGroup) findViewById(R.id.player_background);
        blurCover = (SimpleDraweeView) findViewById(R.id.blur_cover);
        lrcPanel = (RelativeLayout) findViewById(R.id.lrc_panel);
        bookNameView = (TextView) findViewById(R.id.book_name);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        placeholderView = (SimpleDraweeView) findViewById(R.id.anchor_avatar);
        anchorTagView = findViewById(R.id.anchor_tag);
        pager = (ViewPager) findViewById(R.id.pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        adsLayout = (LinearLayout) findViewById(R.id.ads_layout);
        listenAdsText = (TextView) findViewById(R.id.listen_ads_text);
        controlPanel = (ViewGroup) findViewById(R.id.control_panel);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration);
        progressBar = (SeekBar) findViewById(R.id.progress);
        prevChapterButton = (ImageButton) findViewById(R.id.prev_chapter);
        playButton = (ImageButton) findViewById(R.id.btn_play_pause);
        nextChapterButton = (ImageButton) findViewById(R.id.next_chapter);
        loadingView = (ImageView) findViewById(R.id.loading);

        // One listener class serves both chapter buttons; the boolean tells it which direction the
        // button stands for.
        prevChapterButton.setOnClickListener(new ChapterSwitchClickListener(this, false));
        playButton.setOnClickListener(new ControllerPlayClickListener(this));
        nextChapterButton.setOnClickListener(new ChapterSwitchClickListener(this, true));
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        placeholderView.setOnClickListener(new AnchorAvatarClickListener(this));

        panelShowAnim = AnimationUtils.loadAnimation(context, R.anim.player_panel_show);
        panelHideAnim = AnimationUtils.loadAnimation(context, R.anim.player_panel_hide);
        controlShowAnim = AnimationUtils.loadAnimation(context, R.anim.player_control_show);
        controlHideAnim = AnimationUtils.loadAnimation(context, R.anim.player_control_hide);
        // Uses the same resource as panelShowAnim but as a separate object, so the lyric list and
        // the panel can run it on their own.
        lrcShowAnim = AnimationUtils.loadAnimation(context, R.anim.player_panel_show);
        adsHideAnim = AnimationUtils.loadAnimation(context, R.anim.player_panel_hide);
    }


    /**
     * Shows the first-listen guide while the stored listen_count is below 3 and starts its
     * animations, which also raise the count; hidden from the fourth visit on.
     */
    public void updateFirstListenGuide() {
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            firstListenGuide.setVisibility(VISIBLE);
            showGuideAnimations(getContext());
        } else {
            firstListenGuide.setVisibility(GONE);
        }
    }

    public void hideFirstListenGuide() {
        firstListenGuide.setVisibility(GONE);
    }

    /**
     * Run once from the constructor: sets the avatar, pager and indicator dots, and chooses the
     * guide's visibility from listen_count. It then requests the voice configuration, whose result
     * goes to AnchorListCallback.
     */
    void refreshPlayerState() {
        PlayerService playerService = HMApp.getPlayerService();
        setHostAvatar(playerService != null ? playerService.getVoiceConfig() : null);
        bindPager();
        buildIndicators();
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            firstListenGuide.setVisibility(VISIBLE);
        } else {
            firstListenGuide.setVisibility(GONE);
            firstListenGuide.clearAnimation();
        }
        // With no service bound the state is taken as 0, so the icon is left as the layout set it.
        int playerState = playerService != null ? playerService.getPlayState() : 0;
        if (NumberUtils.isIn(playerState, 3, 4))
            playButton.setImageResource(R.drawable.btn_play);
        // In the layout editor the method stops here, so no scroll listener or anchor request is
        // set up there.
        if (isInEditMode()) return;
        // Seeking stays off until refreshPlayerControls enables the bar for a known mode.
        progressBar.setEnabled(false);
        nextChapterButton = (ImageButton) findViewById(R.id.next_chapter);
        coverLayout.setVisibility(VISIBLE);
        lrcListView.setOnScrollListener(new LrcScrollListener(this));

        // The result of this request arrives asynchronously through AnchorListCallback, which
        // holds this view.
        new VirtualAnchorModel().loadVoiceConfig(new AnchorListCallback(this), true);
    }


    private void bindPager() {
        PlayerPagerAdapter pagerAdapter = new PlayerPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PlayerPageChangeListener(this));

    }

    /**
     * Adds one dot per page to indicatorLayout, the first shown as focused to match the pager's
     * first page. It is not cleared first, so a second call would double the dots.
     */
    private void buildIndicators() {
        indicatorViews = new ImageView[pages.size()];
        for (int i = 0; i < indicatorViews.length; i++) {
            ImageView indicatorView = new ImageView(context);
            int sideSize = CommonUtils.dp2px(context, 8.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sideSize, sideSize);
            // The size comes from 8dp while the side margins are 8 raw pixels.
            params.setMargins(8, 0, 8, 0);
            indicatorView.setLayoutParams(params);
            indicatorViews[i] = indicatorView;
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            indicatorLayout.addView(indicatorViews[i]);
        }
    }

    /**
     * Binds the cover page: cover art, download, timer, book-detail button, the first-listen guide
     * image, and the lyric strip on the cover, each wired to its own click listener.
     */
    private void bindCoverViews(View layout) {
        coverLayout = (ViewGroup) layout.findViewById(R.id.cover_layout);
        coverView = (SimpleDraweeView) layout.findViewById(R.id.cover);
        coverView.setOnClickListener(new CoverClickListener(this));
        downloadButton = (ImageView) layout.findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        timerButton = (ImageView) layout.findViewById(R.id.btn_timer);
        timerButton.setOnClickListener(new TimerClickListener(this));
        bookDetailButton = layout.findViewById(R.id.btn_book_detail);
        bookDetailButton.setOnClickListener(new BookDetailClickListener(this));
        firstListenGuide = (ImageView) layout.findViewById(R.id.first_listen_guide);
        coverLrcLayout = (ViewGroup) layout.findViewById(R.id.coverLrcLayout);
        coverLrcLayout.setOnClickListener(new CoverLrcClickListener(this));
    }

    private void bindLrcViews(View layout) {
        noLrcView = (TextView) layout.findViewById(R.id.no_lrc_view);
        lrcLayout = (ViewGroup) layout.findViewById(R.id.lrc_layout);
        lrcListView = (ListView) layout.findViewById(R.id.list);
    }

    private ResultRequester jumper;

    public void setJumper(ResultRequester jumper) {
        this.jumper = jumper;
    }

    /**
     * Hides the ad strip and sets the countdown tag to "-1", so a later setListenAdsVisible(true)
     * will see listenAdsText gone and show or reload the ads.
     */
    void hideListenAds() {
        Logging.v("", "hide listen ads");
        listenAdsText.setVisibility(GONE);
        listenAdsText.setTag("-1");
        adsLayout.setVisibility(GONE);
        adsLayout.startAnimation(adsHideAnim);
    }

    /**
     * Ads are handled only when the player config reports getIfOpen() equal to 1; otherwise both
     * showing and hiding are ignored.
     */
    public void setListenAdsVisible(boolean visibile) {
        if (AppContext.instance == null || AppContext.instance.getPlayerConfig() == null
                || AppContext.instance.getPlayerConfig().getIfOpen() != 1) {
            Logging.v("", "not show listen ads");
            return;
        }
        // The hide animation runs only when the strip is visible, so repeated hide calls do not
        // replay it.
        if (!visibile) {
            Logging.v("", "hide listen ads");
            if (adsLayout != null && adsLayout.getVisibility() == VISIBLE) {
                adsLayout.setVisibility(GONE);
                adsLayout.startAnimation(adsHideAnim);
            }
        } else if (listenAdsText != null && listenAdsText.getVisibility() == VISIBLE) {
            Logging.v("", "has show listen ads");
        } else {
            // Reuses ad views already in adsLayout; with none, they are loaded first and
            // ListenAdsCallback takes over.
            if (adsLayout.getChildCount() > 0) {
                adsLayout.setVisibility(VISIBLE);
                listenAdsText.setVisibility(VISIBLE);
                // The tag holds the countdown's remaining seconds; onCountDownTick parses and
                // lowers it on each tick of timer type 3.
                listenAdsText.setTag("4");
                Logging.v("", "has listen ads");
                new AdCountDownTimer(6000L, 1000L, this, 3).start();
            } else {
                AppContext.loadListenAds(context, new ListenAdsCallback(this));
            }

        }
    }

    void notifyControllerAction() {
        if (controllerListener != null)
            controllerListener.onControllerAction();
    }


    public void hideGuideIfShown() {
        if (PreferenceUtils.getInstance().getInt("listen_count", 0) > 2) {
            firstListenGuide.setVisibility(GONE);
        }
    }

    /**
     * Does not open the reader when an audio chapter is loaded but has no matching text chapter; a
     * notice is shown instead.
     */
    final void openTextReader() {
        if (currentTextChapter == null && audioChapter != null) {
            TopNotifyView.a((Activity) context, R.string.has_no_text_chapter).a();
            return;
        }
        // The sleep timer is cleared before the host switches to the text reader.
        SleepTimerManager.getInstance().clearTimer();
        if (controllerListener != null) {
            controllerListener.onOpenTextReader();
        }
    }

    /**
     * Re-syncs the controls with the service. Play states 3 and 4 show the pause icon and all
     * others show play. Modes 1 and 4 show both time labels, while modes 2 and 3 hide them but
     * keep their layout space. The spinner is always dropped here.
     */
    public void refreshPlayerControls() {
        failedAfterRetry = false;
        PlayerService playerService = HMApp.getPlayerService();
        int mode = playerService != null ? playerService.getPlayerState() : 0;
        int state = playerService != null ? playerService.getPlayState() : 0;
        if (NumberUtils.isIn(state, 4, 3)) {
            playButton.setImageResource(R.drawable.btn_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_play);
        }

        if (NumberUtils.isIn(mode, 4, 1)) {
            progressBar.setEnabled(true);
            currentTimeView.setVisibility(VISIBLE);
            durationView.setVisibility(VISIBLE);
        }
        if (NumberUtils.isIn(mode, 3, 2)) {
            progressBar.setEnabled(true);
            currentTimeView.setVisibility(INVISIBLE);
            durationView.setVisibility(INVISIBLE);
        }
        // Resets the loading state even if showLoading had hidden the button.
        playButtonShown = true;
        playButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    public void showPlayState() {
        playButton.setImageResource(R.drawable.btn_play);
        hideLoading();
    }

    public void setPlayImage() {
        playButton.setImageResource(R.drawable.btn_play);

    }

    public void setPauseEnable(boolean enable) {
    }

    public void setNextChapterEnable(boolean enable) {
        nextChapterButton.setEnabled(enable);
    }

    public void setPreviousChapterEnable(boolean enable) {
        prevChapterButton.setEnabled(enable);
    }

    public void setSpeed(float speed) {
        switch ((int) speed) {
            default:
                return;
        }
    }

    AnchorItems.VoiceConfig anchor;

    public void setAnchor(AnchorItems.VoiceConfig anchor) {
        this.anchor = anchor;
        setHostAvatar(anchor);
        if (anchorController != null) {
            anchorController.refresh();
        }
    }

    public void refreshHostAvatar() {
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            setHostAvatar(playerService.getVoiceConfig());
        }
    }

    /**
     * A null book is ignored, so the previous book and its cover stay on screen.
     */
    public void setBook(Book book) {
        if (book != null) {
            this.book = book;
            bookNameView.setText(this.book.getName());
            // Keeps the title to at most half the screen width.
            TextViewWidthUtils.limitTextViewWidth(bookNameView, CommonUtils.getScreenWidth(context) / 2);
            if (!PreferenceUtils.getInstance().getBoolean("listenGuideView")) {

            }
            loadCoverImages();
        }
    }

    public Book getBook() {
        return book;
    }

    public AudioChapter getAudioChapter() {
        return audioChapter;
    }

    /**
     * Sets the download icon from whether ChapterFileStore has this chapter saved; a null chapter
     * leaves the icon as it was.
     */
    public void setAudioChapter(AudioChapter audioChapter) {
        this.audioChapter = audioChapter;
        if (this.audioChapter != null) {
            if (ChapterFileStore.getInstance().isChapterDownloaded(this.audioChapter)) {
                downloadButton.setImageResource(R.drawable.btn_downloaded_state);
            } else {
                downloadButton.setImageResource(R.drawable.btn_download_state);
            }
        }
    }

    /**
     * Updates the time label and, when both a timed lyric and text chapters are loaded, turns the
     * playback time into a highlight range. Example: chapters of length 500 and 800, the lyric
     * line in the second and its text at index 120 of that chapter, give the range {620, 620 +
     * text length}.
     */
    public void setProgressTime(int currentTime) {
        this.progressTime = currentTime;
        String progressTimeText = DateTimeUtil.stringForTime(currentTime);
        currentTimeView.setText(progressTimeText);

        // Without a lyric or text chapters only the time label changes.
        if (lrc == null || textChapters == null) {
            return;
        }
        AudioLrc.LrcLine lrcLine = findLrcLineAt(currentTime);
        // The same line as last time needs no new highlight, so steady ticks within one line do no
        // more work.
        if (lrcLine == null || lrcLine.equals(currentLrcLine)) return;

        currentLrcLine = lrcLine;
        boolean match = false;
        int offset = 0;
        // offset sums the lengths of the chapters before the one matching the lyric line's chapter
        // id, giving the chapter's first position in the shared range.
        for (TextChapter textChapter : textChapters) {
            int lrcChapterId = TextChapterInfoHelper.getInstance().getChapterIdAt(book.getBookId(), book.isVt9Book(), lrcLine.getChapterIndex());
            if (textChapter.getChapterId() == lrcChapterId) {
                currentTextChapter = textChapter;
                match = true;
                break;
            }
            offset += textChapter.content().length();
        }

        // On no match, offset is the total length of all chapters; it is replaced by the offset of
        // the previously current chapter, or 0 when there is none.
        if (!match) {
            // 如果字幕章节和音频章节不匹配，以 currentTextChapter 对应的为准
            if (currentTextChapter != null) {
                offset = 0;
                for (TextChapter textChapter : textChapters) {
                    if (textChapter.getChapterId() == currentTextChapter.getChapterId()) {
                        break;
                    }
                    offset += textChapter.content().length();
                }
            } else {
                //读不到电子书章节也没有播放到音频章节
                offset = 0;
            }
        }
        // 如果还是没有匹配到当前章节，跳过
        if (currentTextChapter == null) {
            Log.e("AudioPlayerController", "字幕和音频章节不匹配！");
            return;
        }
        //根据当前电子书章节先获取到start和end的开始位置
        int start = currentTextChapter.content().indexOf(lrcLine.getText());
        // When the line's text is missing from the chapter, indexOf gives -1, so start is -1 and
        // end is the text length minus one.
        int end = start + lrcLine.getText().length();
        // Example: with offset 0 and text not found, highLightStart is -1 and no highlight is
        // drawn.
        int highLightStart = start + offset;

        //如果开始位置加章节偏移大于等于0 作个高亮标记（位置必须大于等于0,包括都等于0的时候）
        if (highLightStart >= 0) {
            // The range passes through highlightSentence, which skips the redraw when it equals
            // the one already shown.
            highlightSentence(new int[]{highLightStart, end + offset}, true);
        }
        //设置字幕
        try {
            String name = getCurrentChapterName();
            if (StringUtils.isBlank(name)) {
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored so seekToProgress can turn a bar percentage into a time and refreshProgress can
     * redraw the label.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        String durationText = DateTimeUtil.stringForTime(duration);
        durationView.setText(durationText);
    }

    /**
     * The float is truncated to the bar's int progress.
     */
    public void setProgress(float progress) {
        progressBar.setProgress((int) progress);
    }

    /**
     * Without a book the spinner is simply hidden; otherwise it replaces the play button, and only
     * when it is not already shown.
     */
    public void showLoading() {
        if (book == null) {
            loadingView.setVisibility(GONE);
            return;
        }
        if (loadingView.getVisibility() != VISIBLE) {
            playButtonShown = false;
            playButton.setVisibility(INVISIBLE);
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Acts only when the spinner is showing, then brings the play button back.
     */
    public void hideLoading() {
        if (loadingView.getVisibility() != GONE) {
            playButtonShown = true;
            playButton.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        }
    }

    public void setPlaying(boolean playing) {
    }

    public void setFailedAfterRetryManyTimes(boolean failedAfterRetry) {
        this.failedAfterRetry = failedAfterRetry;
    }

    /**
     * With no book, catalog or text chapters, it asks the host to play with a null chapter.
     * Otherwise the play state decides: 4 pauses, 5 starts, a paused service gets togglePlayback,
     * and any other state asks the host to start from a chapter id.
     */
    void handlePlayClick() {
        PlayerService playerService = HMApp.getPlayerService();
        if(playerService != null){
            // This check runs before the play state is read, so even pausing needs book, catalog
            // and text chapters loaded.
            if (ListUtils.hasNull(book, catalogInfos) || ListUtils.isEmpty(textChapters)) {
                if (controllerListener != null) {
                    controllerListener.onPlay(null, progressTime, sentenceRange, false);
                }
                return;
            }
            // States 4 and 5 also offer the listen ads before the service is paused or started.
            int state = playerService.getPlayState();
            if(NumberUtils.isIn(state, 4)){
                showListenAds();
                playerService.pause();
            } else if (NumberUtils.isIn(state, 5)){
                showListenAds();
                playerService.start();
            } else if (PlayerService.isPausedStatic()) {
                togglePlayback();
            } else if (controllerListener != null && (audioChapter != null || !ListUtils.isEmpty(textChapters))) {
                // Prefers the audio chapter's starting text chapter id; otherwise uses the first
                // text chapter's index.
                String chapterId = audioChapter == null ? textChapters.get(0).getChapterIndex() : String.valueOf(audioChapter.getStartTextChapterId());
                controllerListener.onPlay(chapterId, progressTime, sentenceRange, false);
            }
        }

    }

    /**
     * Needs a book; calls the service's previousChapter.
     */
    void resumePlayback() {
        if (book == null)
            return;
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            playerService.previousChapter();
        }
    }

    void onNextClick() {
        togglePlayback();
    }

    /**
     * Needs a book; calls the service's nextChapter, and also serves onNextClick and the paused
     * branch of handlePlayClick.
     */
    private void togglePlayback() {
        if (book == null)
            return;
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService!= null) {
            playerService.nextChapter();
        }
    }

    boolean coverShowingFlag = true;

    private void loadCoverImages() {
        if (book != null && book.getCoverUrl() != null) {
            BlurImageLoader.loadBlurImage(context, book.absoluteCoverUrl(), blurCover, 25);
            coverView.setImageURI(book.absoluteCoverUrl());
        } else {
            setDefaultBackground();
        }
    }

    /**
     * Each direction animates only on a real change of visibility, so repeated calls do not
     * restart the animations.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
                // Clearing first drops any hide animation still running before the show animations
                // start.
                lrcPanel.clearAnimation();
                lrcListView.clearAnimation();
                controlPanel.clearAnimation();
                lrcPanel.startAnimation(panelShowAnim);
                lrcListView.startAnimation(lrcShowAnim);
                controlPanel.startAnimation(controlShowAnim);
            }
        } else {
            if (getVisibility() == VISIBLE) {
                // This branch does not change visibility itself; it attaches
                // PanelHideAnimationListener to controlHideAnim before starting it.
                controlHideAnim.setAnimationListener(new PanelHideAnimationListener(this));

                lrcPanel.clearAnimation();
                controlPanel.clearAnimation();
                lrcPanel.startAnimation(panelHideAnim);
                controlPanel.startAnimation(controlHideAnim);
            }
        }
    }

    private void setDefaultBackground() {
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Wraps one chapter in a new list, so resetState's clear affects that list and not the
     * caller's chapter.
     */
    public void setTextChapter(TextChapter textChapter) {
        if (textChapter == null) {
            setTextChapters(null);
        } else {
            List<TextChapter> textChapters = new ArrayList<>();
            textChapters.add(textChapter);
            setTextChapters(textChapters);
        }
    }

    /**
     * Rebuilds the lyric lines for the chapters. A null list, an empty one, or one holding null is
     * stored as is, and the "no lyric" view is shown. The same list again, by ListUtils.equals,
     * does nothing.
     */
    public void setTextChapters(List<TextChapter> textChapters) {
        if (textChapters == null || ListUtils.isEmptyOrHasNull(textChapters)) {
            this.textChapters = textChapters;
            noLrcView.setVisibility(VISIBLE);
            lrcListView.setVisibility(GONE);
            subtitleView.setVisibility(GONE);
            return;
        }
        // Skipping equal lists keeps the highlight range and the list's scroll place when the same
        // chapters are set again.
        if (ListUtils.equals(this.textChapters, textChapters)) return;
        this.textChapters = textChapters;
        // A new chapter set starts with an empty range at 0, so the first real highlight is not
        // dropped as a duplicate.
        sentenceRange = new int[]{0, 0};
        noLrcView.setVisibility(GONE);
        lrcListView.setVisibility(View.VISIBLE);
        // The first chapter becomes current until setProgressTime matches another.
        currentTextChapter = textChapters.get(0);
        setSubtitle(getCurrentChapterName());
        lineInfos.clear();
        int offset = 0;
        for (TextChapter textChapter : textChapters) {
            // One blank chapter stops the whole build: lyric lines are cleared and the "no lyric"
            // view shown, though textChapters and currentTextChapter are already replaced.
            if (StringUtils.isBlank(textChapter.content())) {
                noLrcView.setVisibility(VISIBLE);
                lrcListView.setVisibility(GONE);
                lineInfos.clear();
                return;
            } else {
                // Split at width 36, the same value passed to PageLayout below, so line counts and
                // indexes agree.
                List<TextChapter.LineInfo> lineList = textChapter.splitLinesForLrc(36);
                // Lines of the first chapter keep their default positionOffset; later chapters get
                // the length of all chapters before them.
                if (offset != 0) {
                    for (TextChapter.LineInfo lineInfo : lineList) {
                        lineInfo.positionOffset = offset;
                    }
                }
                lineInfos.addAll(lineList);
                offset += textChapter.content().length();
            }
        }

        // setLrc also switches these two views, so whichever of the two runs last decides what
        // shows.
        noLrcView.setVisibility(GONE);
        lrcListView.setVisibility(VISIBLE);
        PageLayout layout = PageLayout.getInstance();
        lrcFirstIndex = layout.firstLineIndex(36);
        lrcLastIndex = layout.lastLineIndex(36);
        int centerLineIndex = layout.centerLineIndex(lineInfos, lrcFirstIndex);
        // centerLineIndex from PageLayout is passed to the adapter with the lines.
        lyricAdapter = new LyricAdapter(this,
                context, lineInfos, R.layout.item_list_book_listen_lyric, centerLineIndex);
        lrcListView.setAdapter(lyricAdapter);
    }

    /**
     * Asks the host to play this line's chapter from the start of the sentence holding the line.
     * The line's start is compared with sentenceRange as a position within its own chapter.
     */
    private void jumpToLineStart(TextChapter.LineInfo lineInfo) {
        String content = lineInfo.chapter.content();
        int p0 = lineInfo.startPosition;
        // No jump when the line starts inside the range already highlighted.
        if (sentenceRange != null && p0 >= sentenceRange[0] && p0 < sentenceRange[1])
            return;
        int start = -1;
        // Walks back from just before the line to the nearest sentence end or newline. Example: in
        // "Hi! You" with the line at 5, the '!' at 2 gives start 3. An ASCII '.' is not in the
        // set.
        for (int i = p0 - 1; i >= 0; i--) {
            if ("。！？!?…\n".contains(String.valueOf(content.charAt(i)))) {
                start = i + 1;
                break;
            }
        }
        // No break found before the line means the sentence begins at the chapter's start.
        if (start < 0) {
            start = 0;
        }
        if (controllerListener != null)
            controllerListener.onPlay(lineInfo.chapter.getChapterIndex(), 0, new int[]{start, start}, true);
    }

    /**
     * Seeks to the time BookReadController computes for the midpoint between the line's start and
     * end positions.
     */
    private void seekAudioToLine(TextChapter.LineInfo lineInfo, PlayerService playerService) {
        long progress = BookReadController.calcLrcTimeMillis(NumberUtils.avg(lineInfo.startPosition, lineInfo.endPosition), lrc, lineInfo.chapter, true);
        // Only a non-negative time leads to a seek.
        if (progress >= 0)
            playerService.seekTo(progress);
    }

    /**
     * Moves the player to a tapped or scrolled-to line when the matching static flag allows it.
     * Mode 2 restarts from the sentence start, mode 1 seeks the audio, and other modes do nothing.
     */
    private void syncPlayerToLine(TextChapter.LineInfo lineInfo, int position) {
        if (lineInfo == null || lineInfo.chapter == null || lineInfo.chapter.content() == null)
            return;
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null)
            return;
        int mode = playerService.getPlayerState();
        if (mode == 2) {
            if (!sentenceSyncEnabled)
                return;
            jumpToLineStart(lineInfo);
        } else if (mode == 1) {
            if (!audioSeekSyncEnabled)
                return;
            seekAudioToLine(lineInfo, playerService);
        }
    }

    public List<TextChapter> getTextChapters() {
        return textChapters;
    }

    public TextChapter getCurrentTextChapter() {
        return currentTextChapter;
    }

    /**
     * Binary search over the lyric lines by time, so the list must be sorted by time with
     * non-overlapping from/to ranges, both ends inclusive. Example: lines [0,1000] and [1001,2500]
     * at time 1200 visit index 0, then 1, and return the second. A time between lines gives null.
     * Callers must check lrc first.
     */
    private AudioLrc.LrcLine findLrcLineAt(int time) {
        int low = 0;
        int high = lrc.getLrcItemList().size() - 1;
        // The unsigned shift halves low + high without going negative when the sum is large.
        while (low <= high) {
            int mid = (low + high) >>> 1;
            AudioLrc.LrcLine midVal = lrc.getLrcItemList().get(mid);
            if (time < midVal.getFrom())
                high = mid - 1;
            else if (time > midVal.getTo())
                low = mid + 1;
            else
                return lrc.getLrcItemList().get(mid);
        }
        return null;
    }


    public void highlightSentence(int[] sentence, boolean shouldScrollToIt) {
        highlightSentenceWithScroll(sentence, shouldScrollToIt, true);
    }

    /**
     * Stores the range, redraws the highlight and, if auto-scroll is on, finds the lines holding
     * the range's start and end in the current chapter and scrolls toward them. With checkRange
     * true, a range equal to the current one is ignored.
     */
    public void highlightSentenceWithScroll(int[] sentence, boolean shouldScrollToIt, boolean checkRange) {
        if (sentence == null)
            return;
        if (lyricAdapter == null || ListUtils.isEmpty(lineInfos))
            return;
        // The comparison is by value, so a new array with the same numbers is still skipped.
        if (checkRange && sentenceRange != null) {
            if (sentenceRange[0] == sentence[0] && sentenceRange[1] == sentence[1])
                return;
        }
        // The array is kept, not copied, and getSentence hands out this same object.
        sentenceRange = sentence;
        lyricAdapter.notifyDataSetChanged();
        // While the user scrolls, only the highlight changes; ScrollResetTask calls back with
        // checkRange false to scroll once auto-scroll is on again.
        if (!autoScrollEnabled) {
            return;
        }
        boolean found = false;
        int headLineIndex = 0;
        int startPosition = sentence[0];
        int endPosition = sentence[1];
        // A start just below zero with an early end is clamped to 0. Example: {-5, 40} searches
        // from 0, while {-5, 400} keeps -5 and finds no line.
        if (startPosition < 0 && endPosition < 300) {
            startPosition = 0;
        }
        int i = 0;
        // headLineIndex counts lines until the one holding the start, only in the current chapter;
        // lines without a chapter are skipped before the increment and are not counted.
        for (; i < lineInfos.size(); i++) {
            TextChapter.LineInfo li = lineInfos.get(i);
            // With no current chapter, every line is skipped, nothing is found and the method
            // returns without scrolling.
            if (currentTextChapter == null || li.chapter == null) continue;
            if (currentTextChapter.getChapterId() == li.chapter.getChapterId()) {
                if (NumberUtils.between(startPosition, li.startPosition + li.positionOffset, li.endPosition + li.positionOffset)) {
                    found = true;
                    break;
                }
            }
            headLineIndex++;
        }
        if (!found) {
            return;
        }
        // The same walk for the range's end. When no line holds it, tailLineIndex ends as the
        // number of counted lines.
        int tailLineIndex = 0;
        for (i = 0; i < lineInfos.size(); i++) {
            TextChapter.LineInfo li = lineInfos.get(i);
            if (currentTextChapter == null || li.chapter == null) continue;
            if (currentTextChapter.getChapterId() == li.chapter.getChapterId()) {
                if (NumberUtils.between(endPosition, li.startPosition + li.positionOffset, li.endPosition + li.positionOffset)) {
                    break;
                }
            }
            tailLineIndex++;
        }

        if (shouldScrollToIt) {
            int firstVisiblePosition = lrcListView.getFirstVisiblePosition();
            int lastVisiblePosition = lrcListView.getLastVisiblePosition();
            int lineOffset = Math.abs((lastVisiblePosition - firstVisiblePosition) / 2 + headLineIndex - firstVisiblePosition);
            if (lineOffset > 20) {
                int scrollPos = headLineIndex - (lastVisiblePosition - firstVisiblePosition) / 2;
                if (scrollPos < 0)
                    scrollPos = 0;
                // The position is capped at the line count.
                if (scrollPos > ListUtils.size(lineInfos))
                    scrollPos = ListUtils.size(lineInfos);
                lrcListView.setSelection(scrollPos);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    int scrollPos = (headLineIndex + tailLineIndex) / 2 - (lastVisiblePosition - firstVisiblePosition) / 2 + 1;
                    // Never scrolls past the line holding the start, so the highlight's first line
                    // stays in view.
                    if (scrollPos > headLineIndex)
                        scrollPos = headLineIndex;
                    lrcListView.smoothScrollToPositionFromTop(scrollPos, 0, 500);
                } else {
                    // Before Honeycomb, without a smooth scroll to a top position: a start at the
                    // first visible line scrolls one further, an end at or past the last visible
                    // line scrolls to the line after the end, and a range already in view stays
                    // put.
                    if (headLineIndex >= firstVisiblePosition) {
                        if (headLineIndex == firstVisiblePosition) {
                            headLineIndex = headLineIndex + 1;
                        } else if (tailLineIndex >= lastVisiblePosition) {
                            headLineIndex = tailLineIndex + 1;
                        } else {
                            return;
                        }
                    }
                    lrcListView.smoothScrollToPosition(headLineIndex);
                }
            }
        } else {
            // Without a scroll request, the start line is placed at the top at once.
            lrcListView.setSelection(headLineIndex);
        }
    }

    /**
     * The icon depends only on whether SleepTimerManager has a timer set; the arguments are not
     * read.
     */
    public void updateTimerIcon(int type, int remainTime) {
        if (SleepTimerManager.getInstance().isNoTimer()) {
            timerButton.setImageResource(R.drawable.btn_timer_unset);
        } else {
            timerButton.setImageResource(R.drawable.btn_timer_seted);
        }
    }


    /**
     * Sends the bar's value to the service as a percentage; outside mode 2 it also updates the
     * time label at once instead of waiting for the next progress update.
     */
    public void seekToProgress(SeekBar seekBar) {
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) {
            return;
        }
        if (playerService.getPlayerState() == 2) {
            playerService.seekPercent(seekBar.getProgress());
        } else {
            // Multiplies before dividing so whole-number division keeps precision. Example:
            // duration 300000 at 25 gives 75000.
            int progress = duration * seekBar.getProgress() / 100;
            playerService.seekPercent(seekBar.getProgress());
            setProgressTime(progress);
        }
    }

    /**
     * Stores the timed lyric that setProgressTime searches; null stops highlighting, since
     * setProgressTime then only updates the time label.
     */
    public void setLrc(AudioLrc lrc) {
        this.lrc = lrc;
        if (lrc == null) {
            noLrcView.setVisibility(VISIBLE);
            lrcListView.setVisibility(GONE);
        } else {
            noLrcView.setVisibility(GONE);
            lrcListView.setVisibility(VISIBLE);
        }
    }

    public AudioLrc getLrc() {
        return lrc;
    }

    /**
     * Sets the text even when blank, so a hidden subtitle holds the empty text.
     */
    public void setSubtitle(String title) {
        if (StringUtils.isBlank(title)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
        }
        subtitleView.setText(title);
    }

    /**
     * The tag shows only when asked and the stored new_anchor_tag preference is true;
     * openAnchorSelector clears that preference.
     */
    public void setNewAnchorTagVisible(boolean visible) {
        if (visible) {
            if (PreferenceUtils.getInstance().getBoolean("new_anchor_tag")) {
                anchorTagView.setVisibility(VISIBLE);
            } else {
                anchorTagView.setVisibility(GONE);
            }
        } else {
            anchorTagView.setVisibility(GONE);
        }
    }

    /**
     * In modes 2 and 3 it shows the given voice's icon and the new-anchor tag from anchorList; in
     * any other mode the app launcher icon replaces the avatar.
     */
    public void setHostAvatar(AnchorItems.VoiceConfig anchor) {
        PlayerService playerService = HMApp.getPlayerService();
        int mode = playerService != null ? playerService.getPlayerState() : 0;
        if (NumberUtils.isIn(mode, 3, 2)) {
            if (anchor != null) {
                placeholderView.setImageURI(anchor.anchor.absoluteIconUrl());
            } else if (UserSession.anchorList.size() > 0) {
            }
            if (AnchorItems.hasNewAnchor(anchorList)) {
                anchorTagView.setVisibility(VISIBLE);
            } else {
                anchorTagView.setVisibility(GONE);
            }
        } else {
            Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.ic_launcher);
            placeholderView.setImageURI(uri);
        }
    }

    /**
     * Shows the flow dialog when a saved flow message exists, its download page or app is
     * available, and its audio-download switch is 1. In every other case, a thrown exception
     * included, the audio chapter dialog opens instead.
     */
    final void openCatalogAndFlow() {
        boolean handled = false;
        try {
            // parse gets a null-or-message from the saved data, and a null message falls through
            // to the chapter dialog.
            FlowMsg flowMsg = FlowMsgHelper.parse(FlowMsgHelper.loadSaved());
            if (flowMsg != null) {
                String downloadUrl = FlowMsgHelper.getDownloadUrl(flowMsg);
                String downloadPackage = FlowMsgHelper.getDownloadPackage(flowMsg);
                boolean isNativeFlowExist = DownloadPageUtils.shouldOpenDownloadPage(context, downloadUrl, downloadPackage);
                String packageName2 = flowMsg.getFlowAppPackageName();
                boolean isFlowAppExist = IflyHelper.isInstalled(context, packageName2);
                if (isNativeFlowExist || isFlowAppExist) {
                    if (flowMsg.getDownloadAudioIsOpen() == 1) {
                        FlowDialogUtils.show(context, flowMsg, isFlowAppExist, isNativeFlowExist, downloadPackage, null);
                        handled = true;
                    }
                }
            }
        } catch (Exception e) {
            // A new exception carrying the err_audio_flow text is reported, not the caught one.
            ExceptionHandler.report("error.audio.flow", new Exception(context.getString(R.string.err_audio_flow)));
        }
        if (!handled) {
            showAudioChapterDialog();
        }
    }

    /**
     * Opens the download dialog only when the service has an audio chapter, is in mode 1 and the
     * book has audio; otherwise a "no audio" notice appears.
     */
    private void showAudioChapterDialog() {
        PlayerService playerService = HMApp.getPlayerService();

        AudioChapter ac = playerService != null ? playerService.getAudioChapter() : null;
        int mode = playerService != null ? playerService.getPlayerState() : 0;
        if (ac != null && mode == 1 && book != null && book.hasAudio()) {
            AudioDownloadDialog dialog = AudioDownloadDialog.newInstance(book, ac);
            // The cast requires the view's context to be a FragmentActivity.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else {
            TopNotifyView.a((Activity) context, R.string.no_audio).a();
        }
    }


    /**
     * Requires book to be set; a null book makes getBookId throw.
     */
    final void openBookPurchase() {
        BookDetailPage.openBookDetailClearTop(context, book.getBookId());
    }

    final void showSettingsDialog() {
        new SettingsDialog(context).show();
    }

    AnchorSelector anchorController;
    VirtualAnchorData virtualAnchorData;
    List<AnchorItems.VoiceConfig> anchorList = null;

    /**
     * Opens the voice selector for the current book; with no book it only clears the new-anchor
     * flags in anchorList. Either way the new-anchor tag is hidden and its preference set to
     * false.
     */
    void openAnchorSelector() {
        if (book != null) {
            AnchorSelectedCallback successCallback = new AnchorSelectedCallback(this);
            AnchorErrorCallback errorCallback = new AnchorErrorCallback(this);
            anchorController = AnchorSelector.show(context, book, "",
                    virtualAnchorData, anchorList,
                    successCallback, errorCallback);
            // The selector is kept in anchorController so setAnchor can refresh it after a choice.
            anchorController.setListener(new AnchorSelectorListener(this));
        } else {
            AnchorItems.clearNewAnchors(anchorList);
        }
        PreferenceUtils.getInstance().putBoolean("new_anchor_tag", false);
        anchorTagView.setVisibility(GONE);
    }

    /**
     * Shares the chapter now playing with the subtitle as its title, taking the chapter from the
     * audio side when audio is active and from the text side when TTS is active; nothing opens
     * without a chapter.
     */
    void showCommentDialog() {
        String chapterId = null;
        // Audio is checked first, so when both report active the audio chapter is used.
        if (PlayerService.isAudioActive()) {
            AudioChapter audioChapter = PlayerService.getCurrentAudioChapter();
            if (audioChapter == null)
                return;
            if (audioChapter != null) {
                chapterId = String.valueOf(audioChapter.getChapterId());
            }
            ShareDialogFragment dialog = ShareDialogFragment.newInstance(book, chapterId, subtitleView.getText().toString(), 0);
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else if (PlayerService.isTtsActive()) {
            TextChapter textChapter = PlayerService.getCurrentTextChapter();
            if (textChapter != null) {
                chapterId = String.valueOf(textChapter.getChapterId());
                ShareDialogFragment dialog = ShareDialogFragment.newInstance(book, chapterId, subtitleView.getText().toString(), 0);
                dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        }
    }

    public void showListenAds() {
        setListenAdsVisible(true);
    }

    void openAnchorDetail() {
        if (book != null) {
            AnchorHost.start(context);
        }
    }

    @Override
    public void onCountDownFinish(int type) {

    }

    /**
     * Only timer type 3, the listen-ads countdown, is handled. Example: tag "4" gives 3, 2, 1 and
     * then 0 on successive ticks, and the next tick reaches -1 and hides the ads.
     */
    @Override
    public void onCountDownTick(int type, long millisUntilFinished) {
        if (type == 3) {
            // The tag starts as the String "4" and then holds Integers; toString reads both forms,
            // and a tag never set would throw here.
            int time = Integer.parseInt(listenAdsText.getTag().toString()) - 1;
            System.out.println("tag: " + time);
            if (time > 0) {
                listenAdsText.setText(context.getString(R.string.count_time, time));
                listenAdsText.setTag(time);
            } else if (time == 0) {
                listenAdsText.setText(context.getString(R.string.count_time, time));
                listenAdsText.setTag(0);
            } else {
                // Past zero the strip hides through setListenAdsVisible(false), which animates
                // only if it is still visible.
                setListenAdsVisible(false);
                listenAdsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadEnd() {

    }


    /*******************以下为自动订购价格章节逻辑处理*********************/
    @Override
    public void onOrderError(IflyException e) {
        // A missing exception, or one with code "8002", shows no toast, and the toast needs a
        // BaseActivity context.
        if (e != null && !"8002".equals(e.getCode())) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showToast(R.string.buy_failure_tip);
            }
        }
    }

    /**
     * Broadcasts the ordered chapter locally as TTS_NOW_CHAPTER; order type "1" also carries the
     * text chapter. A chapter id that is not a number throws NumberFormatException, which is
     * printed, and nothing is sent.
     */
    @Override
    public void onOrderInfoLoaded(OrderChapterInfo orderChapterInfos) {
        try {
            if (orderChapterInfos != null) {
                Intent intent = new Intent("com.alnedex.hmread.TTS_NOW_CHAPTER");
                if ("1".equals(orderChapterInfos.orderType)) {
                    intent.putExtra("textChapter", orderChapterInfos.textChapter);
                } else {
                    intent.putExtra("chapterId", Integer.parseInt(orderChapterInfos.chapterId));
                }
                intent.putExtra("chapterId", Integer.parseInt(orderChapterInfos.chapterId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*******************以上为自动订购价格章节逻辑处理*********************/

    public int[] getSentence() {
        // Returns the live array that highlighting keeps, or null after resetState.
        return sentenceRange;
    }

    public void setCatelogInfo(List<TextChapterInfo> catalogInfos) {
        this.catalogInfos = catalogInfos;
    }

    public void setAudioCatelog(List<AudioChapter> audioCatalog) {
        this.audioCatalog = audioCatalog;
    }

    /**
     * Linear search of the catalog for the current chapter's id; null when the catalog or current
     * chapter is missing or no entry matches.
     */
    private String getCurrentChapterName() {
        if (catalogInfos == null || currentTextChapter == null) return null;
        int chapterId = currentTextChapter.getChapterId();
        for (TextChapterInfo textChapterInfo : catalogInfos) {
            if (textChapterInfo == null)
                continue;
            if (textChapterInfo.getChapterId() == chapterId) {
                return textChapterInfo.getName();
            }
        }
        return null;
    }

    /**
     * Drops book, lyric, chapter and lines so no stale highlight remains. The lyric list is
     * emptied through the adapter before the adapter reference is cleared.
     */
    public void resetState() {
        book = null;
        lrc = null;
        audioChapter = null;
        if (textChapters != null) {
            // Clears the list object passed to setTextChapters, so a caller still holding that
            // list sees it emptied.
            textChapters.clear();
        }
        if (lineInfos != null) {
            lineInfos.clear();
        }
        if (lyricAdapter != null) {
            lyricAdapter.notifyDataSetChanged();
        }
        // With range and adapter null, highlight calls return early until setTextChapters builds
        // new lines.
        sentenceRange = null;
        lyricAdapter = null;
        progressBar.setProgress(0);
    }

    public void showPlaying() {
        playButton.setImageResource(R.drawable.btn_pause);
        hideLoading();
    }

    /** Entering listening mode shows the player's state and voice; leaving it stops the guide. */
    public void setActive(boolean active) {
        if (active) {
            refreshPlayerControls();
            refreshHostAvatar();
        } else {
            firstListenGuide.clearAnimation();
        }
    }

    /** Brings the panel back in line with a service that is already playing. */
    public void restoreState() {
        refreshPlayerControls();
        refreshHostAvatar();
    }

    /**
     * Redraws both labels from stored values; setProgressTime returns early on the same lyric
     * line, so the highlight is not redone.
     */
    public void refreshProgress() {
        setDuration(duration);
        setProgressTime(progressTime);
    }

    public void updateSentenceView() {
        if (lyricAdapter != null) {
            lyricAdapter.notifyDataSetChanged();
        }
    }

    private boolean failedAfterRetry;

    /**
     * Turns auto-scroll back on, and when pendingScroll is set re-applies the stored range with
     * checkRange false; with the check on, the equal range would return before scrolling.
     */
    class ScrollResetTask implements Runnable {
        boolean pendingScroll = false;

        @Override
        public void run() {
            autoScrollEnabled = true;
            if (this.pendingScroll) {
                highlightSentenceWithScroll(sentenceRange, true, false);
            }
        }
    }


    /**
     * Host callbacks: a control was used, playback should start, or the text reader should open.
     */
    public interface PlayerControllerListener {
        void onControllerAction();

        /**
         * chapterIndex may be null when no chapter is known; sentence is a {start, end} range, and
         * autoPlay is true when the call comes from a lyric-line jump.
         */
        void onPlay(String chapterIndex, int position, int[] sentence, boolean autoPlay);

        void onOpenTextReader();
    }

    Animation guideAnimation1;
    Animation guideAnimation2;
    Animation guideAnimation3;
    Animation guideAnimation4;
    Animation guideAnimation5;

    /**
     * Raises listen_count on each call, so with updateFirstListenGuide's limit of 3 the guide runs
     * on the first three visits (counts 0, 1 and 2). The five guide animations run only while the
     * guide is visible.
     */
    public void showGuideAnimations(Context context) {
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        PreferenceUtils.getInstance().putInt("listen_count", ++listenCount);
        if (firstListenGuide.getVisibility() == VISIBLE) {
            // All five are loaded together whenever any is missing, so later calls reuse them.
            if (guideAnimation1 == null || guideAnimation2 == null || guideAnimation3 == null || guideAnimation4 == null || guideAnimation5 == null) {
                guideAnimation1 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide);
                guideAnimation2 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_2);
                guideAnimation3 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_3);
                guideAnimation4 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_4);
                guideAnimation5 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_5);

            }
            // Listeners are set again on each call; each one holds this view.
            guideAnimation1.setAnimationListener(new FirstGuideAnimationListener(this));
            guideAnimation2.setAnimationListener(new SecondGuideAnimationListener(this));
            guideAnimation3.setAnimationListener(new ThirdGuideAnimationListener(this));
            guideAnimation4.setAnimationListener(new FourthGuideAnimationListener(this));
            guideAnimation5.setAnimationListener(new FifthGuideAnimationListener(this));
            // The start is posted 100 ms later on the guide view rather than run at once.
            firstListenGuide.postDelayed(new GuideStartTask(this), 100L);
        }
    }


    /**
     * Passes the current anchorList, possibly null, to AnchorItems.refreshAnchors.
     */
    public void refreshAnchorList() {
        AnchorItems.refreshAnchors(anchorList);
    }
}
