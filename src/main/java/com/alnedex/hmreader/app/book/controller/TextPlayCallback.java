/*
 * Holds the arguments for playing a text chapter. When a dialog reports its result, it passes
 * them, together with the dialog's cached flag, to the controller's playServiceChapter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.base.DialogHelper;

import java.util.List;

/**
 * TTS章节播放回调
 */
class TextPlayCallback implements DialogHelper.DialogResultCallback {

    final BookReadController controller;
    final Book book;
    final List<TextChapterInfo> textChapters;
    final List<AudioChapter> audioChapters;
    final TextChapter textChapter;
    final int index;

    TextPlayCallback(BookReadController controller, Book book, List<TextChapterInfo> textChapters,
                     List<AudioChapter> audioChapters, TextChapter textChapter, int index) {
        this.controller = controller;
        this.book = book;
        this.textChapters = textChapters;
        this.audioChapters = audioChapters;
        this.textChapter = textChapter;
        this.index = index;
    }

    @Override
    public void onResult(boolean cached) {
        // No view is updated here; the service call and any display changes are left to
        // playServiceChapter.
        controller.playServiceChapter(book, textChapters, audioChapters, textChapter, index, cached);
    }
}
