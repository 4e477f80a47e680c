/*
 * Hides the controller's loading dialog; ChapterLoadCallback posts it 300 ms after a current
 * chapter fails to load.
 */
package com.alnedex.hmreader.app.book.controller;

class DelayedHideLoadingRetryTask implements Runnable {
    final ChapterLoadCallback callback;

    DelayedHideLoadingRetryTask(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.navCallback.controller.hideLoadingDialog();
    }
}
