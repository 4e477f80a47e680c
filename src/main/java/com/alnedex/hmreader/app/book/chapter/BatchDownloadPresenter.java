/*
 * Starts a batch chapter download through ChapterDownloadModel and hands it a
 * ChapterDownloadRequestCallback. That callback notifies the weakly held view and uses retryCount
 * to re-issue failed requests.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.callback.ChapterDownloadCallback;
import com.alnedex.hmreader.app.book.model.ChapterDownloadModel;

import java.lang.ref.WeakReference;

public class BatchDownloadPresenter {
    WeakReference<ChapterDownloadCallback> view;
    ChapterDownloadModel model;
    /**
     * Shared by every request this presenter starts; only the request callback increments or
     * resets it.
     */
    int retryCount = 0;

    public BatchDownloadPresenter(ChapterDownloadCallback v) {
        view = new WeakReference<>(v);
        model = new ChapterDownloadModel();
    }

    public void downloadChapters(String bookId,
                                 final String purchaseCodes,
                                 final int startChapterId,
                                 int downCount) {
        // purchaseCodes, startChapterId and downCount land in the callback's chapterRange,
        // startChapter and endChapter fields, so a retry repeats the same request.
        ChapterDownloadRequestCallback callback = new ChapterDownloadRequestCallback(this, purchaseCodes, startChapterId, downCount, bookId);
        model.downloadChapters(bookId, purchaseCodes, startChapterId, downCount, callback);
    }
}
