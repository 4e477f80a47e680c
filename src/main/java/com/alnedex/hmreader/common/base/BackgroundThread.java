package com.alnedex.hmreader.common.base;

import com.alnedex.hmreader.common.storage.ChapterFileStore;

/**
 * Start-up housekeeping: drops the chapters cached for books that are not on the shelf.
 */
class BackgroundThread extends Thread {
    final HMApp app;

    BackgroundThread(HMApp app) {
        // Named so this thread can be told apart in thread dumps.
        super("hmapp-startup");
        this.app = app;
    }

    @Override
    public void run() {
        ChapterFileStore.getInstance().clearTempChapters();
    }
}
