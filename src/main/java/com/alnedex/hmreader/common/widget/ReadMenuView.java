/*
 * Builds the reader's overlay menu: a top bar, a bottom menu, a side content panel and a font
 * panel, with controls for chapter seeking, brightness, theme, night mode, font size, font and
 * flip mode. Settings are read from and written to ReaderConfig. Actions reach the host through
 * MenuCallback or go out as local broadcasts. The view and animation fields must be assigned
 * before initView runs and before any other method that uses them. Showing and hiding start
 * animations, and the attached listeners change visibility when those animations end.
 */
package com.alnedex.hmreader.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ant.topnotifyview.TopNotifyView;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ViewUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.core.AppContext;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.adapter.ThemeAdapter;
import com.alnedex.hmreader.app.book.controller.ReaderController;
import com.alnedex.hmreader.app.book.model.FontListLoader;
import com.alnedex.hmreader.app.book.model.ThemeManager;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.ReaderConfig;

import java.io.File;

public class ReadMenuView extends RelativeLayout {

    /**
     * Bottom bar of the main menu. ReadMenuClickListener and hideMenu use its visibility to decide
     * how to hide, and showFontPanel leaves it INVISIBLE.
     */
    ViewGroup bottomMenuView;
    ViewGroup bottomBarLayout;
    View statusPanel;
    ImageView topBar;
    ViewGroup sideMenuPanel;
    ViewGroup contentPanel;
    TextView bookNameText;
    View chapterPanel;
    SeekBar chapterSeekBar;
    TextView chapterProgressText;
    ImageButton backButton;
    Button prevChapterButton;
    Button nextChapterButton;
    /**
     * Panel that showFontPanel shows in place of the bottom menu; while it is visible it is the
     * first thing a tap closes.
     */
    ViewGroup fontMenuPanel;
    ViewGroup brightnessPanel;
    SeekBar brightnessSeekBar;
    CheckBox autoBrightnessCheckBox;
    ImageView nightModeIcon;
    TextView nightModeText;
    LinearLayout nightModeButton;
    TextView fontNameText;
    View moreButton;
    View fontDecreaseButton;
    View fontIncreaseButton;
    TextView fontSizeText;
    GridView themeGrid;
    Button flipMode0Button;
    Button flipMode1Button;
    Button flipMode2Button;
    Button flipMode3Button;
    ImageView downloadIcon;
    /**
     * The only view that is faded to half alpha for online books; it may be null.
     */
    LinearLayout dimmableLayout;
    View catalogButton;
    LinearLayout contentMenuLayout;
    View topPanel;
    View bottomPanel;
    LinearLayout menuContainer;

    /**
     * The same Animation objects are reused. hideBottomAnimation gets a new listener from
     * hideMenu, showFontPanel or hideFontPanel, so the last of these to run decides what happens
     * when it ends.
     */
    Animation showTopAnimation;
    Animation hideTopAnimation;
    Animation showBottomAnimation;
    Animation hideBottomAnimation;
    Animation showRightAnimation;
    Animation hideRightAnimation;

    private ThemeAdapter themeAdapter;
    /**
     * Outside listener that MenuFontChangeListener notifies after saving a font; it may be null.
     */
    ReaderController.FontChangeListener fontChangeListener;
    /**
     * Host callback. Every call through it is guarded by a null check, so actions taken before it
     * is set are dropped.
     */
    MenuCallback menuCallback;

    /**
     * When true, the download action shows a toast instead of opening downloads.
     */
    private boolean isOnlineBook = false;
    /**
     * True from onChapterSeekStart (when a current chapter exists) until onChapterSeekStop; while
     * it is set, setChapterProgress does not move the thumb under the user's finger.
     */
    private boolean isChapterSeeking = false;

    /**
     * Pairs a displayed level (first value) with the font size kept in ReaderConfig (second
     * value). Level n sits at index n-1; for example level 8 is size 46. Levels run from 1 to 12.
     */
    public static final int[][] FONT_SIZES = {
            {1, 30}, {2, 32}, {3, 34}, {4, 36}, {5, 38}, {6, 40}, {7, 42}, {8, 46}, {9, 50}, {10, 54}, {11, 64}, {12, 76}};

    public ReadMenuView(Context context) {
        this(context, null);
    }

    public ReadMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnFontChangedListener(ReaderController.FontChangeListener fontChangeListener) {
        this.fontChangeListener = fontChangeListener;
    }

