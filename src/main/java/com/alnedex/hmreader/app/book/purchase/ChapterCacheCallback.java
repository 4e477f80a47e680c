/*
 * Listens to one TextChapterCache load for ChapterBuyer. Only the order-required event does
 * anything, and only when auto-caching was granted; then the chapter is paid for. Start, loaded,
 * locked, error and finish events are ignored.
 */
package com.alnedex.hmreader.app.book.purchase;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;

class ChapterCacheCallback implements TextChapterCache.ChapterLoadListener{
    final ChapterBuyer owner;
    final boolean autoCache;
    final TextChapterInfo chapterInfo;

    ChapterCacheCallback(ChapterBuyer owner, boolean autoCache, TextChapterInfo chapterInfo) {
        this.owner = owner;
        this.autoCache = autoCache;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {

    }

    @Override
    public void onOrderRequired(TextChapter chapter) {
        //自动缓存开启，开始购买
        if (autoCache) {
            // Passes the chapter from the cache together with the original info, from which
            // payForChapter reads the id and index.
            owner.payForChapter(chapterInfo, chapter);
        }
    }

    @Override
    public void onChapterLocked(TextChapter chapter) {

    }

    @Override
    public void onLoadError(IflyException exception) {

    }

    @Override
    public void onLoadFinish() {

    }
}
