/*
 * Reports a font-list request to the presenter's weakly held view and stores the raw response
 * through the presenter's FontListLoader. The start, list, error and end events each reach the
 * view only while it is alive.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Font;

import java.util.List;

class FontCallback extends ActionCallback<List<Font>> {

    final FontPresenter presenter;

    FontCallback(FontPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLoadStart();
        }
    }

    @Override
    public void onResponse(List<Font> obj) {
        List<Font> list = obj;
        handleFonts(list);
    }

    @Override
    public void onRawResponse(String response) {
        super.onRawResponse(response);
        // The raw text is saved before any view check, so the cache is written even when no view
        // is left to show the list.
        presenter.model.saveFontCache(response);
    }

    public void handleFonts(List<Font> fontList) {
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onFontsLoaded(fontList);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLoadEnd();
        }
    }
}
