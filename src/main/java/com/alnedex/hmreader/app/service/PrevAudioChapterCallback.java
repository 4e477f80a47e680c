package com.alnedex.hmreader.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

/**
 * Completes a switch to the previous audio chapter with the loaded list; when there is none, the
 * UI is told as in text mode.
 */
class PrevAudioChapterCallback implements PlayerService.AudioChapterCallback {

    final PlayerService service;

    PrevAudioChapterCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onChaptersReady(List<AudioChapter> loadedChapters) {
        // A switch that does not happen is reported the same way as a list that failed to load.
        if (!service.switchAudioChapter(loadedChapters, false)) {
            onChaptersFailed();
        }
    }

    @Override
    public void onChaptersFailed() {
        // This is a local broadcast, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("action.no.prev.chapter"));
    }
}
