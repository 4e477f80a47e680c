/*
 * Order listener that ChapterLoadCallback passes to buyChapter when a loaded current chapter
 * requires an order. A successful order saves the task's book via BookManager and delivers the
 * chapter to the task's chapter view with its current-chapter flag. The start, finish and failure
 * callbacks are left empty.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class BuyChapterFallbackCallback implements BookChapterLoader.OrderInfoListener {

    final ChapterLoadCallback callback;

    BuyChapterFallbackCallback(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookManager.getInstance().saveBook(callback.task.book);
        callback.task.chapterView.onChapterLoaded(textChapter, callback.task.isCurrentChapter);
    }

    @Override
    public void onOrderFailure(IflyException failure) {

    }

    @Override
    public void onOrderFinish() {

    }

    @Override
    public void onOrderStart() {

    }
}