    /**
     * Fills the theme grid, sets the brightness range to 0–100 and loads the night icon, tap
     * handler, flip buttons, auto brightness and font labels from ReaderConfig. It does all of
     * this only outside the layout editor.
     */
    void initView() {
        if (!isInEditMode()) {
            themeAdapter = new ThemeAdapter(getContext(), ThemeManager.getInstance().getThemes());
            if (ReaderConfig.getTheme() != null) {
                themeAdapter.setSelectedTheme(ReaderConfig.getTheme().getName());
            }
            themeGrid.setAdapter(themeAdapter);
            brightnessSeekBar.setMax(100);

            updateNightModeIcon();

            setOnClickListener(new ReadMenuClickListener(this));
            updateFlipModeSelection();

            if (ReaderConfig.isAutoBrightness()) {
                autoBrightnessCheckBox.setChecked(true);
            } else {
                autoBrightnessCheckBox.setChecked(false);
                // setChecked(false) notifies listeners only when the state changes, so the
                // manual-brightness path is called directly; menuCallback may still be null at
                // this point.
                onAutoBrightnessChanged(autoBrightnessCheckBox);
            }

            if (!ReaderConfig.isTipShown()) {
            }

            updateFontSizeDisplay();
            updateFontName(ReaderConfig.getFontName());
        }
    }

    /**
     * initView ran before there was a callback, so a saved manual brightness is applied here.
     */
    public void setReadMenuViewInterface(MenuCallback readMenuViewInterface) {
        this.menuCallback = readMenuViewInterface;
        if (!ReaderConfig.isAutoBrightness()) {
            onAutoBrightnessChanged(autoBrightnessCheckBox);
        }
    }

    public void setBookName(String bookName) {
        bookNameText.setText(bookName);
    }

    /**
     * Acts only when AppContext has a content menu config whose getIfOpen() is 1. Showing makes
     * the layout visible and starts a load with ContentMenuListener; hiding sets GONE only if the
     * layout is currently visible.
     */
    public void setContentMenuVisible(boolean visible) {
        if (AppContext.instance != null && AppContext.instance.getBookContentMenuConfig() != null &&
                AppContext.instance.getBookContentMenuConfig().getIfOpen() == 1) {
            if (!visible) {
                if (contentMenuLayout.getVisibility() == VISIBLE) {
                    contentMenuLayout.setVisibility(GONE);
                }
            } else {
                contentMenuLayout.setVisibility(VISIBLE);
                AppContext.loadContentMenu(getContext(), new ContentMenuListener(this));
            }
        }
    }

    /**
     * Looks up the level whose size equals the size in ReaderConfig. Size 46 gives level 8, while
     * an unlisted size such as 48 falls back to level 4. It disables decrease at level 1 and
     * increase at level 12, but never re-enables either button.
     */
    public void updateFontSizeDisplay() {
        int fontSize = ReaderConfig.getFontSize();
        int fontSizeText = 0;
        try {
            for (int i = 0; i < FONT_SIZES.length; i++) {
                if (FONT_SIZES[i][1] == fontSize) {
                    fontSizeText = FONT_SIZES[i][0];
                    break;
                }
            }
        } catch (Exception e) {
            fontSizeText = 0;
        }
        if (fontSizeText == 0) {// 未找到字体信息
            fontSizeText = 4;
        }
        this.fontSizeText.setText(String.valueOf(fontSizeText));
        if (fontSizeText <= 0) {
            fontDecreaseButton.setEnabled(false);
        }
        if (fontSizeText >= 12) {
            fontIncreaseButton.setEnabled(false);
        }
        if (fontSizeText == 1) {
            fontDecreaseButton.setEnabled(false);
        }
        if (fontSizeText == 12) {
            fontIncreaseButton.setEnabled(false);
        }
    }

    /**
     * A null or empty name shows the system-font string.
     */
    public void updateFontName(String fontName) {
        if (fontName != null && !"".equals(fontName)) {
            this.fontNameText.setText(fontName);
        } else {
            this.fontNameText.setText(getContext().getString(R.string.font_system));
        }
    }

