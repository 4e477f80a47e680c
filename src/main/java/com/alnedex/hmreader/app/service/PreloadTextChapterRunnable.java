/*
 * Warms the text chapter cache for one chapter by calling TextChapterCache.loadChapter with a null
 * listener. The result lands in the cache, and no one is told when it does.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;

/**
 * Loads the next text chapter into the chapter cache, with no listener, so that switching to it is
 * quick.
 */
class PreloadTextChapterRunnable implements Runnable {

    final PlayerService service;

    final Book book;

    final TextChapterInfo chapter;

    PreloadTextChapterRunnable(PlayerService service, Book book, TextChapterInfo chapter) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        // -1 is the fallback given to the parser, so any negative index, like a null book, means
        // no preload happens.
        int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (book != null && chapterIndex >= 0) {
            // The empty string and the null listener are passed as given; the cache works with no
            // one listening.
            TextChapterCache.getInstance(service).loadChapter(book.getBookId(), book.getContentId(),
                    chapter.getChapterId(), book.isVt9Book(), "", chapterIndex, null);
        }
    }
}
