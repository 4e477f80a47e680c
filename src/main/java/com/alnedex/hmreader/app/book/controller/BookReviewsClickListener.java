package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.openBookReviews(); the clicked view is ignored.
 */
class BookReviewsClickListener implements View.OnClickListener {
    /**
     * Holds the activity strongly, so it stays reachable while a view keeps this listener.
     */
    final BookDetailActivity_ activity;

    BookReviewsClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openBookReviews();
    }
}
