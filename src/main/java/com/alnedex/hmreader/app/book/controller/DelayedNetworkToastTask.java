/*
 * Shows the network-unavailable string as an error toast; ChapterLoadCallback posts it on the book
 * view 1000 ms after a load error while offline.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

class DelayedNetworkToastTask implements Runnable {
    final ChapterLoadCallback callback;

    DelayedNetworkToastTask(ChapterLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.navCallback.controller.showErrorToast(callback.task.navCallback.controller.getString(R.string.network_not_available));
    }
}
