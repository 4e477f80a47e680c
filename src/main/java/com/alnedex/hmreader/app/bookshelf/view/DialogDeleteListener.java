package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;

class DialogDeleteListener implements AlertDialog.OnClickListener {
    final ShelfFragment owner;
    DialogDeleteListener( final ShelfFragment owner){
        this.owner=owner;
    };
    public void onClick(View v) {
        // The "cancel" button: edit mode is left and the selection cleared, and the adapter is
        // assumed to be non-null here.
        owner.exitEditMode();
        owner.shelfAdapter.clearSelection();
    }
}
