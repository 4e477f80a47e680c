/*
 * Runnable that starts one chapter purchase for ChapterPayController, with a ChapterPayListener
 * passing progress to the controller's payListener. isVt9Book books go through
 * ChapterDownloadPresenter, and other books are bought through ChapterPurchaser according to their
 * charge mode. Exceptions are printed, not thrown.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

class ChapterPayTask implements Runnable {

    final ChapterPayController owner;
    final Book book;
    final TextChapter chapter;
    final int buyMode;
    final int index;

    ChapterPayTask(ChapterPayController owner, Book book, TextChapter chapter, int buyMode, int index) {
        this.owner = owner;
        this.book = book;
        this.chapter = chapter;
        this.buyMode = buyMode;
        this.index = index;
    }

    public void run() {
        ChapterPayListener listener = new ChapterPayListener(this);
        try {
            if (this.book.isVt9Book()) {
                // The download uses the count of stored chapters up to this chapter id as its
                // index, not the index field.
                int chapterIndex = TextChapterInfoHelper.getInstance().countChaptersUpTo(this.book.getBookId(), this.book.isVt9Book(), this.chapter.chapterId);
                new ChapterDownloadPresenter(listener, null).downloadChapter(this.book, this.chapter, chapterIndex);
            } else if ("1".equals(this.book.chargeMode)) {
                ChapterPurchaser chapterPayManager = new ChapterPurchaser(listener, null);
                // buyMode 0 orders through purchaseUntil and any other value through purchaseFrom,
                // both ending at index.
                if (this.buyMode == 0) {
                    chapterPayManager.purchaseUntil(this.book, String.valueOf(this.chapter.chapterId), this.index);
                } else {
                    chapterPayManager.purchaseFrom(this.book, String.valueOf(this.chapter.chapterId), this.index);
                }
            } else if ("2".equals(this.book.chargeMode)) {
                new ChapterPurchaser(listener, null).purchaseSingle(this.book, String.valueOf(this.chapter.chapterId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
