/*
 * Click listener that forwards any click to the share dialog's copyLink and ignores the clicked
 * view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class CopyLinkClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    CopyLinkClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.copyLink();
    }
}
