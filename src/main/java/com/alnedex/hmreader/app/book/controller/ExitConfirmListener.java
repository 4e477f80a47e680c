/*
 * Dialog confirm handler that deletes the current book from BookManager by its id and then
 * finishes the controller.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.common.cache.BookManager;

class ExitConfirmListener implements AlertDialog.OnClickListener {
    private final BookReadController activity;

    ExitConfirmListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Deletion runs before finish, so the book is already gone when the reader closes.
        BookManager.getInstance().deleteBook(activity.book.getBookId());
        activity.finish();
    }
}
