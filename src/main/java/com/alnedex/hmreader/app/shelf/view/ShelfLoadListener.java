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
     * Slides the sign-in banner away (the screen's handler). The update check's answer does not
     * call it: the banner stays until the day is signed in.
     */
    void onShelfRefresh();
}
