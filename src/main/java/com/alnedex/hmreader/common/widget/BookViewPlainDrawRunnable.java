/*
 * Does the same redraw as BookViewDrawRunnable: the current page goes onto both the current and
 * next canvases, then the view is invalidated. The difference is that it passes null as drawPage's
 * last argument, so stickAdView is never handed to PageLayout. Nothing happens without a current
 * chapter or a page at that index.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.PageLayout;

class BookViewPlainDrawRunnable implements Runnable {
    final BookView bookView;

    BookViewPlainDrawRunnable(BookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void run() {
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            TextChapter.PageInfo page = chapter.getPage(bookView.currentPageIndex);
            if (page != null) {
                PageLayout.getInstance().drawPage(bookView.book, page, bookView.currentCanvas, bookView.backgroundBitmap, null);
                PageLayout.getInstance().drawPage(bookView.book, page, bookView.nextCanvas, bookView.backgroundBitmap, null);
                bookView.invalidate();
            }
        }
    }
}
