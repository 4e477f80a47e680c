/*
 * Posted by abortDownload to the UI thread; calls onDownloadAborted if the weak reference still
 * holds the listener.
 */
package com.alnedex.hmreader.app.book.download;

class DownloadStartNotifier implements Runnable {
    final ChapterDownloader downloader;

    DownloadStartNotifier(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadListener2 listener = downloader.listener.get();
        if (null != listener) {
            listener.onDownloadAborted();
        }
    }
}
