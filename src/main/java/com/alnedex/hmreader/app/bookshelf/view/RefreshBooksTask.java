/*
 * Background job that runs the fragment's ShelfLoader. onBooksLoaded queues it once, after the
 * first shelf fill.
 */
package com.alnedex.hmreader.app.bookshelf.view;

class RefreshBooksTask implements Runnable {

    final ShelfFragment fragment;

    RefreshBooksTask(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        // shelfLoader stays null until initViews creates it.
        if (fragment.shelfLoader != null) {
            fragment.shelfLoader.load();
        }
    }
}
