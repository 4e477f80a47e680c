/*
 * Decides whether playback starts as audio or falls back to text, once the audio chapter for an
 * opened text chapter is known. A usable audio URL fires the audio start event and makes the
 * loader request the lrc. A null chapter, a blank URL or a play error make the ChapterListener
 * start the text chapter instead.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.callback.AudioPlayCallback;

import java.util.List;

class AudioUrlCallback implements AudioPlayCallback {

    final BookChapterLoader loader;
    final TextChapter textChapter;
    final List<TextChapterInfo> chapterInfos;

    AudioUrlCallback(BookChapterLoader loader, TextChapter textChapter, List<TextChapterInfo> chapterInfos) {
        this.loader = loader;
        this.textChapter = textChapter;
        this.chapterInfos = chapterInfos;
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onChapterReady(AudioChapter audioChapter) {
        if (loader.chapterListener != null) {
            // Both branches run only when a ChapterListener is set; without one, no lrc is
            // requested either.
            if (audioChapter != null && !StringUtils.isBlank(audioChapter.getAudioUrl())) {
                loader.chapterListener.onAudioChapterStart(loader, audioChapter);
                // Clearing textChapters marks lrc text collection as not started, so LrcChaptersCallback
                // accepts the coming lrc result.
                loader.textChapters = null;
                loader.requestLrc(audioChapter, chapterInfos);
            } else {
                loader.chapterListener.onTextChapterStart(loader, textChapter);
            }
        }
    }

    @Override
    public void onPlayError(IflyException error) {
        // The error is not passed on; the reader continues in text mode with the chapter this
        // callback already holds.
        if (loader.chapterListener != null) {
            loader.chapterListener.onTextChapterStart(loader, textChapter);
        }
    }

    @Override
    public void onPlayEnd() {

    }

}
