/*
 * Confirm button of the off-shelf dialog: it deletes the book with the given id through
 * BookManager and then asks the fragment to refresh its presenter, so the grid is rebuilt without
 * that book.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.common.cache.BookManager;

class OffShelfConfirmListener implements AlertDialog.OnClickListener {

    final ShelfFragment fragment;

    final String bookId;


    OffShelfConfirmListener(ShelfFragment fragment, String bookId) {

        this.fragment = fragment;

        this.bookId = bookId;

    }

    @Override
    public void onClick(View view) {
        BookManager.getInstance().deleteBook(bookId);
        fragment.reloadBooks();
    }
}
