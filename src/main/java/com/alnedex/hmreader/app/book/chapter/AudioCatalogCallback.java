/*
 * Receives the audio chapter list for the loader's book. When no audio chapter count is stored
 * yet, it records the list size as that count, then passes the list to the loader's
 * AudioLoadListener.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.callback.AudioChapterListCallback;

import java.util.List;

class AudioCatalogCallback implements AudioChapterListCallback {

    final BookChapterLoader loader;

    AudioCatalogCallback(BookChapterLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onChapterListLoadStart() {

    }

    @Override
    public void onChapterListError(IflyException error) {

    }

    @Override
    public void onChaptersLoaded(List<AudioChapter> audioChapters) {
        // A null or empty list is ignored entirely: no count is written and no listener is called.
        boolean hasNull = ListUtils.isEmpty(audioChapters);
        if (!hasNull) {
            if (loader.book.getAudioLatestChapterCount() == 0) {
                loader.book.setAudioLatestChapterCount(audioChapters.size());
            }
            if (loader.audioListener != null) {
                loader.audioListener.onAudioCatalogLoaded(loader, audioChapters);
            }
        }
    }

    @Override
    public void onChapterListLoadEnd() {

    }

}
