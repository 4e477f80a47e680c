package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The books recommended with a book's detail.
 */
public class BookRecommendReturn {

    private List<BookRecommend> books;

    /**
     * This class sets no default list, so the result is null unless the field was filled from
     * outside.
     */
    public List<BookRecommend> getBooks() {
        return books;
    }
}
