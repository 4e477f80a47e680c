/*
 * Dialog confirm handler that saves the current book, preferring the stored copy and making that
 * copy visible again, and then closes the controller.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

class BookRestoreConfirmListener implements AlertDialog.OnClickListener {
    private final BookReadController activity;

    BookRestoreConfirmListener(BookReadController activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = BookManager.getInstance().findBook(activity.book.getBookId());
        if (book != null) {
            book.setVisibility(true);
            // Replaces the controller's book with the stored copy, so later reads see the visible
            // one.
            activity.book = book;
            BookManager.getInstance().saveBook(book);
        } else {
            BookManager.getInstance().saveBook(activity.book);
        }
        activity.finish();
    }
}
