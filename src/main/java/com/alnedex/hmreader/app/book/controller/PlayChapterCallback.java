/*
 * Dialog result handler that asks PlayerService to play the stored chapter of the stored book,
 * forwarding the dialog's boolean as the auto-play flag.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.DialogHelper;

class PlayChapterCallback implements DialogHelper.DialogResultCallback {
    final BookReadController controller;
    final PlayerService playerService;
    final Book book;
    final TextChapter chapter;

    PlayChapterCallback(BookReadController controller, PlayerService playerService, Book book, TextChapter chapter) {
        this.controller = controller;
        this.playerService = playerService;
        this.book = book;
        this.chapter = chapter;
    }

    @Override
    public void onResult(boolean isAutoPlay) {
        playerService.playChapter(book, chapter, isAutoPlay);
    }
}
