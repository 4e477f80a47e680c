/*
 * Writes bookmarks and chapter catalog rows through the greenDAO session the application opens,
 * then reads them back to check ordering, offset ranges, catalog replacement and deletion. Reads
 * that must reflect what is stored go through reopen(), a second session over the same Database
 * handle. The counts assume the tables hold no rows for these book ids when each test starts.
 */
package com.alnedex.hmreader.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

import org.greenrobot.greendao.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The greenDAO layer as HMApp opens it, written and read back the way the app's stores do.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    private Database db;
    private DaoSession session;

    @Before
    public void openDatabase() {
        session = HMApp.getApp().getDaoSession();
        db = session.getDatabase();
    }

    /** A fresh session, so rows are read from the database rather than the identity scope. */
    private DaoSession reopen() {
        return new DaoMaster(db).newSession();
    }

    private static Bookmark mark(String bookId, int chapterIndex, int offset) {
        Bookmark mark = new Bookmark();
        mark.setBookId(bookId);
        mark.setChapterIndex(chapterIndex);
        mark.setOffset(offset);
        // Total and add time are the same for every mark, so the read-back can compare addTime
        // exactly; the label for chapter 3 comes out as 第3章.
        mark.setTotal(1000);
        mark.setLabel("第" + chapterIndex + "章");
        mark.setAddTime(42L);
        return mark;
    }

    @Test
    public void bookmarksAreQueriedByBookInChapterOrderAndByPageRange() {
        BookmarkDao dao = session.getBookmarkDao();
        dao.insert(mark("b1", 3, 10));
        dao.insert(mark("b1", 1, 500));
        dao.insert(mark("b1", 1, 20));
        dao.insert(mark("b2", 1, 20));

        // Ordering is by chapter only, so the two chapter 1 marks may come back in either order;
        // the asserts check positions 0 and 2 and never which chapter 1 mark is first.
        List<Bookmark> all = reopen().getBookmarkDao().queryBuilder().where(BookmarkDao.Properties.BookId.eq("b1"))
                .orderAsc(BookmarkDao.Properties.ChapterIndex).list();
        assertEquals(3, all.size());
        assertEquals(1, all.get(0).getChapterIndex());
        assertEquals(3, all.get(2).getChapterIndex());
        assertEquals("第3章", all.get(2).getLabel());
        assertEquals(42L, all.get(2).getAddTime());

        // A page of chapter 1 spanning offsets 0..99 holds only the mark at 20.
        List<Bookmark> onPage = session.getBookmarkDao().queryBuilder()
                .where(BookmarkDao.Properties.BookId.eq("b1"),
                        BookmarkDao.Properties.ChapterIndex.eq(1),
                        BookmarkDao.Properties.Offset.between(0, 99))
                .list();
        assertEquals(1, onPage.size());
        assertEquals(20, onPage.get(0).getOffset());

        // Deleting that one mark leaves b1 with (3, 10) and (1, 500), hence the count of 2; the b2
        // mark, also at offset 20, is not in the list and stays.
        dao.deleteInTx(onPage);
        assertEquals(2, reopen().getBookmarkDao().queryBuilder().where(BookmarkDao.Properties.BookId.eq("b1")).count());
    }

    @Test
    public void catalogIsSavedInOneTransactionAndQueriedByBook() {
        TextChapterInfo one = new TextChapterInfo(null, 1, "-1", "2", "1", "第一章", 0, 3000, "b1", "0", null);
        TextChapterInfo two = new TextChapterInfo(null, 2, "1", "-1", "2", "第二章", 3000, 2500, "b1", "1", null);
        TextChapterInfo elsewhere = new TextChapterInfo(null, 1, "-1", "-1", "1", "序", 0, 10, "b2", "0", null);
        TextChapterInfo stale = new TextChapterInfo(null, 1, "-1", "-1", "1", "旧章", 0, 10, "b1", "0", null);
        for (TextChapterInfo info : Arrays.asList(one, two, elsewhere, stale)) {
            // All four rows get the same false flag that queryChapters and deleteChapters are
            // called with later.
            info.setVT9(false);
        }
        TextChapterInfoHelper helper = TextChapterInfoHelper.getInstance();
        // elsewhere belongs to b2 and has to survive every b1 operation; stale gives the b1
        // catalog a row for the next save to replace.
        helper.saveChapters(Arrays.asList(elsewhere));
        helper.saveChapters(Arrays.asList(stale));
        // Saving a book's catalog again replaces the one it had.
        helper.saveChapters(Arrays.asList(one, two));

        List<TextChapterInfo> catalog = helper.queryChapters("b1", false);
        // Two rows, not three, because stale is gone; position 1 is two, so the test expects one
        // before two.
        assertEquals(2, catalog.size());
        assertEquals("第二章", catalog.get(1).getName());
        assertEquals(3000, catalog.get(1).getPreChaptersSumWords());
        assertEquals(2, catalog.get(0).getIntNextChapterId());
        assertTrue(catalog.get(1).isUnpaid());

        helper.deleteChapters("b1", false);
        // After the b1 delete, the only row left in the whole table is elsewhere, the b2 chapter.
        assertEquals(1, reopen().getTextChapterInfoDao().count());
    }
}
