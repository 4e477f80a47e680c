/*
 * Click handler for a browse-history row's more button that converts the row to an article and
 * shows that article's share dialog.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.app.book.controller.ShareDialogFragment;

/**
 * A browsed article's "more" button: the share sheet of the article.
 */
class BrowseArticleMoreClickListener implements View.OnClickListener {
    final BrowseListAdapter adapter;
    final BrowseInfo browseInfo;

    BrowseArticleMoreClickListener(BrowseListAdapter adapter, BrowseInfo browseInfo) {
        this.adapter = adapter;
        this.browseInfo = browseInfo;
    }

    @Override
    public void onClick(View v) {
        // When the conversion gives null, or the context is not a FragmentActivity and so has no
        // support fragment manager, the click does nothing.
        Article article = adapter.toArticle(browseInfo);
        if (article != null && adapter.context instanceof FragmentActivity) {
            ShareDialogFragment.newInstance(article).show(((FragmentActivity) adapter.context).getSupportFragmentManager(), "");
        }
    }
}
