/*
 * Receives chapter-loader callbacks for BookReadController and routes each one into controller
 * state and views. Except for onChapterContent, each callback acts only when the loader is still
 * the controller's bookLoader. Chapter content goes to ApplyChapterTask through bookView.post, and
 * a loaded catalog is stored and pushed to the player view. Catalog or chapter failures report a
 * blank-screen error and show a toast, and purchase requests are forwarded to buyChapter.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

class BookLoadListener implements BookChapterLoader.TextLoadListener {
    final BookReadController controller;

    BookLoadListener(BookReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onChapterContent(BookChapterLoader loader, TextChapter textChapter) {
        // Content from a loader other than the current bookLoader is not applied; only a toast is
        // shown.
        if (loader != controller.bookLoader) {
            controller.showToast(R.string.network_not_available);
        } else {
            Log.d("read", "onChapterContent");
            // Posting defers the view updates to the view's message queue instead of running them
            // inside this callback.
            controller.bookView.post(new ApplyChapterTask(this, textChapter));
        }
    }

    @Override
    public void onCatalogLoaded(BookChapterLoader loader, boolean isFinish, List<TextChapterInfo> infoList, IflyException exception) {
        controller.hideLoadingDialog();
        if (loader == controller.bookLoader) {
            if (isFinish && ListUtils.isNotEmpty(infoList)) {
                controller.chapterInfos = infoList;
                controller.playerView.setCatelogInfo(controller.chapterInfos);
                // chapterIndex is a 1-based string, so "3" selects list item 2. An unparsable
                // value becomes -1, giving location -2, so nothing is shown.
                int chapterIndex = NumberUtils.parseInt(controller.chapterIndex, -1);
                int location = chapterIndex - 1;
                if (location >= 0) {
                    TextChapterInfo chapterInfo = ListUtils.getItem(controller.chapterInfos, location);
                    if (chapterInfo != null) {
                        controller.showChapterName(chapterInfo);
                        controller.updateProgressFromIndex(controller.chapterInfos, chapterIndex);
                    }
                }
            } else {
                controller.showToast(R.string.network_not_available);
                String exceptionMsg = "查询书籍目录失败[bookid=" + controller.book.getBookId() + "], " + exception;
                ExceptionHandler.report("error.screen.blank", new Exception(exceptionMsg));
                controller.playerView.hideLoading();
                controller.playerView.setPlayImage();
            }
        }
    }

    @Override
    public void onQueryChapterFailed(BookChapterLoader loader, IflyException exception) {
        if (loader == controller.bookLoader) {
            // The error handling runs 500 ms later on the UI thread, through ShowChapterErrorTask.
            Dispatch.getInstance().postDelayedByUIThread(new ShowChapterErrorTask(this, exception), 500);
        }
    }

    @Override
    public void onBuyBook(BookChapterLoader loader, Book book1, TextChapter textChapter, int requestId, List<TextChapterInfo> chapterList, BookChapterLoader.OrderInfoListener callback) {
        if (loader == controller.bookLoader) {
            controller.bookView.setLoading(false);
            controller.playerView.hideLoading();
            // readType 1 passes true as buyChapter's third argument; any other read type passes
            // false.
            if (controller.readType == 1) {
                controller.buyChapter(textChapter, requestId, true, callback, "onBuyBook");
            } else {
                controller.buyChapter(textChapter, requestId, false, callback, "onBuyBook");
            }
        }
    }
}
