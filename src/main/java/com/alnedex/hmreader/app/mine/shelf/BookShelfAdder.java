package com.alnedex.hmreader.app.mine.shelf;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

/**
 * Keeps a book the user has looked at, off the shelf: it shows there once the user adds it (the
 * detail page's shelf button, the reader's exit prompt). A copy kept before stays as it is.
 */
public class BookShelfAdder {

    public void add(Book book) {
        // Null books are ignored, and a copy that is already kept is never overwritten, so its
        // saved state stays.
        if (book != null && BookManager.getInstance().findBook(book.getBookId()) == null) {
            BookManager.getInstance().saveBook(book);
        }
    }
}
