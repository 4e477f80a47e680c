package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.B(); the clicked view is ignored.
 */
class BookDetailClickB implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickB(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.B();
    }
}
