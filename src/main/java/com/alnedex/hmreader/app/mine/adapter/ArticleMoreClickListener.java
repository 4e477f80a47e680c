/*
 * Click handler for an article row's more button that shows the article's share dialog through the
 * support fragment manager of the adapter's context.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.app.book.controller.ShareDialogFragment;

/**
 * The row's "more" button: the share sheet of the article.
 */
class ArticleMoreClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;
    final Article article;

    ArticleMoreClickListener(ArticleListAdapter adapter, Article article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        // A null article or a context that is not a FragmentActivity does nothing, because the
        // dialog needs a support fragment manager to be shown.
        if (article != null && adapter.context instanceof FragmentActivity) {
            ShareDialogFragment.newInstance(article).show(((FragmentActivity) adapter.context).getSupportFragmentManager(), "");
        }
    }
}
