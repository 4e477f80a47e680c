/*
 * Relays one request's lifecycle to the loader's data source. onStart and onFinish bracket the
 * request with onLoadStart and onLoadEnd. A result goes to onDataLoaded, tagged with the cacheType
 * given at construction, and a failure goes to onError.
 */
package com.alnedex.hmreader.common.base;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * Delivers one page of a ListDataLoader to its data source and moves the pager on.
 */
class ListCallback<T> extends ActionCallback<List<T>> {

    final ListDataLoader<T> loader;
    final int cacheType;

    ListCallback(ListDataLoader<T> loader, int cacheType) {
        this.loader = loader;
        this.cacheType = cacheType;
    }

    @Override
    public void onStart() {
        super.onStart();
        loader.dataSource.onLoadStart();
    }

    @Override
    public void onResponse(List<T> result) {
        // The pager moves on only for a delivered page and before the data source sees it; a
        // failure leaves the pager where it was.
        loader.pager.next();
        loader.dataSource.onDataLoaded(result, cacheType);
    }

    @Override
    public void onFailure(IflyException exception) {
        loader.dataSource.onError(exception);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        loader.dataSource.onLoadEnd();
    }
}
