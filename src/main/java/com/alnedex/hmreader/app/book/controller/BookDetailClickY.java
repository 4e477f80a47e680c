package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.y(); the clicked view is ignored.
 */
class BookDetailClickY implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickY(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.y();
    }
}
