/*
 * Order listener bound to a controller and a book for playback. After a successful chapter order
 * it saves the book through BookManager, asks the controller to play the chapter via
 * playChapterOverCellular, and gives the chapter to the player view. Failure, finish and start
 * events are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class ChapterLoadedCallback implements BookChapterLoader.OrderInfoListener {

    final BookReadController controller;
    final Book book;

    ChapterLoadedCallback(BookReadController controller, Book book) {
        this.controller = controller;
        this.book = book;
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookManager.getInstance().saveBook(book);
        controller.playChapterOverCellular(book, textChapter);
        controller.playerView.setTextChapter(textChapter);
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
