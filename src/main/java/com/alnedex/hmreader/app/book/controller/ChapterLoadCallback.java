/*
 * Listens to TextChapterCache for one LoadChapterTask and turns each load event into reader UI
 * changes. For the current chapter, it shows a loading dialog 300 ms after the load starts and
 * hides it 300 ms after success or error. Preloaded chapters only pass their content to the
 * chapter view. Locked or order-required chapters are delivered as loaded and, if current, sent to
 * buyChapter.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Handler;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class ChapterLoadCallback implements TextChapterCache.ChapterLoadListener {
    final LoadChapterTask task;

    ChapterLoadCallback(LoadChapterTask task) {
        this.task = task;
    }

    @Override
    public void onLoadStart() {
        if (task.isCurrentChapter) {
            task.navCallback.controller.bookView.setLoading(true);
            // The dialog appears only after 300 ms, through DelayedRefreshTask. new Handler()
            // binds to the calling thread's looper, so this callback must run on a looper thread.
            new Handler().postDelayed(new DelayedRefreshTask(this), 300);
        }
    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        if (task.isCurrentChapter) {
            new Handler().postDelayed(new DelayedHideLoadingTask(this), 300);
        }
        // Loading is cleared for every chapter, current or not, before the null check.
        task.navCallback.controller.bookView.setLoading(false);
        if (null == textChapter) {
            task.navCallback.controller.showToast(R.string.network_not_available);
            ExceptionHandler.report("error.screen.blank", new Exception("逻辑错误, null == textChapter"));
        } else {
            Logging.d("devuser2", "isCurrentChapter: " + task.isCurrentChapter + " (" + textChapter.chapterId + ", " + textChapter.name + ")");
            task.chapterView.onChapterLoaded(textChapter, task.isCurrentChapter);
            // Ads tip only for the chapter the controller treats as current, not for preloads, and
            // only on the chapters the configured interval marks.
            if (task.navCallback.controller.isCurrentChapterId(textChapter.getChapterId())
                    && task.navCallback.controller.isAdPosition(textChapter.getChapterId())) {
                task.navCallback.controller.showReadAdsTip();
            }
        }
    }

    @Override
    public void onLoadError(IflyException exception) {
        if (task.isCurrentChapter) {
            new Handler().postDelayed(new DelayedHideLoadingRetryTask(this), 300);
        }
        task.navCallback.controller.bookView.setLoading(false);
        // Without a network connection, the error toast is posted 1000 ms later on the book view.
        // With a connection, a message is shown only for the current chapter and a non-null
        // exception.
        if (!IflyHelper.isConnectNetwork(task.navCallback.controller)) {
            task.navCallback.controller.bookView.postDelayed(new DelayedNetworkToastTask(this), 1000);
            Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());
        } else {
            if (null != exception && task.isCurrentChapter) {
                task.navCallback.controller.showErrorToast(exception.getMessage());
            }
        }
    }

    @Override
    public void onChapterLocked(TextChapter textChapter) {
        // The locked chapter is still given to the view before purchase is attempted.
        task.chapterView.onChapterLoaded(textChapter, task.isCurrentChapter);
        if (task.isCurrentChapter) {
            // task.position fills the buyChapter slot that onBuyBook fills with its requestId, and
            // the load tag is prefixed with "loadChapter".
            task.navCallback.controller.buyChapter(textChapter, task.position, false, new BuyChapterCallback(this), "loadChapter" + task.loadTag);
        }
    }

    @Override
    public void onOrderRequired(TextChapter textChapter) {
        task.chapterView.onChapterLoaded(textChapter, task.isCurrentChapter);
        if (task.isCurrentChapter) {
            task.navCallback.controller.buyChapter(textChapter, task.position, false, new BuyChapterFallbackCallback(this), "loadChapter" + task.loadTag);
        }
    }

    @Override
    public void onLoadFinish() {
        task.navCallback.controller.bookView.setLoading(false);
    }
}
