package com.alnedex.hmreader.common.base;

import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * The lifecycle of a load as a view sees it; list loaders (ListDataLoader) also hand it their
 * pages and read from it which cache the page goes to.
 */
public interface BaseCallback<T> {

    /**
     * The value a callback returns from getCacheType when its pages go to no cache.
     */
    int CACHE_NONE = 0;

    void onLoadStart();

    void onLoadEnd();

    /**
     * Empty by default, so a failure is dropped unless the view overrides this.
     */
    default void onError(IflyException e) {
    }

    /**
     * A list view that keeps its pages in a cache names it here; the default keeps none.
     */
    default int getCacheType() {
        return CACHE_NONE;
    }

    /**
     * Also empty by default, so a callback that only tracks start and end ignores the pages.
     */
    default void onDataLoaded(List<T> data, int cacheType) {
    }
}
