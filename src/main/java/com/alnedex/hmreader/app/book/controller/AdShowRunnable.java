/*
 * Reveals the sticky ad view only when the reading view is on the last page of a chapter and an ad
 * view exists; otherwise it does nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class AdShowRunnable implements Runnable {
    private final BookReadController activity;

    AdShowRunnable(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.bookView.isLastPageOfChapter() && activity.stickAdView != null) {
            activity.stickAdView.setVisibility(View.VISIBLE);
            activity.stickAdView.onShow();
        }
    }
}
