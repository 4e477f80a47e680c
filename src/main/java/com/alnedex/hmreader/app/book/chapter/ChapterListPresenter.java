/*
 * Chooses between fetching a book's chapter catalog from the server and reading the stored one,
 * then reports to a weakly held view. A server fetch goes through ChapterListCallback, which links
 * and stores the chapters. The stored path calls the view's start, loaded or error, and end
 * methods itself, in that order.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.TextChapterListCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChapterListPresenter {

    WeakReference<TextChapterListCallback> viewRef;

    private BookApiClient chapterModel;

    public ChapterListPresenter(TextChapterListCallback view) {
        viewRef = new WeakReference<TextChapterListCallback>(view);
        chapterModel = new BookApiClient();
    }

    public void loadChapters(Book book) {
        // VT9 books always force a server fetch when online; other books fetch only when the store
        // is empty or behind.
        if (book != null && book.isVt9Book()) {
            loadChaptersIfNeeded(book, true);
        } else {
            loadChaptersIfNeeded(book, false);
        }
    }

    /**
     * Never forces a fetch, so it reads from storage unless the stored count is zero alongside a
     * zero latest count, or is behind.
     */
    public void refreshChapters(Book book) {
        loadChaptersIfNeeded(book, false);
    }

    public void loadChaptersIfNeeded(Book book, boolean fullText) {
        if (book == null) {
            return;
        }
        String bookId = book.getUseBookId();
        // Counted under the plain book id, while the fetch uses getUseBookId.
        long chapterCount = TextChapterInfoHelper.getInstance().countChapters(book.getBookId(), book.isVt9Book());
        // fetch from the server when nothing is stored, newer chapters exist or a reload is forced; otherwise read the stored list
        if ((book.getLatestChapterCount() == 0 && chapterCount == 0 || book.getLatestChapterCount() > chapterCount || fullText) && IflyHelper.isConnectNetwork(HMApp.getApp())) {
            chapterModel.getChapterCatalog(bookId, book.isVt9Book(), 1, 10000, new ChapterListCallback(this, book));
        } else {
            // With the view gone, the stored path does nothing at all, not even reading the store.
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onChapterInfosLoadStart();
                try {
                    List<TextChapterInfo> chapters = TextChapterInfoHelper.getInstance().queryChapters(book.getBookId(), book.isVt9Book());
                    viewRef.get().onChapterInfosLoaded(chapters);
                } catch (Exception e) {
                    e.printStackTrace();
                    viewRef.get().onChapterInfosError(IflyException.getException(e));
                }
                viewRef.get().onChapterInfosLoadEnd();
            }
        }
    }

}
