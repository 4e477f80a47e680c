package com.alnedex.hmreader.app.shelf.view;

/**
 * The screen side of the update check of the shelf's books.
 */
public interface ShelfLoadListener {

    /**
     * The ids of the shelf's books, comma-separated.
     */
    String getBookIds();

    /**
     * The update check is done.
     */
    void onShelfRefresh();
}
