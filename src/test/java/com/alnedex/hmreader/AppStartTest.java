/*
 * Drives the app under Robolectric through AppLauncher, which starts an activity from an intent
 * and settles the looper and background work. The first test stores two books with keep before
 * launching, reads the shelf grid's cell names, taps the synced book and follows the captured
 * intent into the reader. The second test taps the grid's last cell and checks the store tab
 * through HomeTest's helpers. keep has to run before AppLauncher.start so the books are stored
 * when the shelf first loads.
 */
package com.alnedex.hmreader;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.bookshelf.view.ShelfFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher to the first page of a book on the shelf; the shelf's add-a-book cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void startShowsTheShelfAndATappedBookOpensAtItsFirstPage() {
        keep("b1002", "星河旅人");
        keep("b1003", "旧城茶事");

        Activity home = AppLauncher.start();

        assertNotNull(HMApp.getApp().getDaoSession());
        assertNotNull(HMApp.getPlayerService());
        assertEquals(View.GONE, home.findViewById(R.id.layout_splash).getVisibility());
        GridView grid = (GridView) home.findViewById(R.id.book_grid);
        List<String> names = new ArrayList<String>();
        // -1 means the synced book was not found; the assertion below fails in that case before
        // any click uses the position.
        int synced = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.book_name)).getText().toString();
            names.add(name);
            if ("山间来信".equals(name)) {
                synced = i;
            }
        }
        // The kept books and the one the shelf sync brought from the server, then the add-a-book cell: two rows.
        assertTrue(names.toString(), names.contains("星河旅人") && names.contains("旧城茶事") && synced >= 0);
        // The names list is the failure message, so a wrong count prints the grid as it was; a
        // duplicate or missing cell changes the count of four.
        assertEquals(names.toString(), 4, names.size());

        // The position is passed as both position and id; the started intent is taken from the
        // shadow's queue and is not run until open.
        grid.performItemClick(grid.getChildAt(synced), synced, synced);
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(BookReadActivity2_.class.getName(), read.getComponent().getClassName());

        // open settles after creating the reader, so the page has been laid out before
        // getCurrentPage is read.
        Activity reader = AppLauncher.open(read);
        BookView bookView = (BookView) reader.findViewById(R.id.bookView);
        String page = bookView.getCurrentPage().toString();
        assertTrue(page, page.contains("天还没亮，老周就把邮包背上了肩。"));
    }

    @Test
    public void addBookCellOpensTheStoreTab() {
        AppCompatActivity home = (AppCompatActivity) AppLauncher.start();
        GridView grid = (GridView) home.findViewById(R.id.book_grid);
        // The add-a-book cell is the adapter's last item, so its position is the count minus one.
        int last = grid.getAdapter().getCount() - 1;

        grid.performItemClick(grid.getChildAt(last), last, last);
        // Settles after the click so the tab switch has run before the fragment's visibility and
        // the action bar title are checked.
        AppLauncher.settle();

        assertFalse(HomeTest.fragment(home, ShelfFragment.class).isVisible());
        assertNotNull("a channel page is shown", HomeTest.visibleBrowser(home));
        assertEquals("精选", home.getSupportActionBar().getTitle().toString());
    }

    /**
     * Marks the book visible and stores it through BookManager; both calls in this class come
     * before the launch.
     */
    private static void keep(String bookId, String name) {
        Book kept = new Book();
        kept.setBookId(bookId);
        kept.setName(name);
        kept.setVisibility(true);
        BookManager.getInstance().saveBook(kept);
    }
}
