/*
 * Handles taps on the author name in an article row by opening that article's author page. It uses
 * the owning adapter's context, which is read at click time.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Context;
import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.Article;

class ArticleAuthorClickListener implements View.OnClickListener {


    final ArticleListAdapter adapter;
    final Article article;

    ArticleAuthorClickListener(ArticleListAdapter adapter, Article article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        ArticleNavigator.openAuthor((Context) adapter.context, article.getAuthorId());
    }

}
