package com.alnedex.hmreader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 and J2: from the launcher to the first page of a book on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void startShowsTheShelfAndATappedBookOpensAtItsFirstPage() {
        Book kept = new Book();
        kept.setBookId("b1002");
        kept.setName("星河旅人");
        kept.setVisibility(true);
        BookManager.getInstance().saveBook(kept);

        Activity home = AppLauncher.start();

        assertNotNull(HMApp.getApp().getDaoSession());
        assertNotNull(HMApp.getPlayerService());
        assertEquals(View.GONE, home.findViewById(R.id.layout_splash).getVisibility());
        GridView grid = (GridView) home.findViewById(R.id.book_grid);
        List<String> names = new ArrayList<String>();
        int synced = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.book_name)).getText().toString();
            names.add(name);
            if ("山间来信".equals(name)) {
                synced = i;
            }
        }
        // The kept book and the one the shelf sync brought from the server, then the add-a-book cell.
        assertTrue(names.toString(), names.contains("星河旅人") && synced >= 0 && names.size() == 3);

        grid.performItemClick(grid.getChildAt(synced), synced, synced);
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(BookReadActivity2_.class.getName(), read.getComponent().getClassName());

        Activity reader = AppLauncher.open(read);
        BookView bookView = (BookView) reader.findViewById(R.id.bookView);
        String page = bookView.getCurrentPage().toString();
        assertTrue(page, page.contains("天还没亮，老周就把邮包背上了肩。"));
    }
}
