/*
 * Click listener that forwards any click to the share dialog's shareToMoments and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class MomentsClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    MomentsClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.shareToMoments();
    }
}
