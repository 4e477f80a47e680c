package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.p(); the clicked view is ignored.
 */
class BookDetailClickP implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickP(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.p();
    }
}
