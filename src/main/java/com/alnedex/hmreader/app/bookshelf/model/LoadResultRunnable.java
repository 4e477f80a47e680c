/*
 * Delivers a list of books, fixed when the object is built, to onResponse on the callback held by
 * the given BookLoadRunnable.
 */
package com.alnedex.hmreader.app.bookshelf.model;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

class LoadResultRunnable implements Runnable {
    final BookLoadRunnable task;
    final List<Book> books;

    LoadResultRunnable(BookLoadRunnable task, List<Book> books) {
        this.task = task;
        this.books = books;
    }

    @Override
    public void run() {
        task.callback.onResponse(books);
    }
}
