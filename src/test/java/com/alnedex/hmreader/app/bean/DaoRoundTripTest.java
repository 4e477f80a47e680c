package com.alnedex.hmreader.app.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.alnedex.hmreader.a.DatabaseHelper;
import com.alnedex.hmreader.common.config.ApiUrls;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The greenDAO layer opened as HMApp opens it, written and read back the way the app's stores do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class DaoRoundTripTest {

    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void openDatabase() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "reader.db").getWritableDatabase();
        session = new DaoMaster(db).newSession();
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

        dao.deleteInTx(onPage);
        assertEquals(2, reopen().getBookmarkDao().queryBuilder().where(BookmarkDao.Properties.BookId.eq("b1")).count());
    }

    @Test
    public void anchorsSurviveInsertUpdateAndDeleteAll() {
        AnchorDao dao = session.getAnchorDao();
        Anchor anchor = new Anchor();
        anchor.setAnchorId("7");
        anchor.setIdentifier("xiaoyan");
        anchor.setName("小燕");
        anchor.setEffect(1);
        anchor.setOffLine(true);
        anchor.setIsNew(true);
        dao.insert(anchor);
        Anchor other = new Anchor();
        other.setAnchorId("8");
        other.setIdentifier("xiaofeng");
        dao.insert(other);

        List<Anchor> loaded = reopen().getAnchorDao().loadAll();
        assertEquals(2, loaded.size());
        Anchor first = loaded.get(0);
        assertEquals("xiaoyan", first.getIdentifier());
        assertTrue(first.isOffLine());
        assertTrue(first.getIsNew());

        first.setIsNew(false);
        reopen().getAnchorDao().update(first);
        assertFalse(reopen().getAnchorDao().load(first.getId()).getIsNew());

        dao.deleteAll();
        assertTrue(reopen().getAnchorDao().loadAll().isEmpty());
    }

    @Test
    public void catalogIsSavedInOneTransactionAndQueriedByBook() {
        TextChapterInfo one = new TextChapterInfo(null, 1, "-1", "2", "1", "第一章", 0, 3000, "b1", "0", null);
        TextChapterInfo two = new TextChapterInfo(null, 2, "1", "-1", "2", "第二章", 3000, 2500, "b1", "1", null);
        TextChapterInfo elsewhere = new TextChapterInfo(null, 1, "-1", "-1", "1", "序", 0, 10, "b2", "0", null);
        for (TextChapterInfo info : Arrays.asList(one, two, elsewhere)) {
            info.setVT9(false);
        }
        session.getTextChapterInfoDao().saveInTx(one, two, elsewhere);

        TextChapterInfoDao dao = reopen().getTextChapterInfoDao();
        List<TextChapterInfo> catalog = dao.queryBuilder()
                .where(TextChapterInfoDao.Properties.BookId.eq("b1"), TextChapterInfoDao.Properties.IsVT9.eq("0"))
                .orderAsc(TextChapterInfoDao.Properties.ChapterId).list();
        assertEquals(2, catalog.size());
        assertEquals("第二章", catalog.get(1).getName());
        assertEquals(3000, catalog.get(1).getPreChaptersSumWords());
        assertEquals(2, catalog.get(0).getIntNextChapterId());
        assertTrue(catalog.get(1).isUnpaid());

        // The helper deletes a catalog with plain SQL and bound values.
        session.getDatabase().execSQL("delete from TEXT_CHAPTER_INFO where " + TextChapterInfoDao.Properties.BookId.columnName
                + "=?", new Object[]{"b1"});
        assertEquals(1, reopen().getTextChapterInfoDao().count());
    }

    @Test
    public void relativeUrlsResolveAgainstTheConfiguredServer() {
        PreferenceUtils.getInstance().putString(ApiUrls.KEY_BASE_URL, "http://127.0.0.1:9000/");
        Book book = new Book();
        book.setCoverUrl("/covers/b1.jpg");
        assertEquals("http://127.0.0.1:9000/covers/b1.jpg", book.absoluteCoverUrl());
        book.setCoverUrl("https://cdn.example/b1.jpg");
        assertEquals("https://cdn.example/b1.jpg", book.absoluteCoverUrl());
    }
}
