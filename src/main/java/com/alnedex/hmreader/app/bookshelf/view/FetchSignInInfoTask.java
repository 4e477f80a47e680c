/*
 * Runnable that fetches the current sign-in state and reports it to the fragment's SignInCallback,
 * which shows or hides the sign-in banner.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import com.alnedex.hmreader.app.mine.presenter.SignInInfoFetcher;

class FetchSignInInfoTask implements Runnable {

    final ShelfFragment fragment;


    FetchSignInInfoTask(ShelfFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {
        new SignInInfoFetcher(fragment.signInCallback).fetch();
    }
}
