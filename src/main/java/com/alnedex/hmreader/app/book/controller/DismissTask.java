package com.alnedex.hmreader.app.book.controller;

/**
 * Closes the download dialog once the completion text has been seen.
 */
class DismissTask implements Runnable {
    final ChapterDownloadFragment fragment;

    DismissTask(ChapterDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skipped once the fragment is no longer added, so a late run closes nothing.
        if (fragment.isAdded()) {
            fragment.closeDialog();
        }
    }
}
