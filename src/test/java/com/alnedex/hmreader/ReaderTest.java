package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadController;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader, BookReadController through BookReadActivity2_, opened from the book detail page
 * the way a user does, and driven by taps on the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReaderTest {

    /** Opens the detail page of a book and taps "start reading". */
    static Activity openReaderFromDetail(Activity detail) {
        detail.findViewById(R.id.btn_read).performClick();
        // Robolectric only records the started activity; AppLauncher.open builds and shows it.
        Activity reader = AppLauncher.open(shadowOf(detail).getNextStartedActivity());
        frames(reader);
        return reader;
    }

    /** A finger tap on the page at x (a fraction of its width), halfway down. */
    static void tapPage(Activity reader, float x) {
        View page = reader.findViewById(R.id.bookView);
        // The fraction picks the zone: 0.95 turns forward, 0.05 back, 0.5 opens the menu.
        float px = page.getWidth() * x;
        float py = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // Up comes 50 ms after down, well within a tap rather than a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        frames(reader);
    }

    /**
     * A finger dragging along the middle of the page from one height to another (fractions of its
     * height) and letting go.
     */
    static void drag(Activity reader, float fromY, float toY) {
        View page = reader.findViewById(R.id.bookView);
        float x = page.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, page.getHeight() * fromY, 0));
        // Ten moves, 20 ms apart, in equal steps. From 0.8 to 0.3, the fifth move is at 0.55 of
        // the height.
        for (int i = 1; i <= 10; i++) {
            float y = page.getHeight() * (fromY + (toY - fromY) * i / 10);
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Letting go 20 ms after the last move, at the end height.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, page.getHeight() * toY, 0));
        frames(reader);
    }

    /** What the page view shows. */
    static Bitmap drawn(View page) {
        // The view must be laid out. createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void nextPage(Activity reader) {
        tapPage(reader, 0.95f);
    }

    static void previousPage(Activity reader) {
        tapPage(reader, 0.05f);
    }

    /**
     * About a second of the app's time, drawing the window each tenth as the screen does (the page
     * flip animates in computeScroll, which only drawing calls), with waits for background work.
     */
    static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Twelve steps of 100 ms is 1.2 s of main-looper time. The 30 ms real sleeps give
        // background threads time to post their results.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(bitmap));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static int chapterId(Activity reader) {
        return ((BookView) reader.findViewById(R.id.bookView)).getCurrentChapter().getChapterId();
    }

    static String title(Activity reader) {
        return ((TextView) reader.findViewById(R.id.titleView)).getText().toString();
    }

    static boolean showsText(Activity activity, String text) {
        return AppLauncher.describe(activity.getWindow().getDecorView(), "").contains(text);
    }

    @Test
    public void turnsPagesAndReopensWhereTheReaderLeftOff() {
        Activity detail = BookDetailTest.openDetail("b1001");
        Activity reader = openReaderFromDetail(detail);
        // On this screen each chapter is one page, so two forward taps reach chapter 3.
        assertEquals(1, chapterId(reader));
        assertEquals("第一章 清晨的邮包", title(reader));

        nextPage(reader);
        nextPage(reader);
        assertEquals(3, chapterId(reader));
        assertEquals("第三章 回信", title(reader));
        previousPage(reader);
        assertEquals(2, chapterId(reader));
        assertEquals("第二章 念信的人", title(reader));

        // The book is on the shelf, so back leaves at once; the place is kept.
        reader.onBackPressed();
        AppLauncher.settle();
        assertTrue(reader.isFinishing());
        // The place is saved when the reader closes, before the next open reads it.
        assertEquals(2, BookManager.getInstance().findBook("b1001").getReadTextChapterId());

        Activity again = openReaderFromDetail(detail);
        assertEquals(2, chapterId(again));
        assertEquals("第二章 念信的人", title(again));
    }

    @Test
    public void chapterWhoseSavedFileIsGoneIsFetchedAgain() {
        Activity reader = CatalogAndBookmarkTest.openReader("b1002");
        assertEquals("第一章 苏醒", title(reader));
        reader.finish();
        // Another book's chapters take the place of this one's in memory; then its saved file is lost.
        CatalogAndBookmarkTest.openReader("b1001").finish();
        // Both the cache copy and the saved file are removed, leaving only the server.
        new File(ChapterFileStore.getInstance().getChapterCachePath("b1002", 1)).delete();
        new File(ChapterFileStore.getInstance().getChapterFilePath("b1002", 1)).delete();

        CatalogAndBookmarkTest.openReader("b1002").finish();
        assertEquals("第一章 苏醒", title(CatalogAndBookmarkTest.openReader("b1002")));
    }

    @Test
    public void verticalModeTurnsPagesByDraggingUpAndDown() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        ReaderSettingsTest.openSettings(reader);
        // The scroll button selects the vertical cover mode checked below.
        reader.findViewById(R.id.btn_flip_scroll).performClick(); // 上下
        reader.onBackPressed();
        frames(reader);
        BookView page = reader.findViewById(R.id.bookView);
        assertEquals(BookView.FLIP_TYPE_COVER_VERTICAL, page.getFlipMode());
        Bitmap first = drawn(page);

        // A short drag springs back to the page shown.
        drag(reader, 0.5f, 0.45f);
        assertEquals(1, chapterId(reader));
        assertTrue(first.sameAs(drawn(page)));

        // Half the height upwards turns to the next page.
        drag(reader, 0.8f, 0.3f);
        assertEquals(2, chapterId(reader));
        assertEquals("第二章 念信的人", title(reader));
        assertFalse(first.sameAs(drawn(page)));
        drag(reader, 0.8f, 0.3f);
        assertEquals(3, chapterId(reader));

        // Two drags down return to chapter 1, drawn pixel for pixel as at first.
        drag(reader, 0.3f, 0.8f);
        drag(reader, 0.3f, 0.8f);
        assertEquals(1, chapterId(reader));
        assertTrue(first.sameAs(drawn(page)));
    }

    /** A small screen: a chapter takes one page, three in the largest text. */
    @Test
    @Config(qualifiers = "w200dp-h320dp-xxhdpi")
    public void progressCountsThePageShownAndTheBooksLastPageIsAllOfIt() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));
        TextView progress = reader.findViewById(R.id.progressView);
        nextPage(reader);
        nextPage(reader);
        nextPage(reader);
        assertEquals(4, chapterId(reader));
        // On the last chapter's only page the progress reads (3 + 1/1) / 4 = 100.00%, the shown
        // page counted whole.
        assertEquals("100.00%", progress.getText().toString());

        ReaderSettingsTest.openSettings(reader);
        while (reader.findViewById(R.id.btn_font_increase).isEnabled()) {
            reader.findViewById(R.id.btn_font_increase).performClick();
        }
        reader.onBackPressed();
        frames(reader);
        BookView page = reader.findViewById(R.id.bookView);
        assertEquals(3, page.getCurrentChapter().getPagesCount());
        nextPage(reader);
        // Three chapters of four, and two pages of three.
        assertEquals(1, page.getCurrentPageIndex());
        assertEquals("91.67%", progress.getText().toString());
        nextPage(reader);
        assertEquals("100.00%", progress.getText().toString());
    }

    @Test
    public void centreTapOpensTheMenuWhoseButtonsChangeChapter() {
        Activity reader = openReaderFromDetail(BookDetailTest.openDetail("b1001"));

        // The first-read guide covers the reader, the menu's place too, until it is tapped.
        ViewGroup container = reader.findViewById(R.id.container);
        // The guide is the container's last child, so it is drawn on top.
        View guide = container.getChildAt(container.getChildCount() - 1);
        assertTrue(showsText(reader, reader.getString(R.string.first_read_guide)));
        assertEquals(container.getWidth(), guide.getWidth());
        assertEquals(container.getHeight(), guide.getHeight());
        // Without dismissing it, the centre tap below would land on the guide, not the page.
        guide.performClick();
        assertFalse(showsText(reader, reader.getString(R.string.first_read_guide)));

        tapPage(reader, 0.5f);
        View menu = reader.findViewById(R.id.readMenu);
        assertTrue(menu.isShown());
        assertEquals("山间来信", ((TextView) reader.findViewById(R.id.book_name)).getText().toString());
        // On the first chapter there is no previous one.
        assertFalse(reader.findViewById(R.id.btn_previous_chapter).isEnabled());

        reader.findViewById(R.id.btn_next_chapter).performClick();
        frames(reader);
        assertEquals(2, chapterId(reader));
        reader.findViewById(R.id.btn_previous_chapter).performClick();
        frames(reader);
        assertEquals(1, chapterId(reader));

        // Back closes the menu first and keeps the reader open.
        reader.onBackPressed();
        frames(reader);
        assertFalse(menu.isShown());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void leavingABookNotOnTheShelfOffersToAddIt() {
        Activity main = AppLauncher.start();
        // The reader as the book detail page starts it, for a book the shelf does not hold.
        Book book = new Book();
        book.setBookId("b1002");
        book.setName("星河旅人");
        // A Book with only an id and a name, started as the detail page does, with no shelf entry.
        BookReadController.launchFromStart(main, book, "from_book_detail");
        Activity reader = AppLauncher.open(shadowOf(main).getNextStartedActivity());
        assertEquals("第一章 苏醒", title(reader));
        assertFalse(BookManager.getInstance().isInShelf("b1002"));

        reader.onBackPressed();
        AppLauncher.settle();
        // Back does not finish the reader while the prompt is open; it waits for an answer.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertFalse(reader.isFinishing());
        assertEquals(reader.getString(R.string.add_to_bookshelf_tip),
                ((TextView) prompt.findViewById(com.iflytek.lab.R.id.alert_message)).getText().toString());

        // The right button adds the book to the shelf and then lets the reader finish.
        prompt.findViewById(com.iflytek.lab.R.id.alert_right).performClick();
        AppLauncher.settle();
        assertTrue(reader.isFinishing());
        assertTrue(BookManager.getInstance().isInShelf("b1002"));
    }
}
