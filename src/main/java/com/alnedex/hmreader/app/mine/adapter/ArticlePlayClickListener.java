/*
 * Play toggle for one article row: it either broadcasts a pause, starts TTS or starts the audio
 * service, then redraws the list so that the rows reflect the click.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;
import com.iflytek.lab.util.StringUtils;

/**
 * The row's play toggle: the playing article pauses; another starts, by TTS when it has no
 * recorded audio, with the list as its playlist.
 */
class ArticlePlayClickListener implements View.OnClickListener {
    final ArticleListAdapter adapter;
    final Article article;

    ArticlePlayClickListener(ArticleListAdapter adapter, Article article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        if (article == null) {
            return;
        }
        // The row counts as playing only when its index in the adapter's list equals the adapter's
        // playing position and the global AppConfig.isPlaying flag is set; both must hold for the
        // click to pause.
        if (adapter.findPlayingPosition(adapter.articles) == adapter.articles.indexOf(article) && AppConfig.isPlaying) {
            LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("com.alnedex.hmread.PLAY_PAUSE"));
        } else if (StringUtils.isBlank(article.absoluteAudioUrl())) {
            TTSService.startWithArticles(adapter.context, article, adapter.articles);
        } else {
            AudioService.startArticlePlayback(adapter.context, article, adapter.articles);
        }
        // All rows are redrawn after each of the three branches.
        adapter.notifyDataSetChanged();
    }
}
