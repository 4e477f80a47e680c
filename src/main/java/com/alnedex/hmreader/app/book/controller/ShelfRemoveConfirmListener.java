/*
 * Dialog confirm handler that marks the current book invisible, saves the stored copy if one
 * exists or else the in-memory book, and then finishes the reader.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

class ShelfRemoveConfirmListener implements AlertDialog.OnClickListener {
    private final BookReadActivity presenter;

    ShelfRemoveConfirmListener(BookReadActivity presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // The in-memory book is marked invisible first, so the fallback save below stores it
        // hidden.
        presenter.book.setVisibility(false);

        Book book = BookManager.getInstance().findBook(presenter.book.getBookId());
        if (book != null) {
            book.setVisibility(false);
            BookManager.getInstance().saveBook(book);
        }else{
            BookManager.getInstance().saveBook(presenter.book);
        }
        presenter.finishReader();
    }
}
