/*
 * Posted by BookLoadListener through bookView.post once a chapter's text arrives, this installs
 * that chapter as the reader's current one: it clears the loading state, records the chapter,
 * refreshes progress text and bookmark state, adds the chapter to the view, jumps to the stored
 * offset, and shows the first-read guide when readType is 1.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;

class ApplyChapterTask implements Runnable {
    final BookLoadListener listener;
    final TextChapter chapter;

    ApplyChapterTask(BookLoadListener listener, TextChapter chapter) {
        this.listener = listener;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        listener.controller.bookView.setLoading(false);
        listener.controller.currentChapter = chapter;
        listener.controller.updateProgressText(listener.controller.chapterInfos, chapter, listener.controller.book.getReadTextChapterOffset());
        listener.controller.refreshBookmarkState();
        listener.controller.bookView.addChapter(chapter, true);
        // 跳转书籍指定章节指定偏移位置
        listener.controller.bookView.flipToOffset(chapter.getChapterId(), listener.controller.chapterOffset);
        if (listener.controller.readType == 1) {
            listener.controller.showFirstReadGuide();
        }
    }
}
