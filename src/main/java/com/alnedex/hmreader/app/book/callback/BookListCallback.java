/*
 * Single hook that hands the implementer a loaded list of Book objects.
 */
package com.alnedex.hmreader.app.book.callback;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

public interface BookListCallback {

    void onBooksLoaded(List<Book> books);
}
