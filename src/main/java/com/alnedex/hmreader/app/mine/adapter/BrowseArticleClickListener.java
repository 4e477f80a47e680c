/*
 * Click handler for a browse-history row that converts the row's BrowseInfo and the adapter's
 * whole browse list to articles, then opens the row's article with that list to move through.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.view.View;

import com.alnedex.hmreader.app.article.controller.ArticleNavigator;
import com.alnedex.hmreader.app.bean.BrowseInfo;

/**
 * Opens a browsed article, with the browsed articles to move through.
 */
class BrowseArticleClickListener implements View.OnClickListener {
    final BrowseListAdapter adapter;
    final BrowseInfo browseInfo;

    BrowseArticleClickListener(BrowseListAdapter adapter, BrowseInfo browseInfo) {
        this.adapter = adapter;
        this.browseInfo = browseInfo;
    }

    @Override
    public void onClick(View v) {
        // Both conversions run anew on each click, from the adapter's browseInfos as they are at
        // that moment.
        ArticleNavigator.openArticle(adapter.context, adapter.toArticle(browseInfo), adapter.toArticles(adapter.browseInfos));
    }
}
