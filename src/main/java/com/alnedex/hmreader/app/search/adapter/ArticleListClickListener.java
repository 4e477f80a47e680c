/*
 * Opens the tapped article from an ArticleListAdapter row, passing the adapter's context and its
 * copied article list to ArticleNavigator along with the article.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;

class ArticleListClickListener  implements View.OnClickListener{
    final ArticleListAdapter adapter;
    final Article article;

    ArticleListClickListener(ArticleListAdapter adapter,Article article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ArticleNavigator.openArticle(adapter.context, article, adapter.articles);
    }
}
