package com.alnedex.hmreader.app.article.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.Article;

/**
 * Keeps the article player screen in step with the service: the play state, and the article that
 * follows when one ends.
 */
class ArticlePlayerReceiver extends BroadcastReceiver {

    final ArticlePlayerActivity activity;

    ArticlePlayerReceiver(ArticlePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // NEXT_ARTICLE is checked first; any other action counts only if it carries "isPlaying",
        // so other broadcasts are ignored.
        if ("com.alnedex.hmread.NEXT_ARTICLE".equals(intent.getAction())) {
            // A missing extra gives null, which showArticle ignores.
            Article next = intent.getParcelableExtra("article");
            activity.showArticle(next);
        } else if (intent.hasExtra("isPlaying")) {
            activity.showPlaying(intent.getBooleanExtra("isPlaying", false));
        }
    }
}
