package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.G(); the clicked view is ignored.
 */
class BookDetailClickG implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickG(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.G();
    }
}
