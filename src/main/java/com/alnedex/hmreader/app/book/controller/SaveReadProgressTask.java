/*
 * Records the reading position and time of the controller's book, marks it as read, and saves it
 * to BookInfoStore. With a chapter, its index and the view's start position are used; without one,
 * the controller's stored index and offset are used.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.BookInfoStore;

class SaveReadProgressTask implements Runnable {
    final TextChapter chapter;
    final BookReadController controller;

    SaveReadProgressTask(BookReadController controller, TextChapter chapter) {
        this.controller = controller;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        controller.book.setReadType(Book.BOOK_READ_TYPE_READ);
        if (chapter != null) {
            // An unparsable index becomes -1 here but 1 in the fallback branch, so "abc" gives -1
            // here versus 1 there.
            controller.book.setReadTextChapterId(NumberUtils.parseInt(chapter.getChapterIndex(), -1));
            controller.book.setReadTextChapterOffset(controller.bookView.getCurrentStartPosition());
        } else {
            controller.book.setReadTextChapterId(NumberUtils.parseInt(controller.chapterIndex, 1));
            controller.book.setReadTextChapterOffset(controller.chapterOffset);
        }
        controller.book.setLastReadTime(System.currentTimeMillis());
        //更新状态为已读，保存此次阅读记录
        controller.book.setUpdateStatus(false);
        BookInfoStore.getInstance().saveBook(controller.book);
    }
}
