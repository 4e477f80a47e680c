/*
 * Closes the catalog and bookmark screen by finishing the given activity on any click, whichever
 * view was tapped.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class CatalogBackClickListener implements View.OnClickListener {
    final TextCatalogAndBookmarkActivity_ activity;

    CatalogBackClickListener(TextCatalogAndBookmarkActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
