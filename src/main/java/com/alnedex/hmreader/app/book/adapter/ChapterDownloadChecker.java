/*
 * Checks on a background thread whether chapterCount consecutive chapters, starting at the
 * adapter's current chapter id, are all stored locally. It writes the result into the adapter's
 * downloadedStates under its item position.
 */
package com.alnedex.hmreader.app.book.adapter;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

class ChapterDownloadChecker implements Runnable {
    final BatchDownloadAdapter adapter;
    final int chapterCount;
    final int position;

    ChapterDownloadChecker(BatchDownloadAdapter adapter, int chapterCount, int position) {
        this.adapter = adapter;
        this.chapterCount = chapterCount;
        this.position = position;
    }

    @Override
    public void run() {
        // Starting at true means a count of zero or less reports the item as downloaded. The loop
        // stops at the first missing chapter. For example, chapter 10 with a count of 3 checks 10,
        // 11 and 12.
        boolean isDownloaded = true;
        for (int i = 0; i < chapterCount; i++) {
            int chapterIndex = adapter.chapter.chapterId + i;
            isDownloaded = ChapterFileStore.getInstance().isChapterDownloaded(adapter.book.bookId, chapterIndex);
            if (!isDownloaded) {
                Logging.d("readerdev", chapterIndex + ".html is not downloaded");
                break;
            }
        }
        adapter.downloadedStates.put(position, isDownloaded);
    }

}
