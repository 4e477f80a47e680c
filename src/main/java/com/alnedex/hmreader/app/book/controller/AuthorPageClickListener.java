package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.openAuthorPage(); the clicked view is ignored.
 */
class AuthorPageClickListener implements View.OnClickListener {
    /**
     * Holds the detail page for as long as the view keeps this listener.
     */
    final BookDetailActivity_ activity;

    AuthorPageClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openAuthorPage();
    }
}
