/*
 * Records audio listening progress for a book and saves it to both the book info store and the
 * read record store. Run with the audio chapter and listen time captured when the task was
 * created.
 */
package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.BookInfoStore;
import com.alnedex.hmreader.common.config.ReadRecordStore;

class SaveAudioReadStateTask implements Runnable {

    final PlayerService service;

    final Book book;

    final AudioChapter chapter;

    final int listenTime;

    SaveAudioReadStateTask(PlayerService service, Book book, AudioChapter chapter, int listenTime) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
        this.listenTime = listenTime;
    }

    @Override
    public void run() {
        book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
        // The book is changed before either save, so both stores receive the same values.
        book.setListenAudioChapterId(chapter.getChapterId());
        book.setListenTime(listenTime);
        book.setLastReadTime(System.currentTimeMillis());
        // The text position follows the audio chapter's last text chapter, so switching back to
        // reading resumes after the audio that was heard.
        book.setReadTextChapterId(chapter.getEndTextChapterId());

        BookInfoStore.getInstance().saveAudioProgress(book);
        ReadRecordStore.getInstance().update(book);
    }
}
