/*
 * Runs the shelf sync and then the sign-in fetch, one after the other on one background thread.
 * Sign-in state goes to the fragment's SignInCallback, and initViews queues this task once.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import com.alnedex.hmreader.app.mine.presenter.SignInInfoFetcher;
import com.alnedex.hmreader.app.shelf.presenter.ShelfSyncer;

class LoadShelfDataTask implements Runnable {

    final ShelfFragment fragment;


    LoadShelfDataTask(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        new ShelfSyncer().sync();
        // Runs on the same thread after sync() returns, so the fetch never starts before the sync
        // call ends.
        new SignInInfoFetcher(fragment.signInCallback).fetch();

    }
}
