/*
 * Receives one text chapter requested by loadTextForLrc and keeps the lrc chain going. On success
 * it hands the chapter to LrcChapterPoster on the main thread, which stores it and requests the
 * next index. An error ends the chain with onAudioTextFailed, and locked or order-required
 * chapters produce no event, so the chain stops there.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

class TextForLrcCallback implements TextChapterCache.ChapterLoadListener {

    final BookChapterLoader loader;
    final AudioLrc lrc;
    final AudioChapter audioChapter;
    final List<TextChapterInfo> chapterInfos;
    final int chapterIndex;

    TextForLrcCallback(BookChapterLoader loader, AudioLrc lrc, AudioChapter audioChapter, List<TextChapterInfo> chapterInfos, int chapterIndex) {
        this.loader = loader;
        this.lrc = lrc;
        this.audioChapter = audioChapter;
        this.chapterInfos = chapterInfos;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        // Only a callback still listed in pendingTasks proceeds, and it unlists itself, so a
        // repeated result is ignored.
        if (loader.pendingTasks.contains(this)) {
            loader.pendingTasks.remove(this);
        } else {
            return;
        }

        // A missing chapter, a cleared collection or a missing lrc stops the chain silently.
        if (textChapter == null || loader.textChapters == null || lrc == null) {
            Log.d("jdoe", "为lrc加载textchapter失败1");
            return;
        }
        loader.mainHandler.post(new LrcChapterPoster(this, textChapter));
    }

    @Override
    public void onChapterLocked(TextChapter textChapter) {
    }

    @Override
    public void onOrderRequired(TextChapter textChapter) {
    }

    @Override
    public void onLoadError(IflyException error) {
        Log.d("jdoe", "为lrc加载textchapter失败2: " + error);
        // Unlisting here means a late success for the same request is ignored.
        loader.pendingTasks.remove(this);
        if (loader.audioListener != null) {
            loader.audioListener.onAudioTextFailed(loader, audioChapter, lrc, error);
        }
    }

    @Override
    public void onLoadFinish() {

    }

}