    /**
     * Marks exactly one flip button as selected; a stored mode outside 0–3 leaves every button as
     * it was.
     */
    private void updateFlipModeSelection() {
        switch (ReaderConfig.getFlipMode()) {
            case 0:
                flipMode0Button.setSelected(true);
                flipMode2Button.setSelected(false);
                flipMode3Button.setSelected(false);
                flipMode1Button.setSelected(false);
                break;
            case 1:
                flipMode0Button.setSelected(false);
                flipMode2Button.setSelected(false);
                flipMode3Button.setSelected(false);
                flipMode1Button.setSelected(true);
                break;
            case 2:
                flipMode0Button.setSelected(false);
                flipMode2Button.setSelected(true);
                flipMode3Button.setSelected(false);
                flipMode1Button.setSelected(false);
                break;
            case 3:
                flipMode0Button.setSelected(false);
                flipMode2Button.setSelected(false);
                flipMode3Button.setSelected(true);
                flipMode1Button.setSelected(false);
                break;
        }
    }

    /**
     * When the theme is named "night", the button offers day mode; any other theme, or no theme,
     * offers night mode.
     */
    private void updateNightModeIcon() {
        if (ReaderConfig.getTheme() != null && "night".equals(ReaderConfig.getTheme().getName())) {
            nightModeIcon.setImageResource(R.mipmap.btn_day_mode_normal);
            nightModeText.setText(R.string.day_mode);
        } else {
            nightModeIcon.setImageResource(R.mipmap.btn_night_mode_normal);
            nightModeText.setText(R.string.night_mode);
        }
    }

    public void setChapterProgress(int progress) {
        if (!isChapterSeeking) {// 用户拖拽进度条时不刷新
            chapterSeekBar.setProgress(progress);
        }
    }

    /**
     * Returns the raw seek position in 0..max, not the percent that the seek handlers send.
     */
    public int getProgress() {
        return chapterSeekBar.getProgress();
    }

    public void setChapterButtonsEnabled(boolean canPrev, boolean canNext) {
        if (canPrev) {
            prevChapterButton.setEnabled(true);
        } else {
            prevChapterButton.setEnabled(false);
        }
        if (canNext) {
            nextChapterButton.setEnabled(true);
        } else {
            nextChapterButton.setEnabled(false);
        }
    }

    void onBackClicked() {
        if (menuCallback != null) {
            menuCallback.onMenuBack();
        }
    }

    /**
     * Hides the menu first, then sends the local more-menu broadcast.
     */
    void onMoreClicked() {
        hideMenuAnimated();
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.alnedex.hmread.MORE_MENU"));
    }

    /**
     * The reader adds a bookmark to the page shown, or removes the one it has.
     */
    void onBookmarkClicked() {
        hideMenuAnimated();
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.alnedex.hmread.BOOKMARK"));
    }

    void onCatalogClicked() {
        if (menuCallback != null) {
            menuCallback.onCatalogOpen();
        }
    }

    /**
     * Only turns dimming on; passing false later does not restore the alpha.
     */
    public void setOnlineBook(boolean isOnlineBook) {
        this.isOnlineBook = isOnlineBook;
        if (isOnlineBook) {
            applyDimmedAlpha();
        }
    }

    public void applyDimmedAlpha() {
        if (dimmableLayout != null) {
            ViewUtils.setAlpha(dimmableLayout, 0.5f);
        }
    }

    /**
     * The view's context must be a BaseActivity for the toast cast. For an offline book the menu
     * hides, the host is told, and a local download broadcast follows.
     */
    void onDownloadClicked() {
        if (isOnlineBook) {
            ((BaseActivity) getContext()).showToast(R.string.vt9_book_tip);
        } else {
            hideMenuAnimated();
            if (menuCallback != null) {
                menuCallback.onDownloadOpen();
            }
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.alnedex.hmread.DOWNLOAD_MENU"));
        }
    }

    /**
     * Switches between "night" and the theme from ReaderConfig.getLastTheme, so a current theme
     * must exist. The theme itself reaches the host only through applyTheme, while the grid
     * selection and icon update either way.
     */
    void toggleNightMode() {
        if (ReaderConfig.getTheme().getName().equals("night")) {
            String lastTheme = ReaderConfig.getLastTheme();
            applyTheme(lastTheme);
            themeAdapter.setSelectedTheme(lastTheme);
        } else {
            applyTheme("night");
            themeAdapter.setSelectedTheme("night");
        }
        themeAdapter.notifyDataSetChanged();
        updateNightModeIcon();
    }

