/*
 * Bridges audio player view actions to the controller: the controller action exits the reader,
 * opening the text reader switches modes, and play updates the controller's position and then
 * reloads the book.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;

class ReaderMediaCallback implements AudioPlayerView.PlayerControllerListener {

    final BookReadController controller;

    ReaderMediaCallback(BookReadController controller) {
        this.controller = controller;
    }

    @Override
    public void onControllerAction() {
        controller.exitReader();
    }

    @Override
    public void onOpenTextReader() {
        controller.switchToTextMode();
    }

    @Override
    public void onPlay(String chapterIndex, int humanId, int[] offset, boolean isAutomatic) {
        // Invalid chapter indexes and a null offset keep the previous values; only offset[0] is
        // used.
        if (TextChapter.isValidChapterIndex(chapterIndex)) {
            controller.chapterIndex = chapterIndex;
        }
        if (offset != null) {
            controller.chapterOffset = offset[0];
        }
        controller.listenTime = humanId;
        controller.loadBook(true, isAutomatic);
    }
}
