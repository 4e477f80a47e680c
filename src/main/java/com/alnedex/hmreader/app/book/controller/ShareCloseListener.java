/*
 * Click listener that forwards any click to the share dialog's dismissDialog and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class ShareCloseListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    ShareCloseListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismissDialog();
    }
}
