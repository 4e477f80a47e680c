package com.alnedex.hmreader.app.article.view;

import com.iflytek.lab.exception.IflyException;

/**
 * Hears the loading of an article's text for reading aloud; every call comes on the main thread.
 */
public interface ArticleCallback {

    /**
     * Called synchronously from load, before any result.
     */
    void onArticleLoading();

    void onArticleLoaded(String text);

    void onArticleLoadFailed(IflyException e);

    void onArticleLoadFinished();
}
