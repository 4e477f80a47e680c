/*
 * Click listener that forwards any click to the share dialog's sendFeedback and ignores the
 * clicked view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    FeedbackClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.sendFeedback();
    }
}
