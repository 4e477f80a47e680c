/*
 * Click listener that forwards any click to the share dialog's openAuthorPage and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class AuthorClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    AuthorClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openAuthorPage();
    }
}
