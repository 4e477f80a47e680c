package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.onShelfButtonClick(); the clicked view is ignored.
 */
class ShelfButtonClickListener implements View.OnClickListener {
    /**
     * The clicked view is not looked at, so any view may share this listener.
     */
    final BookDetailActivity_ activity;

    ShelfButtonClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onShelfButtonClick();
    }
}
