package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.r(); the clicked view is ignored.
 */
class BookDetailClickR implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickR(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.r();
    }
}
