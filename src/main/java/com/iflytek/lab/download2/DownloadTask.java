package com.iflytek.lab.download2;

import java.io.File;

/**
 * A file to download from url into dir/fileName; title and iconUrl describe it for display.
 */
public class DownloadTask {

    final String url;
    final String dir;
    final String fileName;
    final String title;
    final String iconUrl;
    /**
     * Written by the download thread and read on the UI thread, hence volatile.
     */
    volatile DownloadState state;
    volatile long totalSize;
    /**
     * Counts bytes already in the .tmp file from an earlier attempt, not only this run.
     */
    volatile long finishedSize;

    public DownloadTask(String url, String dir, String fileName, String title, String iconUrl) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    /**
     * Null before the task is started.
     */
    public DownloadState getDownloadState() {
        return state;
    }

    /**
     * Bytes of the whole file, 0 until known.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    /**
     * The finished file; while downloading, the bytes go to this path plus ".tmp".
     */
    File getFile() {
        return new File(dir, fileName);
    }
}
