/*
 * Requests a fixed page of books and passes the result through PagedBookLoaderCallback to the
 * listener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.book.callback.BookListCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;

public class PagedBookLoader {
    private BookApiClient bookModel;
    BookListCallback listener;
    /**
     * These are static and never changed, so every load asks for page 1 with 5 books.
     */
    private static int pageIndex = 1;
    private static int pageSize = 5;

    public PagedBookLoader(BookListCallback l) {
        listener = l;
        bookModel = new BookApiClient();
    }

    public void load() {
        bookModel.getBookList(pageIndex, pageSize, new PagedBookLoaderCallback(this));
    }

}
