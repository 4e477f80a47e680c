package com.alnedex.hmreader.common.media;

import android.os.Binder;

/**
 * The controls AudioService offers to a bound client; Stub is the binder that carries them.
 */
public interface IAudioService {

    void resumeOrPlay();

    void prepareOrResume();

    void pausePlayback();

    void togglePlayback();

    void seekToPercent(int percent);

    void finishService();

    void skipToPrevious();

    void playNextByUser();

    void loadChapterContent(int chapterId);

    /**
     * Stub adds no methods. A subclass such as AudioBinder implements each control.
     */
    abstract class Stub extends Binder implements IAudioService {
    }
}
