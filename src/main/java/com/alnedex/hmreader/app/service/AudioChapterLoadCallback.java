/*
 * Decides how to continue playback for a text chapter once the book's audio chapter list is known.
 * If an audio chapter covers the text chapter's index, that audio is played, or on a mobile
 * network with no local copy a network tip is broadcast and playback stops. Either way the switch
 * is announced with player type 1. When no audio chapter covers it, when the index cannot be
 * parsed, or when the list fails, handleChapterFallback asks for purchase of a pay chapter or
 * falls back to text-to-speech, announced with player type 2.
 */
package com.alnedex.hmreader.app.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.NetworkHelper;
import com.alnedex.hmreader.common.storage.ChapterFileStore;

import java.util.List;

class AudioChapterLoadCallback implements PlayerService.AudioChapterCallback {

    final TtsChapterLoadListener owner;

    final TextChapter chapter;

    AudioChapterLoadCallback(TtsChapterLoadListener owner, TextChapter chapter) {
        this.owner = owner;
        this.chapter = chapter;
    }

    @Override
    public void onChaptersReady(List<AudioChapter> loadedChapters) {
        // An unparsable index becomes -1 and goes straight to the fallback.
        int chapterIndex = NumberUtils.parseInt(chapter.getChapterIndex(), -1);
        if (chapterIndex >= 0) {
            AudioChapter nextChapter = null;
            // Takes the first audio chapter whose inclusive text range holds the index. Example:
            // index 12 matches a chapter spanning 10 to 15, but not one spanning 13 to 20.
            for (AudioChapter c : loadedChapters) {
                if (c == null) continue;
                int start = c.getStartTextChapterId();
                int end = c.getEndTextChapterId();
                if (chapterIndex >= start && chapterIndex <= end) {
                    nextChapter = c;
                    break;
                }
            }
            if (nextChapter == null) {
                handleChapterFallback();
            } else {
                // On a mobile network an audio chapter that is not stored locally is not streamed.
                // The UI gets a tip with the chapter instead.
                if (NetworkHelper.isMobileNetwork(owner.service) && !ChapterFileStore.getInstance().isChapterDownloaded(nextChapter)) {
                    Intent intent = new Intent("action.tip.network.aud").putExtra("audio.chapter", nextChapter);
                    LocalBroadcastManager.getInstance(owner.service).sendBroadcast(intent);
                    owner.service.stopPlayback();
                } else {
                    owner.service.playAudioChapter(owner.service.book, owner.service.textChapterInfos, nextChapter, loadedChapters, true);
                }

                // Sent on both branches above, so the UI learns of the switch even when playback
                // was stopped for the network tip.
                Intent intent = new Intent("action.play.chapter");
                intent.putExtra("key.switched", true);
                intent.putExtra("player.type", 1);
                intent.putExtra("audio.chapter", nextChapter);
                LocalBroadcastManager.getInstance(owner.service).sendBroadcast(intent);
            }
        } else {
            handleChapterFallback();
        }

    }

    @Override
    public void onChaptersFailed() {
        handleChapterFallback();
    }

    /**
     * Fallback for a text chapter with no usable audio. It asks for purchase, or plays the chapter
     * with text-to-speech from offset 0.
     */
    private void handleChapterFallback() {
        if (TextChapter.isPayChapter(owner.service.book, chapter)) {
            Intent intent = new Intent("action.buy.book").putExtra("chapter", chapter).putExtra("book.info", owner.service.book);
            LocalBroadcastManager.getInstance(owner.service).sendBroadcast(intent);
        } else {
            Intent intent = new Intent("action.play.chapter");
            intent.putExtra("chapter", chapter);
            intent.putExtra("key.switched", false);
            intent.putExtra("player.type", 2);
            LocalBroadcastManager.getInstance(owner.service).sendBroadcast(intent);

            // An offline voice synthesizes on the device, so the mobile-network tip applies only
            // to cloud voices or when no voice is set.
            boolean isLocal = owner.service.voiceConfig != null && owner.service.voiceConfig.voice.isOffline();
            if (NetworkHelper.isMobileNetwork(owner.service) && !isLocal) {
                Intent tipIntent = new Intent("action.tip.network.tts").putExtra("chapter", chapter);
                LocalBroadcastManager.getInstance(owner.service).sendBroadcast(tipIntent);
                owner.service.stopPlayback();
            } else {
                owner.service.playText(owner.service.book, owner.service.textChapterInfos, owner.service.audioChapters, chapter, 0, true);
            }
        }

    }
}
