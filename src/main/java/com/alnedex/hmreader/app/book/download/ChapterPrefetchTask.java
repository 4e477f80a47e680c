/*
 * Runs on the common executor: skips the leading chapters already stored, then starts a
 * ChapterDownloader for the rest.
 */
package com.alnedex.hmreader.app.book.download;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

final class ChapterPrefetchTask implements Runnable {
    final int count;
    final String bookId;
    final int chapterId;
    final DownloadListener2 listener;

    ChapterPrefetchTask(int count, String bookId, int chapterId, DownloadListener2 listener) {
        this.count = count;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.listener = listener;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        int x = 0;
        // Counts consecutive chapters from chapterId found in the vt9 store. For example,
        // chapterId 10 and count 5 with 10 and 11 stored gives x = 2, so the download starts at 12
        // for 3 chapters.
        while (x < count && ChapterFileStore.getInstance().hasVt9Chapter(bookId, chapterId + x)) {
            x++;
        }

        Logging.d("TAG","cost" + (System.currentTimeMillis() - time) + "ms");

        // The shared client must exist before the downloader enqueues its first request.
        ChapterDownloader.initHttpClient();
        ChapterDownloader downloader = new ChapterDownloader();
        downloader.startChapterDownload(bookId, chapterId + x, count - x, listener);
    }
}
