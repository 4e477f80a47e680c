/*
 * Handles requests from the chapter download fragment. A single chapter goes straight to the
 * reading view, while a chapter plus a count starts a batch download for the current book.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;

class ChapterEventListener implements ChapterDownloadFragment.ChapterDownloadCallback {
    private final BookReadController activity;

    ChapterEventListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadRequest(TextChapter textChapter) {
        // A null chapter is ignored rather than passed to the view.
        if (textChapter != null) {
            activity.bookView.onChapterLoaded(textChapter, true);
        }
    }

    @Override
    public void onDownloadRequest(TextChapter textChapter, int chapterCount) {
        Logging.d("djtang", "start chapter : " + textChapter.chapterId + ", count : " + chapterCount);
        ChapterDownloader.startDownload(activity.book.getBookId(), textChapter.chapterId, chapterCount, activity.flowDialog);
    }
}
