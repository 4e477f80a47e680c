package com.alnedex.hmreader.app.shelf.view;

import com.alnedex.hmreader.app.bean.Book;

/**
 * The screen side of opening a legacy ("jz_") book, which is first resolved on the server.
 */
public interface ShelfOpenListener {

    /**
     * ShelfBookOpener calls this and onLoadEnd around the server lookup, so a progress view can
     * show and then hide.
     */
    void onLoadStart();

    void onLoadEnd();

    /**
     * @param bookId the id of the shelf's book
     * @param book   the book to open, or null when the server no longer has it
     */
    void onOpenBookOrOffShelf(String bookId, Book book);
}
