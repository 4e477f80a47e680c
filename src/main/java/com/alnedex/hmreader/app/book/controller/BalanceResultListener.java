/*
 * Wraps an optional BalanceCallback so the chapter download fragment redraws its charge views
 * whenever a balance arrives, and passes every event on unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.BalanceInfo;
import com.alnedex.hmreader.app.mine.callback.BalanceCallback;
import com.iflytek.lab.exception.IflyException;

/**
 * Redraws the download dialog's price and balance after each balance load, then forwards the
 * result to the optional callback.
 */
class BalanceResultListener implements BalanceCallback {
    final ChapterDownloadFragment fragment;
    /**
     * May be null; every method checks it before forwarding.
     */
    final BalanceCallback callback;

    BalanceResultListener(ChapterDownloadFragment fragment, BalanceCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onBalanceLoaded(BalanceInfo balanceInfo) {
        // The charge views are redrawn before the wrapped callback runs; onError leaves them as
        // they were.
        fragment.refreshChargeViews(fragment.findChargeInfo());
        if (callback != null) {
            callback.onBalanceLoaded(balanceInfo);
        }
    }

    @Override
    public void onError(IflyException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
