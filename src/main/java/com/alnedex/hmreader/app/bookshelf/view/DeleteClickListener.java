/*
 * Click handler that asks the owning fragment to show its delete confirmation on any click.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

class DeleteClickListener  implements View.OnClickListener {
    final BookShelfFragment fragment;
    DeleteClickListener( final BookShelfFragment owner){
        this.fragment=owner;
    };
    @Override
    public void onClick(View v) {
        fragment.showDeleteConfirm();
    }
}
