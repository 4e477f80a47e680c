/*
 * Callbacks a caller gives ChapterDownloader to hear when a chapter download starts, progresses,
 * completes or aborts.
 */
package com.alnedex.hmreader.app.book.download;

public interface DownloadListener2 {

    void onDownloadStart(int chapterCount);

    void onDownloadProgress(String bookId, int chapterId, int chapterCount, int progress, int total);

    void onDownloadCompleted();

    void onDownloadAborted();

}
