package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.C(); the clicked view is ignored.
 */
class BookDetailClickC implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickC(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.C();
    }
}
