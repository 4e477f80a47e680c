/*
 * Stores bookmarks in the database through the DAO and keeps an in-memory copy of one book's list,
 * sorted by chapter index. Every write clears that copy, so the next getBookmarks reloads it from
 * the database. hasBookmark checks the copy first, then queries the database for the page's offset
 * range.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.ArrayList;
import java.util.List;

public class BookmarkStore {

    private static final String TAG = BookmarkStore.class.getName();

    /**
     * Cached list for cachedBookId. Both fields are null after any add or remove.
     */
    private List<Bookmark> bookmarks;

    private String cachedBookId;

    public List<Bookmark> getBookmarks(String bookId) {
        if (StringUtils.isBlank(bookId)) {
            return null;
        }
        // Reloads when the book changes or the cached list is null or empty. A book with no
        // bookmarks is therefore queried on every call.
        if (!bookId.equals(cachedBookId) || !ListUtils.isNotEmpty(bookmarks)) {
            cachedBookId = bookId;
            bookmarks = HMApp.getApp().getDaoSession().getBookmarkDao().queryBuilder().where(BookmarkDao.Properties.BookId.eq(bookId)).
                    orderAsc(BookmarkDao.Properties.ChapterIndex).
                    list();
        }
        return bookmarks;
    }

    public void addBookmark(Bookmark bookmark) {
        clearCache();
        // Sets the add time just before insert, replacing any value the caller set.
        bookmark.setAddTime(System.currentTimeMillis());
        HMApp.getApp().getDaoSession().getBookmarkDao().insert(bookmark);
    }

    public void removeBookmarks(String bookId, TextChapter.PageInfo page) {
        clearCache();
        List<Bookmark> marks = queryBookmarks(bookId, page);
        HMApp.getApp().getDaoSession().getBookmarkDao().deleteInTx(marks);
    }

    public boolean hasBookmark(String bookId, TextChapter.PageInfo page) {
        if (StringUtils.isBlank(bookId) || page == null) {
            return false;
        }
        List<Bookmark> marks = getBookmarks(bookId);
        if (ListUtils.isEmpty(marks)) {//本地为空，直接判定
            return false;
        } else {//本地有，判定是否存在
            for (Bookmark mark : marks) {
                if (mark != null) {
                    // The in-memory check passes the page's start and end positions to
                    // NumberUtils.between. The database query uses startPosition through
                    // endPosition - 1.
                    if (mark.getChapterIndex() == page.getChapterId() && NumberUtils.between(mark.getOffset(), page.startPosition, page.endPosition)) {
                        return true;
                    }
                }
            }
        }
        //再从数据库查找
        List<Bookmark> queryResult = queryBookmarks(bookId, page);
        // Reached only when the cached list is non-empty but none of its entries matched.
        return !queryResult.isEmpty();
    }

    /**
     * Returns an empty list, not null, for a null page. Offsets match from startPosition to
     * endPosition - 1 inclusive: a page from 100 to 200 matches offsets 100 through 199.
     */
    public List<Bookmark> queryBookmarks(String bookId, TextChapter.PageInfo pageInfo) {
        List<Bookmark> marks = new ArrayList<>();
        if (pageInfo != null) {
            marks = HMApp.getApp().getDaoSession().getBookmarkDao().queryBuilder()
                    .where(BookmarkDao.Properties.BookId.eq(bookId),
                            BookmarkDao.Properties.ChapterIndex.eq(pageInfo.getChapterId()),
                            BookmarkDao.Properties.Offset.between(pageInfo.startPosition, pageInfo.endPosition - 1))
                    .list();
        }
        return marks;
    }

    private void clearCache() {
        cachedBookId = null;
        bookmarks = null;
    }

}
