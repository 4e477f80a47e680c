/*
 * Order listener for the controller's own book. A successful order saves the book through
 * BookManager and gives the chapter to the book view as the current chapter. A failure with a
 * non-null exception shows its message as a toast, and the start and finish events do nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.cache.BookManager;

class OrderChapterCallback implements BookChapterLoader.OrderInfoListener {

    final BookReadController controller;

    OrderChapterCallback(BookReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        BookManager.getInstance().saveBook(controller.book);
        controller.bookView.onChapterLoaded(textChapter, true);
    }

    @Override
    public void onOrderFailure(IflyException failure) {
        if (null != failure) {
            controller.showToast(failure.getMessage());
        }
    }

    @Override
    public void onOrderFinish() {

    }

    @Override
    public void onOrderStart() {

    }
}
