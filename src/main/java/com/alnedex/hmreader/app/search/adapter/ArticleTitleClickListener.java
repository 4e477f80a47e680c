/*
 * Opens the tapped article from an ArticleAdapter row, passing ArticleNavigator the adapter's
 * context, the article and the adapter's copied list.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;

class ArticleTitleClickListener implements View.OnClickListener {
    final ArticleAdapter adapter;

    final Article article;

    ArticleTitleClickListener(ArticleAdapter adapter,Article article){
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ArticleNavigator.openArticle(adapter.context, article, adapter.articles);
    }
}
