/*
 * Handles taps on the play checkbox of an article row in the browse list. Tapping the selected row
 * while AppConfig.isPlaying is set sends a local pause broadcast. Otherwise it starts TTS when the
 * article has no audio URL, or audio playback when it has one, passing the tapped article and all
 * article entries as the queue. Afterwards it toggles the adapter's selectedPosition, clears
 * firstLoad and refreshes the list.
 */
package com.alnedex.hmreader.app.mine.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.BrowseInfo;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.media.AudioService;
import com.alnedex.hmreader.common.tts.TTSService;

class BrowseItemClickListener implements View.OnClickListener {

    final BrowseListAdapter adapter;
    final BrowseInfo browseInfo;
    final int position;

    BrowseItemClickListener(BrowseListAdapter adapter, BrowseInfo browseInfo, int position) {
        this.adapter = adapter;
        this.browseInfo = browseInfo;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.toArticle(browseInfo) != null) {
            if (adapter.selectedPosition == position && AppConfig.isPlaying) {
                // 如果点击的item正在播放，发个暂停广播
                LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("com.alnedex.hmread.PLAY_PAUSE"));
            } else if (StringUtils.isBlank(adapter.toArticle(browseInfo).absoluteAudioUrl())) {
                // The queue comes from toArticles and holds only type "2" entries, so it can be
                // shorter than the browse list.
                TTSService.startWithArticles(adapter.context, adapter.toArticle(browseInfo), adapter.toArticles(adapter.browseInfos));
            } else {
                AudioService.startArticlePlayback(adapter.context, adapter.toArticle(browseInfo), adapter.toArticles(adapter.browseInfos));
            }
            // Tapping the selected row clears the selection (with 3 selected, tapping 3 gives -1);
            // tapping another row moves it (tapping 5 gives 5).
            if (adapter.selectedPosition == position) {
                adapter.selectedPosition = -1;
            } else {
                adapter.selectedPosition = position;
            }
            adapter.firstLoad = false;
            adapter.notifyDataSetChanged();
        }
    }
}
