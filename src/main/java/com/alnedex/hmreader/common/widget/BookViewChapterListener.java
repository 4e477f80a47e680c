/*
 * Reacts to a finished chapter load: it resets the BookView's currentPageIndex to 0, then hands
 * the chapter and its isNextChapter flag to addChapter.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;

class BookViewChapterListener implements ChapterLoadListener {
    final BookView bookView;

    BookViewChapterListener(BookView bookView) {
        this.bookView = bookView;
    }

    @Override
    public void onChapterLoaded(TextChapter chapter, boolean isNextChapter) {
        bookView.currentPageIndex = 0;
        bookView.addChapter(chapter, isNextChapter);
    }
}
