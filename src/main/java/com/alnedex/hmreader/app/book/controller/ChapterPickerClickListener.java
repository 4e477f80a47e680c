package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Forwards a click to BookDetailActivity_.showChapterPicker(); the clicked view is ignored.
 */
class ChapterPickerClickListener implements View.OnClickListener {
    /**
     * The activity is kept for as long as a view holds this listener.
     */
    final BookDetailActivity_ activity;

    ChapterPickerClickListener(BookDetailActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showChapterPicker();
    }
}
