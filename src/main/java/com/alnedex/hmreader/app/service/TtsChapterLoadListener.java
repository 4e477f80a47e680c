/*
 * Listens for a text chapter being loaded for text-to-speech. When a chapter loads, it asks the
 * service for the audio chapter list and passes AudioChapterLoadCallback the chapter, which then
 * picks audio or TTS playback. A chapter that requires an order is sent to the purchase flow by
 * broadcast. Load errors and locked chapters are only logged and do not change playback.
 */
package com.alnedex.hmreader.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.book.chapter.TextChapterCache;
import com.alnedex.hmreader.app.bean.TextChapter;

class TtsChapterLoadListener implements TextChapterCache.ChapterLoadListener {

    final PlayerService service;

    TtsChapterLoadListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onLoadStart() {
        Logging.d("devuser2", "load chapter for TTS start");
    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        Logging.d("devuser2", "load chapter for TTS success");
        // A null chapter is ignored, so no chapter list request is made.
        if (textChapter != null) {
            service.loadChapterList(new AudioChapterLoadCallback(this, textChapter));
        }
    }

    @Override
    public void onLoadError(IflyException exception) {
        // Only logged, so the player is left in whatever state it had.
        Logging.d("devuser2", "load chapter for TTS failure");
    }

    @Override
    public void onChapterLocked(TextChapter textChapter) {
        Logging.d("devuser2", "load chapter for TTS balance insufficient");
    }

    @Override
    public void onOrderRequired(TextChapter textChapter) {
        Logging.d("devuser2", "load chapter for TTS need pay");
        // The buy broadcast includes both the chapter and the book.
        Intent intent = new Intent("action.buy.book").putExtra("chapter", textChapter).putExtra("book.info", service.book);
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    @Override
    public void onLoadFinish() {
        Logging.d("devuser2", "load chapter for TTS end");
    }
}
