package com.alnedex.hmreader.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;

/**
 * Loads the text chapter that follows the last audio chapter's text and goes on reading it aloud,
 * telling the UI that playback switched from audio to text.
 */
class EndTextChapterLoadCallback implements TextChapterCache.ChapterLoadListener {

    final PlayerService service;

    EndTextChapterLoadCallback(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onLoadStart() {
        Logging.d("devuser2", "load end chapter start");
    }

    @Override
    public void onChapterLoaded(TextChapter chapter) {
        // A null chapter is ignored: nothing is played and the UI hears nothing.
        if (chapter == null) {
            return;
        }
        // Playback starts before the broadcast, so the UI hears of the switch once the text is
        // already being read.
        service.playText(service.book, service.textChapterInfos, service.audioChapters, chapter, 0, true);

        Intent intent = new Intent("action.play.chapter");
        intent.putExtra("chapter", chapter);
        // Marks this chapter as the switch from audio to text, so receivers can tell it apart from
        // an ordinary chapter change.
        intent.putExtra("key.switched", true);
        intent.putExtra("player.type", 2);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void onLoadError(IflyException e) {
        // Load errors and locked chapters are only logged. Playback doesn't go on and the UI isn't
        // told.
        Logging.d("devuser2", "load end chapter failure: " + e);
    }

    @Override
    public void onChapterLocked(TextChapter chapter) {
        Logging.d("devuser2", "load end chapter balance insufficient");
    }

    @Override
    public void onOrderRequired(TextChapter chapter) {
        // A chapter that needs payment asks the UI to show the purchase flow.
        Intent intent = new Intent("action.buy.book").putExtra("chapter", chapter).putExtra("book.info", service.book);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void onLoadFinish() {
        Logging.d("devuser2", "load end chapter end");
    }
}
