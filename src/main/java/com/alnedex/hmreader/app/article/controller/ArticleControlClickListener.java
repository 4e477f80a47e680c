/*
 * Routes a click to the player screen: the listener built with next true skips to the following
 * article, and the other one toggles play and pause.
 */
package com.alnedex.hmreader.app.article.controller;

import android.view.View;

/**
 * The article player's play/pause and next buttons.
 */
class ArticleControlClickListener implements View.OnClickListener {

    final ArticlePlayerActivity activity;

    final boolean next;

    ArticleControlClickListener(ArticlePlayerActivity activity, boolean next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        if (next) {
            activity.playNext();
        } else {
            activity.togglePlay();
        }
    }
}
