/*
 * The base for paged list loaders. It holds the data source and a Pager with the next page index,
 * and it builds a ListCallback tagged with the data source's cache type for each request.
 * Pager.next is package-private, so only code in this package can advance the page.
 */
package com.alnedex.hmreader.common.base;

import com.iflytek.lab.callback.ActionCallback;

import java.util.List;

public abstract class ListDataLoader<T> {

    protected BaseCallback<T> dataSource;
    protected final Pager pager = new Pager();
    public String name;

    public static String articleKey = "article";
    public static String articleName = "article";
    public static String articleCacheType = "cache_type_article";

    public ListDataLoader(BaseCallback<T> dataSource) {
        this.dataSource = dataSource;
    }

    protected ActionCallback<List<T>> createCallback() {
        // The cache type is read again from the data source each time a callback is created.
        int cacheType = dataSource.getCacheType();
        return new ListCallback<T>(this, cacheType);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The next page to load, from 1.
     */
    public static class Pager {
        private int pageIndex = 1;
        /**
         * Fixed at 20 items per page; it has no setter.
         */
        private final int pageSize = 20;

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        void next() {
            pageIndex++;
        }
    }
}
