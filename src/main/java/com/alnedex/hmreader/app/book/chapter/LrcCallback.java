/*
 * Delivers lyric-loading events for one AudioLrcLoader request to the presenter's weakly held
 * view: load start, the parsed lyrics or the error, and load end. When the view is gone, each
 * event is written to the debug log instead of being delivered.
 */
package com.alnedex.hmreader.app.book.chapter;

import android.util.Log;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioLrc;

class LrcCallback extends ActionCallback<AudioLrc> {

    final LrcPresenter presenter;

    LrcCallback(LrcPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLrcLoadStart();
        } else {
            Log.d("xxx", "LrcPresenter->onStart: 没有观察者");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLrcLoadEnd();
        } else {
            Log.d("xxx", "LrcPresenter->onFinish: 没有观察者");
        }
    }

    @Override
    public void onResponse(AudioLrc obj) {
        AudioLrc lrc = obj;
        handleLrc(lrc);
    }

    /**
     * The lyrics go to the view as received, null included, since only the view is checked.
     */
    public void handleLrc(AudioLrc lrc) {
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLrcLoaded(lrc);
        } else {
            Log.d("xxx", "LrcPresenter->onResponse: 没有观察者");
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (presenter.viewRef != null && presenter.viewRef.get() != null) {
            presenter.viewRef.get().onLrcError(e);
        } else {
            Log.d("xxx", "LrcPresenter->onFailure: 没有观察者");
        }
    }

}
