package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.w(); the clicked view is ignored.
 */
class BookDetailClickW implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickW(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.w();
    }
}
