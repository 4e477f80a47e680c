/*
 * Handles a text chapter fetched from the server for TextChapterCache. On a response it fills in
 * the ids and index the request was made with. It then asks the listener to place an order when
 * the chapter has an order URL or blank content; otherwise it saves the chapter to file in the
 * background, puts it in the memory cache and notifies every listener still waiting under the
 * cache key. On failure it reports a locked chapter for code "6004" outside downloads and a load
 * error otherwise, and sends exceptions that carry a cause to ExceptionHandler.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.ref.WeakReference;
import java.util.List;

class ChapterFetchCallback extends ActionCallback<TextChapter> {

    final TextChapterCache cache;
    final TextChapterCache.ChapterLoadListener listener;
    final int chapterId;
    final String contentId;
    final String bookId;
    final int chapterIndex;
    /**
     * Key of the form bookId:chapterIndex under which waiting listeners are registered in
     * TextChapterCache.listeners.
     */
    final String cacheKey;
    final String source;

    ChapterFetchCallback(TextChapterCache cache, TextChapterCache.ChapterLoadListener listener, int chapterId, String contentId, String bookId, int chapterIndex, String key, String from){
        this.cache = cache;
        this.listener = listener;
        this.chapterId = chapterId;
        this.contentId = contentId;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.cacheKey = key;
        this.source = from;
    }


    @Override
    public void onResponse(TextChapter object) {
        TextChapter chapter = object;
        onChapterReceived(chapter);
    }

    @Override
    public void onStart() {
        if(listener != null) {
            listener.onLoadStart();
        }
    }

    public void onChapterReceived(TextChapter chapter) {
        // The server copy is overwritten with the requested ids, so later caching and file paths
        // use the caller's chapterId and chapterIndex.
        chapter.setChapterId(chapterId);
        chapter.setContentId(contentId);
        chapter.setBookId(bookId);
        chapter.setChapterIndex(String.valueOf(chapterIndex));
        if(!StringUtils.isBlank(chapter.getOrderUrl())){
            if(listener != null){
                listener.onOrderRequired(chapter);
            }
        } else {
            if (!StringUtils.isBlank(chapter.content())) {
                // The file write runs on an AsyncTask, and the id enters the saved set only after
                // it succeeds; the memory cache is updated right away.
                cache.new SaveChapterTask().execute(chapter);
                cache.cacheChapter(chapter);

                // The listener passed to this callback is notified here only if it is still
                // registered under the key; a non-empty list is removed afterwards so each waiter
                // is notified once.
                List<WeakReference<TextChapterCache.ChapterLoadListener>> list = cache.listeners.get(cacheKey);
                if(!ListUtils.isEmpty(list)){
                    for(WeakReference<TextChapterCache.ChapterLoadListener> weakReference : list){
                        TextChapterCache.ChapterLoadListener listener = weakReference.get();
                        if(listener != null){
                            listener.onChapterLoaded(chapter);
                        }
                    }
                    cache.listeners.remove(cacheKey);
                }

            } else if (listener != null) {
                listener.onOrderRequired(chapter);
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if(e == null){
            if(listener != null){
                listener.onLoadError(null);
            }
        } else {
            // Code "6004" becomes a placeholder chapter with empty text carrying the ids and the
            // code, passed to onChapterLocked; a request whose source is "download" gets
            // onLoadError instead.
            if (!("download".equals(source)) && "6004".equals(e.getCode())) {
                if (listener != null) {
                    TextChapter textChapter = new TextChapter("");
                    textChapter.setBookId(bookId);
                    textChapter.setContentId(contentId);
                    textChapter.setCode(e.getCode());
                    textChapter.setChapterId(chapterId);
                    listener.onChapterLocked(textChapter);
                }
            } else if (listener != null) {
                listener.onLoadError(e);
            }
            // Only failures that wrap an underlying exception are reported, with the book and
            // chapter ids prepended as the message.
            if(e.getException() != null){
                String stack = "[LOAD_CHAPTER_ERROR]加载信息错误 bookId = " + bookId + "chapterId =" + chapterId + "\n";
                ExceptionHandler.report("error.screen.blank", new Exception(stack, e.getException()));
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if(listener != null) {
            listener.onLoadFinish();
        }
    }
}
