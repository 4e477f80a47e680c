package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.startListening(); the clicked view is ignored.
 */
class StartListeningClickListener implements View.OnClickListener {
    /**
     * One instance may be set on several views; they all start listening.
     */
    final BookDetailActivity_ activity;

    StartListeningClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startListening();
    }
}
