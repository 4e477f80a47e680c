/*
 * A Runnable that starts a text chapter on the player service and then brings the controller's
 * player view in line with the switched flag. The book, chapters, index and flag are fixed when
 * the task is built; only the player view is looked up on the controller when run executes.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.service.PlayerService;

import java.util.List;

/**
 * 播放TTS章节的Task
 */
class TextPlayTask implements Runnable {

    final BookReadController controller;
    final PlayerService playerService;
    final Book book;
    final List<TextChapterInfo> textChapters;
    final List<AudioChapter> audioChapters;
    final TextChapter textChapter;
    final int index;
    final boolean switched;

    TextPlayTask(BookReadController controller, PlayerService playerService, Book book, List<TextChapterInfo> textChapters,
                 List<AudioChapter> audioChapters, TextChapter textChapter, int index, boolean switched) {
        this.controller = controller;
        this.playerService = playerService;
        this.book = book;
        this.textChapters = textChapters;
        this.audioChapters = audioChapters;
        this.textChapter = textChapter;
        this.index = index;
        this.switched = switched;
    }

    @Override
    public void run() {
        // The switched flag goes to playText and also chooses the view update below.
        playerService.playText(book, textChapters, audioChapters, textChapter, index, switched);
        // A switched run only shows the playing state; otherwise the play state and the progress
        // are redrawn.
        if (switched) {
            controller.playerView.showPlaying();
        } else {
            controller.playerView.showPlayState();
            controller.playerView.refreshProgress();
        }
    }
}
