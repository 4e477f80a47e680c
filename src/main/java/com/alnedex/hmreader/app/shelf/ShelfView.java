package com.alnedex.hmreader.app.shelf;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * The shelf screen as its presenter sees it.
 */
public interface ShelfView {

    /**
     * The shelf's books, newest read first; may be empty.
     */
    void onBooksLoaded(List<Book> books);

    /**
     * No book is on the shelf.
     */
    void onShelfEmpty();
}
