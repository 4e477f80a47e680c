package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The shelf books that have new chapters on the server.
 */
public class BookUpdateInfoWrapper {

    private final List<Book> books;

    public BookUpdateInfoWrapper(List<Book> books) {
        // Keeps the caller's list itself, not a copy. final fixes only the reference; the list's
        // contents can still change.
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }
}
