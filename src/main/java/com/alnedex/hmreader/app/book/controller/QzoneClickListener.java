/*
 * Click listener that forwards any click to the share dialog's shareToQzone and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class QzoneClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    QzoneClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.shareToQzone();
    }
}
