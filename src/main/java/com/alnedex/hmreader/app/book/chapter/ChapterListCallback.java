/*
 * Turns a fetched chapter catalog into a linked, numbered list. Each entry gets the book's id, its
 * VT9 flag, a 1-based index and the ids of its neighbours. The list is then stored through
 * TextChapterInfoHelper and handed to the presenter's view if the view is still alive. Lifecycle
 * events map to the view's load-start, error and load-end calls.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.cache.TextChapterInfoHelper;

import java.util.List;

class ChapterListCallback extends ActionCallback<List<TextChapterInfo>> {

    final ChapterListPresenter presenter;

    final Book book;

    ChapterListCallback(ChapterListPresenter presenter, Book book) {
        this.presenter = presenter;
        this.book = book;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onChapterInfosLoadStart();
        }
    }

    @Override
    public void onResponse(List<TextChapterInfo> obj) {
        List<TextChapterInfo> infos = obj;
        handleChapterList(infos);
    }

    public void handleChapterList(List<TextChapterInfo> infos) {
        // Expects a non-null list; an empty one is saved and reported as it is.
        for (int i = 0; i < infos.size(); i++) {
            TextChapterInfo info = infos.get(i);
            info.setBookId(book.getBookId());
            info.setVT9(book.isVt9Book());
            info.setChapterIndex(String.valueOf(i + 1));
            try {
                // Both ends of the chain use -1: for three chapters with ids 10, 20 and 30, the
                // previous ids become -1, 10, 20 and the next ids 20, 30, -1.
                if (i == 0) {
                    info.setPreChapterId(String.valueOf(-1));
                } else if (infos.get(i - 1) != null) {
                    info.setPreChapterId(String.valueOf(infos.get(i - 1).getChapterId()));
                }
            } catch (Exception e) {
                info.setPreChapterId(String.valueOf(-1));
                e.printStackTrace();
            }

            try {
                if (i == infos.size() - 1) {
                    info.setNextChapterId(String.valueOf(-1));
                } else if (infos.get(i + 1) != null) {
                    info.setNextChapterId(String.valueOf(infos.get(i + 1).getChapterId()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                info.setNextChapterId(String.valueOf(-1));
            }
        }
        // Stored even when the view is gone, so a later load can read this list from storage.
        TextChapterInfoHelper.getInstance().saveChapters(infos);

        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onChapterInfosLoaded(infos);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onChapterInfosError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onChapterInfosLoadEnd();
        }
    }

}
