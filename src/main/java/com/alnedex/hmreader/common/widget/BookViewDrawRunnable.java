/*
 * Redraws the page at currentPageIndex of the BookView's current chapter onto both the current and
 * next canvases. Each draw uses the shared background bitmap and stickAdView, and the view is then
 * invalidated so the new bitmaps appear. Nothing happens when there is no current chapter or no
 * page at that index.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.PageLayout;

class BookViewDrawRunnable implements Runnable {
    final BookView bookView;

    BookViewDrawRunnable(BookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void run() {
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            TextChapter.PageInfo page = chapter.getPage(bookView.currentPageIndex);
            if (page != null) {
                PageLayout.getInstance().drawPage(bookView.book, page, bookView.currentCanvas, bookView.backgroundBitmap, bookView.stickAdView);
                PageLayout.getInstance().drawPage(bookView.book, page, bookView.nextCanvas, bookView.backgroundBitmap, bookView.stickAdView);
                bookView.invalidate();
            }
        }
    }
}
