package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

/**
 * Completes a switch to the next audio chapter with the freshly loaded list; without a next audio
 * chapter, listening goes on with the text that follows the current audio chapter.
 */
class NextAudioChapterCallback implements PlayerService.AudioChapterCallback {

    final PlayerService service;

    NextAudioChapterCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onChaptersReady(List<AudioChapter> loadedChapters) {
        // Failure handling runs only when the switch could not be made.
        if (!service.switchAudioChapter(loadedChapters, true)) {
            service.loadEndChapter();
        }
    }

    @Override
    public void onChaptersFailed() {
        // A failed list load falls back to the text that follows, the same as having no next audio
        // chapter.
        service.loadEndChapter();
    }
}
