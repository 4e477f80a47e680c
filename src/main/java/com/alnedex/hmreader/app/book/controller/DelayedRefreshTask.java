/*
 * Shows the controller's loading dialog, passing false; ChapterLoadCallback posts it 300 ms after
 * a current chapter starts loading.
 */
package com.alnedex.hmreader.app.book.controller;

class DelayedRefreshTask implements Runnable {
    final ChapterLoadCallback callback;

    DelayedRefreshTask(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.navCallback.controller.showLoadingDialog(false);
    }
}
