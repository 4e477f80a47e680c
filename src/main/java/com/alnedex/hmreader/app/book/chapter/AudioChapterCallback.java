/*
 * Relays the outcome of one audio chapter fetch to the view that an AudioChapterLoader holds
 * through a weak reference, stamping the requested book id onto the chapter before handing it
 * over. Each callback first checks that the reference and its target are still alive, so a view
 * that has been collected receives nothing.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;

class AudioChapterCallback extends ActionCallback<AudioChapter> {

    final AudioChapterLoader owner;
    final String bookId;

    AudioChapterCallback(AudioChapterLoader presenter, String bookId){
        this.owner = presenter;
        this.bookId = bookId;
    }


    @Override
    public void onResponse(AudioChapter object) {
        AudioChapter chapter = object;
        handleChapter(chapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onPlayStart();
        }
    }

    /**
     * Called from onResponse; a null chapter is still passed to onChapterReady, only without a
     * book id set.
     */
    public void handleChapter(AudioChapter chapter) {
        if(chapter != null){
            chapter.setBookId(bookId);
        }
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onChapterReady(chapter);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onPlayError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onPlayEnd();
        }
    }

}
