/*
 * Chapter download callback for a BookDetailPage. The two-argument request starts a
 * ChapterDownloader job for the presenter's book and the given chapter, passing in the presenter's
 * chapterDialog.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.download.ChapterDownloader;

class ChapterStartListener implements ChapterDownloadFragment.ChapterDownloadCallback {
    final BookDetailPage presenter;

    ChapterStartListener(BookDetailPage presenter) {
        this.presenter = presenter;
    }

    /**
     * The single-argument request does nothing; only the variant with expectTag starts a download.
     */
    @Override
    public void onDownloadRequest(TextChapter chapter) {

    }

    @Override
    public void onDownloadRequest(TextChapter chapter, int expectTag) {
        Logging.d("djtang", "start chapter : " + chapter.chapterId + ", count : " + expectTag);
        ChapterDownloader.startDownload(presenter.book.bookId, chapter.chapterId, expectTag, presenter.chapterDialog);
    }

}
