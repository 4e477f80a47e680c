/*
 * Order listener that behaves like ChapterOrderCallback: success saves the controller's book and
 * then loads the returned chapter into the reading view, and all other events do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class ChapterOrderRefreshCallback implements BookChapterLoader.OrderInfoListener {
    private final BookReadController activity;

    ChapterOrderRefreshCallback(BookReadController activity) {
        this.activity = activity;
    }

    @Override 
    public void onOrderStart() {

    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookManager.getInstance().saveBook(activity.book);
        // Passes the same true flag as ChapterOrderCallback, so both listeners display an ordered
        // chapter the same way.
        activity.bookView.onChapterLoaded(textChapter, true);
    }

    @Override
    public void onOrderFailure(IflyException e) {

    }

    @Override
    public void onOrderFinish() {

    }
}
