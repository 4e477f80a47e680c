/*
 * Dialog click handler that puts the reader's current book on the shelf: it marks the book
 * visible, saves it through BookManager, then closes the reader.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

class AddToShelfListener implements AlertDialog.OnClickListener {
    final BookReadActivity owner;

    AddToShelfListener(BookReadActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A stored book with the same id takes precedence over the in-memory one, so the owner's
        // book field is replaced before saving.
        Book existsBook = BookManager.getInstance().findBook(owner.book.getBookId());
        if (existsBook != null) {
            existsBook.setVisibility(true);
            owner.book = existsBook;
            BookManager.getInstance().saveBook(existsBook);
        } else {
            owner.book.setVisibility(true);
            BookManager.getInstance().saveBook(owner.book);
        }
        owner.finishReader();
    }
}
