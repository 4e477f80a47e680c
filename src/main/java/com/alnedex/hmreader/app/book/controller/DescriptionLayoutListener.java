/*
 * Measures the description after layout. With more than three lines it clamps the text to three,
 * shows the expand button and unregisters itself; otherwise it hides the button but keeps its
 * space, stays registered and checks again on later layouts. In both cases the line count is
 * stored in the button's tag, which toggleDescription reads back.
 */
package com.alnedex.hmreader.app.book.controller;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class DescriptionLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookDetailPage bookDetailPage;

    DescriptionLayoutListener(BookDetailPage bookDetailPage) {
        this.bookDetailPage = bookDetailPage;
    }

    @Override
    public void onGlobalLayout() {
        int lineCount = bookDetailPage.descriptionText.getLineCount();
        if (lineCount > 3) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bookDetailPage.descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                bookDetailPage.descriptionText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            bookDetailPage.descriptionText.setLines(3);
            bookDetailPage.expandButton.setVisibility(View.VISIBLE);
            bookDetailPage.expandButton.setTag(lineCount);
        } else {
            bookDetailPage.expandButton.setVisibility(View.INVISIBLE);
            bookDetailPage.expandButton.setTag(lineCount);
        }
    }
}
