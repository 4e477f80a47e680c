/*
 * Handles a failed chapter query after BookLoadListener's 500 ms delay. It reports a blank-screen
 * error, clears loading, and shows a network toast when offline or the exception message when
 * online.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class ShowChapterErrorTask implements Runnable {
    final BookLoadListener listener;
    final IflyException exception;

    ShowChapterErrorTask(BookLoadListener listener, IflyException exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        //书籍章节异常，上报错误日志
        String exceptionMsg = exception == null ? "onQueryChapterFailed" : exception.toString();
        ExceptionHandler.report("error.screen.blank", new Exception(exceptionMsg));
        listener.controller.bookView.setLoading(false);
        if (!IflyHelper.isConnectNetwork(listener.controller)) {
            listener.controller.showToast(R.string.network_not_available);
        } else {
            if (null != exception) {
                listener.controller.showToast(exception.getMessage());
            }
        }
    }
}
