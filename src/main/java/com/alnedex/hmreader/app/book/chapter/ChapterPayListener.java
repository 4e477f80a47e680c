/*
 * Passes purchase progress from ChapterDownloadPresenter or ChapterPurchaser to the payListener of
 * the owning ChapterPayTask's controller. It forwards start, finish, failure and success,
 * attaching the task's chapter on success, and skips each call when no payListener is set.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.book.callback.OrderInfoCallback;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class ChapterPayListener implements OrderInfoCallback {

    final ChapterPayTask task;

    ChapterPayListener(ChapterPayTask task) {
        this.task = task;
    }

    @Override
    public void onLoadStart() {
        if (task.owner.payListener != null) {
            task.owner.payListener.onOrderStart();
        }
    }

    @Override
    public void onLoadEnd() {
        if (task.owner.payListener != null) {
            task.owner.payListener.onOrderFinish();
        }
    }

    @Override
    public void onOrderError(IflyException exception) {
        // Every failure is reported under error.pay with the exception and the book's toString,
        // even when no payListener is set.
        String bookLog = task.book.toString();
        ExceptionHandler.report("error.pay", new Exception("购买书籍失败" + ":" + exception + "\n" + bookLog));
        if (task.owner.payListener != null) {
            task.owner.payListener.onOrderFailure(exception);
        }
    }

    @Override
    public void onOrderInfoLoaded(OrderChapterInfo result) {
        if (task.owner.payListener != null) {
            task.owner.payListener.onOrderSuccess(task.chapter, result);
        }
    }

}
