/*
 * A ReadMenuView subclass that inflates layout_read_menu into itself, stores the child views in
 * the parent's fields and attaches their listeners, all through the AndroidAnnotations notifier
 * API. Every constructor calls init_, which loads the six show and hide animations and registers
 * this object on its own notifier. When the framework calls onFinishInflate, the layout is
 * inflated once and the notifier calls back onViewChanged. onViewChanged binds the views, attaches
 * the listeners and ends with initView.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuView_ extends ReadMenuView implements HasViews, OnViewChangedListener {

    /**
     * Stops the layout from being inflated twice if onFinishInflate runs more than once.
     */
    private boolean inflated = false;

    /**
     * This notifier belongs to this instance. init_ registers this object on it, and
     * onFinishInflate fires it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public ReadMenuView_(Context context) {
        super(context);
        init_();
    }

    public ReadMenuView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ReadMenuView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflating with this view as root puts the layout's children directly under it. This
            // must happen before notifyViewChanged, or every lookup in onViewChanged would return
            // null.
            inflate(getContext(), R.layout.layout_read_menu, this);
            // Calls onViewChanged on this instance through the registration made in init_.
            viewInjector.notifyViewChanged((HasViews) this);
        }
        // The parent's onFinishInflate runs only after the fields and listeners are bound, so it
        // can use them.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier makes viewInjector current and returns the one it displaced, so the
        // registration on the next line goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // The animations are loaded in the constructor, before inflation, so they exist before
        // initView runs. The top pair uses the listen_btn animation resources and the right pair
        // uses the toolbar_top ones.
        showTopAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_enter);
        hideTopAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_exit);
        showBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_enter);
        hideBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_exit);
        showRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_enter);
        hideRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_exit);
        // Puts the earlier notifier back once this view is registered, so later registrations by
        // other objects do not land on viewInjector.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field gets the view whose id is on its line, whatever the field is called. For
        // example, bottomBarLayout holds btn_text_catalog, sideMenuPanel holds btn_day_night_mode,
        // brightnessPanel holds btn_settings, dimmableLayout holds btn_download and topBar holds
        // btn_listen. If the layout's view type differs, a cast throws ClassCastException.
        bookNameText = (TextView) hasViews.internalFindViewById(R.id.book_name);
        topPanel = hasViews.internalFindViewById(R.id.status_bar);
        bottomPanel = hasViews.internalFindViewById(R.id.layout_bright);
        statusPanel = hasViews.internalFindViewById(R.id.layout_font);
        menuContainer = (android.widget.LinearLayout) hasViews.internalFindViewById(R.id.layout_chapter);
        chapterSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.chapter_seekBar);
        bottomMenuView = (ViewGroup) hasViews.internalFindViewById(R.id.main_menu_layout);
        fontMenuPanel = (ViewGroup) hasViews.internalFindViewById(R.id.setting_menu_layout);
        backButton = (ImageButton) hasViews.internalFindViewById(R.id.btn_back);
        bottomBarLayout = (ViewGroup) hasViews.internalFindViewById(R.id.btn_text_catalog);
        sideMenuPanel = (ViewGroup) hasViews.internalFindViewById(R.id.btn_day_night_mode);
        brightnessPanel = (ViewGroup) hasViews.internalFindViewById(R.id.btn_settings);
        nightModeIcon = (ImageView) hasViews.internalFindViewById(R.id.day_night_image);
        nightModeText = (android.widget.TextView) hasViews.internalFindViewById(R.id.day_night_text);
        topBar = (ImageView) hasViews.internalFindViewById(R.id.btn_listen);
        fontDecreaseButton = hasViews.internalFindViewById(R.id.btn_font_decrease);
        fontIncreaseButton = hasViews.internalFindViewById(R.id.btn_font_increase);
        fontSizeText = (android.widget.TextView) hasViews.internalFindViewById(R.id.font_size);
        prevChapterButton = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_previous_chapter);
        nextChapterButton = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_next_chapter);
        chapterPanel = hasViews.internalFindViewById(R.id.layout_bottom_menu);
        contentPanel = (ViewGroup) hasViews.internalFindViewById(R.id.actionbar);
        brightnessSeekBar = (SeekBar) hasViews.internalFindViewById(R.id.bright_seekbar);
        autoBrightnessCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.checkbox_system_bright);
        themeGrid = (GridView) hasViews.internalFindViewById(R.id.theme_gridView);
        // The flip-mode numbers follow the ids, not the line order: 0 is btn_flip_emulate, 2 is
        // btn_flip_cover, 1 is btn_flip_slide and 3 is btn_flip_scroll.
        flipMode0Button = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_flip_emulate);
        flipMode2Button = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_flip_cover);
        flipMode1Button = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_flip_slide);
        flipMode3Button = (android.widget.Button) hasViews.internalFindViewById(R.id.btn_flip_scroll);
        downloadIcon = (ImageView) hasViews.internalFindViewById(R.id.font_tag);
        fontNameText = (android.widget.TextView) hasViews.internalFindViewById(R.id.btn_change_font);
        chapterProgressText = (android.widget.TextView) hasViews.internalFindViewById(R.id.change_read_progress_tip_view);
        contentMenuLayout = (LinearLayout) hasViews.internalFindViewById(R.id.adViewLayout);
        dimmableLayout = (LinearLayout) hasViews.internalFindViewById(R.id.btn_download);
        // The more and bookmark views are only needed to attach listeners, so they stay local and
        // are not stored in fields.
        View view_btn_more = hasViews.internalFindViewById(R.id.btn_more);
        View view_btn_bookmark = hasViews.internalFindViewById(R.id.btn_bookmark);
        // Each listener is attached only if its view exists in the layout, so a missing id just
        // leaves that control without a handler.
        if (backButton != null) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
        if (view_btn_more != null) {
            view_btn_more.setOnClickListener(new ReadMenuMoreClickListener(this));
        }
        if (view_btn_bookmark != null) {
            view_btn_bookmark.setOnClickListener(new ReadMenuBookmarkClickListener(this));
        }
        if (bottomBarLayout != null) {
            bottomBarLayout.setOnClickListener(new ReadMenuTextCatalogClickListener(this));
        }
        if (dimmableLayout != null) {
            dimmableLayout.setOnClickListener(new ReadMenuDownloadClickListener(this));
        }
        if (sideMenuPanel != null) {
            sideMenuPanel.setOnClickListener(new ReadMenuDayNightClickListener(this));
        }
        if (topBar != null) {
            topBar.setOnClickListener(new ReadMenuListenClickListener(this));
        }
        if (fontDecreaseButton != null) {
            fontDecreaseButton.setOnClickListener(new ReadMenuFontDecreaseClickListener(this));
        }
        if (fontIncreaseButton != null) {
            fontIncreaseButton.setOnClickListener(new ReadMenuFontIncreaseClickListener(this));
        }
        if (prevChapterButton != null) {
            prevChapterButton.setOnClickListener(new ReadMenuPreviousChapterClickListener(this));
        }
        if (nextChapterButton != null) {
            nextChapterButton.setOnClickListener(new NextChapterClickListener(this));
        }
        if (flipMode1Button != null) {
            flipMode1Button.setOnClickListener(new FlipMode1ClickListener(this));
        }
        if (flipMode0Button != null) {
            flipMode0Button.setOnClickListener(new FlipMode0ClickListener(this));
        }
        if (flipMode3Button != null) {
            flipMode3Button.setOnClickListener(new FlipMode3ClickListener(this));
        }
        if (flipMode2Button != null) {
            flipMode2Button.setOnClickListener(new FlipMode2ClickListener(this));
        }
        if (brightnessPanel != null) {
            brightnessPanel.setOnClickListener(new ReadMenuSettingsClickListener(this));
        }
        if (fontNameText != null) {
            fontNameText.setOnClickListener(new ReadMenuChangeFontClickListener(this));
        }
        if (autoBrightnessCheckBox != null) {
            autoBrightnessCheckBox.setOnCheckedChangeListener(new AutoBrightnessListener(this));
        }
        if (themeGrid != null) {
            themeGrid.setOnItemClickListener(new ThemeItemClickListener(this));
        }
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        }
        if (chapterSeekBar != null) {
            // The chapter seek bar's progress and touch events reach onChapterProgressChanged,
            // onChapterSeekStart and onChapterSeekStop through ReadMenuSeekBarListener.
            chapterSeekBar.setOnSeekBarChangeListener(new ReadMenuSeekBarListener(this));
        }
        // initView runs last, after every field and listener above is set. Anything initView needs
        // must therefore be bound before this call.
        initView();
    }

}
