/*
 * Forwards scroll changes of a BookDetailScrollView with its current and previous positions.
 */
package com.alnedex.hmreader.app.book.callback;

import com.alnedex.hmreader.common.widget.BookDetailScrollView;

public interface ScrollCallback {

    void onScrollChanged(BookDetailScrollView scrollView, int l, int t, int oldl, int oldt);
}
