package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.z(); the clicked view is ignored.
 */
class BookDetailClickZ implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickZ(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.z();
    }
}
