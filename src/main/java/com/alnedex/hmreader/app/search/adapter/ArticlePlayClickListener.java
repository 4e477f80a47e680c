/*
 * Handles the play checkbox of an ArticleAdapter row. If this row is selected and
 * AppConfig.isPlaying is true, it sends the pause broadcast. Otherwise it starts playback,
 * synthesized or recorded depending on the audio URL, with the adapter's copied list. It then
 * moves the adapter's selection and refreshes the adapter once without an automatic lookup.
 */
package com.alnedex.hmreader.app.search.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Article;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;

class ArticlePlayClickListener implements View.OnClickListener {
    final ArticleAdapter adapter;
    final Article article;
    final int position;

    ArticlePlayClickListener(ArticleAdapter adapter, Article article, int position){
        this.adapter = adapter;
        this.article = article;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (article != null ){

            // Example: selectedPosition 1 and playing, tap row 1 → pause and uncheck; tap row 4 →
            // start row 4; tap row 1 while paused → playback starts again on row 1.
            boolean pausing = adapter.selectedPosition == position && AppConfig.isPlaying;
            if (pausing) {
                // 当前点击的是正在播放的文章，暂停播放
                LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("com.alnedex.hmread.PLAY_PAUSE"));
            } else {
                // With no usable recording URL the article goes to speech synthesis; otherwise the
                // recorded audio is played.
                if (StringUtils.isBlank(article.absoluteAudioUrl())) {
                    // 语音合成
                    TTSService.startWithArticles(adapter.context, article, adapter.articles);
                } else {
                    // 播放真人主播录制音频
                    AudioService.startArticlePlayback(adapter.context,article, adapter.articles);
                }
            }

            // 原来选中的置为未选中
            if (pausing) {
                // -1 unchecks every row after a pause; otherwise the tapped row becomes the
                // checked one.
                adapter.selectedPosition = -1;
            } else {
                adapter.selectedPosition = position;
            }
            // The one-shot flag stops notifyDataSetChanged from overwriting the selection just
            // set.
            adapter.autoUpdateSelection = false;
            adapter.notifyDataSetChanged();
        }
    }
}
