/*
 * Fetches paid chapters that are not yet stored, one request per call, with listener.reportStart
 * signalling each request that goes out. Results go to ChapterOrderCallback or
 * ChapterOrderProgressCallback, each given this presenter. The helpers below put the current book
 * on the shelf and write a chapter through ChapterCacheWriter on CommonExecutor.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

public class ChapterDownloadPresenter {

    OrderInfoCallback view;

    com.alnedex.hmreader.app.book.callback.OrderCallback listener;

    String lastKey = "";
    private BookApiClient model = new BookApiClient();

    public ChapterDownloadPresenter(OrderInfoCallback view, com.alnedex.hmreader.app.book.callback.OrderCallback listener) {
        this.view = view;
        this.listener = listener;
    }


    public void downloadChapters(Book book, int indexChapterId, int bookChapterId) {
        String bookId = book.getBookId();
        String bucketPath = book.getContentId();
        // Both caches are checked by the book's own chapter id, while the request uses the index
        // chapter id; when either cache already has the chapter, nothing is sent and the listener
        // hears nothing.
        boolean isCached = ChapterFileStore.getInstance().isChapterCached(bookId, bookChapterId);
        boolean isTempCached = ChapterFileStore.getInstance().isChapterTempCached(bookId, bookChapterId);
        if (!isTempCached && !isCached) {
            if (listener != null) {
                listener.reportStart();
            }
            // No order URL is given here, unlike in downloadChapter, which passes the chapter's
            // own.
            model.fetchPaidChapter(bookId, bucketPath, indexChapterId, null, new ChapterOrderCallback(this, indexChapterId, bookId, bucketPath, bookChapterId));
        }
    }


    public void downloadChapter(Book book, TextChapter chapter, int bookChapterId) {
        String bookId = book.getBookId();
        // The index id comes from the chapter itself rather than from a parameter.
        int indexChapterId = chapter.getChapterId();
        String bucketPath = book.getContentId();
        String orderUrl = chapter.getOrderUrl();
        boolean isCached = ChapterFileStore.getInstance().isChapterCached(bookId, bookChapterId);
        boolean isTempCached = ChapterFileStore.getInstance().isChapterTempCached(bookId, bookChapterId);
        if (!isTempCached && !isCached) {
            if (listener != null) {
                listener.reportStart();
            }
            model.fetchPaidChapter(bookId, bucketPath, indexChapterId, orderUrl, new ChapterOrderProgressCallback(this, indexChapterId, bookId, bucketPath, bookChapterId));
        }
    }


    /**
     * Acts only when the book is not yet on the shelf. It then saves the book held by
     * ChapterPurchaseManager, marked visible, rather than one looked up by bookId. Any exception
     * is swallowed.
     */
    final void ensureBookSaved(String bookId) {
        try {
            if (!BookManager.getInstance().isInShelf(bookId)) {
                Book book = ChapterPurchaseManager.getInstance().getBook();
                if (book != null) {
                    book.setVisibility(true);
                    BookManager.getInstance().saveBook(book);
                }
            }
        } catch (Exception e) {

        }
    }

    final void cacheChapterAsync(String bookId, com.alnedex.hmreader.app.bean.TextChapter chapter) {
        CommonExecutor.execute(new ChapterCacheWriter(this, chapter, bookId));
    }
}
