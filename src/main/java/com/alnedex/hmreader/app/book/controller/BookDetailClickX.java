package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.x(); the clicked view is ignored.
 */
class BookDetailClickX implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickX(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.x();
    }
}
