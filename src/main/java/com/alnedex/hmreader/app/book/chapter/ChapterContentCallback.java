/*
 * Receives one chapter-content request's events and passes them to the presenter's weakly held
 * view, and optionally to an extra AdditionCallback. A parsed chapter is stamped with the
 * request's ids, shown, and cached in the background by ChapterCacheTask, then handed to the extra
 * callback. The raw JSON is also inspected for return codes 6004 and 6006, so the view can get a
 * placeholder chapter carrying that code, except for download requests. Progress start and finish
 * reach the view only when showProgress is set.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.callback.AdditionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.TextChapterCallback;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.json.JSONObject;

class ChapterContentCallback extends ActionCallback<TextChapter> {

    final ChapterContentPresenter presenter;

    /**
     * When false, onStart and onFinish skip the view, so background loads show no progress.
     */
    final boolean showProgress;

    final String contentId;
    final String bookId;
    final int chapterId;
    final int chapterIndex;
    final AdditionCallback callback;

    final String action;
    /**
     * Picks which id becomes the placeholder chapter's book id for code 6004: contentId when true,
     * bookId otherwise.
     */
    final boolean fromContentId;

    ChapterContentCallback(ChapterContentPresenter presenter, boolean showProgress, String contentId, String bookId, int chapterId, int chapterIndex, AdditionCallback callback, String action, boolean fromContentId) {
        this.presenter = presenter;
        this.showProgress = showProgress;
        this.contentId = contentId;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.callback = callback;
        this.action = action;
        this.fromContentId = fromContentId;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showProgress && presenter.viewRef != null) {
            TextChapterCallback callback = presenter.viewRef.get();
            if (callback != null) {
                callback.onStart();
            }
        }
    }


    @Override
    public void onResponse(TextChapter obj) {
        TextChapter chapter = obj;
        handleChapter(chapter);
    }

    public void handleChapter(TextChapter chapter) {
        // A null chapter ends handling here, so neither the view, the cache nor the extra callback
        // hears of it.
        if (chapter == null) return;
        chapter.setContentId(contentId);
        chapter.setBookId(bookId);
        chapter.setChapterId(chapterId);
        // Stored as a string, so index 3 becomes "3".
        chapter.setChapterIndex(String.valueOf(chapterIndex));
        if (presenter.viewRef != null) {
            TextChapterCallback callback = presenter.viewRef.get();
            if (callback != null) {
                callback.onChapterLoaded(chapter);
            }
        }
        // Caching starts after the view has the chapter and runs on an AsyncTask, so the disk
        // write does not hold up display; ChapterCacheTask reads bookId and chapterIndex from this
        // callback.
        new ChapterCacheTask(this, chapter).execute();
        if (this.callback != null) {
            this.callback.callback(chapter);
        }
    }

    @Override
    public void onRawResponse(String response) {
        super.onRawResponse(response);
        try {
            JSONObject object = new JSONObject(response);
            String returnCode = object.optString("returnCode");
            // Download requests get no placeholder chapters, whatever the code.
            if (!"download".equals(action)) {
                if ("6004".equals(returnCode)) {
                    // The placeholder carries empty text plus the return code and ids, but no
                    // chapter index.
                    TextChapter chapter = new TextChapter("");
                    if (chapter != null) {

                        if (fromContentId) {
                            chapter.setBookId(contentId);
                        } else {
                            chapter.setBookId(bookId);
                        }
                        chapter.setCode(returnCode);
                        chapter.setChapterId(chapterId);
                        if (presenter.viewRef != null) {
                            TextChapterCallback callback = presenter.viewRef.get();
                            if (callback != null) {
                                callback.onChapterLoaded(chapter);
                            }
                        }
                    }
                } else if ("6006".equals(returnCode)) {
                    TextChapter chapter = new TextChapter("");
                    chapter.setContentId(contentId);
                    chapter.setBookId(bookId);
                    chapter.setChapterIndex(String.valueOf(chapterIndex));
                    // The stored chapter info is looked up by book id and chapter id; when none is
                    // found or its fee type is not "1", code 6006 leads to no view call at all.
                    TextChapterInfo info = TextChapterInfoHelper.getInstance().queryChapter(bookId, fromContentId, chapterId);
                    chapter.setChapterId(chapterId);
                    // for a chapter stored with fee type "1", 6006 is reported as 6004
                    if (info != null && "1".equals(info.getFeeType())) {
                        chapter.setCode("6004");
                        if (presenter.viewRef != null) {
                            TextChapterCallback callback = presenter.viewRef.get();
                            if (callback != null) {
                                callback.onChapterLoaded(chapter);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.viewRef != null) {
            TextChapterCallback callback = presenter.viewRef.get();
            if (callback != null) {
                callback.onError(e);
            }
        }
        // Only failures that wrap an underlying exception are reported, tagged with the book id
        // and chapter index; the view gets onError either way.
        if (e != null && e.getException() != null) {
            String msg = "[LOAD_CHAPTER_ERROR]" + "加载信息错误 bookId = " + bookId + ", chapterId =" + chapterIndex + "\n";
            ExceptionHandler.report("LOAD_CHAPTER_ERROR", new Exception(msg, e.getException()));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (showProgress && presenter.viewRef != null) {
            TextChapterCallback callback = presenter.viewRef.get();
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

}
