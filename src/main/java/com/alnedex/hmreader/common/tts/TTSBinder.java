/*
 * Adapts the generic PlayerBinder controls to the TTSService it was built with, keeping no state
 * of its own: play goes to resume, next to skipToNext, previous to playPrevious and stop to
 * finish.
 */
package com.alnedex.hmreader.common.tts;

import com.alnedex.hmreader.common.media.binder.PlayerBinder;

/**
 * TTSService's binder: each control is passed on to the service.
 */
class TTSBinder extends PlayerBinder {

    final TTSService service;

    TTSBinder(TTSService service) {
        this.service = service;
    }

    @Override
    public void play() {
        service.resume();
    }

    @Override
    public void pause() {
        service.pause();
    }

    @Override
    public void next() {
        service.skipToNext();
    }

    @Override
    public void previous() {
        service.playPrevious();
    }

    @Override
    public void seekToPercent(int percent) {
        service.seekToPercent(percent);
    }

    @Override
    public void stop() {
        service.finish();
    }
}
