package com.alnedex.hmreader.app.bean;

/**
 * A book's detail: the book and its copyright note.
 */
public class BookDetailInfo {

    private Book book;
    private CopyRightInfo copyRightInfo;

    /**
     * Stores both arguments as given. Neither is checked for null.
     */
    public BookDetailInfo(Book book, CopyRightInfo copyRightInfo) {
        this.book = book;
        this.copyRightInfo = copyRightInfo;
    }

    public Book getBook() {
        return book;
    }

    public CopyRightInfo getCopyRightInfo() {
        return copyRightInfo;
    }
}
