/*
 * Writes a loaded chapter's HTML text to local storage on a background thread, using the book id
 * and chapter index held by the ChapterContentCallback that started it. The encoded text goes to
 * either the shelf cache or the temporary cache, chosen by whether the book is on the shelf.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.os.AsyncTask;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.BookManager;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.StringEncoder;

class ChapterCacheTask extends AsyncTask<Void, Void, Void> {

    final ChapterContentCallback callback;
    final TextChapter chapter;

    ChapterCacheTask(ChapterContentCallback callback, TextChapter chapter) {
        this.callback = callback;
        this.chapter = chapter;
    }

    // writes the chapter text to the book's cache when the book is saved, otherwise to the temporary cache
    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Blank text is skipped, so empty chapters are never written to either cache.
            if (!StringUtils.isBlank(chapter.htmlText())) {
                if (BookManager.getInstance().isInShelf(callback.bookId)) {
                    boolean chapterCached = ChapterFileStore.getInstance().isChapterCached(callback.bookId, callback.chapterIndex);
                    // An existing cached file is left as it is, so repeated loads of the same
                    // chapter write it only once.
                    if (!chapterCached) {
                        FileUtils.writeDataToFile(ChapterFileStore.getInstance().getChapterCachePath(callback.bookId, callback.chapterIndex), StringEncoder.encode(chapter.htmlText()));
                    }
                } else {
                    boolean chapterTempCached = ChapterFileStore.getInstance().isChapterTempCached(callback.bookId, callback.chapterIndex);
                    if (!chapterTempCached) {
                        FileUtils.writeDataToFile(ChapterFileStore.getInstance().getChapterTempPath(callback.bookId, callback.chapterIndex), StringEncoder.encode(chapter.htmlText()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
