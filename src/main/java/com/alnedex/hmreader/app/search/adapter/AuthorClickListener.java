/*
 * Opens the author page for an ArticleAdapter row, identifying the author by the article's author
 * id and using the adapter's context.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;

class AuthorClickListener implements View.OnClickListener {
    final ArticleAdapter adapter;
    final Article article;

    AuthorClickListener(ArticleAdapter adapter, Article article){
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ArticleNavigator.openAuthor(adapter.context, article.getAuthorId());
    }
}
