/*
 * Passes audio loading results from a BookChapterLoader to the controller and its player view.
 * Each success callback first checks that the reporting loader is the one the controller holds
 * now: bookLoader when useFirst is set, audioLoader otherwise. Results from a replaced loader are
 * therefore dropped. Failures are only logged.
 */
package com.alnedex.hmreader.app.book.controller;

import android.util.Log;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader;

import java.util.List;

class AudioLoadListener implements BookChapterLoader.AudioLoadListener {
    private final BookReadController activity;
    /**
     * Chooses which controller loader field counts as current; the field is read again on each
     * callback, so a loader swapped in later is still recognised.
     */
    private final boolean useFirst;

    AudioLoadListener(BookReadController activity, boolean useFirst) {
        this.activity = activity;
        this.useFirst = useFirst;
    }

    @Override
    public void onAudioCatalogLoaded(BookChapterLoader loader, List<AudioChapter> audioChapters) {
        BookChapterLoader currentLoader = useFirst ? activity.bookLoader : activity.audioLoader;
        // Compares by identity, not equals, so only that exact loader instance passes.
        if (loader == currentLoader) {
            activity.audioChapters = audioChapters;
            activity.playerView.setAudioCatelog(activity.audioChapters);
        }
    }

    @Override
    public void onAudioLrcLoaded(BookChapterLoader loader, AudioChapter chapter, AudioLrc lrc) {
        BookChapterLoader currentLoader = useFirst ? activity.bookLoader : activity.audioLoader;
        if (loader == currentLoader) {
            Log.d("fgtian", "onLoadAudioLrcSuccess");
            // The chapter is stored on the controller before it and its lyrics are pushed to the
            // player.
            activity.audioChapter = chapter;
            activity.playerView.setAudioChapter(chapter);
            activity.playerView.setLrc(lrc);
        }
    }

    @Override
    public void onAudioLrcFailed(BookChapterLoader loader, IflyException e) {
        Log.d("fgtian", "onLoadAudioLrcFailed: " + e);
    }

    @Override
    public void onAudioTextLoaded(BookChapterLoader loader, AudioChapter chapter, AudioLrc lrc, List<TextChapter> textChapters) {
        BookChapterLoader currentLoader = useFirst ? activity.bookLoader : activity.audioLoader;
        if (loader == currentLoader) {
            activity.playerView.setTextChapters(textChapters);
        }
    }

    @Override
    public void onAudioTextFailed(BookChapterLoader loader, AudioChapter chapter, AudioLrc lrc, IflyException e) {
        Log.d("fgtian", "onLoadAudioTextFailed");
    }
}
