/*
 * Loads one audio chapter for playback, preferring chapters already stored by BookManager over a
 * network fetch. If the book has any stored chapters, the chapter is read synchronously, and the
 * view gets start, then ready or error, then end, all on the calling thread. Otherwise, with no
 * network connection an error with code "2004" is sent. With a connection the repository fetch is
 * started, and AudioChapterCallback delivers its result to the same weakly held view.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.callback.AudioPlayCallback;
import com.alnedex.hmreader.app.book.model.AudioChapterRepository;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.cache.BookManager;

import java.lang.ref.WeakReference;

public class AudioChapterLoader {

    private AudioChapterRepository chapterModel;
    WeakReference<AudioPlayCallback> viewRef;

    public AudioChapterLoader(AudioPlayCallback view){
        viewRef = new WeakReference<>(view);
        chapterModel = new AudioChapterRepository();
    }

    public void loadAudioChapter(String bookId, int chapterId, float playOffset) {
        long countCachedChapters = BookManager.getInstance().countAudioChapters(bookId);
        // The check is per book, not per chapter: once any chapter of the book is stored, a
        // chapter that is not stored is never fetched from the network here.
        if(countCachedChapters > 0L){
            if(viewRef != null){
                AudioPlayCallback view = viewRef.get();
                if(view != null){
                    view.onPlayStart();
                    AudioChapter chapter = null;
                    IflyException e = null;
                    try {
                        chapter = BookManager.getInstance().readAudioChapter(bookId, chapterId, playOffset);
                        view.onChapterReady(chapter);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        e = IflyException.getException(e1);
                        view.onPlayError(e);
                    }
                    view.onPlayEnd();
                }
            }
        } else {

            if (!IflyHelper.isConnectNetwork(HMApp.getApp().getApplicationContext())) {
                IflyException e = new IflyException("2004", "");
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onPlayError(e);
                }
            } else {
                // chapterId and playOffset are added as a float before conversion, so chapter 3
                // with offset 0.5 is sent as "3.5", and with offset 0 as "3.0".
                chapterModel.fetchAudioChapter(String.valueOf(chapterId + playOffset), bookId, new AudioChapterCallback(this, bookId));
            }
        }
    }

}
