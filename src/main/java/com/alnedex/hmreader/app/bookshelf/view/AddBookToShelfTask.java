/*
 * Background job that saves one book through the BookManager singleton. ShelfFragment.openBook
 * queues it on CommonExecutor after stamping the book's last-read time.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

class AddBookToShelfTask implements Runnable {

    final ShelfFragment fragment;

    final Book book;


    AddBookToShelfTask(ShelfFragment fragment, Book book) {

        this.fragment = fragment;
        this.book = book;

    }

    @Override
    public void run() {
        BookManager.getInstance().saveBook(book);
    }
}
