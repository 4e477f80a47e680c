/*
 * Click handler for an article row that opens the row's article with ArticleNavigator and passes
 * along the adapter's article list to move through.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;

/**
 * Opens the row's article, with the list to move through.
 */
class ArticleItemClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;
    final Article article;

    ArticleItemClickListener(ArticleListAdapter adapter, Article article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        // The list is read from the adapter when the click happens, not when the listener is
        // built.
        ArticleNavigator.openArticle(adapter.context, article, adapter.articles);
    }
}
