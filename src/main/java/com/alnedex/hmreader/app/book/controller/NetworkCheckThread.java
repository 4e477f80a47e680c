/*
 * Background thread that waits one second and then posts a network unavailable toast onto the UI
 * thread with no further delay.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.handler.Dispatch;

class NetworkCheckThread extends Thread {
    final BookReadActivity presenter;

    NetworkCheckThread(BookReadActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            sleep(1000);
            Dispatch.getInstance().postDelayedByUIThread(new NetworkUnavailableToast(this), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
