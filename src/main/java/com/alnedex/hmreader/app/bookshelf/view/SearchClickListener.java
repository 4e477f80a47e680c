/*
 * Click handler that forwards any click to the fragment's openSearch; the clicked view is ignored.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.view.View;

class  SearchClickListener  implements View.OnClickListener {
    final BookShelfFragment fragment;
    SearchClickListener(BookShelfFragment owner){this.fragment=owner;}
    @Override
    public void onClick(View v) {
        fragment.openSearch();
    }
}
