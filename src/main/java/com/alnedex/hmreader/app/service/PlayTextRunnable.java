/*
 * Holds the exact arguments of a playText call so it can run later, once the voice config is
 * ready. run passes them back to the service unchanged.
 */
package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * Replays a playText call that had to wait for the voice config, with the same arguments.
 */
class PlayTextRunnable implements Runnable {

    /**
     * The constructor assigns these directly, so the lists are the caller's own references. Later
     * changes to them show up when run executes.
     */
    final PlayerService service;
    final Book book;
    final List<TextChapterInfo> chapterInfos;
    final List<AudioChapter> audioChapters;
    final TextChapter chapter;
    final int index;
    /**
     * Passed through unchanged as playText's last argument.
     */
    final boolean play;

    PlayTextRunnable(PlayerService service, Book book, List<TextChapterInfo> chapterInfos,
                     List<AudioChapter> audioChapters, TextChapter chapter, int index, boolean play) {
        this.service = service;
        this.book = book;
        this.chapterInfos = chapterInfos;
        this.audioChapters = audioChapters;
        this.chapter = chapter;
        this.index = index;
        this.play = play;
    }

    @Override
    public void run() {
        // Calls the same entry point again; by now the config is loaded, so this call does not
        // have to wait again.
        service.playText(book, chapterInfos, audioChapters, chapter, index, play);
    }
}
