/*
 * Continues chapter loading after a purchase prompt. A successful order shows the returned
 * chapter, and in listening mode goes on to the audio lookup or, for a book without audio, starts
 * text playback. A failed order is reported as a failed chapter query.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader.OrderInfoListener;

import java.util.List;

class OrderCallback implements OrderInfoListener {

    final BookChapterLoader loader;
    final boolean isText;
    final List<TextChapterInfo> chapterInfos;

    OrderCallback(BookChapterLoader loader, boolean isText, List<TextChapterInfo> chapterInfos) {
        this.loader = loader;
        this.isText = isText;
        this.chapterInfos = chapterInfos;
    }

    @Override
    public void onOrderStart() {
    }

    @Override
    public void onOrderSuccess(TextChapter textChapter, OrderChapterInfo orderChapterInfo) {
        // A null chapter or a missing TextListener makes a successful order do nothing.
        if (textChapter != null && loader.textListener != null) {
            loader.textListener.onChapterContent(loader, textChapter);
            // Mirrors ChapterTextCallback.onChapterLoaded, so a bought chapter continues the same
            // way as a freely loaded one.
            if (!isText) {
                if (loader.book.hasAudio()) {
                    loader.loadAudioForChapter(textChapter, chapterInfos);
                } else if (loader.chapterListener != null) {
                    loader.chapterListener.onTextChapterStart(loader, textChapter);
                }
            }
        }
    }

    @Override
    public void onOrderFailure(IflyException error) {
        if (loader.textListener != null) {
            loader.textListener.onQueryChapterFailed(loader, error);
        }
    }

    @Override
    public void onOrderFinish() {
    }
}