    void onFontPanelClicked() {
        if (menuCallback != null) {
            menuCallback.onFontPanelOpen();
        }
    }

    /**
     * Reads the level from the label and steps it down one, stopping at 1. It then turns the level
     * into a FONT_SIZES index: label "8" becomes level 7, index 6, so size 42 is sent. Label "2"
     * becomes index 0 (size 30), and the index of 0 disables the decrease button.
     */
    void decreaseFontSize() {
        int fontSize = Integer.parseInt(this.fontSizeText.getText().toString());
        if (fontSize == 0) {
            fontSize = 1;
        }
        if (fontSize == 1) {
            this.fontSizeText.setText("1");
        } else {
            fontSize--;
            this.fontSizeText.setText(String.valueOf(fontSize));
        }
        if (fontSize == 0) {
            fontSize = 1;
        }
        if (menuCallback != null) {
            // level -> index into FONT_SIZES
            fontSize--;
            menuCallback.onFontSizeChanged(FONT_SIZES[fontSize][1]);
        }
        if (fontSize <= 0) {
            fontDecreaseButton.setEnabled(false);
        } else {
            fontIncreaseButton.setEnabled(true);
        }
    }

    /**
     * A label of 12 is clamped to 11 before the step, so the level never passes 12. Label "8"
     * becomes 9, index 8, so size 50 is sent and decrease is enabled. Label "11" becomes 12, index
     * 11, so size 76 is sent and increase is disabled. The broadcast goes out after the callback.
     */
    void increaseFontSize() {
        int fontSize = Integer.parseInt(this.fontSizeText.getText().toString());
        if (fontSize == 12) {
            fontSize = 11;
        }
        fontSize++;
        this.fontSizeText.setText(String.valueOf(fontSize));
        if (menuCallback != null) {
            // level -> index into FONT_SIZES
            fontSize--;
            menuCallback.onFontSizeChanged(FONT_SIZES[fontSize][1]);
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.alnedex.hmread.FONT_INCREASE"));
        if (fontSize >= 11) {
            fontIncreaseButton.setEnabled(false);
        } else {
            fontDecreaseButton.setEnabled(true);
        }
    }

    void onPrevChapterClicked() {
        if (menuCallback != null) {
            menuCallback.onPrevChapter();
        }
    }

    void onNextChapterClicked() {
        if (menuCallback != null) {
            menuCallback.onNextChapter();
        }
    }

    /**
     * Each selectFlipMode method stores its mode, refreshes the buttons and broadcasts the mode in
     * the "flip_mode" extra; the four differ only in the value.
     */
    void selectFlipMode1() {
        ReaderConfig.setFlipMode(1);
        updateFlipModeSelection();
        Intent intent = new Intent("com.alnedex.hmread.CHANGE_FLIP_MODE");
        intent.putExtra("flip_mode", 1);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void selectFlipMode0() {
        ReaderConfig.setFlipMode(0);
        updateFlipModeSelection();
        Intent intent = new Intent("com.alnedex.hmread.CHANGE_FLIP_MODE");
        intent.putExtra("flip_mode", 0);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void selectFlipMode3() {
        ReaderConfig.setFlipMode(3);
        updateFlipModeSelection();
        Intent intent = new Intent("com.alnedex.hmread.CHANGE_FLIP_MODE");
        intent.putExtra("flip_mode", 3);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    void selectFlipMode2() {
        ReaderConfig.setFlipMode(2);
        updateFlipModeSelection();
        Intent intent = new Intent("com.alnedex.hmread.CHANGE_FLIP_MODE");
        intent.putExtra("flip_mode", 2);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Does nothing when the chosen theme equals the current one, which must not be null. Otherwise
     * it updates the grid and icon and passes the theme name to the host.
     */
    void onThemeSelected(int which) {
        ReadTheme theme = (ReadTheme) themeAdapter.getItem(which);
        if (!ReaderConfig.getTheme().equals(theme)) {
            themeAdapter.setSelectedTheme(theme.getName());
            themeAdapter.notifyDataSetChanged();
            applyTheme(theme.getName());
            updateNightModeIcon();
        }
    }

    /**
     * Only user drags count, as a fraction of max: 40 of 100 gives 0.4. Progress set from code has
     * fromUser false and is ignored.
     */
    void onBrightnessChanged(SeekBar seekBar, boolean fromUser) {
        if (fromUser) {
            if (menuCallback != null) {
                menuCallback.setBrightness(1.0f * seekBar.getProgress() / seekBar.getMax());
            }
        }
    }

    /**
     * Stores the brightness the host reports, not the bar position, and unchecks auto brightness;
     * without a callback nothing happens.
     */
    void saveBrightness() {
        if (menuCallback != null) {
            float brightness = menuCallback.getBrightness();
            ReaderConfig.setBrightness(brightness);
            autoBrightnessCheckBox.setChecked(false);
        }
    }

    /**
     * Saves the checkbox state even when there is no callback. In auto mode with system automatic
     * brightness it passes -1. Otherwise it scales the system value by 255, so 128 gives about
     * 0.502 and the bar moves to 50. In manual mode it applies ReaderConfig.getDefaultBrightness.
     * If reading the system mode throws, the error is printed and nothing is applied.
     */
    void onAutoBrightnessChanged(CheckBox autoCheckBox) {
        ReaderConfig.setAutoBrightness(autoCheckBox.isChecked());
        if (menuCallback != null) {
            if (autoCheckBox.isChecked()) {
                try {
                    if (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        menuCallback.setBrightness(-1.0f);
                    } else {
                        float brightness = 1.0f * Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255;
                        menuCallback.setBrightness(brightness);
                        brightnessSeekBar.setProgress((int) (brightness * brightnessSeekBar.getMax()));
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                float defaultBrightness = ReaderConfig.getDefaultBrightness();
                menuCallback.setBrightness(defaultBrightness);
                brightnessSeekBar.setProgress((int) (defaultBrightness * brightnessSeekBar.getMax()));
            }
        }
    }

    /**
     * A drag starts only when the host has a current chapter. The label shows the chapter name and
     * a percent: 250 of max 1000 shows 25.
     */
    void onChapterSeekStart(SeekBar seekBar) {
        if (menuCallback != null) {
            TextChapter currentChapter = menuCallback.getCurrentChapter();
            if (currentChapter != null) {
                isChapterSeeking = true;
                int progress = (int) (seekBar.getProgress() * 100 / (seekBar.getMax() * 1.0f));
                chapterProgressText.setVisibility(View.VISIBLE);
                chapterProgressText.setText(getContext().getString(R.string.chapter_progress, currentChapter.getName(), progress));
            }
        }
    }

    /**
     * While the user drags, the percent is sent to the host immediately; the int cast truncates,
     * so 333 of 1000 (33.3) sends 33.
     */
    void onChapterProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (menuCallback != null) {
                TextChapter currentChapter = menuCallback.getCurrentChapter();
                if (currentChapter != null) {
                    int chapterProgress = (int) (progress * 100 / (seekBar.getMax() * 1.0f));
                    if (menuCallback != null) {
                        menuCallback.onChapterProgressSeek(chapterProgress);
                    }
                    chapterProgressText.setText(getContext().getString(R.string.chapter_progress, currentChapter.getName(), chapterProgress));
                }
            }
        }
    }

    /**
     * Always clears the seek flag and hides the label, even if the start found no chapter, and
     * then sends the final percent.
     */
    void onChapterSeekStop(SeekBar seekBar) {
        isChapterSeeking = false;
        chapterProgressText.setVisibility(View.GONE);
        int currentProgress = seekBar.getProgress();
        int progress = (int) (currentProgress * 100 / (seekBar.getMax() * 1.0f));
        if (menuCallback != null) {
            menuCallback.onChapterProgressSeek(progress);
        }
    }

    /**
     * Makes the menu and its three parts visible before animating them in, and closes the font
     * panel at once without animation. It also requests content menu data.
     */
    public void showMenu() {
        setVisibility(VISIBLE);
        topBar.setVisibility(VISIBLE);
        bottomMenuView.setVisibility(VISIBLE);

        fontMenuPanel.setVisibility(View.GONE);
        topBar.startAnimation(showTopAnimation);
        contentPanel.setVisibility(View.VISIBLE);
        showBottomAnimation.setAnimationListener(new MenuShowAnimationListener(this));
        bottomMenuView.startAnimation(showBottomAnimation);
        contentPanel.startAnimation(showRightAnimation);
        setContentMenuVisible(true);//设置目录数据
    }

    public void hideMenuAnimated() {
        hideMenu(true);
    }

    /**
     * Does nothing unless the menu is VISIBLE. When animated with the bottom menu showing, the
     * bottom animation ends in GONE plus a callback; if the bottom menu is not showing, the font
     * panel is treated as open and hideFontPanel runs. When not animated, the menu becomes
     * INVISIBLE with no callback.
     */
    public void hideMenu(boolean animated) {
        if (getVisibility() == VISIBLE) {
            if (animated) {
                if (topBar.getVisibility() == VISIBLE) {
                    topBar.startAnimation(hideTopAnimation);
                }
                contentPanel.startAnimation(hideRightAnimation);
                if (bottomMenuView.getVisibility() == VISIBLE) {
                    hideBottomAnimation.setAnimationListener(new MenuHideAnimationListener(this));
                    bottomMenuView.startAnimation(hideBottomAnimation);
                } else {
                    hideFontPanel();
                }
            } else {
                setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Replaces the main menu with the font panel. The content panel, top bar and bottom menu slide
     * out and become INVISIBLE when the animation ends, while the menu view itself stays VISIBLE.
     */
    void showFontPanel() {
        contentPanel.startAnimation(hideRightAnimation);
        topBar.startAnimation(hideTopAnimation);
        hideBottomAnimation.setAnimationListener(new MenuDismissAnimationListener(this));
        bottomMenuView.startAnimation(hideBottomAnimation);
        fontMenuPanel.setVisibility(VISIBLE);
        // showBottomAnimation still holds the listener that showMenu set, so if showMenu has run,
        // onMenuVisibilityChanged(false) fires here as well.
        fontMenuPanel.startAnimation(showBottomAnimation);
    }

    /**
     * Marks online fonts as opened and hides the download icon before building the font dialog.
     * When the network is down and no cached font list exists, the network-unavailable text is
     * passed to TopNotifyView and no dialog opens; otherwise the host shows the dialog with an
     * empty tag. The context must be an Activity.
     */
    void onOnlineFontClicked() {
        ReaderConfig.setOnlineFontOpened(true);
        downloadIcon.setVisibility(GONE);
        ReaderController fontDialog = ReaderController.create(new MenuFontChangeListener(this));
        File cacheFile = new File(FontListLoader.getFontCachePath());
        if (!IflyHelper.isConnectNetwork(getContext())) {//网络不可用
            if (!cacheFile.exists()) {//无缓存数据
                TopNotifyView.a((Activity) getContext(),
                        getContext().getString(R.string.network_not_available)).a();
            } else {
                if (menuCallback != null) {
                    menuCallback.showFontDialog(fontDialog, "");
                }
            }
        } else {
            if (menuCallback != null) {
                menuCallback.showFontDialog(fontDialog, "");
            }
        }
    }

    /**
     * Like hideMenu, it tells the callback the menu is going away (true = menu hidden).
     */
    final void hideFontPanel() {
        contentPanel.startAnimation(hideRightAnimation);
        // At the end of the animation the whole menu becomes INVISIBLE, not GONE.
        hideBottomAnimation.setAnimationListener(new MenuInvisibleAnimationListener(this));
        fontMenuPanel.startAnimation(hideBottomAnimation);
        if (menuCallback != null) {
            menuCallback.onMenuVisibilityChanged(true);
        }
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    public boolean isMenuVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * A theme is applied only through the host; without a callback nothing changes.
     */
    private void applyTheme(String themeName) {
        if (menuCallback != null) {
            menuCallback.setTheme(themeName);
        }
    }

    /**
     * Host side of the menu. onMenuVisibilityChanged gets true when the menu goes away and false
     * when it appears. Seek progress is a percent from 0 to 100, and onFontSizeChanged gets a size
     * from FONT_SIZES such as 46, not a level. setBrightness gets a 0–1 fraction, or -1 when the
     * system is in automatic brightness mode.
     */
    public interface MenuCallback {
        void onChapterProgressSeek(int progress);

        void onPrevChapter();

        void onNextChapter();

        void onDownloadOpen();

        void onFontPanelOpen();

        void onCatalogOpen();

        void onFontSizeChanged(int fontSize);

        void setBrightness(float brightness);

        float getBrightness();

        void setTheme(String theme);

        void onMenuBack();

        void onMenuToggled(boolean visible);

        void onMenuVisibilityChanged(boolean visible);

        void showFontDialog(android.support.v4.app.DialogFragment dialog, String tag);

        TextChapter getCurrentChapter();
    }

}
