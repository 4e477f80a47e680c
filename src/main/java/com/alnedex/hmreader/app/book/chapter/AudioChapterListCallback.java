/*
 * Receives the chapter list of an audio book for an AudioChapterChecker, tags every chapter with
 * the book's id, stores the list through BookManager and then shows it in the checker's weakly
 * held view. Start, error and end notices go to the same view, and each one is skipped when the
 * view is gone.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.cache.BookManager;

import java.util.List;

class AudioChapterListCallback extends ActionCallback<List<AudioChapter>> {

    final AudioChapterChecker owner;
    final Book book;

    AudioChapterListCallback(AudioChapterChecker presenter, Book book){
        this.owner = presenter;
        this.book = book;
    }

    @Override
    public void onResponse(List<AudioChapter> object) {
        List<AudioChapter> chapters = object;
        showChapters(chapters);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onChapterListLoadStart();
        }
    }

    public void showChapters(List<AudioChapter> chapters) {
        // A null or empty list is neither saved nor shown, so in that case the view gets only the
        // start and end notices.
        if(!ListUtils.isEmpty(chapters)){
            for(AudioChapter chapter : chapters){
                // Ids are set before saving so that both the stored and the shown chapters carry
                // this book's id.
                chapter.setBookId(book.getBookId());
            }
            BookManager.getInstance().saveAudioChapters(chapters);
            if(owner.viewRef != null && owner.viewRef.get() != null){
                owner.viewRef.get().onChaptersLoaded(chapters);
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onChapterListError(e);
        }
    }

    @Override
    public void onFinish() {
        if(owner.viewRef != null && owner.viewRef.get() != null){
            owner.viewRef.get().onChapterListLoadEnd();
        }
    }
}
