package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.A(); the clicked view is ignored.
 */
class BookDetailClickA implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickA(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.A();
    }
}
