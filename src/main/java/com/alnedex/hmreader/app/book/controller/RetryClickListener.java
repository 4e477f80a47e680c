package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.onRetry(); the clicked view is ignored.
 */
class RetryClickListener implements View.OnClickListener {
    /**
     * The view argument is unused, so one instance can serve any number of buttons.
     */
    final BookDetailActivity_ activity;

    RetryClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Retry behaviour lives wholly in the activity; this only adapts the listener interface.
        this.activity.onRetry();
    }
}
