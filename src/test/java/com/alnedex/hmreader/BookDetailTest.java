package com.alnedex.hmreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;
import com.alnedex.hmreader.app.book.controller.BookReadActivity2_;
import com.alnedex.hmreader.app.book.controller.ChapterDownloadFragment;
import com.alnedex.hmreader.common.cache.BookManager;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail page, opened from the home screen the way the app's lists open it
 * (BookDetailPage.openBookDetail), with the content server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookDetailTest {

    /** Starts the app, then opens the detail page of a book as the app's lists do. */
    static Activity openDetail(String bookId) {
        // The detail page is started from the main activity, so its intent is read off that
        // activity's shadow rather than the application's.
        Activity main = AppLauncher.start();
        BookDetailPage.openBookDetail(main, bookId);
        return AppLauncher.open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Expects the id to name a TextView in the activity's current layout; a missing view throws
     * NullPointerException, another view type ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBookAndStartsReadingIt() {
        // Taken before the page opens, so the server time saved while loading must fall between
        // before minus 1 s and now. The slack covers the Date header's whole seconds: before at
        // ...1500 ms with the header at ...1000 ms is 500 ms under, within 1000.
        long before = System.currentTimeMillis();
        Activity detail = openDetail("b1002");

        assertEquals("星河旅人", text(detail, R.id.nameText));
        assertEquals("周远舟", text(detail, R.id.authorText));
        assertEquals("飞船导航员醒来时，舰上只剩他和一台会讲故事的计算机。", text(detail, R.id.descriptionText));
        // A serial: the latest chapter count from the catalog, with its update time.
        assertEquals("连载至5章", text(detail, R.id.latestChapterText));
        assertFalse(text(detail, R.id.updateTimeText).isEmpty());
        // The update time is reckoned from the server's clock (its answers' Date, to the second).
        long serverTime = PreferenceUtils.getInstance().getLong("system_time_millis");
        // The stored value is the failure message, so a miss shows what was saved.
        assertTrue(String.valueOf(serverTime), serverTime >= before - 1000 && serverTime <= System.currentTimeMillis());
        // The cover shows for a book without audio.
        assertTrue(detail.findViewById(R.id.coverImage).isShown());
        // Recommendations of the same category and the copyright notice.
        ViewGroup recommendations = detail.findViewById(R.id.recommendContainer);
        assertTrue(recommendations.isShown());
        // describe flattens the container's texts, so this only checks that the page's own title
        // appears among them, as the book is in its own category.
        assertTrue(AppLauncher.describe(recommendations, "").contains("星河旅人"));
        assertEquals("本书由作者授权发布，仅供个人阅读。", text(detail, R.id.copyrightContentText));

        detail.findViewById(R.id.btn_read).performClick();
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookReadActivity2_.class.getName(), read.getComponent().getClassName());
        // read.type 1 is reading and the listen button sends 2. The default 0 matches neither, so
        // a missing extra fails.
        assertEquals(1, read.getIntExtra("read.type", 0));
        assertEquals("b1002", ((Book) read.getParcelableExtra("book")).getBookId());

        // The reader opens on the first chapter of that book.
        Activity reader = AppLauncher.open(read);
        assertEquals("第一章 苏醒", text(reader, R.id.titleView));
    }

    @Test
    public void anAudioBookShowsItsAudioChaptersAndListens() {
        Activity detail = openDetail("b1001");

        assertTrue(detail.findViewById(R.id.audioIcon).isShown());
        assertTrue(detail.findViewById(R.id.coverImage).isShown());
        assertEquals("完结共2章", text(detail, R.id.audioChapterText));
        assertEquals("晓峰", text(detail, R.id.anchorText));

        detail.findViewById(R.id.btn_listen).performClick();
        Intent listen = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookReadActivity2_.class.getName(), listen.getComponent().getClassName());
        assertEquals(2, listen.getIntExtra("read.type", 0));
        assertEquals("b1001", ((Book) listen.getParcelableExtra("book")).getBookId());

        // The anchor's name searches the books that anchor reads.
        detail.findViewById(R.id.anchorText).performClick();
        // The search screen is started from the detail page, and its list must hold exactly one
        // book for this anchor.
        Activity search = AppLauncher.open(shadowOf(detail).getNextStartedActivity());
        ListView books = search.findViewById(R.id.book_list);
        assertEquals(1, books.getAdapter().getCount());
        // getView with a null convertView inflates a new row, so this reads the adapter's data,
        // not a row laid out on screen.
        assertEquals("山间来信", ((TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.bookName)).getText().toString());
    }

    @Test
    public void aLongDescriptionShowsThreeLinesAndExpands() {
        Activity detail = openDetail("b1001");
        TextView description = detail.findViewById(R.id.descriptionText);
        assertTrue(detail.findViewById(R.id.expandButton).isShown());
        // b1001's description is long enough that the expand button shows and the text is capped
        // at 3 lines.
        assertEquals(3, description.getMaxLines());

        detail.findViewById(R.id.expandButton).performClick();
        assertEquals("收起", text(detail, R.id.expandButton));
        assertTrue(description.getMaxLines() > 3);
        // Expanded, the cap is the text's own line count rather than an open limit.
        assertEquals(description.getLineCount(), description.getMaxLines());

        detail.findViewById(R.id.expandButton).performClick();
        assertEquals("展开", text(detail, R.id.expandButton));
        assertEquals(3, description.getMaxLines());
    }

    /** Leaves the reader with back; a book not on the shelf gets the prompt, whose button is pressed. */
    private static void leaveReaderAnswering(Activity reader, int button) {
        // Back does not finish the reader at once. For a book off the shelf the prompt shows
        // first, and the reader stays until a button is pressed.
        reader.onBackPressed();
        AppLauncher.settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(reader.isFinishing());
        prompt.findViewById(button).performClick();
        AppLauncher.settle();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void viewingLeavesTheBookOffTheShelfAndTheReaderOffersToAddIt() {
        Activity detail = openDetail("b1002");
        // Viewing the detail page alone must not put the book on the shelf.
        assertFalse(BookManager.getInstance().isInShelf("b1002"));
        assertEquals(detail.getString(R.string.add_to_bookshelf), text(detail, R.id.shelfButtonText));
        assertTrue(detail.findViewById(R.id.shelfButton).isClickable());

        // Read, then leave without adding it: it stays off the shelf.
        leaveReaderAnswering(ReaderTest.openReaderFromDetail(detail), com.iflytek.lab.R.id.alert_left);
        // alert_left leaves without adding, and alert_right below adds on leaving; both finish the
        // reader.
        assertFalse(BookManager.getInstance().isInShelf("b1002"));

        // Read again, then add it on leaving.
        leaveReaderAnswering(ReaderTest.openReaderFromDetail(detail), com.iflytek.lab.R.id.alert_right);
        assertTrue(BookManager.getInstance().isInShelf("b1002"));
    }

    @Test
    public void shelfButtonPutsTheBookOnTheShelf() {
        Activity detail = openDetail("b1003");

        detail.findViewById(R.id.shelfButton).performClick();
        AppLauncher.settle();

        assertEquals(detail.getString(R.string.already_shelf), text(detail, R.id.shelfButtonText));
        // Once the book is on the shelf the button turns unclickable, so a second tap does
        // nothing.
        assertFalse(detail.findViewById(R.id.shelfButton).isClickable());
        assertTrue(BookManager.getInstance().isInShelf("b1003"));
    }

    @Test
    public void aBookTheServerDoesNotKnowShowsTheErrorView() {
        // b404 is an id the server answers as unknown.
        Activity detail = openDetail("b404");

        assertTrue(detail.findViewById(R.id.error).isShown());
        assertFalse(detail.findViewById(R.id.contentView).isShown());

        // Retrying asks again and, with the same answer, keeps the error view.
        detail.findViewById(R.id.btn_retry).performClick();
        AppLauncher.settle();
        assertTrue(detail.findViewById(R.id.error).isShown());
    }

    @Test
    public void downloadOpensTheChapterPickerButNotForAnOnlineBook() {
        FragmentActivity detail = (FragmentActivity) openDetail("b1002");
        detail.findViewById(R.id.btn_download).performClick();
        AppLauncher.settle();
        // Both checks look the picker up by the tag the page adds it under; a change to that tag
        // breaks them.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag(""));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("") instanceof ChapterDownloadFragment);

        // A VT9 (online) book cannot be downloaded: a notice says so and no picker opens.
        FragmentActivity online = (FragmentActivity) openDetail("b1003");
        online.findViewById(R.id.btn_download).performClick();
        assertNull(online.getSupportFragmentManager().findFragmentByTag(""));
        View content = online.findViewById(android.R.id.content);
        // The notice is a view added over the content, so its text is found by flattening
        // android.R.id.content.
        assertTrue(AppLauncher.describe(content, "").contains(online.getString(R.string.vt9_book_tip)));
    }
}
