/*
 * The binder a client of AudioService gets: every IAudioService call runs the method of the same
 * name on the one service given at construction, with its arguments unchanged and no state or
 * checks of its own.
 */
package com.alnedex.hmreader.common.media;

/**
 * AudioService's binder: each control is passed on to the service.
 */
class AudioBinder extends IAudioService.Stub {

    /**
     * Set once in the constructor; each control call reaches this instance directly, on the thread
     * that made the call.
     */
    final AudioService service;

    AudioBinder(AudioService service) {
        this.service = service;
    }

    @Override
    public void resumeOrPlay() {
        service.resumeOrPlay();
    }

    @Override
    public void prepareOrResume() {
        service.prepareOrResume();
    }

    @Override
    public void pausePlayback() {
        service.pausePlayback();
    }

    @Override
    public void togglePlayback() {
        service.togglePlayback();
    }

    @Override
    public void seekToPercent(int percent) {
        service.seekToPercent(percent);
    }

    @Override
    public void finishService() {
        service.finishService();
    }

    @Override
    public void skipToPrevious() {
        service.skipToPrevious();
    }

    @Override
    public void playNextByUser() {
        service.playNextByUser();
    }

    @Override
    public void loadChapterContent(int chapterId) {
        service.loadChapterContent(chapterId);
    }
}
