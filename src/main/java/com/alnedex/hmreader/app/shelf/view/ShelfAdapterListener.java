package com.alnedex.hmreader.app.shelf.view;

/**
 * Told when the server side of a shelf edit starts and ends.
 */
public interface ShelfAdapterListener {

    /**
     * DeleteBooksHelper calls this when its server request starts, and calls onEditEnd when it
     * finishes.
     */
    void onEditStart();

    void onEditEnd();
}
