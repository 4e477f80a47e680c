/*
 * Requests one chapter's content through BookApiClient, using the source id and name from the
 * weakly held view. The reply is routed to a ChapterContentCallback built from the request values.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.callback.TextChapterCallback;
import com.alnedex.hmreader.app.book.model.BookApiClient;

import java.lang.ref.WeakReference;

@Deprecated
public class ChapterContentPresenter {


    /**
     * Held weakly, so a pending request does not keep the view alive; the callback checks it
     * before each view call.
     */
    WeakReference<TextChapterCallback> viewRef;

    private BookApiClient chapterModel;

    public ChapterContentPresenter(TextChapterCallback view) {
        this.viewRef = new WeakReference<TextChapterCallback>(view);
        chapterModel = new BookApiClient();
    }


    public void loadChapter(int indexChapterId, boolean showProgress, boolean fromContentId, String action, int bookChapterId) {
        loadChapterWithCallback(indexChapterId, showProgress, fromContentId, action, bookChapterId, null);
    }


    public void loadChapterWithCallback(int indexChapterId, boolean showProgress, boolean fromContentId, String action, int bookChapterId, com.iflytek.lab.callback.AdditionCallback<TextChapter> callback) {
        // get() is called with no null check, so the view must still be alive when a load starts.
        String sourceId = viewRef.get().getSourceId();
        String sourceName = viewRef.get().getSourceName();
        chapterModel.loadChapter(sourceId, sourceName, indexChapterId, fromContentId, action, bookChapterId, new ChapterContentCallback(this, showProgress, sourceName, sourceId, indexChapterId, bookChapterId, callback, action, fromContentId));
    }


}
