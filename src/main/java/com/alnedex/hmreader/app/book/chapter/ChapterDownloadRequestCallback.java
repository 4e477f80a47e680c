/*
 * Handles one batch chapter download for BatchDownloadPresenter. The model caches the raw body,
 * and the parsed list goes to the view. A failure re-issues the identical request with this same
 * callback until the presenter's shared retryCount passes 5. View notices are skipped once the
 * weak reference is cleared.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapterDownloadInfo;

import java.util.List;

class ChapterDownloadRequestCallback extends ActionCallback<List<TextChapterDownloadInfo>> {

    final BatchDownloadPresenter owner;

    final String chapterRange;

    final int startChapter;

    final int endChapter;

    final String bookId;

    /**
     * These fields keep the downloadChapters arguments so a retry can repeat them; endChapter
     * carries the download count.
     */
    ChapterDownloadRequestCallback(BatchDownloadPresenter presenter, String chapterRange, int startChapter, int endChapter, String bookId) {
        owner = presenter;
        this.chapterRange = chapterRange;
        this.startChapter = startChapter;
        this.endChapter = endChapter;
        this.bookId = bookId;
    }

    public void onStart() {
        if (owner.view != null && owner.view.get() != null)
            owner.view.get().onStart();
    }

    public void onRawResponse(String response) {
        // The raw body is handed to the model's cache keyed by the same request parameters.
        owner.model.cacheChapterResponse(chapterRange, startChapter, endChapter, response);
    }

    public void onResponse(List<TextChapterDownloadInfo> response) {
        deliverChapters(response);
    }

    public void deliverChapters(List<TextChapterDownloadInfo> chapters) {
        if (owner.view != null && owner.view.get() != null) {
            owner.view.get().onChaptersLoaded(chapters);
        }
    }

    public void onFailure(IflyException exception) {
        // Failures with retryCount 0 to 5 each retry, giving six retries; the next failure resets
        // the count to 0 and reports the error.
        if (owner.retryCount <= 5) {
            owner.retryCount++;
            // Passing this means the retried response lands in the same callback.
            owner.model.downloadChapters(bookId, chapterRange, startChapter, endChapter, this);
        } else {
            owner.retryCount = 0;
            if (owner.view != null && owner.view.get() != null)
                owner.view.get().onError(exception);
        }
    }

    public void onFinish() {
        if (owner.view != null && owner.view.get() != null) {
            owner.view.get().onFinish();
        }
    }
}
