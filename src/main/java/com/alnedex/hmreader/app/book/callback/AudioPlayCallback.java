/*
 * Hooks for audio playback of an AudioChapter: the chapter being ready, playback start and end,
 * and playback errors.
 */
package com.alnedex.hmreader.app.book.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;

public interface AudioPlayCallback {

    void onChapterReady(AudioChapter chapter);

    void onPlayStart();

    void onPlayEnd();

    void onPlayError(IflyException exception);
}
