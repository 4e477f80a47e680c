package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.q(); the clicked view is ignored.
 */
class BookDetailClickQ implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickQ(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.q();
    }
}
