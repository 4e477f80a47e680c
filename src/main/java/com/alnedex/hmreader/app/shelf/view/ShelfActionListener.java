package com.alnedex.hmreader.app.shelf.view;

/**
 * What the shelf adapter reports to its screen while books are being selected and deleted.
 */
public interface ShelfActionListener {

    void updateSelectedCount(int count);

    void onDeleteFinished();
}
