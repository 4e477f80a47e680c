/*
 * List predicate that matches TextChapterInfo items whose chapter id equals the id given at
 * construction.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ChapterIdMatcher implements ListUtils.Check {
    private final BookReadController activity;
    private final int chapterId;

    ChapterIdMatcher(BookReadController activity, int chapterId) {
        this.activity = activity;
        this.chapterId = chapterId;
    }

    @Override
    public boolean check(Object item, int index) {
        // The cast is unchecked, so the list must hold TextChapterInfo items; null items never
        // match.
        return matchesChapter((TextChapterInfo) item, index);
    }

    public boolean matchesChapter(TextChapterInfo item, int index) {
        return item != null && item.getChapterId() == chapterId;
    }
}
