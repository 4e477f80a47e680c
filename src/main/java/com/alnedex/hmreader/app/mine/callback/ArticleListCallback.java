/*
 * Receives loaded articles and drives the loading, error and empty states of an article list view.
 */
package com.alnedex.hmreader.app.mine.callback;

import com.alnedex.hmreader.app.bean.Article;

import java.util.List;

public interface ArticleListCallback {
    void onArticlesLoaded(List<Article> articleList);

    void showLoading();

    void hideLoading();

    void showError();

    void showEmpty();
}
