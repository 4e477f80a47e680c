package com.alnedex.hmreader;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadActivity_;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.widget.BookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older reader (J20), BookReadActivity through BookReadActivity_, opened by an intent shaped
 * as the playback services' notifications build it (TTSService.startForegroundNotification,
 * AudioService.showForegroundNotification) for a book the app has loaded; here without "isListen"
 * (the listening screen animates without end and does not settle under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OlderReaderTest {

    /** The notification's intent for a book seen on its detail page (so kept by BookManager). */
    static Intent notificationIntent(Activity from, String bookId, boolean listen) {
        Book book = BookManager.getInstance().findBook(bookId);
        Intent intent = new Intent(from, BookReadActivity_.class);
        intent.putExtra("book", book);
        intent.putExtra("isListen", listen);
        intent.putExtra("from", "from_shortcut");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Test
    public void opensTheBookForReading() {
        Activity detail = BookDetailTest.openDetail("b1002");
        Activity reader = AppLauncher.open(notificationIntent(detail, "b1002", false));

        assertEquals("第一章 苏醒", ((TextView) reader.findViewById(R.id.titleView)).getText().toString());
        BookView page = reader.findViewById(R.id.bookView);
        assertTrue(page.isShown());
        assertEquals(1, page.getCurrentChapter().getChapterId());
    }
}
