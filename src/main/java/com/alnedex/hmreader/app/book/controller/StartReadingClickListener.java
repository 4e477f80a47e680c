package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.startReading(); the clicked view is ignored.
 */
class StartReadingClickListener implements View.OnClickListener {
    /**
     * One instance may be set on several views; they all start reading.
     */
    final BookDetailActivity_ activity;

    StartReadingClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startReading();
    }
}
