/*
 * Records text-to-speech progress for a book and saves it to both the book info store and the read
 * record store. The offset is captured when the task is created, but the chapter is read from
 * service.textChapter when the task runs.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.config.ReadRecordStore;

class SaveTtsReadStateTask implements Runnable {

    final PlayerService service;

    final Book book;

    final int textChapterOffset;

    SaveTtsReadStateTask(PlayerService service, Book book, int textChapterOffset) {
        this.service = service;
        this.book = book;
        this.textChapterOffset = textChapterOffset;
    }

    @Override
    public void run() {
        book.setReadType(Book.BOOK_READ_TYPE_TTS);
        book.setReadTextChapterOffset(textChapterOffset);
        // An index that cannot be parsed is stored as -1.
        book.setReadTextChapterId(NumberUtils.parseInt(service.textChapter.getChapterIndex(), -1));
        // TTS has no audio position, so any earlier listen time is reset.
        book.setListenTime(0L);
        // The text chapter's id is stored in the audio chapter field for TTS progress.
        book.setListenAudioChapterId(service.textChapter.getChapterId());
        book.setLastReadTime(System.currentTimeMillis());

        BookInfoStore.getInstance().saveAudioProgress(book);
        ReadRecordStore.getInstance().update(book);
    }
}
