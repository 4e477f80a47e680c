package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.H(); the clicked view is ignored.
 */
class BookDetailClickH implements View.OnClickListener {
    final BookDetailActivity_ activity;

    BookDetailClickH(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.H();
    }
}
