/*
 * Hides the controller's loading dialog; ChapterLoadCallback posts it 300 ms after the current
 * chapter loads.
 */
package com.alnedex.hmreader.app.book.controller;

class DelayedHideLoadingTask implements Runnable {
    final ChapterLoadCallback callback;

    DelayedHideLoadingTask(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.navCallback.controller.hideLoadingDialog();
    }
}
