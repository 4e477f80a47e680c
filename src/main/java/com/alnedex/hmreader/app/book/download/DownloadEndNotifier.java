/*
 * Runs on the UI thread after a download completes and calls onDownloadCompleted if the listener
 * has not been collected.
 */
package com.alnedex.hmreader.app.book.download;

class DownloadEndNotifier implements Runnable {
    final ChapterDownloader downloader;

    DownloadEndNotifier(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadListener2 listener = downloader.listener.get();
        if (null != listener) {
            listener.onDownloadCompleted();
        }
    }
}
