/*
 * Order listener that ChapterLoadCallback passes when a locked current chapter must be bought. On
 * success it saves the task's book through BookManager and hands the returned chapter to the
 * task's chapter view, keeping the task's current-chapter flag. The failure, finish and start
 * callbacks do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class BuyChapterCallback implements BookChapterLoader.OrderInfoListener {

    final ChapterLoadCallback callback;

    BuyChapterCallback(ChapterLoadCallback callback) {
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
