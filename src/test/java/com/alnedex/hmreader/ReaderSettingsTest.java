/*
 * Checks the reader's settings on book b1001: text size with repagination and the reading position
 * kept, themes and night mode, the four page-flip modes, manual brightness, and downloading an
 * online font. Each test opens the reader from the book detail through ReaderTest helpers.
 * openSettings, click, page and drag are small UI helpers, and the clicking ones run frames so
 * views are drawn before assertions. ReaderConfig is read to check what each setting stored.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.alnedex.hmreader.ReaderTest.chapterId;
import static com.alnedex.hmreader.ReaderTest.frames;
import static com.alnedex.hmreader.ReaderTest.nextPage;
import static com.alnedex.hmreader.ReaderTest.openReaderFromDetail;
import static com.alnedex.hmreader.ReaderTest.tapPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's settings: the menu's settings panel (ReadMenuView_) and its online font picker
 * (ReaderController, FontPresenter), used in a reader opened from the book detail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderSettingsTest {

    /** A centre tap opens the menu; "设置" swaps in the settings panel. */
    static void openSettings(Activity reader) {
        tapPage(reader, 0.5f);
        click(reader, R.id.btn_settings);
    }

    static void click(Activity reader, int id) {
        reader.findViewById(id).performClick();
        // Running frames after each click lets the panel swap or redraw before the caller reads
        // views.
        frames(reader);
    }

    static BookView page(Activity reader) {
        return reader.findViewById(R.id.bookView);
    }

    /** A finger dragging a seek bar to a value and letting go. */
    static void drag(SeekBar bar, int progress) {
        // The listener is taken from the shadow so the test can call its callbacks in the order a
        // touch would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // fromUser is passed as true, so code that reacts only to user changes treats this as a
        // real drag.
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void largerTextMakesMorePagesAndTheReaderReopensOnThePageSoughtTo() {
        Activity detail = BookDetailTest.openDetail("b1001");
        Activity reader = openReaderFromDetail(detail);
        // At the default size, chapter one fits on a single page.
        assertEquals(1, page(reader).getCurrentChapter().getPagesCount());
        float textSize = ReaderConfig.getTextPaint().getTextSize();

        openSettings(reader);
        // Pressing until the button disables takes the size to its maximum, which shows as "12"
        // and is stored as font size 76.
        while (reader.findViewById(R.id.btn_font_increase).isEnabled()) {
            reader.findViewById(R.id.btn_font_increase).performClick();
        }
        frames(reader);
        assertEquals("12", ((TextView) reader.findViewById(R.id.font_size)).getText().toString());
        assertEquals(76, ReaderConfig.getFontSize());
        assertTrue(ReaderConfig.getTextPaint().getTextSize() > textSize);
        int pages = page(reader).getCurrentChapter().getPagesCount();
        assertTrue(pages > 1);

        // Back to the main menu, then the chapter seek bar to its end: the chapter's last page.
        reader.onBackPressed();
        frames(reader);
        tapPage(reader, 0.5f);
        // 100 is the bar's end, which should select the chapter's last page, index pages - 1.
        drag((SeekBar) reader.findViewById(R.id.chapter_seekBar), 100);
        frames(reader);
        assertEquals(pages - 1, page(reader).getCurrentPageIndex());
        // The start offset of that last page is above 0 because it is not the first page.
        int offset = page(reader).getCurrentStartPosition();
        assertTrue(offset > 0);

        // The first back closes the menu, and the second leaves the reader, storing the offset on
        // the book.
        reader.onBackPressed();
        frames(reader);
        reader.onBackPressed();
        AppLauncher.settle();
        assertTrue(reader.isFinishing());
        assertEquals(offset, BookManager.getInstance().findBook("b1001").getReadTextChapterOffset());

        // Reopening from the same detail returns to chapter 1 and to the same last page at the
        // larger size.
        Activity again = openReaderFromDetail(detail);
        assertEquals(1, chapterId(again));
        assertEquals(pages - 1, page(again).getCurrentPageIndex());
    }

    @Test
    public void aChosenThemeComesBackAfterNightMode() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        openSettings(reader);
        GridView themes = reader.findViewById(R.id.theme_gridView);
        // Position 2 and id 2 pick the third theme, "green".
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        frames(reader);
        assertEquals("green", ReaderConfig.getTheme().getName());
        int green = reader.getResources().getColor(R.color.reader_text_green);
        assertEquals(green, ((TextView) reader.findViewById(R.id.titleView)).getCurrentTextColor());

        reader.onBackPressed();
        frames(reader);
        tapPage(reader, 0.5f);
        // Night mode replaces the theme with "night" and switches the button label to the day-mode
        // string.
        click(reader, R.id.btn_day_night_mode);
        assertEquals("night", ReaderConfig.getTheme().getName());
        assertTrue(ReaderConfig.isNightMode(reader));
        assertEquals(reader.getString(R.string.day_mode), ((TextView) reader.findViewById(R.id.day_night_text)).getText().toString());

        // The second toggle brings back the theme that was chosen before night mode.
        click(reader, R.id.btn_day_night_mode);
        assertEquals("green", ReaderConfig.getTheme().getName());
        assertEquals(green, ((TextView) reader.findViewById(R.id.titleView)).getCurrentTextColor());
    }

    @Test
    public void everyFlipModeTurnsThePage() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        int[] buttons = {R.id.btn_flip_emulate, R.id.btn_flip_slide, R.id.btn_flip_cover, R.id.btn_flip_scroll};
        // Each button's expected mode value equals its index.
        int[] modes = {0, 1, 2, 3};
        for (int i = 0; i < buttons.length; i++) {
            openSettings(reader);
            click(reader, buttons[i]);
            assertTrue(reader.findViewById(buttons[i]).isSelected());
            assertEquals(modes[i], ReaderConfig.getFlipMode());
            assertEquals(modes[i], page(reader).getFlipMode());
            reader.onBackPressed();
            frames(reader);

            // A chapter fits on one page at this size, so turning a page moves one chapter
            // forward.
            int chapter = chapterId(reader);
            nextPage(reader);
            assertEquals("flip mode " + modes[i], chapter + 1, chapterId(reader));
            // The last mode, scroll, is checked only in the forward direction.
            if (i < buttons.length - 1) {
                ReaderTest.previousPage(reader);
                assertEquals("flip mode " + modes[i], chapter, chapterId(reader));
            }
        }
    }

    @Test
    public void brightnessSetByHandIsAppliedAndKept() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        openSettings(reader);
        CheckBox auto = reader.findViewById(R.id.checkbox_system_bright);
        // Automatic brightness starts checked.
        assertTrue(auto.isChecked());

        // Dragging to 30 out of 100 sets the window brightness to 0.3, unchecks automatic, and
        // stores 0.3 as the default brightness.
        drag((SeekBar) reader.findViewById(R.id.bright_seekbar), 30);
        assertEquals(0.3f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(auto.isChecked());
        assertFalse(ReaderConfig.isAutoBrightness());
        assertEquals(0.3f, ReaderConfig.getDefaultBrightness(), 0.001f);
    }

    @Test
    public void anOnlineFontIsDownloadedThenChosenForThePages() {
        FragmentActivity reader = (FragmentActivity) openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        Typeface before = ReaderConfig.getTextPaint().getTypeface();
        openSettings(reader);
        assertEquals(reader.getString(R.string.font_system), ((TextView) reader.findViewById(R.id.btn_change_font)).getText().toString());

        reader.findViewById(R.id.btn_change_font).performClick();
        AppLauncher.settle();
        DialogFragment picker = null;
        // The picker is found by type; if several dialog fragments are present, the last one in
        // the list is taken.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                picker = (DialogFragment) fragment;
            }
        }
        assertNotNull(picker);
        ListView fonts = picker.getView().findViewById(R.id.font_list);
        // The server's list: the built-in font, then two to download.
        assertEquals(3, fonts.getAdapter().getCount());
        // Row 1 is the first font to download, so it shows a download button and no checkbox yet.
        View row = fonts.getChildAt(1);
        assertTrue(row.findViewById(R.id.btn_download).isShown());
        assertFalse(row.findViewById(R.id.checkbox).isShown());

        // The first tap downloads the font; once there it can be chosen.
        row.performClick();
        AppLauncher.settle();
        // The row is read again after the download so that its views are the ones shown now.
        row = fonts.getChildAt(1);
        assertTrue(row.findViewById(R.id.checkbox).isShown());
        row.performClick();
        AppLauncher.settle();

        assertEquals("思源宋体", ReaderConfig.getFontName());
        // The chosen font's file is on disk and not empty.
        assertTrue(new File(ReaderConfig.getFontPath()).length() > 0);
        assertEquals("思源宋体", ((TextView) reader.findViewById(R.id.btn_change_font)).getText().toString());
        assertNotNull(ReaderConfig.getTextPaint().getTypeface());
        // The text paint now uses a typeface different from the one before.
        assertNotEquals(before, ReaderConfig.getTextPaint().getTypeface());
    }
}
