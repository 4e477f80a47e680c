/*
 * Receives the text of the chapter chosen by loadChapterTexts and decides what follows. A loaded
 * chapter is shown, and in listening mode it either leads to the audio lookup or, for a book
 * without audio, starts text playback. A locked chapter, or one that needs ordering, is also shown
 * and then offered for purchase, unless listening mode with audio takes over.
 */
package com.alnedex.hmreader.app.book.chapter;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.chapter.BookChapterLoader.OrderInfoListener;

import java.util.List;

class ChapterTextCallback implements TextChapterCache.ChapterLoadListener {
    final BookChapterLoader loader;
    final boolean isText;
    final List<TextChapterInfo> chapterInfos;
    /**
     * The 1-based index of the chapter being loaded, passed on to onBuyBook.
     */
    final int startIndex;

    ChapterTextCallback(BookChapterLoader loader, boolean isText, List<TextChapterInfo> chapterInfos, int startIndex) {
        this.loader = loader;
        this.isText = isText;
        this.chapterInfos = chapterInfos;
        this.startIndex = startIndex;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onChapterLoaded(TextChapter textChapter) {
        if (loader.textListener != null) {
            // Nothing is reported without a TextListener; a null chapter counts as a failed query.
            if (textChapter == null) {
                IflyException error = new IflyException("-1", "请求章节信息,返回null");
                loader.textListener.onQueryChapterFailed(loader, error);
            } else {
                loader.textListener.onChapterContent(loader, textChapter);
                if (!isText) {
                    if (loader.book.hasAudio()) {
                        loader.loadAudioForChapter(textChapter, chapterInfos);
                    } else if (loader.chapterListener != null) {
                        loader.chapterListener.onTextChapterStart(loader, textChapter);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadError(IflyException error) {
        if (loader.textListener != null) {
            loader.textListener.onQueryChapterFailed(loader, error);
        }
    }

    @Override
    public void onChapterLocked(TextChapter textChapter) {
        // In listening mode with audio, the audio lookup starts before the content is shown and no
        // purchase prompt follows. In every other case, the purchase prompt gets a new
        // OrderCallback.
        if (!isText && loader.book.hasAudio()) {
            loader.loadAudioForChapter(textChapter, chapterInfos);
        }
        loader.textListener.onChapterContent(loader, textChapter);
        if (isText || !loader.book.hasAudio()) {
            OrderInfoListener orderListener = loader.createOrderListener(isText, chapterInfos);
            loader.textListener.onBuyBook(loader, loader.book, textChapter, startIndex, chapterInfos, orderListener);
        }
    }

    @Override
    public void onOrderRequired(TextChapter textChapter) {
        // Handled exactly like a locked chapter.
        if (!isText && loader.book.hasAudio()) {
            loader.loadAudioForChapter(textChapter, chapterInfos);
        }
        loader.textListener.onChapterContent(loader, textChapter);
        if (isText || !loader.book.hasAudio()) {
            OrderInfoListener orderListener = loader.createOrderListener(isText, chapterInfos);
            loader.textListener.onBuyBook(loader, loader.book, textChapter, startIndex, chapterInfos, orderListener);
        }
    }

    @Override
    public void onLoadFinish() {
    }

}
