package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.app.book.controller.BookDetailPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalog and bookmarks screen, opened from the reader's menu: the chapter list marks the
 * chapter being read and jumps the reader to a chapter, bookmarks made with the reader menu's bookmark
 * button are listed there and jump back to their place, and one removed with it leaves the list. Opened from the detail page
 * before the book was ever read, it lists the chapters too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CatalogAndBookmarkTest {

    /** The book detail page of a book, then its "start reading" button. */
    static Activity openReader(String bookId) {
        // Started from the application context, so the detail intent is on the application's
        // shadow, not an activity's.
        Application app = RuntimeEnvironment.getApplication();
        BookDetailPage.openBookDetail(app, bookId);
        Activity detail = AppLauncher.open(shadowOf(app).getNextStartedActivity());
        detail.findViewById(R.id.btn_read).performClick();
        return AppLauncher.open(shadowOf(detail).getNextStartedActivity());
    }

    /** The reader menu's catalog button. */
    static Activity openCatalog(Activity reader) {
        reader.findViewById(R.id.btn_text_catalog).performClick();
        return AppLauncher.open(shadowOf(reader).getNextStartedActivity());
    }

    static ListView catalogList(Activity catalog) {
        // The catalog pager's first page is the chapter list itself; the bookmark page wraps its
        // list in a container (see bookmarkList).
        return (ListView) ((ViewGroup) catalog.findViewById(R.id.viewPager)).getChildAt(0);
    }

    static String title(Activity reader) {
        return ((TextView) reader.findViewById(R.id.titleView)).getText().toString();
    }

    /** Clicks a row of a list, as a tap on it does, and opens the screen the tap started. */
    static Activity tapRow(Activity screen, ListView list, int position) {
        // getChildAt counts from the first visible row, so position matches the adapter only while
        // the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a tap on row " + position + " starts a screen", next);
        return AppLauncher.open(next);
    }

    /** A centre tap opens the reader's menu; its bookmark button adds or removes the page's bookmark. */
    static List<String> bookmark(Activity reader) {
        // The notice listener goes on before the bookmark click so the notice that click shows is
        // caught.
        ReaderTest.tapPage(reader, 0.5f);
        List<String> notices = ChapterPurchaseTest.notices(reader);
        reader.findViewById(R.id.btn_bookmark).performClick();
        // Lets the reader run so the bookmark change is drawn before the caller checks the icon.
        ReaderTest.frames(reader);
        return notices;
    }

    /**
     * A tap on a bookmark's row. It starts the reader with CLEAR_TOP and SINGLE_TOP, so the system
     * closes the catalog and hands the intent to the reader under it, as here.
     */
    static void jumpBack(Activity reader, Activity catalog, ListView marks, int position) {
        marks.performItemClick(marks.getChildAt(position), position, marks.getItemIdAtPosition(position));
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        // The test runner does not carry out CLEAR_TOP and SINGLE_TOP, so the catalog is finished
        // here and the reader's protected onNewIntent is called by reflection.
        catalog.finish();
        ReflectionHelpers.callInstanceMethod(reader, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        AppLauncher.settle();
    }

    /** The catalog's bookmark tab. */
    static ListView bookmarkList(Activity catalog) {
        ((TabLayout) catalog.findViewById(R.id.tabs)).getTabAt(1).select();
        AppLauncher.settle();
        // Pager child 1 is the bookmark page, and its list is that page's first child.
        return (ListView) ((ViewGroup) ((ViewPager) catalog.findViewById(R.id.viewPager)).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void catalogListsChaptersAndJumpsToOne() {
        Activity reader = openReader("b1001");
        assertEquals("第一章 清晨的邮包", title(reader));
        Activity catalog = openCatalog(reader);
        ListView chapters = catalogList(catalog);
        assertEquals(4, chapters.getAdapter().getCount());
        // Rows follow chapter order from the top, so row 2 is the third chapter.
        assertEquals("第三章 回信", ((TextView) chapters.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());

        Activity jumped = tapRow(catalog, chapters, 2);
        assertEquals("第三章 回信", title(jumped));

        // the catalog marks the chapter being read
        ListView again = catalogList(openCatalog(jumped));
        // The chapter being read is drawn in search_hot_red.
        int marked = catalog.getResources().getColor(R.color.search_hot_red);
        for (int row = 0; row < again.getChildCount(); row++) {
            TextView name = again.getChildAt(row).findViewById(android.R.id.text1);
            // row == 2 must hold exactly for the red rows, so a second red row fails as well as a
            // missing one.
            assertEquals(name.getText() + " marked", row == 2, name.getCurrentTextColor() == marked);
        }
    }

    @Test
    public void catalogOpenedFromTheDetailPageBeforeReadingListsTheChapters() {
        Application app = RuntimeEnvironment.getApplication();
        BookDetailPage.openBookDetail(app, "b1002");
        Activity detail = AppLauncher.open(shadowOf(app).getNextStartedActivity());
        detail.findViewById(R.id.noteLayout).performClick(); // "连载至5章"
        Activity catalog = AppLauncher.open(shadowOf(detail).getNextStartedActivity());
        ListView chapters = catalogList(catalog);
        assertNotNull("a catalog is shown", chapters.getAdapter());
        // All five chapters of b1002 are listed, the paid ones included.
        assertEquals(5, chapters.getAdapter().getCount());
        assertEquals("第五章 着陆", ((TextView) chapters.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void bookmarksAddedFromTheMenuAreListedJumpBackAndOneCanBeRemoved() {
        Activity reader = openReader("b1001");
        View icon = reader.findViewById(R.id.bookmarkIcon);
        // The icon tracks the current page: hidden on a page without a bookmark, shown after
        // adding one, hidden again after a page turn.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(Arrays.asList(reader.getString(R.string.add_bookmark_success)), bookmark(reader));
        assertEquals(View.VISIBLE, icon.getVisibility());
        ReaderTest.nextPage(reader);
        assertEquals(View.GONE, icon.getVisibility());
        // The next page lies in the second chapter, as the list check below expects.
        bookmark(reader);
        assertEquals(View.VISIBLE, icon.getVisibility());

        Activity catalog = openCatalog(reader);
        ListView marks = bookmarkList(catalog);
        assertEquals(2, marks.getAdapter().getCount());
        String rows = AppLauncher.describe(marks, "");
        assertTrue(rows, rows.contains("第一章") && rows.contains("第二章"));

        // Row 0 is the first chapter's bookmark. After the jump the icon shows again, and the
        // button now removes that bookmark.
        jumpBack(reader, catalog, marks, 0);
        assertEquals("第一章 清晨的邮包", title(reader));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(Arrays.asList(reader.getString(R.string.delete_bookmark_success)), bookmark(reader));
        assertEquals(View.GONE, icon.getVisibility());

        marks = bookmarkList(openCatalog(reader));
        assertEquals(1, marks.getAdapter().getCount());
        rows = AppLauncher.describe(marks, "");
        assertTrue(rows, rows.contains("第二章") && !rows.contains("第一章"));
    }

    @Test
    public void bookmarkOfABookLeftOffTheShelfOpensTheReaderFromTheDetailPage() {
        Application app = RuntimeEnvironment.getApplication();
        BookDetailPage.openBookDetail(app, "b1002");
        Activity detail = AppLauncher.open(shadowOf(app).getNextStartedActivity());
        Activity reader = ReaderTest.openReaderFromDetail(detail);
        // The bookmark must outlive leaving the reader with alert_left, which keeps the book off
        // the shelf.
        bookmark(reader);
        // Leaving the reader without adding the book to the shelf.
        reader.onBackPressed();
        AppLauncher.settle();
        ShadowDialog.getLatestDialog().findViewById(com.iflytek.lab.R.id.alert_left).performClick();
        AppLauncher.settle();

        detail.findViewById(R.id.noteLayout).performClick();
        Activity catalog = AppLauncher.open(shadowOf(detail).getNextStartedActivity());
        ListView marks = bookmarkList(catalog);
        assertEquals(1, marks.getAdapter().getCount());
        // No reader is running, so the bookmark's row opens a new one from the detail page at the
        // marked chapter.
        assertEquals("第一章 苏醒", title(tapRow(catalog, marks, 0)));
    }
}
