/*
 * Click handler that forwards any click to the owning fragment's cancelSelection; the clicked view
 * is ignored.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener{
    final BookShelfFragment fragment;
    CancelClickListener(BookShelfFragment owner){this.fragment=owner;}
    public void onClick(View v) {
        fragment.cancelSelection();
    }
}
