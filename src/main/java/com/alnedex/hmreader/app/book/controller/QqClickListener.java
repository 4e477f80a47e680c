/*
 * Click listener that forwards any click to the share dialog's shareToQq and ignores the clicked
 * view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class QqClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    QqClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.shareToQq();
    }
}
