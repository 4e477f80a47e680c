package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.openCategoryWithThirdPage(); the clicked view is ignored.
 */
class ThirdCategoryPageClickListener implements View.OnClickListener {
    final BookDetailActivity_ activity;

    ThirdCategoryPageClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openCategoryWithThirdPage();
    }
}
