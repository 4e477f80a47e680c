/*
 * Click handler that calls checkAndSignIn on the owning fragment for any click.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

class SignInClickListener implements View.OnClickListener {
    final BookShelfFragment fragment;
    SignInClickListener(BookShelfFragment owner){this.fragment=owner;};

    @Override
    public void onClick(View v) {
        fragment.checkAndSignIn();
    }
}
