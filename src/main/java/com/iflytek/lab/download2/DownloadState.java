package com.iflytek.lab.download2;

/**
 * State of a download task.
 */
public enum DownloadState {
    /**
     * A started task is DOWNLOADING; it ends FINISHED or FAILED, and only a FAILED (or never
     * started) task is resumed by continueDownload.
     */
    DOWNLOADING, FINISHED, FAILED
}
