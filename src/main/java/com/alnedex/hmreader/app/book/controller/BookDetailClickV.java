package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.v(); the clicked view is ignored.
 */
class BookDetailClickV implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickV(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.v();
    }
}
