/*
 * Opens the detail page of the recommended book whose id showRecommendBooks stored as the clicked
 * view's tag.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

class RecommendClickListener implements View.OnClickListener {
    final BookDetailPage bookDetailPage;

    RecommendClickListener(BookDetailPage bookDetailPage) {
        this.bookDetailPage = bookDetailPage;
    }

    @Override
    public void onClick(View v) {
        BookDetailPage.openBookDetail(bookDetailPage, v.getTag().toString());
    }
}
