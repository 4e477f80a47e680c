package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.close(); the clicked view is ignored.
 */
class CloseClickListener implements View.OnClickListener {
    /**
     * The activity is kept for as long as a view holds this listener.
     */
    final BookDetailActivity_ activity;

    CloseClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.close();
    }
}
