/*
 * Places chapter orders through BookApiClient, using one callback type per order kind:
 * TextChapterPayCallback for a single TextChapter, BatchChapterPayCallback for a range and
 * SingleChapterPayCallback for orderChapterFrom. Those callbacks read the listener and
 * statusListener fields directly and call markOnShelf on success.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.OrderCallback;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.playback.ChapterPurchaseManager;

public class ChapterPurchaser {

    OrderInfoCallback listener;
    OrderCallback statusListener;

    private BookApiClient model = new BookApiClient();

    public ChapterPurchaser(OrderInfoCallback listener, OrderCallback statusListener) {
        this.listener = listener;
        this.statusListener = statusListener;
    }

    public void purchaseChapter(Book book, TextChapter chapter) {
        // Only this order kind reports its start to the status listener before sending the
        // request.
        if (statusListener != null) {
            statusListener.reportStart();
        }
        String bookId = book.bookId;
        String chapterId = String.valueOf(chapter.chapterId);
        model.orderChapter(bookId, chapterId, new TextChapterPayCallback(this, chapter, chapterId, bookId));
    }

    public void purchaseFrom(Book book, String chapterIndex, int endIndex) {
        purchaseRange(book, chapterIndex, endIndex, 1);
    }

    public void purchaseUntil(Book book, String chapterIndex, int endIndex) {
        purchaseRange(book, chapterIndex, endIndex, 0);
    }

    /**
     * dir is passed through to the server, with purchaseFrom sending 1 and purchaseUntil sending
     * 0. Either way, the callback records chapters from chapterIndex up to endIndex.
     */
    public void purchaseRange(Book book, String chapterIndex, int endIndex, int dir) {
        String bookId = book.getBookId();
        model.orderChapters(bookId, chapterIndex, endIndex, dir, new BatchChapterPayCallback(this, chapterIndex, endIndex, bookId));
    }

    /**
     * Saves the book held by ChapterPurchaseManager, made visible, only when the book manager
     * lacks this book id; errors are printed and ignored.
     */
    final void markOnShelf(String bookId) {
        try {
            if (!BookManager.getInstance().hasBook(bookId)) {
                Book book = ChapterPurchaseManager.getInstance().getBook();
                if (book != null) {
                    book.setVisibility(true);
                    BookManager.getInstance().saveBook(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void purchaseSingle(Book book, String chapterIndex) {
        String bookId = book.getBookId();
        model.orderChapterFrom(bookId, chapterIndex, new SingleChapterPayCallback(this, chapterIndex, bookId));
    }

}
