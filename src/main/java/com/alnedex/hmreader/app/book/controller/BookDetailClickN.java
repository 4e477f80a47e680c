package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.n(); the clicked view is ignored.
 */
class BookDetailClickN implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickN(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.n();
    }
}
