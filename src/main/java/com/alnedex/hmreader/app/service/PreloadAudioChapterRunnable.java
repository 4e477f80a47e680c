package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.AudioLrcLoader;

/**
 * Fetches the lyrics of the next audio chapter into the local cache, so they show at once when
 * that chapter starts; the audio itself is streamed by the player.
 */
class PreloadAudioChapterRunnable implements Runnable {

    final PlayerService service;

    final Book book;

    final AudioChapter chapter;

    PreloadAudioChapterRunnable(PlayerService service, Book book, AudioChapter chapter) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        // No callback is passed, so the only effect is the cache fill. Success or failure reaches
        // no one here.
        new AudioLrcLoader().loadLrc(chapter, null);
    }
}
