/*
 * Runnable that writes one chapter's HTML text, encoded by StringEncoder, to the file that
 * ChapterFileStore assigns to that book and chapter index.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.storage.ChapterFileStore;
import com.alnedex.hmreader.common.util.StringEncoder;

import java.io.File;

class ChapterCacheWriter implements Runnable {

    final ChapterDownloadPresenter owner;
    final TextChapter chapter;
    final String bookId;

    ChapterCacheWriter(ChapterDownloadPresenter owner, TextChapter chapter, String bookId) {
        this.owner = owner;
        this.chapter = chapter;
        this.bookId = bookId;
    }

    public void run() {
        try {
            // Blank text and chapters already cached are skipped, so an existing file is not
            // rewritten. The chapter index string must parse as an int; otherwise the exception is
            // caught below and nothing is written.
            if (!(StringUtils.isBlank(chapter.htmlText()) || ChapterFileStore.getInstance().isChapterCached(bookId, Integer.parseInt(chapter.getChapterIndex())))) {
                int chapterIndex = Integer.parseInt(chapter.chapterIndex);
                File chapterSourceFile = ChapterFileStore.getInstance().getChapterFile(bookId, chapterIndex);
                byte[] originalBytes = StringEncoder.encode(chapter.htmlText());
                FileUtils.writeDataToFile(chapterSourceFile, originalBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
