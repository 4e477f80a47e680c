/*
 * Click handler that forwards any click to selectAllBooks on the owning shelf fragment.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final BookShelfFragment fragment;
    SelectAllClickListener( final BookShelfFragment owner){
        fragment=owner;
    };
    @Override
    public void onClick(View v) {
    fragment.selectAllBooks();
    }
}
