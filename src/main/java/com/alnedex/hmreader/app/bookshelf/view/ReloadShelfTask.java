/*
 * Posted to the UI thread when the shelf becomes visible, so the presenter refresh in reloadBooks
 * runs there.
 */
package com.alnedex.hmreader.app.bookshelf.view;

class ReloadShelfTask implements Runnable {

    final ShelfFragment fragment;


    ReloadShelfTask(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.reloadBooks();
    }
}
