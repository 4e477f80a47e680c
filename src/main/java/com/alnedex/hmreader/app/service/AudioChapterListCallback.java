/*
 * Bridges an audio chapter list result back into the service. A ready list is applied only while a
 * load is pending, and the service's failure handling runs when switching fails or loading fails.
 */
package com.alnedex.hmreader.app.service;

import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

class AudioChapterListCallback implements PlayerService.AudioChapterCallback {

    final PlayerService service;

    AudioChapterListCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onChaptersReady(List<AudioChapter> loadedChapters) {
        // With no pending load a ready list is ignored. A false return from trySwitchChapters is
        // treated like a load failure.
        if (service.pendingLoad != null && !service.trySwitchChapters(loadedChapters, true)) {
            service.handleChapterLoadFailure();
        }
    }

    @Override
    public void onChaptersFailed() {
        service.handleChapterLoadFailure();
    }
}
