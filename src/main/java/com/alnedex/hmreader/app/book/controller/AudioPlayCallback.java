/*
 * Holds everything needed to start an audio chapter. Once a dialog reports its result, it starts
 * playback through the player service and then updates the controller's player view to match.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.DialogHelper;

import java.util.List;

/**
 * 语音章节播放回调
 */
class AudioPlayCallback implements DialogHelper.DialogResultCallback {

    final BookReadController controller;
    final PlayerService playerService;
    final Book book;
    final List<TextChapterInfo> textChapters;
    final AudioChapter audioChapter;
    final List<AudioChapter> audioChapters;
    final long progress;

    AudioPlayCallback(BookReadController controller, PlayerService playerService, Book book, List<TextChapterInfo> textChapters,
                      AudioChapter audioChapter, List<AudioChapter> audioChapters, long progress) {
        this.controller = controller;
        this.playerService = playerService;
        this.book = book;
        this.textChapters = textChapters;
        this.audioChapter = audioChapter;
        this.audioChapters = audioChapters;
        this.progress = progress;
    }

    @Override
    public void onResult(boolean cached) {
        // The dialog's cached flag is passed to the service and also chooses which view update
        // runs below.
        playerService.playAudio(book, textChapters, audioChapter, audioChapters, progress, cached);
        // When cached is true the view only shows the playing state; otherwise it redraws the play
        // state and the progress.
        if (cached) {
            controller.playerView.showPlaying();
        } else {
            controller.playerView.showPlayState();
            controller.playerView.refreshProgress();
        }
    }
}
