/*
 * Dialog button handler that deletes the selected books through the owner's adapter. If there is
 * no adapter yet, the click does nothing.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

class DialogConfirmListener implements AlertDialog.OnClickListener {
    final ShelfFragment owner;
    DialogConfirmListener( final ShelfFragment owner){
        this.owner=owner;
    };

    public void onClick(View v) {
        if (owner.shelfAdapter != null)
            owner.shelfAdapter.deleteSelected();
    }
}
