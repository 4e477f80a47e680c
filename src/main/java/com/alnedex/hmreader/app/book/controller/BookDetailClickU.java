package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.u(); the clicked view is ignored.
 */
class BookDetailClickU implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickU(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.u();
    }
}
