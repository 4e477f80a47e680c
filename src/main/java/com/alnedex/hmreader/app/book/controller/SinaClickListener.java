/*
 * Click listener that forwards any click to the share dialog's shareToSina and ignores the clicked
 * view.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class SinaClickListener implements View.OnClickListener {
    final ShareDialogFragmentImpl owner;

    SinaClickListener(ShareDialogFragmentImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.shareToSina();
    }
}
