package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.o(); the clicked view is ignored.
 */
class BookDetailClickO implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickO(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.o();
    }
}
