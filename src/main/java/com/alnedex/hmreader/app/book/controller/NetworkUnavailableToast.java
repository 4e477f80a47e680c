/*
 * UI thread task posted by NetworkCheckThread that shows the network unavailable message through
 * that thread's presenter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.R;

class NetworkUnavailableToast implements Runnable {
    private final NetworkCheckThread thread;
    NetworkUnavailableToast(NetworkCheckThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.presenter.showToastMessage(thread.presenter.getString(R.string.network_not_available));
    }
}
