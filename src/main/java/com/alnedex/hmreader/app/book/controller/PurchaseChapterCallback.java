/*
 * Order listener that ChapterNavCallback uses when the book view already holds a paid current
 * chapter. A successful order saves the book and hands the chapter to the chapter view, or shows a
 * load-failure toast if no chapter came back. A failed order runs the supplied fallback, the
 * LoadChapterTask built for the same chapter, so the chapter is still fetched.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class PurchaseChapterCallback implements BookChapterLoader.OrderInfoListener {

    final Book book;
    final ChapterNavCallback navCallback;
    final ChapterLoadListener chapterView;
    final boolean isCurrentChapter;
    final Runnable onFailure;

    PurchaseChapterCallback(ChapterNavCallback navCallback, Book book, ChapterLoadListener chapterView, boolean isCurrentChapter, Runnable onFailure) {
        this.navCallback = navCallback;
        this.book = book;
        this.chapterView = chapterView;
        this.isCurrentChapter = isCurrentChapter;
        this.onFailure = onFailure;
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookManager.getInstance().saveBook(book);
        // The book is saved before the null check, so a successful order is persisted even when
        // the chapter text is missing.
        if (null == textChapter) {
            Logging.d("devuser1", "购买成功,但是加载章节信息失败");
            navCallback.controller.showToast("加载章节内容失败");
        } else {
            chapterView.onChapterLoaded(textChapter, isCurrentChapter);
        }
    }

    @Override
    public void onOrderFailure(IflyException failure) {
        //订阅失败,继续加载章节内容
        Logging.d("devuser2", "pay failure");
        onFailure.run();
    }

    @Override
    public void onOrderFinish() {

    }

    @Override
    public void onOrderStart() {

    }
}
