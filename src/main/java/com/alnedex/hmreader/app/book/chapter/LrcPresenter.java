/*
 * Starts a lyric load for one audio chapter, creating a new AudioLrcLoader for each call and
 * passing a same-package LrcCallback that reports to the weakly held view.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.model.AudioLrcLoader;

import java.lang.ref.WeakReference;

public class LrcPresenter {

    WeakReference<com.alnedex.hmreader.app.book.callback.LrcCallback> viewRef;

    public LrcPresenter(com.alnedex.hmreader.app.book.callback.LrcCallback viewRef){
        this.viewRef = new WeakReference<com.alnedex.hmreader.app.book.callback.LrcCallback>(viewRef);
    }

    public void loadLrc(AudioChapter audioChapter) {
        AudioLrcLoader audioLrcLoader = new AudioLrcLoader();
        audioLrcLoader.loadLrc(audioChapter, new LrcCallback(this));
    }
}
