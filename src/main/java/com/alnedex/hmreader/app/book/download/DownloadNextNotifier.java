package com.alnedex.hmreader.app.book.download;

/**
 * Posted to the UI thread after each chapter of a run: reports the chapters done out of the run's
 * count, those that failed, and the percentage.
 */
class DownloadNextNotifier implements Runnable {
    final ChapterDownloader downloader;

    DownloadNextNotifier(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        DownloadListener2 listener = downloader.listener.get();
        int total = downloader.chapterCount;
        // Clamped so the reported count and percentage never exceed the total.
        int done = Math.min(downloader.downloadedCount, total);
        // total > 0 avoids a division by zero. E.g. 7 of 20 done, 5 succeeded: 2 failed, 35
        // percent.
        if (null != listener && total > 0) {
            listener.onDownloadProgress(downloader.bookId, total, done, Math.max(done - downloader.successCount, 0), done * 100 / total);
        }
    }
}
