/*
 * Receives the result of loading a book's audio chapter list and hands it to a
 * PlayerService.AudioChapterCallback. A non-empty list is stored on the service first, and a null
 * or empty list or a load error is reported as a failure.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;

import java.util.List;

class ChapterListLoadCallback implements AudioChapterListCallback {

    final PlayerService service;

    final PlayerService.AudioChapterCallback callback;

    ChapterListLoadCallback(PlayerService service, PlayerService.AudioChapterCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onChapterListLoadStart() {

    }

    @Override
    public void onChaptersLoaded(List<AudioChapter> chapters) {
        if (ListUtils.isEmpty(chapters)) {
            callback.onChaptersFailed();
        } else {
            // Stored before the callback runs, so callbacks that read service.audioChapters see
            // the new list.
            service.audioChapters = chapters;
            // Only fills an unset count. Example: a count of 0 with 40 loaded chapters becomes 40,
            // while an existing 38 is kept.
            if (service.book.getAudioLatestChapterCount() == 0) {
                service.book.setAudioLatestChapterCount(chapters.size());
            }
            callback.onChaptersReady(service.audioChapters);
        }
    }

    @Override
    public void onChapterListError(IflyException e) {
        callback.onChaptersFailed();
    }

    @Override
    public void onChapterListLoadEnd() {

    }
}
