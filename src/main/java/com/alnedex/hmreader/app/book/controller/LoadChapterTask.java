/*
 * Runnable that fetches one chapter through TextChapterCache, carrying every argument
 * ChapterNavCallback received so the load and pay callbacks can reach them. Running it installs a
 * fresh ChapterLoadCallback as the controller's loaderListener. It then either starts the load or,
 * for an unpaid current chapter of a Vt9 book with pay prompts not skipped, opens the pay screen
 * and leaves the load to PayResultCallback.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.mine.controller.MineNavigator;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

class LoadChapterTask implements Runnable {
    final boolean isCurrentChapter;
    final ChapterLoadListener chapterView;
    final int position;
    final Book book;
    final String loadTag;
    final int chapterId;
    final ChapterNavCallback navCallback;

    LoadChapterTask(ChapterNavCallback navCallback, boolean isCurrentChapter, ChapterLoadListener chapterView, int position, Book book, String loadTag, int chapterId) {
        this.navCallback = navCallback;
        this.isCurrentChapter = isCurrentChapter;
        this.chapterView = chapterView;
        this.position = position;
        this.book = book;
        this.loadTag = loadTag;
        this.chapterId = chapterId;
    }

    @Override
    public void run() {
        final TextChapterCache fetcher = TextChapterCache.getInstance(navCallback.controller);
        // The listener is stored on the controller because PayResultCallback later reads it from
        // there; each run replaces it.
        navCallback.controller.loaderListener = new ChapterLoadCallback(this);

        TextChapterInfo chapterInfo = navCallback.getChapterInfoById(book, chapterId);
        if (chapterInfo != null && book.isVt9Book()) {
            if (chapterInfo.isUnpaid()) {
                if (isCurrentChapter && !UserSession.skipPayPrompt) {
                    MineNavigator.startForResult(navCallback.controller, navCallback.controller, new PayResultCallback(this, fetcher));
                    return;
                }
            }
        }
        fetcher.loadChapter(book.getBookId(), book.getContentId(), chapterId, book.isVt9Book(), "", position, navCallback.controller.loaderListener);
    }
}
