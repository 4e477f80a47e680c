/*
 * Holds the font dialog it was made with and dismisses it on any click, whatever view the click
 * came from.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

/**
 * Closes the online font dialog.
 */
class FontDialogCloseListener implements View.OnClickListener {
    final ReaderController dialog;

    FontDialogCloseListener(ReaderController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
