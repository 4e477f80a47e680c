package com.iflytek.lab.download2;

/**
 * Events of a download task, called on the UI thread. Sizes are in bytes, speed in bytes per
 * second.
 */
public interface DownloadListener {
    void onDownloadStart();

    void onDownloadPause();

    /**
     * Called repeatedly; e.g. 512000 of 1024000 at 102400 is half done at 100 KB per second.
     */
    void onDownloadProgress(int finishedSize, int totalSize, int speed);

    void onDownloadFinish(String path);

    void onDownloadStop();

    void onDownloadFail();
}
