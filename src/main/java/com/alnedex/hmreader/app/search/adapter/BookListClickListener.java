/*
 * Opens the detail page for a given book by its id, using the context of the BookAdapter it was
 * built with, the same as BookClickListener.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.view.View;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookDetailPage;

class BookListClickListener implements View.OnClickListener {
    final BookAdapter adapter;

    final Book book;

    BookListClickListener(BookAdapter adapter,Book book) {
        this.adapter = adapter;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        BookDetailPage.openBookDetail(adapter.context, book.getBookId());
    }
}
