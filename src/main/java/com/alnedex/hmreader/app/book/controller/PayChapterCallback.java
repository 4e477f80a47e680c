/*
 * Wraps an order listener for a chapter payment. It logs each stage, saves the controller's book
 * on success, and passes success and failure on to the wrapped listener. Success is passed on only
 * when the returned chapter is null or has the same id as the chapter given at construction; start
 * and finish are not passed on.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class PayChapterCallback implements BookChapterLoader.OrderInfoListener {
    private final BookReadController activity;
    private final BookChapterLoader.OrderInfoListener callback;
    private final TextChapter chapter;

    PayChapterCallback(BookReadController activity, BookChapterLoader.OrderInfoListener callback, TextChapter chapter) {
        this.activity = activity;
        this.callback = callback;
        this.chapter = chapter;
    }

    @Override
    public void onOrderStart() {
        Logging.d("djtang", "pay start");
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        Logging.d("djtang", "pay success");
        // The book is saved on every success, even when the result is not passed on.
        BookManager.getInstance().saveBook(activity.book);
        if (callback != null) {
            // A null chapter is passed on unchecked; a chapter with a different id is dropped.
            if(textChapter == null){
                callback.onOrderSuccess(textChapter, orderChapterInfo);
            }else if (this.chapter.getChapterId() == textChapter.getChapterId()) {
                callback.onOrderSuccess(textChapter, orderChapterInfo);
            }
        }
    }

    @Override
    public void onOrderFailure(IflyException e) {
        Logging.d("djtang", "pay failure");
        if (callback != null) {
            callback.onOrderFailure(e);
        }
    }

    @Override
    public void onOrderFinish() {
        Logging.d("djtang", "pay end");
    }
}
